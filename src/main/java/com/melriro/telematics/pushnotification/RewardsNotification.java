package com.melriro.telematics.pushnotification;

import android.content.Context;
import android.content.Intent;

/**
 * Notification for points earned. It takes the same arguments as TripNotification, but a tap opens
 * the rewards screen rather than a trip: the main screen reads "rewardsNotifcationClicked".
 */
public class RewardsNotification extends BaseNotification {

    public RewardsNotification(String tripId, boolean showTagOptions, String title, String summary, int priority) {
        super(title, summary, priority);
    }

    @Override
    protected Intent createLaunchIntent(Context context) {
        Intent notificationIntent = super.createLaunchIntent(context);
        notificationIntent.putExtra("rewardsNotifcationClicked", true);
        return notificationIntent;
    }
}
