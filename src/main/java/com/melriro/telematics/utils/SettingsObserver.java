package com.melriro.telematics.utils;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.provider.Settings;

/**
 * Watches the mock-location developer setting, which the main screen registers it for, and writes
 * each change to the debug log: trips recorded from mock locations are not to be trusted.
 */
public class SettingsObserver extends ContentObserver {
    private static final String TAG = SettingsObserver.class.getSimpleName();
    private final Context context;

    /**
     * A null handler delivers changes on a binder thread.
     */
    public SettingsObserver(Handler handler, Context context) {
        super(handler);
        this.context = context.getApplicationContext();
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        String allowed = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION);
        DebugLogger.getInstance(context).log(TAG, "Mock locations allowed: " + allowed);
    }
}
