/*
 * Static helpers for common UI tasks, none holding state of their own: cancelling queued image
 * requests, building a blocking progress dialog, hiding or toggling the soft keyboard, loading a
 * remote image into an ImageView through the shared Volley ImageLoader, showing tooltips and
 * centered toasts, and showing a valid or invalid password icon on a field or image.
 */
package com.melriro.telematics.view.utilities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.IBinder;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.android.volley.toolbox.ImageLoader;
import com.melriro.telematics.drawable.DrawableResources;
import com.melriro.telematics.StyleResources;
import com.melriro.telematics.network.ImageRequestManager;
import com.melriro.telematics.views.widgets.TooltipHelper;

import com.android.volley.VolleyError;

public class UiUtils {


    /**
     * Asks the shared ImageRequestManager for this context to cancel everything it has queued.
     */
    public static void cancelPendingRequests(Context applicationContext) {
        ImageRequestManager.getInstance(applicationContext).cancelAll();
    }

    /**
     * Создает диалог ожидания результатов запроса
     *
     * @param context контекст вызывающей активити
     * @param message сообщение информации
     * @return диалоговое окно с сообщением
     */
    public static ProgressDialog createProgressDialog(Context context, String message) {
        // Not shown yet: the caller must call show() and later dismiss it, since it is
        // indeterminate and the user cannot cancel it.
        ProgressDialog progress = new ProgressDialog(context, StyleResources.AlertDialogTheme);
        progress.setMessage(message);
        progress.setIndeterminate(true);
        progress.setCancelable(false);
        return progress;
    }


    /**
     * Спрятать экранные элементы ввода
     * @param activity вызывающая активити
     */
    public static void setSoftInputHidden(Activity activity) {
        if (activity != null) {
            // Sets the window's soft-input mode so the keyboard is kept hidden when the window
            // gains focus.
            activity.getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        } // if
    }

    /**
     * Скрывает экранный ввод со своей клавиатурой, если таковой имеется
     * @param activity текущая активити
     */
    public static void hideKeyboard(Activity activity) {
        if (activity != null) {
            // The keyboard is bound to the focused view's window; with no focused view there is
            // nothing to hide, so the call is skipped.
            View focusView = activity.getCurrentFocus();
            if (focusView != null) {
                hideSoftInput(activity, focusView.getWindowToken());
            } // if
        } // if
    }

    /**
     * Скрыть экранный ввод
     * @param context контекст
     * @param windowToken токен окна
     */
    public static void hideSoftInput(Context context, IBinder windowToken) {
        InputMethodManager imm = (InputMethodManager)
                context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flags 0 sets none of the hide-only-if conditions, so the keyboard is hidden however it
        // was opened.
        imm.hideSoftInputFromWindow(windowToken, 0);
    }

    public static void loadImage(Context context, String url, final ImageView imageView) {
        // A null or empty URL is ignored and leaves the view as it was.
        if ((url != null) && (url.length() > 0)) {
            ImageLoader imageLoader = ImageRequestManager.getInstance(context).getImageLoader();
            imageLoader.get(url, new ImageLoader.ImageListener() {
                // A failed load leaves the view showing whatever it showed before.
                @Override
                public void onErrorResponse(VolleyError error) {
                }

                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                    // Volley can answer first with isImmediate true and no bitmap while the
                    // download runs, then again with the bitmap; only a real bitmap is applied.
                    if (response.getBitmap() != null) {
                        imageView.setImageBitmap(response.getBitmap());
                    }
                }
            });
        } // if
    }

    /**
     * Toggles the soft keyboard
     * @param activity curent Activity
     */
    public static void toggleKeyboard(Activity activity) {
        ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    public static void setTooltip(View view, String text) {
        // How and where the tooltip appears is left entirely to TooltipHelper.
        TooltipHelper.show(view, text);
    }

    public static void showToast(Context context, String text, int duration) {
        Toast toast = Toast.makeText(context, text, duration);
        // A text toast has no view of its own from Android 11 on; without a standard message view
        // the toast is shown uncentered.
        TextView msg = toast.getView() != null ? (TextView) toast.getView().findViewById(android.R.id.message) : null;
        if (msg != null) {
            msg.setGravity(Gravity.CENTER);
        }
        toast.show();
    }

    /**
     * Replaces only the right-hand compound drawable (index 2 of left, top, right, bottom) and
     * keeps the other three, sizing the icon to its intrinsic bounds.
     */
    public static void setPasswordIconOnField( boolean isPasswordValid, EditText passwordField) {
        Drawable[] oldDrawables = passwordField.getCompoundDrawables();
        int passwordIcon = isPasswordValid ? DrawableResources.icon_pw_check : DrawableResources.icon_pw_error;

        Drawable icon = ContextCompat.getDrawable(passwordField.getContext(), passwordIcon);

        passwordField.setCompoundDrawablesWithIntrinsicBounds(
                oldDrawables[0],
                oldDrawables[1],
                icon,
                oldDrawables[3]);

    }

    public static void setPasswordIconOnImage(boolean isPasswordValid, ImageView passwordImage) {
        // Makes the same valid or invalid icon choice as setPasswordIconOnField, but sets the icon
        // as the image's content.
        int passwordIcon = isPasswordValid ? DrawableResources.icon_pw_check : DrawableResources.icon_pw_error;
        passwordImage.setImageResource(passwordIcon);
    }
}
