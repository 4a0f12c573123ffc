package com.melriro.telematics.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Builds the app's toasts; the caller shows them.
 */
public class ToastMaker {

    public static Toast makeText(Context context, String text, int duration) {
        return Toast.makeText(context.getApplicationContext(), text, duration);
    }
}
