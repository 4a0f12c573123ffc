/*
 * Both show overloads end in one builder that posts under NOTIFICATION_ID, which is also the
 * PendingIntent request code. TripDetectionManager shows RECORDING_STARTED when a trip starts and,
 * when it ends, a RECORDING_COMPLETED intent that carries the trip. cancelTripNotification removes
 * whichever notification is up.
 */
package com.melriro.telematics.tripdetection;

import android.app.PendingIntent;
import android.content.Context;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.melriro.telematics.ColorRes;
import com.melriro.telematics.drawable.DrawableResources;
import com.melriro.telematics.setup.StringResourceIds;
import com.melriro.telematics.utils.TripNotification;
import com.melriro.telematics.utils.TripNotificationIntent;

import lib.common.util.log.Logger;

/**
 * The one trip notification: "recording" while a trip records, "drive complete" after it. Each
 * state replaces the last, and a tap opens the trip recording screen in that state.
 */
public class TripNotifications {
    private static final String TAG = "TripNotifications";
    static final int NOTIFICATION_ID = 4711;
    private static final String CHANNEL_ID = "c.i.t.trip_notifications_channel";

    /**
     * Wraps a bare state in a TripNotificationIntent that carries no trip.
     */
    public static void showTripNotification(Context context, TripNotification.NotificationState state) {
        showTripNotification(context, new TripNotificationIntent(context, state));
    }

    /**
     * The recording notification stays until the trip ends; the completed one goes when tapped.
     */
    public static void showTripNotification(Context context, TripNotificationIntent intent) {
        // Any state other than RECORDING_COMPLETED is treated as recording.
        boolean recording = intent.getNotificationState() != TripNotification.NotificationState.RECORDING_COMPLETED;
        // With the same request code each time, FLAG_UPDATE_CURRENT puts the newest intent's
        // extras into the single pending intent, so a tap opens the latest state.
        PendingIntent contentIntent = PendingIntent.getActivity(context, NOTIFICATION_ID, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        String title = context.getString(recording ? StringResourceIds.drive_trip_recording : StringResourceIds.drive_complete);
        // While recording, the notification is ongoing, so the user cannot swipe it away, and it
        // is not auto-cancelled. A completed notification is the reverse.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(DrawableResources.notification_telematics)
                .setColor(context.getResources().getColor(ColorRes.notification_color))
                .setContentTitle(title)
                .setContentText(context.getString(StringResourceIds.trip_recording_title))
                .setContentIntent(contentIntent)
                .setOngoing(recording)
                .setAutoCancel(!recording);
        // A SecurityException from notify is only logged, and the notification is skipped.
        try {
            NotificationManagerCompat.from(context).notify(NOTIFICATION_ID, builder.build());
        } catch (SecurityException e) {
            Logger.warn(TAG, "Trip notification not allowed", e);
        }
    }

    public static void cancelTripNotification(Context context) {
        NotificationManagerCompat.from(context).cancel(NOTIFICATION_ID);
    }
}
