package com.melriro.telematics.view.utilities;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;

import com.melriro.telematics.LayoutRes;
import com.melriro.telematics.StyleableRes;
import com.melriro.telematics.drawable.ViewIds;

/**
 * Пользовательский компоент "Spinner" с поддержкой метки
 */
public class ImsSpinner extends LinearLayout {

    /**
     * Label, spinner and underline are found in applyAttributes, which every constructor runs. The
     * other methods assume they are non-null.
     */
    private TextView labelView;

    private View underline;

    private AppCompatSpinner spinner;

    public ImsSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Style 0 means only XML and theme attributes apply.
        initialize(context, attrs, 0);
    }

    public ImsSpinner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context, attrs, defStyle);
    }



    private void initialize(Context context, AttributeSet attrs, int defStyle) {
        applyAttributes(context, attrs, defStyle);
    }

    /**
     * Установить аттрибуты данного представления
     * @param context контекст приложения
     * @param attrs аттрибуты XML
     * @param defStyle стиль
     */
    private void applyAttributes(Context context, AttributeSet attrs, int defStyle) {
        // The attributes are read and the array recycled before inflating. A missing label hides
        // the label view, and a missing underline flag counts as true.
        TypedArray array = context.obtainStyledAttributes(attrs, StyleableRes.ImsSpinner, defStyle, 0);
        String label = array.getString(StyleableRes.ImsSpinner_label);
        boolean showUnderline = array.getBoolean(StyleableRes.ImsSpinner_underline, true);
        array.recycle();

        // With attachToRoot true, inflate returns this layout, so the lookups search its new
        // children.
        View view = LayoutInflater.from(context).inflate(LayoutRes.view_spinner, this, true);
        labelView = (TextView) view.findViewById(ViewIds.label);
        setLabel(label);
        spinner = (AppCompatSpinner) view.findViewById(ViewIds.spinner);

        underline = view.findViewById(ViewIds.underline);

        if (showUnderline) {
            underline.setVisibility(View.VISIBLE);
            // Copies finger down and up onto the underline's pressed state.
            spinner.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                        	underline.setPressed(true);
                        	break;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            underline.setPressed(false);
                        	break;
                    } // switch
                    // The spinner's own handling still runs, and its result decides whether the
                    // touch is consumed.
                    return spinner.onTouchEvent(event);
                }
            });
        } else {
            underline.setVisibility(View.GONE);
        } // if

    }

    /**
     * Найти индекс элемента, заданного текстом
     * @param text текст элемента
     * @return индекс или -1, если не найден
     */
    public int findPosition(String text) {
        // Case-insensitive, and the first match wins. Items must not be null; a null text never
        // matches and gives -1.
        int result = -1;
        for (int i = 0; i < spinner.getCount(); i++) {
            Object item = spinner.getItemAtPosition(i);
            if (item.toString().equalsIgnoreCase(text)) {
                result = i;
                break;
            } // if
        } // for
        return result;
    }

    /**
     * Return the number of items in the spinner.
     *
     * @return Count of items.
     */
    public int getCount() {
        return spinner.getCount();
    }
    
    /**
     * Возвратить метку компонента
     * @return метка
     */
    public String getLabel() {
        return labelView.getText().toString();
    }
    
    public Object getSelectedItem() {
        return spinner.getSelectedItem();
    }

    public int getSelectedItemPosition() {
        return spinner.getSelectedItemPosition();
    }

    /**
     * Задать адаптер для данного компонента
     * @param adapter Подключаемый адаптер
     */
    public void setAdapter(SpinnerAdapter adapter) {
        spinner.setAdapter(adapter);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Children change only on a real state change. Super is called last, so isEnabled still
        // reports the old value while the children update.
        if (enabled != isEnabled()) {
            labelView.setEnabled(enabled);
            spinner.setEnabled(enabled);
            underline.setEnabled(enabled);
            super.setEnabled(enabled);
        } // if
    }

    /**
     * Задать обработчик касаний
     * @param listener обработчик
     */
    @Override
    public void setOnTouchListener(OnTouchListener listener) {
        super.setOnTouchListener(listener);
        // The inner spinner takes the touches over it, so it gets the listener too, in place of
        // the underline's.
        spinner.setOnTouchListener(listener);
    }
    
    /**
     * Задать метку компонента
     * @param label метка
     */
    public void setLabel(String label) {
        // Hiding does not clear the old text, so getLabel still returns the previous label.
        if ((label != null) && (!label.isEmpty())) {
            labelView.setText(label);
            labelView.setVisibility(View.VISIBLE);
        } else {
            labelView.setVisibility(View.GONE);
        } // if 
    }
    
    /**
     * Задать обработчик событий выбора
     * @param listener обработчик 
     */
    public void setOnItemSelectedListener(final SpinnerItemSelectedListener listener) {
        // Callbacks report this ImsSpinner, not the inner spinner, as the source. The listener
        // must not be null.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                listener.onItemSelected(ImsSpinner.this, view, position, id);
            }            
            
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                listener.onNothingSelected(ImsSpinner.this);
            }
            
        });
    }

    /**
     * Установить элемент по заданной позиции
     * @param position Позиция для выбора
     */
    public void setSelection(int position) {
        // Selects without animation.
        spinner.setSelection(position, false);
    }
}
