/*
 * Registers the given PendingIntent with the system AlarmManager on the elapsed-realtime clock at
 * the largest long trigger time, and does nothing when the alarm service is unavailable.
 */
package com.melriro.telematics.settings;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;

public class AlarmScheduler {

    public static void scheduleAlarm(Context context, PendingIntent pending) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            // Trigger time is effectively never reached
            alarmManager.set(AlarmManager.ELAPSED_REALTIME, Long.MAX_VALUE, pending);
        }
    }
}
