package com.melriro.telematics.utils;

import android.view.View;

/**
 * Small helpers for views.
 */
public class ViewUtils {

    /**
     * Enables or disables the view, and dims it while it is disabled.
     */
    public static void setEnabled(View view, boolean enabled) {
        view.setEnabled(enabled);
        view.setAlpha(enabled ? 1f : 0.5f);
    }
}
