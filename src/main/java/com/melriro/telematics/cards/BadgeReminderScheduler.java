package com.melriro.telematics.cards;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.melriro.telematics.AppConfig;
import com.melriro.telematics.settings.AlarmScheduler;
import com.melriro.telematics.utils.AlarmNotification;

import java.util.Calendar;

/**
 * Schedules the alarm for the monthly badge reminder.
 */

public class BadgeReminderScheduler {

    /**
     * Builds the same PendingIntent that scheduleNext uses, so this call refers to the same alarm
     * slot.
     */
    private void clearReminder(Context context) {
        PendingIntent pending = createPendingIntent(context);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pending);
    }

    /**
     * Uses the same PendingIntent as clearReminder and scheduleNext, so all three refer to one
     * alarm.
     */
    public void resetReminder(Context context) {
        PendingIntent pending = createPendingIntent(context);
        AlarmScheduler.scheduleAlarm(context, pending);
    }

    /**
     * Same action, target class and request code 0 on every call, so each call matches the
     * previous one. FLAG_UPDATE_CURRENT updates the existing PendingIntent rather than making a
     * second one; nothing fills it in later, so it is immutable.
     */
    protected PendingIntent createPendingIntent(Context context) {
        Intent intent = new Intent(
                "c.i.t.monthly_badge_reminder",
                null,
                context,
                AlarmNotification.class);
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Return the next time at which an alarm should be scheduled,
     * which is the first day, 12:20 of next month.
     * @param now the current time in milliseconds since the epoch, typically give via
     *            a call to {@link System#currentTimeMillis()}
     * @return the next trigger time
     */
    protected Calendar computeNextTrigger(long now) {
        // Fields not set here (such as milliseconds) keep their values from now.
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(now);
        cal.set(Calendar.HOUR_OF_DAY, 12);
        cal.set(Calendar.MINUTE, 20);
        cal.set(Calendar.SECOND, 0);
        // Moving to day 1 before changing the month keeps a date like the 31st from spilling into
        // the month after next.
        cal.set(Calendar.DATE, 1);
        // Calendar months run from 0 to 11. For example, December (11) gives (11 + 1) % 12 = 0,
        // which is January, so the year is increased below.
        int month = (cal.get(Calendar.MONTH) + 1) % 12;
        cal.set(Calendar.MONTH, month);
        if (month == 0) {
            cal.set(Calendar.YEAR, cal.get(Calendar.YEAR)+1);
        }
        return cal;
    }

    protected void scheduleNext(Context context, AlarmManager alarmManager, long now) {
        AppConfig config = AppConfig.getInstance(context);
        // When the reminder is disabled, nothing is set here.
        if (config.isMonthlyBadgeReminderEnabled()) {
            Calendar cal = computeNextTrigger(now);
            PendingIntent pending = createPendingIntent(context);
            // AlarmManager.set replaces any alarm already set with an equal PendingIntent. RTC
            // does not wake the device, so the alarm fires at the first wake-up after the trigger
            // time.
            alarmManager.set(AlarmManager.RTC, cal.getTimeInMillis(), pending);
        }
    }

    /**
     * Set up the next reminder.
     * @param context the context
     */
    public void scheduleReminder(Context context) {
        // Everything below uses the application context, so no shorter-lived context is held
        // through the PendingIntent.
        Context appCtx = context.getApplicationContext();

        clearReminder(appCtx);

        long now = System.currentTimeMillis();
        AlarmManager alarmManager = (AlarmManager) appCtx.getSystemService(Context.ALARM_SERVICE);
        scheduleNext(appCtx, alarmManager, now);
    }
}
