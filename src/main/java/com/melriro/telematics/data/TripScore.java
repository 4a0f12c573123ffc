/*
 * Parses one trip's JSON into its metadata, route, events by category and alerts, and answers
 * queries about them. The constructor lets the base score read the JSON first and parses the trip
 * only when the status is still -1; a parse failure sets status 1, and parseTripList keeps only
 * trips whose status is still -1. Events are parsed per category and sorted by time, then
 * acceleration and braking events are linked to alerts with the same timestamp. Event lists are
 * read through the shared static filter and limiter and gated by the app's component score
 * configuration.
 */
package com.melriro.telematics.data;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.melriro.telematics.AppConfig;
import com.melriro.telematics.DrivingEventType;
import com.melriro.telematics.setup.StringResourceIds;
import com.melriro.telematics.data.alerts.AlertSet;
import com.melriro.telematics.map.EventFilter;
import com.melriro.telematics.profile.UserProfile;
import com.melriro.telematics.trips.TransportMode;
import com.melriro.telematics.trips.TransportModeReason;
import com.melriro.telematics.trips.TripPurpose;

import lib.common.geo.GeoPoint;
import shared.core.util.StringUtils;
import org.apache.commons.collections4.CollectionUtils;
import support.text.keys.util.KeyNormalizer;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TripScore extends BaseScore implements Serializable  {

    /**
     * Distraction events fold the raw level into three severities and are always tagged with the
     * DDR event type.
     */
    private static class DistractionEvent extends TripEvent {

        DistractionEvent(JSONObject json) throws JSONException {
            super(json, EventFilter.DDR);
        }

        /**
         * Raw levels 0 to 2 become 1 and 3 to 4 become 2; anything else, including 7 or -1, falls
         * to default and becomes 3.
         */
        @Override
        protected int mapLevel(int level) {
            switch (level) {
                case 0:
                case 1:
                case 2:
                    return 1;

                case 3:
                case 4:
                    return 2;

                default:
                    return 3;
            }
        }
    }

    public static final class Polyline {
        static List<GeoPoint> decode(String encoded) {
            // The literal text "null" means the server sent no geometry, and it decodes to a null
            // list instead of an empty one.
            if (encoded.equals("null")) return null;
            return decodeWithPrecision(encoded, 6);
        }

        // Encoded polyline format: zig-zag varints in 5-bit chunks, deltas of lat/lng scaled by 10^precision
        static List<GeoPoint> decodeWithPrecision(String encoded, int precision) {
            // Null input gives null and empty input gives an empty list. With precision 6 the
            // two-character input "AB" decodes as 'A' (65 - 63 = 2, so +1) and 'B' (66 - 63 = 3,
            // so -2), giving the single point (0.000001, -0.000002).
            if (encoded == null) return null;
            if (encoded.isEmpty()) return Collections.emptyList();
            // lat and lng hold running totals because each pair in the string is a delta from the
            // previous point.
            int index = 0;
            int lat = 0;
            int lng = 0;
            ArrayList<GeoPoint> list = new ArrayList<>();
            // Scales the accumulated integers back to degrees, e.g. 12345678 at precision 6
            // becomes 12.345678.
            double factor = Math.pow(10, -precision);

            while (index < encoded.length()) {
                int result = 0;
                int shift = 0;
                int chunk;
                do {
                    // A chunk of 0x20 or more has its continuation bit set, so the loop keeps
                    // reading; the low five bits are placed at an offset that grows by 5 each
                    // step.
                    chunk = encoded.charAt(index++) - 63;
                    result |= (chunk & 0x1f) << shift;
                    shift += 5;
                } while (chunk >= 0x20);
                // Zig-zag decoding: an even result is halved, an odd result gives ~(result >> 1),
                // so 3 becomes -2 and 2 becomes 1.
                lat += (result & 1) != 0 ? ~(result >> 1) : (result >> 1);

                result = 0;
                shift = 0;
                do {
                    chunk = encoded.charAt(index++) - 63;
                    result |= (chunk & 0x1f) << shift;
                    shift += 5;
                } while (chunk >= 0x20);
                lng += (result & 1) != 0 ? ~(result >> 1) : (result >> 1);

                // Each pass reads one latitude and one longitude varint, so every point needs a
                // complete pair.
                list.add(new GeoPoint(lat * factor, lng * factor));
            }

            return list;
        }

        public static String formatPoint(Coordinate p) {
            // Locale.US keeps the decimal point a dot on any device, e.g. "48.12346, 11.50000".
            return String.format(Locale.US, "%.5f, %.5f", p.latitude, p.longitude);
        }
    }

    /**
     * Static instances shared by every TripScore: the filter is applied when the acceleration,
     * braking, cornering and distraction lists are read, and the limiter is applied to speed
     * events at parse time.
     */
    public static final com.melriro.telematics.data.EventFilter eventFilter = new DefaultEventFilter();
    public static final EventLimiter eventLimiter = new TopNEventLimiter(15);

    public static class Coordinate {
        public double latitude;
        public double longitude;
        private String label;

        public String getLabel() {
            // A null or empty label falls back to the formatted coordinates, so a label is always
            // returned.
            return !StringUtils.isEmpty(label) ? label : Polyline.formatPoint(this);
        }

        public GeoPoint toLatLng() {
            return new GeoPoint(latitude, longitude);
        }

        public boolean hasLabel() {
            return !KeyNormalizer.isBlank(this.label);
        }

        public void setLabel(String label) {
            this.label = label;

            if (TextUtils.isEmpty(label)) {

            }
        }

        public Coordinate() {
        }

        public Coordinate(double lat, double lng) {
            this.latitude = lat;
            this.longitude = lng;
        }

        public Coordinate(JSONObject json) throws JSONException {
            // Both keys are required; a missing one throws JSONException, which parseEvents
            // catches so that only this event is dropped.
            this.latitude = json.getDouble("latitude");
            this.longitude = json.getDouble("longitude");
        }
    }

    /**
     * A located driving event that sorts by timestamp; merge can combine several events into one
     * whose path runs through their positions.
     */
    public static class TripEvent extends Coordinate implements Comparable<TripEvent> {
        public AlertSet.Alert alert;
        /**
         * The default of 1 applies only to the no-argument constructor; the JSON constructor
         * overwrites it with secondsOfDriving, or 0 when that key is absent.
         */
        private long durationSeconds = 1;
        int severity;
        private Date timestamp;
        private int speed;
        private int speedLimit;
        private List<GeoPoint> path = new ArrayList<>();
        private EventFilter eventType;

        public TripEvent() {
        }

        /**
         * Copies the path into a new list so that merge can append to the copy without changing
         * the source event; eventType, alert and label are not copied and stay unset.
         */
        public TripEvent(TripEvent e) {
            this.severity = e.severity;
            this.timestamp = e.timestamp;
            this.speed = e.speed;
            this.durationSeconds = e.durationSeconds;
            this.latitude = e.latitude;
            this.longitude = e.longitude;
            this.speedLimit = e.speedLimit;
            this.path = e.path != null ? new ArrayList<>(e.path) : new ArrayList<GeoPoint>();
        }

        public TripEvent(JSONObject event, EventFilter eventType) throws JSONException {
            super(event);

            // level and timeStamp are required; mapLevel lets subclasses such as DistractionEvent
            // remap the level before it is stored.
            severity = mapLevel(event.getInt("level"));
            timestamp = new Date(event.getLong("timeStamp"));
            speed = event.optInt("kmPerHour", 0);
            durationSeconds = event.optInt("secondsOfDriving", 0);
            speedLimit = event.optInt("kmSpeedLimit", 0);

            this.eventType = eventType;

            // Without a geometry key the path stays an empty list; the text "null" makes it null.
            if (event.has("geometry")) {
                decodePath(event.getString("geometry"));
            }
        }

        protected int mapLevel(int level) {
            return level;
        }

        void decodePath(String encodedPath) {
            path = Polyline.decode(encodedPath);
        }

        @Override
        public int compareTo(TripEvent e) {
            // Ordering by timestamp gives the chronological order that parseEvents sorts into.
            return timestamp.compareTo(e.timestamp);
        }

        public Date getTimestamp() {
            return timestamp;
        }

        public long getDurationSeconds() {
            return durationSeconds;
        }

        public GeoPoint getDisplayPoint(EventFilter category) {
            // Cornering events are shown at their own position; others use the middle path point
            // when the path has more than two points, e.g. index 2 of 5 or index 1 of 3.
            if (category == EventFilter.CORNERING) {
                return toLatLng();
            } else if (path != null && path.size() > 2) {
                return path.get(path.size() / 2);
            }
            return toLatLng();
        }

        public EventFilter getEventType() {
            return eventType;
        }

        /**
         * Null or empty input gives null. The result starts as a copy of the first event and takes
         * the highest severity, speed and speed limit of all events; with several events its
         * duration is last minus first timestamp in list order, e.g. 10:00:00 to 10:00:45 gives 45
         * seconds, while a single event keeps its own duration. Each event's position is then
         * appended after the first event's copied path.
         */
        static TripEvent merge(List<TripEvent> events) {
            if (events == null) {
                return null;
            }

            if (events.isEmpty()) return null;

            TripEvent result = new TripEvent(events.get(0));
            result.severity = Collections.max(events, new Comparator<TripEvent>() {
                @Override
                public int compare(TripEvent a, TripEvent b) {
                    return a.severity - b.severity;
                }
            }).severity;
            result.speed = Collections.max(events, new Comparator<TripEvent>() {
                @Override
                public int compare(TripEvent a, TripEvent b) {
                    return a.speed - b.speed;
                }
            }).speed;

            result.speedLimit = Collections.max(events, new Comparator<TripEvent>() {
                @Override
                public int compare(TripEvent a, TripEvent b) {
                    return a.speedLimit - b.speedLimit;
                }
            }).speedLimit;

            if (events.size() > 1) {
                Date last = events.get(events.size() - 1).timestamp;
                Date first = events.get(0).timestamp;
                result.durationSeconds = (last.getTime() - first.getTime()) / 1000;
            }

            for (TripEvent e : events) {
                result.path.add(new GeoPoint(e.latitude, e.longitude));
            }

            return result;
        }

        static TripEvent mergeAll(TripEvent[] events) {
            if (events == null) return null;
            // Arrays.asList wraps the array without copying it, and an empty array gives null
            // through merge.
            List<TripEvent> eventList = Arrays.asList(events);
            return merge(eventList);
        }

        public List<GeoPoint> getPath() {
            return path;
        }

        public int getSeverity() {
            return severity;
        }

        public <T> T pickBySeverity(T... choices) {
            return pick(getSeverity(), choices);
        }

        /**
         * Severity 1 picks the first choice and 2 the second; a severity of 0 or less also picks
         * the first, and one at or past the number of choices picks the last, so with three
         * choices both 3 and 5 pick the third.
         */
        static <T> T pick(int severity, T... choices) {
            if (severity >= choices.length) {
                return choices[choices.length - 1];
            }
            return choices[Math.max(severity - 1, 0)];
        }

        public int getSpeed() {
            return speed;
        }

        public int getSpeedLimit() {
            return speedLimit;
        }

        @Override
        public String toString() {
            return String.format(Locale.US, "(%f,%f) severity %d, %s",
                    latitude, longitude, getSeverity(), timestamp);
        }
    }

    public static String severityLabel(Context context, int severity) {
        // Only 1 and 2 get their own labels; every other value, including 0, is labelled high.
        switch (severity) {
            case 1:
                return context.getString(StringResourceIds.low_severity);
            case 2:
                return context.getString(StringResourceIds.medium_severity);
        }
        return context.getString(StringResourceIds.high_severity);
    }

    public enum TripBoundary {
        TRIP_START,
        TRIP_END,
    }

    private Automobiles.Vehicle vehicle;
    private UserProfile userProfile;
    private TripEvent[] accelerationEvents;
    private TripEvent[] brakingEvents;
    private TripEvent[] corneringEvents;
    private DistractionEvent[] distractionEvents;
    /**
     * Holds the decoded geometry as Coordinate objects, in the same order, for start and end point
     * lookups.
     */
    private Coordinate[] routePoints;
    private String utcOffset;
    private String tripId;
    private Date startTime;
    private Date endTime;
    private AlertSet alerts;
    /**
     * Stays OTHER when the JSON has no transportMode.
     */
    private TransportMode transportMode = TransportMode.OTHER;
    private Coordinate reconstructedStartPoint;
    private boolean verified = false;
    private boolean privateTrip;
    private float maxSpeed;
    private float avgSpeed;
    private boolean alertFlag;
    private int score;
    private TripPurpose purpose;

    public List<GeoPoint> geometry = new ArrayList<>();
    public List<GeoPoint> reconstructedGeometry = new ArrayList<>();
    private List<TripEvent> speedEvents;
    private List<TripEvent> speedLimitEvents;

    public TripScore(String json) {
        super(json);
        TransportModeReason transportModeReason = TransportModeReason.UNKNOWN;

        if (json == null) {
            return;
        }

        // only parse when the base score left the status at -1
        if (status != -1) {
            return;
        }

        try {
            JSONObject trip;
            // An array payload uses only its first trip; an empty array throws JSONException and
            // sets status 1.
            if (json.startsWith("[")) {
                JSONArray tripList = new JSONArray(json);
                trip = tripList.getJSONObject(0);
            } else {
                trip = new JSONObject(json);
            }
            populateFromJson(trip);
        } catch (JSONException e) {
            Log.e("Score", "couldn't parse trip data", e);
            status = 1;
        }
    }

    /**
     * Parses one event category: each malformed element is logged and skipped instead of failing
     * the whole trip, and the rest are sorted by timestamp. A missing key gives an empty array,
     * not null.
     */
    private <K extends TripEvent> TripEvent[] parseEvents(JSONObject eventsObject, String key, Class<K> type) throws JSONException {
        if (eventsObject != null && eventsObject.has(key)) {
            JSONArray array = eventsObject.getJSONArray(key);
            List<TripEvent> result = new ArrayList<>(array.length());
            for (int i = 0; i < array.length(); i++) {
                try {
                    TripEvent e = type == DistractionEvent.class ?
                            new DistractionEvent(array.getJSONObject(i)) :
                            new TripEvent(array.getJSONObject(i), toEventType(key));

                    result.add(e);
                } catch (JSONException e) {
                    Log.w("Score", "rejecting malformed event [" + array.opt(i) + "]");
                }
            }

            Collections.sort(result);
            // Array.newInstance makes the runtime array type match type, which is what lets
            // populateFromJson cast the distraction result to DistractionEvent[].
            return result.toArray((TripEvent[]) Array.newInstance(type, result.size()));
        }

        return (TripEvent[]) Array.newInstance(type, 0);
    }

    /**
     * Keys are compared by reference, which matches because populateFromJson passes string
     * literals, and Java interns those; an equal string built at runtime would map to ALL.
     */
    private EventFilter toEventType(String key) {
        if (key == "MultiLevelAccelerationViolation") return EventFilter.ACCELERATION;
        if (key == "MultiLevelBrakingViolation") return EventFilter.BRAKING;
        if (key == "MultiLevelCorneringViolation") return EventFilter.CORNERING;
        if (key == "PostedSpeedLimitViolation") return EventFilter.PSL;
        if (key == "MultiLevelSpeedViolation") return EventFilter.SPEED;

        return EventFilter.ALL;
    }

    /**
     * Each element is parsed from its own string form, and trips whose status is not -1 are left
     * out of the list; null input gives null.
     */
    public static ArrayList<TripScore> parseTripList(String json) throws JSONException {
        if (json == null) return null;

        JSONArray array = new JSONArray(json);
        ArrayList<TripScore> list = new ArrayList<>(array.length());
        for (int i = 0; i < array.length(); i++) {
            TripScore score = new TripScore(array.get(i).toString());
            if (score.getStatus() == -1) {
                list.add(score);
            }
        }

        return list;
    }

    public TripEvent[] getAccelerationEvents() {
        return accelerationEvents;
    }

    public AlertSet getAlerts() {
        return alerts;
    }

    public float getAvgSpeed() {
        return avgSpeed;
    }

    public TripEvent[] getBrakingEvents() {
        return brakingEvents;
    }

    public TripEvent[] getCorneringEvents() {
        return corneringEvents;
    }

    public int getDistractionSeconds() {
        int result = 0;
        // Sums each distraction event's duration; with no events parsed the total is 0.
        if (distractionEvents != null && distractionEvents.length > 0) {
            for (DistractionEvent e : distractionEvents) {
                result += e.getDurationSeconds();
            }
        }

        return result;
    }

    public TripEvent[] getDistractionEvents() {
        return distractionEvents;
    }

    public int getDurationSeconds() {
        if (getStartTime() != null && getEndTime() != null) {
            // The cast applies to the millisecond difference before the division, e.g. 90,000 ms
            // becomes 90; a trip missing either time gives 0.
            return (int)(getEndTime().getTime() - getStartTime().getTime()) / 1000;
        }
        return 0;
    }

    public GeoPoint getEndPoint() {
        // Null when geometry was never decoded, was the text "null", or holds no points.
        return getGeometry() != null && getGeometry().size() > 0 ? getGeometry().get(getGeometry().size() - 1) : null;
    }

    public List<TripEvent> eventsOfType(Context context, DrivingEventType type) {
        // Event types not in the configured component scores always give an empty list.
        if (!AppConfig.getInstance(context).getComponentScores().contains(type)) {
            return Collections.emptyList();
        }

        return selectEvents(type);
    }

    List<TripEvent> selectEvents(DrivingEventType type)
    {
        switch (type) {
            case ACCELERATION:
                return listAccelerationEvents();

            case BRAKING:
                return listBrakingEvents();

            case CORNERING:
                return listCorneringEvents();

            case DISTRACTED:
                return listDistractionEvents();

            // Speed and posted-limit events skip eventFilter and may be null when the trip JSON
            // had no events object.
            case SPEED:
                return getSpeedEvents();
            case PSL:
                return getSpeedLimitEvents();
        }

        return Collections.emptyList();
    }

    public List<TripEvent> listAccelerationEvents() {
        return eventFilter.filter(getAccelerationEvents());
    }

    public List<TripEvent> listBrakingEvents() {
        return eventFilter.filter(getBrakingEvents());
    }

    public List<TripEvent> listCorneringEvents() {
        return eventFilter.filter(getCorneringEvents());
    }

    public List<TripEvent> listDistractionEvents() {
        return eventFilter.filter(getDistractionEvents());
    }

    public List<GeoPoint> getGeometry() {
        return geometry;
    }

    public boolean hasAlertFlag() {
        return alertFlag;
    }

    public Pair<DrivingEventType, Integer> getMinEntry(Context context) {
        Pair<DrivingEventType, Integer> result = null;
        for (Map.Entry<DrivingEventType, Integer> entry : getScoreMap(AppConfig.getInstance(context).getComponentScores()).entrySet()) {
            // Keeps the entry with the lowest score; the strict comparison keeps the first one
            // seen on ties, and an empty map gives null.
            if (result == null || result.second > entry.getValue()) {
                result = new Pair(entry.getKey(), entry.getValue());
            }
        }

        return result;
    }

    public float getMaxSpeed() {
        return maxSpeed;
    }

    public List<TripEvent> getSpeedLimitEvents(){
        // A read-only view, so callers cannot change the parsed events; null when no events object
        // was parsed.
        if (speedLimitEvents != null) {
            return Collections.unmodifiableList(speedLimitEvents);
        }
        return null;
    }

    public TripPurpose getPurpose() {
        return purpose;
    }

    public List<TripEvent> getSpeedEvents(){
        if (speedEvents != null) {
            return Collections.unmodifiableList(speedEvents);
        }
        return null;
    }

    public TimeZone getTimeZone() {
        // Produces IDs such as "GMT+5:30" or "GMT-1:00" from the offset built in populateFromJson.
        return TimeZone.getTimeZone("GMT" + utcOffset);
    }

    public int countEvents(Context context) {
        int total = 0;
        for (DrivingEventType type : DrivingEventType.values()) {
            // Distraction events are counted only when both alternate scoring and event ABS
            // display are off; with ABS display on, only acceleration, braking, PSL and speed are
            // counted among the rest, so cornering is left out.
            if (type.equals(DrivingEventType.DISTRACTED)) {
                if (!AppConfig.getInstance(context).isAlternateScoringEnabled() && !AppConfig.getInstance(context).isEventAbsShown()) {
                    // CollectionUtils.size counts a null list as 0.
                    total += CollectionUtils.size(eventsOfType(context, type));
                }
            } else if (!AppConfig.getInstance(context).isEventAbsShown() || (type.equals(DrivingEventType.ACCELERATION) || type.equals(DrivingEventType.BRAKING) || type.equals(DrivingEventType.PSL) || type.equals(DrivingEventType.SPEED))) {
                total += CollectionUtils.size(eventsOfType(context, type));
            }
        }

        return total;
    }

    public TransportMode getTransportMode() {
        return transportMode;
    }

    public Date getEndTime() {
        return endTime;
    }

    public Coordinate getLastRoutePoint() {
        if (routePoints == null || routePoints.length <= 0) {
            return null;
        }
        return routePoints[routePoints.length - 1];
    }

    public String getTripId() {
        return tripId;
    }

    public int getScore() {
        return this.score;
    }

    public Date getStartTime() {
        return startTime;
    }

    public Coordinate getStartPoint() {
        // Prefers the reconstructed start, then the first route point, else null.
        return reconstructedStartPoint != null ?
                reconstructedStartPoint : (routePoints != null && routePoints.length > 0 ? routePoints[0] : null);
    }

    public UserProfile getUserProfile() {
        return userProfile;
    }

    public String getUserId() {
        return userProfile != null ? userProfile.getUserId() : null;
    }

    public Automobiles.Vehicle getVehicle() {
        return vehicle;
    }

    public String getVehicleId() {
        return vehicle != null ? vehicle.getVehicleId() : null;
    }

    public boolean isPrivate() {
        return privateTrip;
    }

    public boolean isVerified() {
        return verified;
    }

    private void linkAlerts(TripEvent[] events, List<AlertSet.Alert> alerts){
        if (events != null && events.length > 0) {
            // For each alert, every event with an equal timestamp gets that alert; if several
            // alerts share a timestamp, the later one in the list wins.
            for (int i = 0; i < alerts.size(); i++) {
                for (TripEvent event : events) {
                    if (event.getTimestamp().equals(alerts.get(i)
                            .getTimestamp())) {
                        event.alert = alerts.get(i);
                    }
                }
            }
        }
    }

    /**
     * tripId and timeZoneOffsetMillis are required; if either is missing, parsing stops with
     * status 1, and fields set before that point keep their values.
     */
    protected void populateFromJson(JSONObject json) {
        try {
            if (!json.isNull("vehicle")) {
                vehicle = new Automobiles.Vehicle(json.getJSONObject("vehicle"));
            }

            tripId = json.getString("tripId");

            if (!json.isNull("tripStartTimestampUtc")) {
                startTime = new Date(json.getLong("tripStartTimestampUtc"));
            }

            if (!json.isNull("tripEndTimestampUtc")) {
                endTime = new Date(json.getLong("tripEndTimestampUtc"));
            }

            if (!json.isNull("user")) {
                JSONObject userProfile = json.getJSONObject("user");
                this.userProfile = new UserProfile(userProfile);
            }

            // Without an events object the event arrays and lists stay null, unlike a missing
            // category inside it, which gives an empty array.
            if (!json.isNull("events")) {
                JSONObject eventsObject = json.getJSONObject("events");
                accelerationEvents = parseEvents(eventsObject, "MultiLevelAccelerationViolation", TripEvent.class);
                brakingEvents = parseEvents(eventsObject, "MultiLevelBrakingViolation", TripEvent.class);
                corneringEvents = parseEvents(eventsObject, "MultiLevelCorneringViolation", TripEvent.class);
                distractionEvents = (DistractionEvent[]) parseEvents(eventsObject, "DistractedDrivingViolation", DistractionEvent.class);
                // Arrays.asList gives a fixed-size list over the parsed array; speed events pass
                // through the shared limiter instead.
                speedLimitEvents = Arrays.asList(parseEvents(eventsObject, "PostedSpeedLimitViolation", TripEvent.class));
                speedEvents = eventLimiter.limit(parseEvents(eventsObject, "MultiLevelSpeedViolation", TripEvent.class));
            }

            long offset = json.getLong("timeZoneOffsetMillis");
            // Builds a sign, hours and zero-padded minutes, e.g. 19,800,000 ms gives "+5:30" and
            // -3,600,000 ms gives "-1:00"; hours are not padded.
            long offsetHours = Math.abs(offset) / 1000L / 60L / 60L;
            long offsetMinutes = Math.abs(offset) / 1000L / 60L % 60L;
            StringBuilder result = new StringBuilder();
            if (offset < 0L) {
                result.append("-");
            } else {
                result.append("+");
            }

            result.append(offsetHours).append(":").append(String.format(Locale.US, "%02d", offsetMinutes));
            utcOffset = result.toString();

            if (!json.isNull("geometry")) {
                // The text "null" makes geometry null, and routePoints then stays null as well.
                geometry = Polyline.decode(json.getString("geometry"));
                if (geometry != null) {
                    routePoints = new Coordinate[geometry.size()];
                    for (int i = 0; i < geometry.size(); i++) {
                        routePoints[i] =
                                new Coordinate(geometry.get(i).latitude, geometry.get(i).longitude);
                    }
                }
            }

            if (!json.isNull("reconstructedStartGeometry")) {
                reconstructedGeometry = Polyline.decode(json.getString("reconstructedStartGeometry"));
                if (reconstructedGeometry != null && !reconstructedGeometry.isEmpty()) {
                    // Only the first point of the reconstructed geometry is used, as the start
                    // point.
                    reconstructedStartPoint = new Coordinate(reconstructedGeometry.get(0).latitude, reconstructedGeometry.get(0).longitude);
                }
            }

            if (!json.isNull("alerts")) {
                JSONArray alertsArray = json.getJSONArray("alerts");
                alerts = new AlertSet(alertsArray);
            }

            // This runs after the events are parsed so that linking has events to attach alerts
            // to; only acceleration and braking are linked.
            if (alerts != null){
                linkAlerts(accelerationEvents, alerts.accelerationAlerts);
                linkAlerts(brakingEvents, alerts.brakingAlerts);
            }

            if (!json.isNull("transportMode")) {
                transportMode = TransportMode.fromName(json.getString("transportMode"));
                if (!json.isNull("transportModeReason")) {
                    String transportModeReason = json.getString("transportModeReason");
                    if (transportModeReason.equals("DEFAULT")) {
                        TransportModeReason reason = TransportModeReason.DEFAULT;
                    } else {
                        if (transportModeReason.equals("USER")) {
                            TransportModeReason reason = TransportModeReason.USER;
                        }
                    }
                }
            }

            if (!json.isNull("verified")) {
                verified = json.getBoolean("verified");
            }

            // An absent private flag counts as false.
            this.privateTrip = json.optBoolean("private", false);

            if (!json.isNull("maxKilometersPerHour")) {
                maxSpeed = (float) json.getDouble("maxKilometersPerHour");
            }

            if (!json.isNull("hasAlerts")) {
                alertFlag = json.getBoolean("hasAlerts");
            }

            if (!json.isNull("tripScore")) {
                // The score stays 0 when the trip has none.
                score = json.getInt("tripScore");
            }

            if (!json.isNull("avgKilometersPerHour")) {
                avgSpeed = (float) json.getDouble("avgKilometersPerHour");
            }

            if (!json.isNull("purpose")) {
                purpose = TripPurpose.fromName(json.optString("purpose"));
            }
        } catch (JSONException e) {
            Log.e("Score", "couldn't parse trip data", e);
            // Same failure status as the constructor, so parseTripList also drops this trip.
            status = 1;
        }
    }
}
