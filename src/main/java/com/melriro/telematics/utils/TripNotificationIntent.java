/*
 * Intent that opens the trip recording screen from a trip notification and carries the
 * notification state and trip details as extras. The target activity comes from AppConfig's screen
 * info; when none is found the intent has no component, but the extras are still written.
 * Receivers wrap an incoming intent with the copy constructor and read the state and flags back
 * through the getters.
 */
package com.melriro.telematics.utils;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.melriro.globaltrackingalgorithm.persistance.TripRecord;
import com.melriro.telematics.AppConfig;
import com.melriro.telematics.drawable.ViewIds;
import com.melriro.telematics.screens.sidenav.ScreenIntentFactory;

public class TripNotificationIntent extends Intent {

    public TripNotificationIntent(Intent intent) {
        super(intent);
    }

    public TripNotificationIntent(Context context, TripNotification.NotificationState state) {
        // Fills the trip fields with blanks: null id and vehicle, and 0 start and end times.
        this(context, state, null, 0, 0, null);
    }

    public TripNotificationIntent(Context context, TripNotification.NotificationState state, TripRecord tripRecord) {
        // tripRecord is dereferenced directly, so it must not be null.
        this(context, state, tripRecord.getTripId(), tripRecord.getStartTime(), tripRecord.getEndTime(), tripRecord.getVehicleId());
    }

    public TripNotificationIntent(Context context, TripNotification.NotificationState state, String tripId, long tripStart, long tripEnd, String vehicleId) {
        ScreenIntentFactory screenInfo = AppConfig.getInstance(context).getScreenInfo(ViewIds.screen_trip_recording);
        if (screenInfo != null) {
            this.setClass(context, screenInfo.activityClass);
            // With CLEAR_TOP, an existing instance of the screen has the activities above it
            // cleared instead of a second copy being stacked.
            this.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            if (state == TripNotification.NotificationState.RECORDING_STARTED ||
                    state == TripNotification.NotificationState.RECORDING_COMPLETED) {
                // For the recording-started and recording-completed states, CLEAR_TASK also
                // empties the task first, and the screen is kept out of recents.
                this.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            }
        } else {
            Log.e("TripNotification", "Cannot find trip recording screen");
        }
        // The state is stored as its ordinal, so reordering NotificationState changes how
        // already-issued intents are read back.
        this.putExtra("notification type", state.ordinal());
        this.putExtra("trip_id", tripId);
        this.putExtra("start_trip", tripStart);
        this.putExtra("end_trip", tripEnd);
        this.putExtra("vehicle_id", vehicleId);
    }

    public TripNotification.NotificationState getNotificationState() {
        // Indexes values() with the stored ordinal; with no extra present it returns null rather
        // than the first state.
        return hasExtra("notification type") ? TripNotification.NotificationState.values()[getIntExtra("notification type", 0)] : null;
    }

    /**
     * Whether a Bluetooth-identified vehicle confirmed the completed trip; false when not written.
     */
    public TripNotificationIntent setVerifiedByBluetooth(boolean verified) {
        this.putExtra("verified_by_bluetooth", verified);
        return this;
    }

    public boolean isVerifiedByBluetooth() {
        return getBooleanExtra("verified_by_bluetooth", false);
    }

    public boolean hasVehicleId() {
        // True only when a non-null vehicle id was written; the constructor without a record
        // writes null.
        return getStringExtra("vehicle_id") != null;
    }
}
