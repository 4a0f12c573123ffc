package com.melriro.ble.wedge;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the maker's wedge (Bluetooth tag) monitor. There is no wedge to watch, so start and
 * stop only log.
 */
public final class WedgeMonitor {
    private static final String TAG = "WedgeMonitor";

    private WedgeMonitor() {
    }

    public static void start(Context context) {
        Log.d(TAG, "start");
    }

    public static void stop(Context context) {
        Log.d(TAG, "stop");
    }
}
