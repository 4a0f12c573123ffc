/*
 * Stand-in for com.google.firebase.crashlytics.FirebaseCrashlytics. Nothing is sent; reports go
 * to the system log.
 */
package com.google.firebase.crashlytics;

import android.util.Log;

public class FirebaseCrashlytics {
    private static final String TAG = "Crashlytics";
    private static final FirebaseCrashlytics instance = new FirebaseCrashlytics();

    public static FirebaseCrashlytics getInstance() {
        return instance;
    }

    public void recordException(Throwable throwable) {
        Log.w(TAG, "recorded exception", throwable);
    }

    public void setCustomKey(String key, String value) {
        Log.d(TAG, key + " = " + value);
    }

    public void log(String message) {
        Log.d(TAG, message);
    }

    /**
     * Ignores the flag, unlike Crashlytics, which switches report collection on or off.
     */
    public void setCrashlyticsCollectionEnabled(boolean enabled) {
    }
}
