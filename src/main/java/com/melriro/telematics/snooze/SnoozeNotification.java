/*
 * Builds one notification from a state, an intent and a description, and posts it under a fixed
 * id, so each show replaces whichever snooze notification is up. The constructor only stores the
 * three values. show changes the caller's intent (its action and flags) before wrapping it in a
 * PendingIntent, so the object passed in is modified. The state picks only the title; the
 * description fills both the short and the expanded text.
 */
package com.melriro.telematics.snooze;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.melriro.telematics.ColorRes;
import com.melriro.telematics.drawable.DrawableResources;
import com.melriro.telematics.setup.StringResourceIds;

import lib.common.util.log.Logger;

/**
 * Tells the user that a snooze started or ended. A tap opens the given intent (the snooze screen)
 * with the action SnoozeActivity checks to rebuild its task on Up. The end replaces the start.
 */
public class SnoozeNotification {
    private static final String TAG = "SnoozeNotification";
    /**
     * Used both as the notify id and as the PendingIntent request code, so every show reuses the
     * same slot and the same pending intent.
     */
    private static final int NOTIFICATION_ID = 45236;
    private static final String CHANNEL_ID = "c.i.t.channelID";

    public enum SnoozeState {
        SNOOZE_STARTED,
        SNOOZE_ENDED
    }

    private final SnoozeState state;
    private final Intent intent;
    private final String description;

    public SnoozeNotification(SnoozeState state, Intent intent, String description) {
        this.state = state;
        this.intent = intent;
        this.description = description;
    }

    public void show(Context context) {
        intent.setAction("SnoozeActivity.FROM_NOTIFICATION");
        // CLEAR_TOP brings an already open instance of the target activity forward instead of
        // stacking a second copy on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // With the same request code and target each time, FLAG_UPDATE_CURRENT keeps one pending
        // intent and swaps in this intent's extras; FLAG_IMMUTABLE is required when targeting
        // Android 12 or later.
        PendingIntent contentIntent = PendingIntent.getActivity(context, NOTIFICATION_ID, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // Any state other than SNOOZE_STARTED, which is only SNOOZE_ENDED, gets the end title.
        int titleId = state == SnoozeState.SNOOZE_STARTED
                ? StringResourceIds.snooze_notification_start_title
                : StringResourceIds.snooze_notification_end_title;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(DrawableResources.ic_snooze_black_24dp)
                .setColor(context.getResources().getColor(ColorRes.notification_color))
                .setContentTitle(context.getString(titleId))
                .setContentText(description)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(description))
                .setContentIntent(contentIntent)
                .setAutoCancel(true);
        // A SecurityException from notify is only logged; the notification is skipped and show
        // does not throw it to the caller.
        try {
            NotificationManagerCompat.from(context).notify(NOTIFICATION_ID, builder.build());
        } catch (SecurityException e) {
            Logger.warn(TAG, "Snooze notification not allowed", e);
        }
    }
}
