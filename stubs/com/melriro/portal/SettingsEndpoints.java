/*
 * Part of the stand-in for the insurer's portal server (see PortalServer): the endpoints of the
 * settings screens. A user's settings and the analytics capabilities, the driving alerts and the
 * geofence of a vehicle or user, a vehicle's odometer photo and reading, and a phone's log files.
 *
 * Data file (all optional):
 *   "capabilities": { "MIXPANEL_TOKEN": "...", "ENABLE_ANALYTICS_GLOBAL": "true", ... }
 *                                        top level: what the capabilities request answers
 *   per user:
 *   "settings": { "enableTripEndNotification": "false", "enableUserAnalytics": "Off", ... }
 *                                        the user's settings; a setting not given has its
 *                                        default (notifications and the learning card "true",
 *                                        analytics "Anonymous")
 *   "alerts": { "thresholdAlertSpeeding": "110", ... }
 *                                        the user's driving alerts, as a driver (target USER);
 *                                        the same on a vehicle record for its alerts (target
 *                                        VEHICLE); a setting not given has its default
 *   "geofence": { "latitude": 45.5, "longitude": -73.6, "outsideLatitude": 45.6,
 *                 "outsideLongitude": -73.6, "zoomLevel": 9 }
 *                                        the user's geofence (or, on a vehicle record, the
 *                                        vehicle's): its center and a point on its edge
 *   on a vehicle: "odometerPhotoRequired": true
 *                                        the vehicle waits for an odometer photo; sending one
 *                                        adds it to the vehicle's "odometerReadings" and clears
 *                                        the flag
 */
package com.melriro.portal;

