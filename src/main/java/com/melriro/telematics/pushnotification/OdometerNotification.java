package com.melriro.telematics.pushnotification;

import android.content.Context;
import android.content.Intent;

import com.melriro.telematics.drawable.ViewIds;
import com.melriro.telematics.preferences.OdometerPhotoFragment;

/**
 * Notification asking for an odometer photo of one vehicle. A tap opens the main screen with the
 * odometer screen's id under "screen_id" and the vehicle to preselect under the odometer screen's
 * VEHICLE_ID extra.
 */
public class OdometerNotification extends BaseNotification {

    private String vehicleId;

    public OdometerNotification(String vehicleId, String title, String summary, int priority) {
        super(title, summary, priority);
        this.vehicleId = vehicleId;
    }

    @Override
    protected Intent createLaunchIntent(Context context) {
        Intent notificationIntent = super.createLaunchIntent(context);
        notificationIntent.putExtra("screen_id", ViewIds.screen_odometer);
        notificationIntent.putExtra(OdometerPhotoFragment.VEHICLE_ID, vehicleId);
        return notificationIntent;
    }
}
