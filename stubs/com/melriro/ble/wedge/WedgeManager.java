package com.melriro.ble.wedge;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the maker's wedge (Bluetooth tag) manager. There is no wedge to talk to, so it
 * only logs when the app goes to and from the foreground.
 */
public final class WedgeManager {
    private static final String TAG = "WedgeManager";

    private WedgeManager() {
    }

    public static void onAppPaused(Context context) {
        Log.d(TAG, "app paused");
    }

    public static void onAppResumed(Context context) {
        Log.d(TAG, "app resumed");
    }
}
