/*
 * Moves a snooze between its states and keeps trip detection and a wake-up alarm in step with it.
 * applySnooze reads the stored start, duration and current time and then does one of three things:
 * ends the snooze, begins it with an alarm for its end, or sets an alarm for its start.
 * beginSnooze stops trip detection, sets a recording window, marks the state active and posts a
 * notification. endSnoozeState reverses this: it clears the state, restarts detection, resets the
 * window and cancels the alarm. State times are in seconds and are multiplied by 1000 wherever
 * Android expects milliseconds.
 */
package com.melriro.telematics.snooze;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.melriro.telematics.setup.StringResourceIds;
import com.melriro.telematics.settings.AlarmScheduler;
import com.melriro.telematics.tripdetection.TripManager;
import com.melriro.telematics.utils.DebugLogger;

public class SnoozeScheduler {
    private static final String TAG = "b";

    /**
     * Set only by applySnooze. beginSnooze and endSnooze read it, so they depend on applySnooze
     * having stored a state first.
     */
    private ServerTimeProvider snoozeState;
    private Context context;
    private DebugLogger logger;

    public SnoozeScheduler(Context context) {
        this.context = context;
        this.logger = DebugLogger.getInstance(context);
    }

    private void cancelAlarm() {
        logger.log(TAG, "Cancelling snooze alarm");
        Context ctx = this.context;

        AlarmManager alarmManager = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        // Cancelling works because alarmPendingIntent builds an equal PendingIntent: the same
        // receiver class and the same request code used when scheduling.
        alarmManager.cancel(this.alarmPendingIntent(ctx));
    }

    private void endSnooze() {
        this.endSnoozeState(this.snoozeState, true);
    }

    /**
     * The fixed request code and FLAG_UPDATE_CURRENT make every call yield the same PendingIntent.
     * A new alarm therefore replaces the old one, and cancelAlarm can find it.
     */
    private PendingIntent alarmPendingIntent(Context context) {
        Intent intent = new Intent(context, SnoozeAlarmReceiver.class);

        return PendingIntent.getBroadcast(context,
                45235,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private void scheduleAlarm(long targetSeconds) {
        AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);

        PendingIntent pendingIntent = alarmPendingIntent(context);
        // targetSeconds is an absolute time in epoch seconds. RTC_WAKEUP expects wall-clock
        // milliseconds and wakes the device; for example, 1000 becomes 1000000.
        alarmManager.set(AlarmManager.RTC_WAKEUP, targetSeconds * 1000, pendingIntent);
    }

    private void beginSnooze() {
        TripManager.getInstance(context).stopTripDetection(context);
        // The window starts at the stored start time, or now when none is stored (0), and lasts
        // for the duration; both values are converted to milliseconds.
        TripManager.getInstance(context).setRecordingWindow(context,
                this.snoozeState.getStartTime() != 0 ? this.snoozeState.getStartTime() * 1000 : System.currentTimeMillis(),
                this.snoozeState.getDuration() * 1000);

        this.snoozeState.setActive(true);
        this.snoozeState.setScheduled(false);

        // Local broadcast that tells in-app receivers the snooze has begun.
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("c.i.t.s.SnoozeStarted"));

        Intent intent = new Intent(context, SnoozeActivity.class);
        String description = context.getResources().getString(StringResourceIds.snooze_notification_start_body);
        new SnoozeNotification(SnoozeNotification.SnoozeState.SNOOZE_STARTED, intent, description).show(context);
    }

    public void stopSnooze(ServerTimeProvider snoozeState) {
        endSnoozeState(snoozeState, true);
    }

    public void endSnoozeState(ServerTimeProvider snoozeState, boolean notify) {
        if (snoozeState == null) {
            return;
        }

        logger.log(TAG, "Ending snooze");

        snoozeState.clear();
        TripManager.getInstance(this.context).startTripDetection(this.context);
        // A zero start and zero length lift the window that beginSnooze set.
        TripManager.getInstance(this.context).setRecordingWindow(context, 0, 0);
        this.cancelAlarm();

        // Within this class, notify is false only when applySnooze finds nothing active or
        // scheduled, so a routine check posts no notification.
        if (notify) {
            Intent intent = new Intent(this.context, SnoozeActivity.class);
            String description = this.context.getResources().getString(StringResourceIds.snooze_notification_end_body);
            new SnoozeNotification(SnoozeNotification.SnoozeState.SNOOZE_ENDED, intent, description).show(this.context);
        }
    }

    public void applySnooze(ServerTimeProvider snoozeState) {
        this.snoozeState = snoozeState;

        // A zero sum means nothing is stored, so that case skips this test. Example: start 1000,
        // duration 3600 and current 5000 give 4600 < 5000, so the snooze ends with a notification.
        if (snoozeState.getStartTime() + snoozeState.getDuration() != 0 && snoozeState.getStartTime() + snoozeState.getDuration() < snoozeState.getCurrentTime()) {
            logger.log(TAG, "Snooze start time plus duration is before " +
                    "current time.");
            endSnooze();
        } else if (snoozeState.isActive()) {
            if (snoozeState.getRemainingSeconds() > 0) {
                // The snooze is still going
                logger.log(TAG, String.format("Snooze ending too soon. Rescheduled for %d seconds from now", snoozeState.getRemainingSeconds()));
                this.beginSnooze();
                // Now plus the remaining seconds is the snooze's end, so the alarm fires when the
                // snooze should stop.
                this.scheduleAlarm(snoozeState.getCurrentTime() + snoozeState.getRemainingSeconds());

            } else {
                // the snooze needs to end now
                this.endSnooze();
            }
        } else if (snoozeState.isScheduled()) {
            // If the start has been reached, the snooze begins now and the alarm is set for its
            // end. Otherwise only an alarm for the start is set, and the state stays scheduled.
            if (snoozeState.getStartTime() <= (snoozeState.getCurrentTime())) {
                logger.log(TAG, String.format("Starting snooze. New alarm scheduled for %d seconds from now", snoozeState.getRemainingSeconds()));
                beginSnooze();
                scheduleAlarm(snoozeState.getCurrentTime() + snoozeState.getRemainingSeconds());
            } else {
                logger.log(TAG, String.format("Snooze starting too soon." +
                        " Rescheduled for %d seconds from now", (snoozeState.getStartTime() - snoozeState.getCurrentTime())));
                scheduleAlarm(snoozeState.getStartTime());
            }
        } else {
            // Neither active nor scheduled: tidy up without a notification.
            endSnoozeState(snoozeState, false);
        }

    }
}
