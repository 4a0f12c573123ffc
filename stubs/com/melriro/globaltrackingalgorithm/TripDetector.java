package com.melriro.globaltrackingalgorithm;

import com.melriro.globaltrackingalgorithm.persistance.TripRecord;
import com.melriro.globaltrackingalgorithm.persistance.model.TripRole;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the trip SDK's detector, which watches the phone's sensors, decides when a trip
 * starts and ends and writes each trip to a file. This stand-in has no sensors: a test or a run
 * tells it that a trip starts (startTrip) and ends (endTrip), and while detection is on it reports
 * that to its listener. A trip that starts inside the recording window, or while detection is
 * off, is not recorded. The role, the window and the sensor settings are only kept.
 */
public final class TripDetector {

    /**
     * Hears the trips; called on the thread that told the detector.
     */
    public interface Listener {
        void onTripStarted();

        void onTripEnded(TripRecord trip, boolean verifiedByBluetooth);
    }

    private static final TripDetector INSTANCE = new TripDetector();

    private Listener listener;
    private boolean started;
    private TripRole tripRole = TripRole.driver;
    private long windowStart;
    private long windowDuration;
    /** The sensors the detector reads, by id: name and whether it is on. */
    private final Map<Integer, String> sensorNames = new LinkedHashMap<>();
    private final Map<Integer, Boolean> sensorsEnabled = new LinkedHashMap<>();

    private String tripId;
    private String vehicleId;
    private String filePath;
    private long tripStart;

    private TripDetector() {
        addSensor(1, "Accelerometer");
        addSensor(2, "Gyroscope");
        addSensor(3, "Location");
        addSensor(4, "Bluetooth beacon");
    }

    private void addSensor(int id, String name) {
        sensorNames.put(id, name);
        sensorsEnabled.put(id, true);
    }

    public static TripDetector getInstance() {
        return INSTANCE;
    }

    public synchronized void start(Listener listener) {
        this.listener = listener;
        started = true;
    }

    /**
     * A trip being recorded is dropped without a report.
     */
    public synchronized void stop() {
        started = false;
        tripId = null;
    }

    public synchronized boolean isStarted() {
        return started;
    }

    public synchronized boolean isRecording() {
        return tripId != null;
    }

    public synchronized void setTripRole(TripRole role) {
        tripRole = role;
    }

    public synchronized TripRole getTripRole() {
        return tripRole;
    }

    /**
     * Milliseconds since the epoch; a duration of 0 removes the window.
     */
    public synchronized void setRecordingWindow(long startMillis, long durationMillis) {
        windowStart = startMillis;
        windowDuration = durationMillis;
    }

    public synchronized boolean isInRecordingWindow(long timeMillis) {
        return windowDuration > 0 && timeMillis >= windowStart && timeMillis < windowStart + windowDuration;
    }

    public synchronized List<Integer> getSensorIds() {
        return new ArrayList<>(sensorNames.keySet());
    }

    public synchronized String getSensorName(int id) {
        return sensorNames.get(id);
    }

    public synchronized boolean isSensorEnabled(int id) {
        return Boolean.TRUE.equals(sensorsEnabled.get(id));
    }

    public synchronized void setSensorEnabled(int id, boolean enabled) {
        if (sensorNames.containsKey(id)) {
            sensorsEnabled.put(id, enabled);
        }
    }

    /**
     * Ends the trip being recorded, as the app asks (the reason is only logged by the real SDK).
     */
    public void stopTrip(String reason) {
        endTrip(false);
    }

    // What a test or a run tells the detector

    /**
     * A trip starts now; its data goes to filePath. Returns false when it is not recorded:
     * detection is off, a trip is already recording, or now is inside the recording window.
     */
    public boolean startTrip(String tripId, String vehicleId, String filePath) {
        Listener heard;
        synchronized (this) {
            long now = System.currentTimeMillis();
            if (!started || this.tripId != null || isInRecordingWindow(now)) {
                return false;
            }
            this.tripId = tripId;
            this.vehicleId = vehicleId;
            this.filePath = filePath;
            tripStart = now;
            heard = listener;
        }
        if (heard != null) {
            heard.onTripStarted();
        }
        return true;
    }

    /**
     * The trip being recorded ends now. Returns its record, or null when none was recording.
     */
    public TripRecord endTrip(boolean verifiedByBluetooth) {
        TripRecord trip;
        Listener heard;
        synchronized (this) {
            if (tripId == null) {
                return null;
            }
            trip = new TripRecord(tripId, vehicleId, tripStart, System.currentTimeMillis(), filePath);
            tripId = null;
            heard = listener;
        }
        if (heard != null) {
            heard.onTripEnded(trip, verifiedByBluetooth);
        }
        return trip;
    }
}
