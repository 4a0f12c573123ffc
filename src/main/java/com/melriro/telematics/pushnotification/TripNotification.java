/*
 * Builds the notification for one trip, and tapping it opens trip details for the session's user.
 * When a flag resource, the showTagOptions argument and a non-empty trip id all allow it, the
 * notification also gets driver and passenger actions that broadcast to TripTaggingActionReceiver.
 * buildNotification builds it through the createBuilder override and adds vibration to the
 * defaults.
 */
package com.melriro.telematics.pushnotification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import com.melriro.telematics.drawable.DrawableResources;
import com.melriro.telematics.FeatureFlags;
import com.melriro.telematics.setup.StringResourceIds;
import com.melriro.telematics.TripDetailsActivity;
import com.melriro.telematics.data.activation.SessionManager;
import com.melriro.telematics.trips.TripTaggingActionReceiver;

public class TripNotification extends BaseNotification {

    private String tripId;

    private boolean showTagOptions;

    /**
     * Requires a non-null summary, since it is split on newlines when tag options are off.
     */
    public TripNotification(String tripId, boolean showTagOptions, String title, String summary, int priority) {
        super(title, summary, priority);
        this.tripId = tripId;
        this.showTagOptions = showTagOptions;
        // Without tag options only the first line of the summary is shown
        if (!showTagOptions) {
            // For example "Trip ended\nTap to tag" becomes Trip ended; this overwrites the summary
            // field after the superclass constructor has run.
            this.summary = summary.split("\\n")[0];
        } else {
            this.summary = summary;
        }
    }

    private Intent createTripIntent(Context context, String tripId) {

        final Intent notificationIntent = TripDetailsActivity.createIntentForTripDetails(context, SessionManager.loadUserId(context), null, tripId);
        // NEW_TASK lets the activity start from a non-activity context such as a notification tap,
        // and CLEAR_TOP closes any activities above an already running trip-details activity.
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return notificationIntent;
    }

    @Override
    protected NotificationCompat.Builder createBuilder(Context context, Intent intentToOpen, String text) {
        NotificationCompat.Builder builder = super.createBuilder(context, intentToOpen, text);
        // tripId must be non-null here; the action buttons appear only when all three conditions
        // hold.
        if (context.getResources().getBoolean(FeatureFlags.showPassangerDriverOption) && showTagOptions && !tripId.isEmpty()) {
            int id = 0;

            Intent acceptIntent = new Intent(context, TripTaggingActionReceiver.class);
            acceptIntent.setAction("tag_driver_action");
            acceptIntent.putExtra("trip_id", tripId);
            // The extras pass the trip id, priority, title and text to the receiver under these
            // key names.
            acceptIntent.putExtra("drawable_resorce_id", priority);
            acceptIntent.putExtra("title_id", title);
            acceptIntent.putExtra("content_text_id", text);
            // Both pending intents share request code 0 but carry different actions, so they stay
            // separate; FLAG_UPDATE_CURRENT swaps in this trip's extras if one with the same
            // action already exists.
            PendingIntent acceptPendingIntent = PendingIntent.getBroadcast(context, id, acceptIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            builder.addAction(DrawableResources.icon_driver,
                    context.getString(StringResourceIds.driver), acceptPendingIntent);


            Intent declineIntent = new Intent(context, TripTaggingActionReceiver.class);
            declineIntent.setAction("tag_passenger_acction");
            declineIntent.putExtra("trip_id", tripId);
            declineIntent.putExtra("drawable_resorce_id", priority);
            declineIntent.putExtra("title_id", title);
            declineIntent.putExtra("content_text_id", text);
            PendingIntent declinePendingIntent = PendingIntent.getBroadcast(context, id, declineIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            builder.addAction(DrawableResources.icon_passenger,
                    context.getString(StringResourceIds.passenger), declinePendingIntent);
        }
        return builder;
    }

    @Override
    protected Notification buildNotification(Context context, String text) {
        NotificationCompat.Builder builder = createBuilder(context, createTripIntent(context, tripId), text);
        Notification notification = builder.build();
        // OR-ing keeps whatever defaults the builder set and adds vibration.
        notification.defaults = notification.defaults | Notification.DEFAULT_VIBRATE;
        return notification;
    }

}
