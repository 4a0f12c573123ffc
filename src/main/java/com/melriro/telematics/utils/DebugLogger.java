package com.melriro.telematics.utils;

import android.content.Context;
import android.util.Log;

/**
 * The log of session events (logins, tickets, background work) that support reads when a user
 * reports a problem.
 */
public class DebugLogger {
    private static final String TAG = "DebugLogger";
    private static DebugLogger instance;

    private DebugLogger() {
    }

    public static synchronized DebugLogger getInstance(Context context) {
        if (instance == null) {
            instance = new DebugLogger();
        }
        return instance;
    }

    public void log(String message) {
        log(TAG, message);
    }

    public void log(String tag, String message) {
        Log.i(tag, message);
    }

    public static void logException(Context context, String tag, Exception e) {
        Log.e(tag, e.getMessage() != null ? e.getMessage() : e.toString(), e);
    }
}
