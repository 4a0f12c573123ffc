package com.melriro.telematics.tripdetection;

import android.content.Context;
import android.content.Intent;

import com.melriro.globaltrackingalgorithm.TripDetector;
import com.melriro.globaltrackingalgorithm.persistance.TripRecord;
import com.melriro.telematics.AppConfig;
import com.melriro.telematics.data.AccountHelper;
import com.melriro.telematics.uploadservice.TripUploadDirectory;
import com.melriro.telematics.utils.TripNotification;
import com.melriro.telematics.utils.TripNotificationIntent;
import com.melriro.utility.android.PreferenceHelper;

import java.util.List;

import lib.common.util.log.Logger;

/**
 * Hears the trip detector: a started trip shows the recording notification; an ended trip closes
 * the recording screen, shows the completed notification and hands the trip's file on for upload
 * through the PendingTripQueue. Also reads and changes the detector's sensor settings.
 */
public class TripDetectionManager implements TripDetector.Listener {
    private static final String TAG = "TripDetectionManager";
    /** Set when a trip ends that needed, and lacked, a Bluetooth-verified vehicle. */
    private static final String KEY_TRIP_NOT_VERIFIED = "param trip not verified";
    /** Closes an open recording screen (TripRecordingActivity listens for it). */
    static final String ACTION_FINISH = "com.melriro.sensors.INTENT_BROADCAST_ACTIVITY_FINISH";

    private final Context appContext;

    TripDetectionManager(Context context) {
        appContext = context.getApplicationContext();
    }

    @Override
    public void onTripStarted() {
        Logger.info(TAG, "Trip recording started");
        TripNotifications.showTripNotification(appContext, TripNotification.NotificationState.RECORDING_STARTED);
    }

    /**
     * Without a Bluetooth-verified vehicle, where one is required, the not-verified flag is kept
     * for the main screen.
     */
    @Override
    public void onTripEnded(TripRecord trip, boolean verifiedByBluetooth) {
        Logger.info(TAG, "Trip recording completed: " + trip.getTripId());
        if (!verifiedByBluetooth && AppConfig.getInstance(appContext).isVehicleAssociationRequired()) {
            PreferenceHelper.putBoolean(appContext, KEY_TRIP_NOT_VERIFIED, true);
        }
        appContext.sendBroadcast(new Intent(ACTION_FINISH).setPackage(appContext.getPackageName()));
        TripNotifications.showTripNotification(appContext,
                new TripNotificationIntent(appContext, TripNotification.NotificationState.RECORDING_COMPLETED, trip)
                        .setVerifiedByBluetooth(verifiedByBluetooth));

        PendingTripQueue queue = new PendingTripQueue(appContext);
        queue.add(trip);
        if (AccountHelper.isLoggedIn(appContext)) {
            queue.flush(appContext);
        }
    }

    /**
     * The user closed the completed trip: its notification and the not-verified flag go.
     */
    public static void onTripClosed(Context context) {
        PreferenceHelper.putBoolean(context, KEY_TRIP_NOT_VERIFIED, false);
        TripNotifications.cancelTripNotification(context);
    }

    /**
     * True once after a trip ended without the required Bluetooth verification.
     */
    public static boolean consumeTripNotVerifiedFlag(Context context) {
        boolean notVerified = PreferenceHelper.getBoolean(context, KEY_TRIP_NOT_VERIFIED);
        if (notVerified) {
            PreferenceHelper.putBoolean(context, KEY_TRIP_NOT_VERIFIED, false);
        }
        return notVerified;
    }

    /**
     * The ids of the detector's sensors, in a list the caller may sort.
     */
    public List<Integer> getConfigIds() {
        return TripDetector.getInstance().getSensorIds();
    }

    public String getConfigValue(int id) {
        return TripDetector.getInstance().getSensorName(id);
    }

    public boolean isSensorEnabled(int id) {
        return TripDetector.getInstance().isSensorEnabled(id);
    }

    public void setSensorEnabled(Context context, int id, boolean enabled) {
        Logger.info(TAG, "Sensor " + id + (enabled ? " enabled" : " disabled"));
        TripDetector.getInstance().setSensorEnabled(id, enabled);
    }

    /**
     * Recorded trips not yet uploaded, which a sign-out discards: those waiting in the queue and
     * the files in the upload folder.
     */
    public int getDiscardedTripCount() {
        return new PendingTripQueue(appContext).count()
                + new TripUploadDirectory(appContext, null).countFiles();
    }
}
