package com.melriro.telematics.snooze;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The snooze alarm, set for the start and then for the end of a snooze: the stored snooze is
 * applied again, which begins or ends it.
 */
public class SnoozeAlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        new SnoozeScheduler(context).applySnooze(ServerTimeProvider.getInstance(context));
    }
}
