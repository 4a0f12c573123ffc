/*
 * Lets the user pick a snooze start date, start time and duration, and saves them. onCreate seeds
 * the start from the current server time. The date and time fields open picker dialogs whose
 * callbacks replace those values, and the save menu item runs saveSnooze. saveSnooze joins date
 * and time into start seconds and stores them with the duration. It rejects a start more than a
 * minute in the past, then hands the state to SnoozeScheduler.applySnooze and asks SnoozeActivity
 * to redraw. When the date and time row is hidden, the start is reset to the current time on save.
 */
package com.melriro.telematics.snooze;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;

import com.melriro.telematics.AppConfig;
import com.melriro.telematics.ArrayResourceIds;
import com.melriro.telematics.LayoutRes;
import com.melriro.telematics.MenuResources;
import com.melriro.telematics.setup.StringResourceIds;
import com.melriro.telematics.drawable.ViewIds;
import com.melriro.telematics.analytics.AnalyticsFactory;
import com.melriro.telematics.analytics.AnalyticsFragment;
import com.melriro.telematics.utils.DatePickerFragment;
import com.melriro.telematics.utils.SmallAlertDialog;
import com.melriro.telematics.utils.TimePickerFragment;
import com.melriro.telematics.view.utilities.ImsSpinner;
import com.melriro.telematics.view.utilities.SpinnerArrayAdapter;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class SnoozeSetFragment extends AnalyticsFragment
        implements DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {

    /**
     * Read-only display fields. updateFields writes the chosen values into them.
     */
    EditText startDateField;
    EditText startTimeField;

    /**
     * pickerCalendar is scratch space reused by onCreate and saveSnooze.
     */
    Calendar pickerCalendar;
    Calendar startCalendar;
    Calendar endCalendar;

    DateFormat dateFormat;
    DateFormat timeFormat;

    Date nowDate;
    /**
     * startDate holds local midnight of the chosen day. startTime holds an hour and minute on the
     * fixed reference day produced by Calendar.set(0, 0, 0, ...), so only its offset from that
     * day's midnight matters. The two are joined only in saveSnooze.
     */
    Date startDate;
    Date startTime;
    ImsSpinner durationSpinner;
    /**
     * Its visibility decides whether saveSnooze uses the picked start or replaces it with the
     * current time.
     */
    LinearLayout dateTimeRow;


    /**
     * Each picker field opens its dialog both on tap and on gaining focus, so moving focus into a
     * field also opens it.
     */
    class DateFieldListener implements View.OnFocusChangeListener, View.OnClickListener {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if(hasFocus) {
                showDatePicker();
            }
        }

        @Override
        public void onClick(View v) {
            showDatePicker();
        }
    }

    class TimeFieldListener implements View.OnFocusChangeListener, View.OnClickListener {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if(hasFocus) {
                showTimePicker();
            }
        }

        @Override
        public void onClick(View v) {
            showTimePicker();
        }
    }

    private void showWarningDialog(){
        FragmentManager fragManager = this.getActivity().getSupportFragmentManager();
        if ( fragManager != null ) {
            SmallAlertDialog alertFragment = new SmallAlertDialog();
            Bundle bundle = new Bundle();
            bundle.putString("message", getString(StringResourceIds.snooze_warning_body));
            bundle.putString("title", getString(StringResourceIds.snooze_warning_title));
            bundle.putString("positive", getString(StringResourceIds.button_OK));
            alertFragment.setArguments(bundle);
            alertFragment.show(fragManager, "SmallAlertDialog");
        }
    }

    private <T extends View.OnClickListener & View.OnFocusChangeListener> void bindPickerField(EditText field, T listener) {
        // TYPE_NULL keeps the soft keyboard away, so the field changes only through its picker.
        field.setInputType(InputType.TYPE_NULL);
        field.setOnFocusChangeListener(listener);
        field.setOnClickListener(listener);
    }

    private void setupToolbar(View view) {
        // Without setHasOptionsMenu, onCreateOptionsMenu is not called and the save item never
        // appears.
        setHasOptionsMenu(true);

        Toolbar toolbar = (Toolbar)view.findViewById(ViewIds.toolbar);
        toolbar.setTitle(StringResourceIds.settings_snooze_title);

        AppCompatActivity activity = (AppCompatActivity)this.getActivity();
        activity.setSupportActionBar(toolbar);
    }

    private void showDatePicker() {
        DatePickerFragment.newInstanceForRange(this, nowDate.getTime(), Long.MIN_VALUE).show(getFragmentManager(), null);
    }

    private void showTimePicker() {
        TimePickerFragment.newInstance(this).show(getChildFragmentManager(), null);
    }

    /**
     * Looks up the hours entry at the selected spinner position and converts it to seconds; for
     * example, an entry of 8 gives 28800. The long cast happens before the multiply. Returns -1
     * when there is no spinner or no selection, and saveSnooze treats that as not filled in.
     */
    private long getDurationSeconds() {
        int[] valuesArray = getResources().getIntArray(ArrayResourceIds.snooze_durations_in_hours);

        if (durationSpinner != null) {
            int position = durationSpinner.getSelectedItemPosition();

            if (position >= 0) {
                return (long)(valuesArray[position]) * 3600;
            }
        }

        return -1;
    }

    private void saveSnooze() {
        ServerTimeProvider snoozeState = ServerTimeProvider.getInstance(getContext());
        long durationSeconds = getDurationSeconds();

        // All three inputs must be present. Otherwise a toast asks the user to fill them in, and
        // nothing is saved.
        if (startTime == null || startDate == null || durationSeconds == -1) {
            Toast.makeText(getContext(), getString(StringResourceIds.fill_out_before_saving), Toast.LENGTH_LONG).show();
            return;
        }
        // With the row hidden, the user can't pick a start, so the start date and time are
        // recomputed from the current server time in the same way onCreate seeds them.
        if ( dateTimeRow.getVisibility() == View.GONE ) {
            nowDate = new Date(ServerTimeProvider.getInstance(getContext()).getCurrentTime() * 1000);
            pickerCalendar = Calendar.getInstance(Locale.getDefault());
            pickerCalendar.setTimeInMillis(nowDate.getTime());
            int year = pickerCalendar.get(Calendar.YEAR);
            int month = pickerCalendar.get(Calendar.MONTH);
            int day = pickerCalendar.get(Calendar.DAY_OF_MONTH);
            int hours = pickerCalendar.get(Calendar.HOUR_OF_DAY);
            int minutes = pickerCalendar.get(Calendar.MINUTE);
            startCalendar = Calendar.getInstance(Locale.getDefault());
            startCalendar.set(year, month, day, 0, 0, 0);
            startDate = new Date(startCalendar.getTime().getTime());
            Calendar endCalendar = Calendar.getInstance(Locale.getDefault());
            endCalendar.set(0, 0, 0, hours, minutes, 0);
            startTime = new Date(endCalendar.getTime().getTime());
        }
        Log.d(SnoozeSetFragment.class.getSimpleName(), "Duration seconds: " + durationSeconds);

        /* The start is the midnight of the chosen start date plus the offset of the chosen
           start time from midnight. */
        long startMidnight = startDate.getTime();
        pickerCalendar = Calendar.getInstance(Locale.getDefault());
        // This is midnight of the same reference day that onCreate and onTimeSet use for
        // startTime, so the difference below is the time of day. Example: 14:30 gives 52200000 ms.
        pickerCalendar.set(0, 0, 0, 0, 0, 0);
        Date midnight = pickerCalendar.getTime();

        long startOffsetFromMidnight = startTime.getTime() - midnight.getTime();

        startMidnight += startOffsetFromMidnight;
        long currentTime = snoozeState.getCurrentTime();
        // Converts to epoch seconds, the unit getCurrentTime returns. Example: a midnight of
        // 1000000000 ms plus 52200000 ms gives 1052200000 ms, which is 1052200 s.
        long startSeconds = startMidnight/1000;

        // The state is written before the past-start check, so a rejected start has to be undone
        // with clear() below.
        snoozeState.setSnooze(startSeconds, durationSeconds);
        // A start up to 59 seconds behind the server time is still accepted, so a start in the
        // current minute passes. Example: with current 1000, a start of 950 passes (1009), while
        // 940 fails (999 < 1000). The check runs only when the row is visible.
        if (startSeconds + 59 < currentTime && dateTimeRow.getVisibility() == View.VISIBLE) {
            snoozeState.clear();
            Toast.makeText(getContext(), getString(StringResourceIds.snooze_error_message), Toast.LENGTH_LONG).show();
            return;
        }
        // Log the duration
        AnalyticsFactory.create(getContext()).logSnoozeDuration(getResources().getIntArray(ArrayResourceIds.snooze_durations_in_hours)[durationSpinner.getSelectedItemPosition()]);

        // applySnooze decides from the stored state whether to begin the snooze now or set an
        // alarm for its start.
        new com.melriro.telematics.snooze.SnoozeScheduler(getContext()).applySnooze(snoozeState);

        // Update this screen to now show the current value
        ((SnoozeActivity) this.getActivity()).refreshPage();
        // The warning appears after every successful save while the config flag is set.
        if ( AppConfig.getInstance(getContext()).isSnoozeWarningAlertShown() ) {
            showWarningDialog();
        }
    }

    /* Shows the chosen start date and start time in their fields. */
    void updateFields() {
        if (startDate != null) {
            startDateField.setText(dateFormat.format(startDate));
        } else {
            startDateField.setText(null);
        }

        if (startTime != null) {
            startTimeField.setText(timeFormat.format(startTime));
        } else {
            startTimeField.setText(null);
        }

    }

     /* The start date and start time default to the current server time. */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        dateFormat = DateFormat.getDateInstance(DateFormat.LONG, Locale.getDefault());
        timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT, Locale.getDefault());

        // Server time is in seconds, so it is scaled by 1000 for Date.
        nowDate = new Date(ServerTimeProvider.getInstance(getContext()).getCurrentTime() * 1000);
        pickerCalendar = Calendar.getInstance(Locale.getDefault());
        pickerCalendar.setTimeInMillis(nowDate.getTime());
        int year = pickerCalendar.get(Calendar.YEAR);
        int month = pickerCalendar.get(Calendar.MONTH);
        int day = pickerCalendar.get(Calendar.DAY_OF_MONTH);
        int hours = pickerCalendar.get(Calendar.HOUR_OF_DAY);
        int minutes = pickerCalendar.get(Calendar.MINUTE);
        startCalendar = Calendar.getInstance(Locale.getDefault());
        startCalendar.set(year, month, day, 0, 0, 0);
        startDate = new Date(startCalendar.getTime().getTime());
        endCalendar = Calendar.getInstance(Locale.getDefault());
        endCalendar.set(0, 0, 0, hours, minutes, 0);
        startTime = new Date(endCalendar.getTime().getTime());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(MenuResources.save_menu, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(LayoutRes.fragment_snooze_set, container, false);
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        Calendar date = Calendar.getInstance(Locale.getDefault());
        // Stores midnight of the picked day. The time of day stays in startTime.
        date.set(year, month, day, 0, 0, 0);
        startDate = date.getTime();

        updateFields();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int menuId = item.getItemId();

        if (menuId == ViewIds.save_option) {
            saveSnooze();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onResume() {
        super.onResume();
        // onResume runs after onViewCreated, so the fields updateFields writes to are bound by
        // now.
        updateFields();
    }


    @Override
    public void onTimeSet(TimePicker view, int hour, int minute) {
        Calendar time =Calendar.getInstance(Locale.getDefault());
        // Uses the same reference day as onCreate, so saveSnooze can measure the picked time as an
        // offset from that day's midnight.
        time.set(0,0,0,hour,minute,0);
        startTime = time.getTime();
        updateFields();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupToolbar(view);

        this.startDateField = (EditText)view.findViewById(ViewIds.start_date);
        this.bindPickerField(startDateField, new DateFieldListener());

        this.startTimeField = (EditText)view.findViewById(ViewIds.start_time);
        this.bindPickerField(startTimeField, new TimeFieldListener());

        this.durationSpinner = (ImsSpinner)view.findViewById(ViewIds.duration_spinner);

        this.dateTimeRow = (LinearLayout) view.findViewById(ViewIds.dateTimeRow);

        // The display strings and snooze_durations_in_hours must have the same order and length,
        // because getDurationSeconds indexes the hours array by the spinner position.
        String[] valuesArray = getResources().getStringArray(ArrayResourceIds.snooze_durations_strings);
        ArrayAdapter<String> adapter = new SpinnerArrayAdapter<String>(getContext(), valuesArray);
        adapter.setDropDownViewResource(LayoutRes.spinner_dropdown_item);
        durationSpinner.setAdapter(adapter);
        // Preselecting entry 0 means a duration is always chosen unless the list is empty.
        durationSpinner.setSelection(0);
    }

}