import com.melriro.portal.PortalServer.Answer;
import com.melriro.portal.PortalServer.Call;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class SettingsEndpoints {
    private static final String API = "/ipaid/api/v2";
    private static final double EARTH_RADIUS_KM = 6371;
    /** The geofence's diameter may be 1 km to 1000 km, as the app's editor allows. */
    private static final double DIAMETER_MIN_KM = 0.999;
    private static final double DIAMETER_MAX_KM = 1000.001;

    private static final Map<String, String> SETTING_DEFAULTS = new LinkedHashMap<>();
    private static final Map<String, String> ALERT_DEFAULTS = new LinkedHashMap<>();

    static {
        SETTING_DEFAULTS.put("enableTripStartNotification", "true");
        SETTING_DEFAULTS.put("enableTripEndNotification", "true");
        SETTING_DEFAULTS.put("enableInactivityNotification", "true");
        SETTING_DEFAULTS.put("enableUserAnalytics", "Anonymous");
        SETTING_DEFAULTS.put("enableDriverLearningPeriodCard", "true");

        ALERT_DEFAULTS.put("enableAlerts", "true");
        ALERT_DEFAULTS.put("eventAlertAcceleration", "2");
        ALERT_DEFAULTS.put("eventAlertBraking", "2");
        ALERT_DEFAULTS.put("thresholdAlertSpeeding", "120");
        ALERT_DEFAULTS.put("scoringAlertDistractedDriving", "100");
        ALERT_DEFAULTS.put("scoringAlertCornering", "2");
        ALERT_DEFAULTS.put("enableLateNightDrivingAlert", "true");
        ALERT_DEFAULTS.put("lateNightDrivingAlertStart", "2200");
        ALERT_DEFAULTS.put("lateNightDrivingAlertEnd", "0600");
        ALERT_DEFAULTS.put("enableGeofenceAlert", "true");
    }

    private final PortalRecords records;

    private SettingsEndpoints(PortalRecords records) {
        this.records = records;
    }

    /**
     * The capabilities are read at start-up, before sign-in too, so they need no session.
     */
    static void addRoutes(PortalServer server, PortalRecords records) {
        SettingsEndpoints endpoints = new SettingsEndpoints(records);
        server.route("GET", API + "/system/capabilities", endpoints::capabilities);
        server.route("GET", API + "/users/{userId}/settings", server.signedIn(endpoints::settings));
        server.route("POST", API + "/users/{userId}/settings/{key}", server.signedIn(endpoints::updateSetting));
        server.route("GET", API + "/alerts", server.signedIn(endpoints::alerts));
        server.route("POST", API + "/alerts", server.signedIn(endpoints::updateAlerts));
        server.route("GET", API + "/{service}/geofences/get-by-target", server.signedIn(endpoints::geofence));
        server.route("POST", API + "/{service}/geofences/create", server.signedIn(endpoints::createGeofence));
        server.route("POST", API + "/{service}/geofences/update", server.signedIn(endpoints::updateGeofence));
        server.route("POST", API + "/vehicles/{vehicleId}/odometer", server.signedIn(endpoints::odometer));
        server.route("POST", API + "/devices/{deviceId}/logs", server.signedIn(endpoints::logs));
    }

    /**
     * Every capability of the data file, as text.
     */
    private Answer capabilities(Call call) {
        Map<String, Object> answer = new LinkedHashMap<>();
        for (Map.Entry<String, Object> capability : records.section("capabilities").entrySet()) {
            answer.put(capability.getKey(), String.valueOf(capability.getValue()));
        }
        return Answer.json(200, answer);
    }

    /**
     * Each setting as {"value": ..., "descriptionMessageCode": "settings.<name>"}.
     */
    private Answer settings(Call call, Map<String, Object> user) {
        Map<String, Object> stored = map(user, "settings");
        Map<String, Object> answer = new LinkedHashMap<>();
        for (Map.Entry<String, String> setting : SETTING_DEFAULTS.entrySet()) {
            Map<String, Object> value = new LinkedHashMap<>();
            value.put("value", stored.containsKey(setting.getKey()) ? String.valueOf(stored.get(setting.getKey())) : setting.getValue());
            value.put("descriptionMessageCode", "settings." + setting.getKey());
            answer.put(setting.getKey(), value);
        }
        return Answer.json(200, answer);
    }

    /**
     * The body's "value" becomes the setting's; 204 (no content). An unknown setting gives 404,
     * no value 400; the analytics consent must be On, Off or Anonymous.
     */
    private Answer updateSetting(Call call, Map<String, Object> user) {
        String key = call.param("key");
        String value = call.field("value");
        if (!SETTING_DEFAULTS.containsKey(key)) {
            return Answer.json(404, error("no setting " + key));
        }
        if (value == null) {
            return Answer.json(400, error("value is required"));
        }
        boolean consent = "enableUserAnalytics".equals(key);
        if (consent ? !Arrays.asList("On", "Off", "Anonymous").contains(value) : !value.matches("true|false")) {
            return Answer.json(400, error("not a value of " + key + ": " + value));
        }
        map(user, "settings").put(key, value);
        return Answer.text(204, "");
    }

    /**
     * The target's alerts, each as {"value": ...}.
     */
    private Answer alerts(Call call, Map<String, Object> user) {
        Map<String, Object> target = target(call, user);
        if (target == null) {
            return Answer.json(404, error("no such target"));
        }
        return Answer.json(200, alertsOf(target));
    }

    /**
     * The query's other fields change the target's alerts; the answer is all of them afterwards.
     * An unknown alert gives 400, and so does a late-night time that is not HHmm.
     */
    private Answer updateAlerts(Call call, Map<String, Object> user) {
        Map<String, Object> target = target(call, user);
        if (target == null) {
            return Answer.json(404, error("no such target"));
        }
        Map<String, Object> changes = new LinkedHashMap<>(call.query);
        changes.remove("targetId");
        changes.remove("targetType");
        for (Map.Entry<String, Object> change : changes.entrySet()) {
            if (!ALERT_DEFAULTS.containsKey(change.getKey())) {
                return Answer.json(400, error("no alert " + change.getKey()));
            }
            if (change.getKey().startsWith("lateNightDrivingAlert") && !String.valueOf(change.getValue()).matches("([01]\\d|2[0-3])[0-5]\\d")) {
                return Answer.json(400, error("not a time (HHmm): " + change.getValue()));
            }
        }
        map(target, "alerts").putAll(changes);
        return Answer.json(200, alertsOf(target));
    }

    private static Map<String, Object> alertsOf(Map<String, Object> target) {
        Map<String, Object> stored = map(target, "alerts");
        Map<String, Object> answer = new LinkedHashMap<>();
        for (Map.Entry<String, String> alert : ALERT_DEFAULTS.entrySet()) {
            Object value = stored.containsKey(alert.getKey()) ? stored.get(alert.getKey()) : alert.getValue();
            answer.put(alert.getKey(), Collections.singletonMap("value", String.valueOf(value)));
        }
        return answer;
    }

    /**
     * {"drivingZones": [ {"coordinates": [[lat, lng], [edge lat, edge lng]], "zoomLevel": ...,
     * "radiusKm": ...} ]}, or {"drivingZones": null} when none is set.
     */
    private Answer geofence(Call call, Map<String, Object> user) {
        Map<String, Object> target = geofenceTarget(call, user);
        if (target == null) {
            return Answer.json(404, error("no such target"));
        }
        return Answer.json(200, zonesOf(target));
    }

    /**
     * 409 when the target has a geofence already.
     */
    private Answer createGeofence(Call call, Map<String, Object> user) {
        Map<String, Object> target = geofenceTarget(call, user);
        if (target == null) {
            return Answer.json(404, error("no such target"));
        }
        if (target.get("geofence") instanceof Map) {
            return Answer.json(409, error("the target has a geofence"));
        }
        return saveGeofence(call, target);
    }

    /**
     * 404 when the target has no geofence yet.
     */
    private Answer updateGeofence(Call call, Map<String, Object> user) {
        Map<String, Object> target = geofenceTarget(call, user);
        if (target == null || !(target.get("geofence") instanceof Map)) {
            return Answer.json(404, error("no geofence to update"));
        }
        return saveGeofence(call, target);
    }

    /**
     * The zone needs its center, its edge point and the zoom as numbers, and a diameter of 1 km
     * to 1000 km.
     */
    private Answer saveGeofence(Call call, Map<String, Object> target) {
        Map<String, Object> zone = new LinkedHashMap<>();
        for (String name : new String[]{"latitude", "longitude", "outsideLatitude", "outsideLongitude", "zoomLevel"}) {
            try {
                zone.put(name, Double.valueOf(call.field(name)));
            } catch (NumberFormatException | NullPointerException e) {
                return Answer.json(400, error(name + " must be a number"));
            }
        }
        double diameter = 2 * radiusKm(zone);
        if (diameter < DIAMETER_MIN_KM || diameter > DIAMETER_MAX_KM) {
            return Answer.json(400, error("the geofence must be 1 km to 1000 km across, not " + diameter));
        }
        target.put("geofence", zone);
        return Answer.json(200, zonesOf(target));
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> zonesOf(Map<String, Object> target) {
        if (!(target.get("geofence") instanceof Map)) {
            return Collections.singletonMap("drivingZones", null);
        }
        Map<String, Object> geofence = (Map<String, Object>) target.get("geofence");
        Map<String, Object> zone = new LinkedHashMap<>();
        zone.put("coordinates", Arrays.asList(
                Arrays.asList(text(geofence.get("latitude")), text(geofence.get("longitude"))),
                Arrays.asList(text(geofence.get("outsideLatitude")), text(geofence.get("outsideLongitude")))));
        zone.put("zoomLevel", text(geofence.get("zoomLevel")));
        zone.put("radiusKm", radiusKm(geofence));
        return Collections.singletonMap("drivingZones", Collections.singletonList(zone));
    }

    /**
     * The great-circle distance from the center to the edge point.
     */
    private static double radiusKm(Map<String, Object> zone) {
        double lat1 = Math.toRadians(number(zone.get("latitude")));
        double lat2 = Math.toRadians(number(zone.get("outsideLatitude")));
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians(number(zone.get("outsideLongitude")) - number(zone.get("longitude")));
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * EARTH_RADIUS_KM * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    /**
     * The geofence query also names the user, who must be the signed-in one.
     */
    private Map<String, Object> geofenceTarget(Call call, Map<String, Object> user) {
        if (!PortalRecords.userId(user).equals(call.field("userId"))) {
            return null;
        }
        return target(call, user);
    }

    /**
     * targetType VEHICLE: one of the signed-in user's vehicles; USER: the signed-in user or one
     * of the users their profile lists in "associatedUsers". Null for anything else.
     */
    @SuppressWarnings("unchecked")
    private Map<String, Object> target(Call call, Map<String, Object> user) {
        String id = call.field("targetId");
        if ("VEHICLE".equals(call.field("targetType"))) {
            return vehicle(user, id);
        }
        if ("USER".equals(call.field("targetType"))) {
            if (PortalRecords.userId(user).equals(id)) {
                return user;
            }
            Object associated = PortalRecords.profile(user).get("associatedUsers");
            if (associated instanceof List) {
                for (Object other : (List<Object>) associated) {
                    if (other instanceof Map && id != null && id.equals(String.valueOf(((Map<String, Object>) other).get("userId")))) {
                        return records.findUserById(id);
                    }
                }
            }
        }
        return null;
    }

    private static Map<String, Object> vehicle(Map<String, Object> user, String vehicleId) {
        for (Map<String, Object> vehicle : PortalRecords.list(user, "vehicles")) {
            if (String.valueOf(vehicle.get("vehicleId")).equals(vehicleId)) {
                return vehicle;
            }
        }
        return null;
    }

    /**
     * A multipart upload (the photo and the form fields) of one of the user's vehicles. The
     * reading ("distance", whole units) and utcTimestamp are required, the position optional.
     * Answers 201 with the stored reading; the vehicle needs no photo any more.
     */
    private Answer odometer(Call call, Map<String, Object> user) {
        Map<String, Object> vehicle = vehicle(user, call.param("vehicleId"));
        if (vehicle == null) {
            return Answer.json(404, error("no such vehicle"));
        }
        if (!call.multipart) {
            return Answer.json(400, error("the photo is sent as multipart/form-data"));
        }
        String distance = call.field("distance");
        String timestamp = call.field("utcTimestamp");
        if (distance == null || !distance.matches("\\d+") || timestamp == null || !timestamp.matches("\\d+")) {
            return Answer.json(400, error("distance and utcTimestamp must be whole numbers"));
        }
        Map<String, Object> reading = new LinkedHashMap<>();
        reading.put("distance", Long.valueOf(distance));
        reading.put("utcTimestamp", Long.valueOf(timestamp));
        if (call.field("latitude") != null && call.field("longitude") != null) {
            reading.put("latitude", Double.valueOf(call.field("latitude")));
            reading.put("longitude", Double.valueOf(call.field("longitude")));
        }
        PortalRecords.list(vehicle, "odometerReadings").add(reading);
        vehicle.put("odometerPhotoRequired", false);
        return Answer.json(201, reading);
    }

    /**
     * One log file of the phone, as multipart; the phone is added to the user's "devices" when
     * new, and the answer gives how many files it has sent.
     */
    private Answer logs(Call call, Map<String, Object> user) {
        if (!call.multipart) {
            return Answer.json(400, error("the log file is sent as multipart/form-data"));
        }
        String deviceId = call.param("deviceId");
        Map<String, Object> phone = null;
        for (Map<String, Object> device : PortalRecords.list(user, "devices")) {
            if (deviceId.equals(device.get("deviceId"))) {
                phone = device;
            }
        }
        if (phone == null) {
            phone = new LinkedHashMap<>();
            phone.put("deviceId", deviceId);
            PortalRecords.list(user, "devices").add(phone);
        }
        List<Map<String, Object>> uploads = PortalRecords.list(phone, "logUploads");
        uploads.add(Collections.singletonMap("receivedAt", System.currentTimeMillis()));
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("deviceId", deviceId);
        answer.put("logFiles", uploads.size());
        return Answer.json(201, answer);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> map(Map<String, Object> record, String key) {
        if (!(record.get(key) instanceof Map)) {
            record.put(key, new LinkedHashMap<String, Object>());
        }
        return (Map<String, Object>) record.get(key);
    }

    private static double number(Object value) {
        return value instanceof Number ? ((Number) value).doubleValue() : Double.parseDouble(String.valueOf(value));
    }

    private static String text(Object value) {
        return String.valueOf(number(value));
    }

    private static Map<String, Object> error(String message) {
        return Collections.singletonMap("errorMessage", message);
    }
}
