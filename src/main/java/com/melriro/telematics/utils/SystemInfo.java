package com.melriro.telematics.utils;

import android.os.Build;

/**
 * The phone's system, as feedback reports it.
 */
public class SystemInfo {

    /**
     * For example "Android 14 (API 34)\nGoogle Pixel 8".
     */
    public static String getOsVersion() {
        return "Android " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")\n"
                + Build.MANUFACTURER + " " + Build.MODEL;
    }
}
