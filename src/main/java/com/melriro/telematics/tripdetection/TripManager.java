package com.melriro.telematics.tripdetection;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import com.melriro.globaltrackingalgorithm.TripDetector;
import com.melriro.globaltrackingalgorithm.persistance.model.TripRole;
import com.melriro.telematics.AppConfig;
import com.melriro.telematics.data.AccountHelper;
import com.melriro.telematics.data.activation.SessionManager;
import com.melriro.telematics.snooze.ServerTimeProvider;

import org.json.JSONException;
import org.json.JSONObject;

import lib.common.util.log.Logger;
import shared.platform.device.BatteryOptimizationUtil;

/**
 * The app's side of trip detection: starts and stops the trip SDK's detector, which records the
 * phone's trips, and passes the app's choices on to it (trip role, recording window, ending a
 * trip). What the detector reports goes to the TripDetectionManager.
 */
public class TripManager {
    private static final String TAG = "TripManager";

    private final Context appContext;
    private final TripDetectionManager tripDetector;

    private TripManager(Context context) {
        appContext = context.getApplicationContext();
        tripDetector = new TripDetectionManager(appContext);
    }

    /**
     * The state lives in the detector, so each call may give a new manager.
     */
    public static TripManager getInstance(Context context) {
        return new TripManager(context);
    }

    public TripDetectionManager getTripDetector() {
        return tripDetector;
    }

    /**
     * Trips are recorded for a signed-in user with mobile data collection, on the user's primary
     * device, with fine location granted and no snooze running.
     */
    public boolean isTripDetectionAllowed(Context context) {
        String userId = SessionManager.loadUserId(context);
        return AccountHelper.isLoggedIn(context)
                && userId != null && !userId.isEmpty()
                && AppConfig.getInstance(context).isMobileDataCollection()
                && SessionManager.isPrimaryDevice(context)
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && !ServerTimeProvider.getInstance(context).isActive();
    }

    /**
     * Starts the detector, or gives a running one this manager's listener, when detection is
     * allowed; otherwise makes sure it is stopped.
     */
    public void startTripDetection(Context context) {
        if (isTripDetectionAllowed(context)) {
            Logger.info(TAG, "Starting trip detection");
            TripDetector.getInstance().start(tripDetector);
        } else {
            stopTripDetection(context);
        }
    }

    public void stopTripDetection(Context context) {
        if (TripDetector.getInstance().isStarted()) {
            Logger.info(TAG, "Stopping trip detection");
            TripDetector.getInstance().stop();
        }
    }

    public boolean isTripDetectionStarted() {
        return TripDetector.getInstance().isStarted();
    }

    /**
     * Paused: detection is allowed but the detector is not running.
     */
    public boolean isTripDetectionPaused(Context context) {
        return isTripDetectionAllowed(context) && !isTripDetectionStarted();
    }

    public boolean isRecording(Context context) {
        return TripDetector.getInstance().isRecording();
    }

    /**
     * Ends the trip being recorded, if any; the detector then reports it as ended.
     */
    public void stopTrip(Context context, String reason) {
        if (isRecording(context)) {
            Logger.info(TAG, "Stopping trip: " + reason);
            TripDetector.getInstance().stopTrip(reason);
        }
    }

    public void setTripRole(TripRole role) {
        TripDetector.getInstance().setTripRole(role);
    }

    /**
     * No trip is recorded from startMillis for durationMillis; 0, 0 removes the window.
     */
    public void setRecordingWindow(Context context, long startMillis, long durationMillis) {
        TripDetector.getInstance().setRecordingWindow(startMillis, durationMillis);
    }

    public boolean isBatteryOptimizationIgnored(Context context) {
        return BatteryOptimizationUtil.isIgnoringBatteryOptimizations(context);
    }

    /**
     * The detection state as one line of JSON, sent with the heartbeat.
     */
    public String getStatusJson(Context context) {
        JSONObject status = new JSONObject();
        try {
            status.put("allowed", isTripDetectionAllowed(context));
            status.put("started", isTripDetectionStarted());
            status.put("recording", isRecording(context));
            status.put("role", TripDetector.getInstance().getTripRole().name());
            status.put("batteryOptimizationIgnored", isBatteryOptimizationIgnored(context));
            status.put("pendingTrips", tripDetector.getDiscardedTripCount());
        } catch (JSONException e) {
            Logger.warn(TAG, "Status not written", e);
        }
        return status.toString();
    }
}
