package com.melriro.telematics.data.alerts;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The alerts a trip raised, from the trip's "alerts" array, sorted by kind. Each alert has an
 * "alertType" (ACCELERATION, BRAKING, GEOFENCE, SPEED, DISTRACTED, CURFEW), a "timeStamp" in epoch
 * milliseconds, optionally "kmPerHour", and for a geofence "coordinates": point sets of
 * [longitude, latitude] pairs. Alerts of another kind are kept in getEntries only.
 */
public class AlertSet implements Serializable {

    /**
     * One alert. Its time is what links it to the trip event it belongs to.
     */
    public static class Alert implements Serializable {
        public final String type;
        public final float speed;
        public final double[][][] coordinates;
        private final Date timestamp;

        Alert(JSONObject json) throws JSONException {
            type = json.optString("alertType");
            timestamp = new Date(json.getLong("timeStamp"));
            speed = (float) json.optDouble("kmPerHour", 0);
            JSONArray sets = json.optJSONArray("coordinates");
            if (sets != null) {
                coordinates = new double[sets.length()][][];
                for (int i = 0; i < sets.length(); i++) {
                    JSONArray points = sets.getJSONArray(i);
                    coordinates[i] = new double[points.length()][];
                    for (int j = 0; j < points.length(); j++) {
                        JSONArray point = points.getJSONArray(j);
                        coordinates[i][j] = new double[]{point.getDouble(0), point.getDouble(1)};
                    }
                }
            } else {
                coordinates = null;
            }
        }

        public Date getTimestamp() {
            return timestamp;
        }
    }

    public final List<Alert> accelerationAlerts = new ArrayList<>();
    public final List<Alert> brakingAlerts = new ArrayList<>();
    public final List<Alert> geofenceAlerts = new ArrayList<>();
    public final List<Alert> distractedAlerts = new ArrayList<>();
    public Alert curfewAlert;
    private Alert speedAlert;
    private final List<Alert> entries = new ArrayList<>();

    /**
     * A malformed alert is skipped.
     */
    public AlertSet(JSONArray alerts) {
        for (int i = 0; i < alerts.length(); i++) {
            try {
                Alert alert = new Alert(alerts.getJSONObject(i));
                entries.add(alert);
                switch (alert.type) {
                    case "ACCELERATION":
                        accelerationAlerts.add(alert);
                        break;
                    case "BRAKING":
                        brakingAlerts.add(alert);
                        break;
                    case "GEOFENCE":
                        geofenceAlerts.add(alert);
                        break;
                    case "DISTRACTED":
                        distractedAlerts.add(alert);
                        break;
                    case "SPEED":
                        // The fastest speed alert is the one shown.
                        if (speedAlert == null || alert.speed > speedAlert.speed) {
                            speedAlert = alert;
                        }
                        break;
                    case "CURFEW":
                        curfewAlert = alert;
                        break;
                    default:
                        break;
                }
            } catch (JSONException e) {
                // skipped, see above
            }
        }
    }

    /**
     * Every alert of the trip, in the order received.
     */
    public List<Alert> getEntries() {
        return entries;
    }

    public Alert getSpeedAlert() {
        return speedAlert;
    }
}
