/*
 * Restores background work after the device restarts: it reschedules the badge reminder, reapplies
 * snooze using server time, starts the OBD service when an account id exists, resets trip
 * detection and reloads the user profile. The receiver does not check the intent's action, so any
 * broadcast routed to it runs the same steps.
 */
package com.melriro.telematics.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.melriro.telematics.bluetoothOBD.OBDManager;
import com.melriro.telematics.cards.BadgeReminderScheduler;
import com.melriro.telematics.data.AccountHelper;
import com.melriro.telematics.data.activation.SessionManager;
import com.melriro.telematics.snooze.ServerTimeProvider;
import com.melriro.telematics.snooze.SnoozeScheduler;
import com.melriro.telematics.tripdetection.TripManager;

public class BootCompleteReceiver extends BroadcastReceiver {

    private static final String TAG = BootCompleteReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "after reboot");
        BadgeReminderScheduler badgeReminderScheduler = new BadgeReminderScheduler();
        badgeReminderScheduler.scheduleReminder(context);
        SnoozeScheduler snoozeScheduler = new SnoozeScheduler(context);
        snoozeScheduler.applySnooze(ServerTimeProvider.getInstance(context));
        String userId = AccountHelper.getAccount(context).getId();
        // The OBD service is started only for a non-null, non-empty account id; without one the
        // step is skipped and the remaining steps still run.
        if (userId != null && !userId.isEmpty()) {
            OBDManager.startServiceIfPaired(context);
        }
        // A trip left open from before the restart is stopped with the reason "Reboot" before
        // detection starts again, so detection begins with no active trip.
        TripManager.getInstance(context).stopTrip(context, "Reboot");
        TripManager.getInstance(context).startTripDetection(context);
        SessionManager.getInstance().loadUserProfile(context);
    }
}
