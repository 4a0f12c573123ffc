/*
 * Part of the stand-in for the insurer's portal server (see PortalServer): the trip endpoints.
 * One trip, the newest trips, a trip's speed samples and the edits of a trip; the logbook with its
 * filter, sort and paging; and what is computed from the stored trips: a vehicle's scores by day,
 * its badges by day, month and year, and the discount earned by driving.
 *
 * Data file, per user (optional):
 *   "trips": [ {                       each trip as the app reads it:
 *       "tripId": "t-1", "vehicleId": "2001",
 *       "tripStartTimestampUtc": 1700000000000, "tripEndTimestampUtc": 1700001800000,
 *       "timeZoneOffsetMillis": 3600000, "kilometers": 12.5, "seconds": 1800,
 *       "tripScore": 82, "tripScores": { "scores": { "overall": 82, "harsh.acceleration": 90,
 *           "harsh.braking": 75, "speeding": 80, "harsh.cornering": 85 } },
 *       "transportMode": "DRIVER", "purpose": "PERSONAL", "private": false,
 *       "maxKilometersPerHour": 95, "avgKilometersPerHour": 40,
 *       "geometry": "<encoded polyline, precision 6>", "events": { ... }, "alerts": [ ... ],
 *       "speeds": [ { "timeStamp": 1700000060000, "kmPerHour": 35 } ]
 *   } ]                                the answers add "vehicle" (the owner's vehicle record),
 *                                      "user" (the owner's profile) and "hasAlerts"
 *   "discount": { "rangeMax": 30, "requiredDays": 30 }
 *                                      the discount's top value and how many days after the
 *                                      first trip it starts to count (these are the defaults)
 *
 * A user sees the trips of the users listed in their profile's "associatedUsers" besides their
 * own; the trips of a vehicle are those of these users in that vehicle. Days are the trip's own
 * (its start plus timeZoneOffsetMillis); a range given in epoch milliseconds covers the days of
 * its two ends.
 */
package com.melriro.portal;

import com.melriro.portal.PortalServer.Answer;
import com.melriro.portal.PortalServer.Call;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

final class TripEndpoints {
    private static final String API = "/ipaid/api/v2";
    private static final long DAY = 24L * 60 * 60 * 1000;
    /** Component scores of a trip ("tripScores.scores") and their names in a Scores record. */
    private static final String[][] COMPONENTS = {
            {"harsh.acceleration", "acceleration"}, {"harsh.braking", "braking"},
            {"harsh.cornering", "cornering"}, {"speeding", "speeding"},
            {"distracted.driving", "distracted"}, {"payd", "payd"}, {"smoothness", "smoothness"},
            {"timeOfDay", "time"}, {"roads", "roadRisk"}};

    private final PortalRecords records;

    private TripEndpoints(PortalRecords records) {
        this.records = records;
    }

    /**
     * The trip owner in the paths is {owner}, not {userId}: a user may read the trips of their
     * associated users, which this class checks itself.
     */
    static void addRoutes(PortalServer server, PortalRecords records) {
        TripEndpoints endpoints = new TripEndpoints(records);
        String trips = API + "/users/{owner}/trips";
        server.route("GET", trips, server.signedIn(endpoints::userTrips));
        server.route("GET", trips + "/{tripId}", server.signedIn(endpoints::trip));
        server.route("POST", trips + "/{tripId}", server.signedIn(endpoints::updateTrip));
        server.route("GET", trips + "/{tripId}/speeds", server.signedIn(endpoints::speeds));
        server.route("GET", API + "/users/{owner}/logbook/trips", server.signedIn(endpoints::logbook));
        server.route("GET", API + "/users/{owner}/discount", server.signedIn(endpoints::userDiscount));
        server.route("GET", API + "/vehicles/{vehicleId}/trips", server.signedIn(endpoints::vehicleTrips));
        server.route("GET", API + "/vehicles/{vehicleId}/scores", server.signedIn(endpoints::scores));
        server.route("GET", API + "/vehicles/{vehicleId}/badges", server.signedIn(endpoints::badges));
        server.route("GET", API + "/vehicles/{vehicleId}/discount", server.signedIn(endpoints::vehicleDiscount));
    }

    // Trips

    /**
     * The newest trips of the owner first, limit (all without it), of one vehicle with vehicle=,
     * between startDate and endDate (epoch milliseconds).
     */
    private Answer userTrips(Call call, Map<String, Object> user) {
        Map<String, Object> owner = visibleUser(user, call.param("owner"));
        if (owner == null) {
            return Answer.json(403, error("trips of another user"));
        }
        List<Map<String, Object>> trips = inRange(tripsOf(Collections.singletonList(owner), call.field("vehicle")), call);
        return Answer.json(200, expand(newestFirst(trips), call));
    }

    private Answer vehicleTrips(Call call, Map<String, Object> user) {
        List<Map<String, Object>> trips = inRange(tripsOf(visibleUsers(user), call.param("vehicleId")), call);
        return Answer.json(200, expand(newestFirst(trips), call));
    }

    private Answer trip(Call call, Map<String, Object> user) {
        Map<String, Object> trip = findTrip(user, call);
        if (trip == null) {
            return Answer.json(404, error("no such trip"));
        }
        return Answer.json(200, expanded(trip));
    }

    private Answer speeds(Call call, Map<String, Object> user) {
        Map<String, Object> trip = findTrip(user, call);
        if (trip == null) {
            return Answer.json(404, error("no such trip"));
        }
        Object speeds = trip.get("speeds");
        return Answer.json(200, speeds instanceof List ? speeds : new ArrayList<>());
    }

    /**
     * Sets "private", and when sent "transportMode" and "purpose" (wire names, any case), and
     * moves the trip to "driverId", who must be a user the signed-in user sees (else 400 with
     * errorCode TRIP_REASSIGN_FAILED). Answers the changed trip.
     */
    private Answer updateTrip(Call call, Map<String, Object> user) {
        Map<String, Object> owner = visibleUser(user, call.param("owner"));
        Map<String, Object> trip = findTrip(user, call);
        if (trip == null) {
            return Answer.json(404, error("no such trip"));
        }
        String driverId = call.field("driverId");
        Map<String, Object> driver = driverId != null ? visibleUser(user, driverId) : owner;
        if (driver == null) {
            Map<String, Object> answer = new LinkedHashMap<>(error("no such driver"));
            answer.put("errorCode", "TRIP_REASSIGN_FAILED");
            return Answer.json(400, answer);
        }
        if (call.field("private") != null) {
            trip.put("private", Boolean.valueOf(call.field("private")));
        }
        if (call.field("transportMode") != null) {
            trip.put("transportMode", call.field("transportMode").toUpperCase(Locale.US));
        }
        if (call.field("purpose") != null) {
            trip.put("purpose", call.field("purpose").toUpperCase(Locale.US));
        }
        if (driver != owner) {
            PortalRecords.list(owner, "trips").remove(trip);
            PortalRecords.list(driver, "trips").add(trip);
        }
        return Answer.json(200, expanded(trip));
    }

    // Logbook

    /**
     * {"totalCount", "offset", "items": [{"logbookItemType": "TRIP", "trip"}]}: the trips of the
     * users named by driver= (the owner without it), of the vehicles named by vehicle=, with the
     * purposes named by purpose=, from startDate to endDate (yyyy-MM-dd, the trip's days), only
     * those with alerts when withAlerts=true; sorted by sort= (local_startdate, km_of_driving or
     * trip_score; asc or desc; newest first without it); limit trips after offset. No trip at
     * all gives 204.
     */
    private Answer logbook(Call call, Map<String, Object> user) {
        List<String> drivers = values(call, "driver");
        List<Map<String, Object>> owners = new ArrayList<>();
        for (String id : drivers.isEmpty() ? Collections.singletonList(call.param("owner")) : drivers) {
            Map<String, Object> owner = visibleUser(user, id);
            if (owner == null) {
                return Answer.json(403, error("trips of another user"));
            }
            owners.add(owner);
        }
        List<String> vehicles = values(call, "vehicle");
        List<String> purposes = values(call, "purpose");
        String from = call.field("startDate");
        String to = call.field("endDate");
        boolean alertsOnly = "true".equals(call.field("withAlerts"));
        List<Map<String, Object>> trips = new ArrayList<>();
        for (Map<String, Object> trip : tripsOf(owners, null)) {
            String day = localDate(trip);
            if ((vehicles.isEmpty() || vehicles.contains(String.valueOf(trip.get("vehicleId"))))
                    && (purposes.isEmpty() || purposes.contains(String.valueOf(trip.get("purpose"))))
                    && (from == null || day.compareTo(from) >= 0) && (to == null || day.compareTo(to) <= 0)
                    && (!alertsOnly || hasAlerts(trip))) {
                trips.add(trip);
            }
        }
        if (trips.isEmpty()) {
            return Answer.text(204, "");
        }
        sort(trips, call.field("sort"));
        int offset = number(call.field("offset"), 0);
        int limit = number(call.field("limit"), trips.size());
        List<Map<String, Object>> items = new ArrayList<>();
        for (Map<String, Object> trip : trips.subList(Math.min(offset, trips.size()), Math.min(offset + limit, trips.size()))) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("logbookItemType", "TRIP");
            item.put("trip", expanded(trip));
            items.add(item);
        }
        Map<String, Object> page = new LinkedHashMap<>();
        page.put("totalCount", trips.size());
        page.put("offset", offset);
        page.put("items", items);
        return Answer.json(200, page);
    }

    private static void sort(List<Map<String, Object>> trips, String sort) {
        String[] order = (sort != null ? sort : "local_startdate;desc").split(";");
        String key = order[0].equals("km_of_driving") ? "kilometers"
                : order[0].equals("trip_score") ? "tripScore" : "tripStartTimestampUtc";
        Comparator<Map<String, Object>> comparator = Comparator.comparingDouble(trip -> decimal(trip.get(key)));
        trips.sort(order.length > 1 && order[1].equals("asc") ? comparator : comparator.reversed());
    }

    // Scores, badges and discount, computed from the trips of a vehicle

    /**
     * One Scores record for each day from startDate to endDate that has trips.
     */
    private Answer scores(Call call, Map<String, Object> user) {
        Map<String, List<Map<String, Object>>> days = byPeriod(inRange(vehicleTrips(user, call), call), "DAY");
        List<Map<String, Object>> answer = new ArrayList<>();
        for (List<Map<String, Object>> trips : days.values()) {
            answer.add(scoresOf(trips));
        }
        return Answer.json(200, answer);
    }

    /**
     * view=current: {"currentDailyBadge", "currentMonthlyBadge", "currentYearlyBadge"}, each null
     * without trips in the period now. Else the badges of type= (daily, monthly, yearly) from
     * startDate to endDate (from startDate on without it).
     */
    private Answer badges(Call call, Map<String, Object> user) {
        List<Map<String, Object>> trips = vehicleTrips(user, call);
        if ("current".equals(call.field("view"))) {
            Map<String, Object> answer = new LinkedHashMap<>();
            String[][] kinds = {{"currentDailyBadge", "DAY"}, {"currentMonthlyBadge", "MONTH"}, {"currentYearlyBadge", "YEAR"}};
            for (String[] kind : kinds) {
                List<Map<String, Object>> current = byPeriod(trips, kind[1]).get(period(System.currentTimeMillis(), 0, kind[1]));
                answer.put(kind[0], current != null ? badge(current, kind[1]) : null);
            }
            return Answer.json(200, answer);
        }
        String type = call.field("type");
        String kind = "yearly".equals(type) ? "YEAR" : "monthly".equals(type) ? "MONTH" : "DAY";
        List<Map<String, Object>> answer = new ArrayList<>();
        for (List<Map<String, Object>> period : byPeriod(inRange(trips, call), kind).values()) {
            answer.add(badge(period, kind));
        }
        return Answer.json(200, answer);
    }

    private Answer vehicleDiscount(Call call, Map<String, Object> user) {
        return Answer.json(200, discount(vehicleTrips(user, call), user));
    }

    private Answer userDiscount(Call call, Map<String, Object> user) {
        Map<String, Object> owner = visibleUser(user, call.param("owner"));
        if (owner == null) {
            return Answer.json(403, error("trips of another user"));
        }
        return Answer.json(200, discount(tripsOf(Collections.singletonList(owner), null), owner));
    }

    /**
     * The discount rises with the average overall score: none at 50, rangeMax at 100. The current
     * discount is that of the last 30 days, the projected one that of all trips. Driving counts
     * once requiredDays have passed since the first trip; until then drivingLeftInSeconds says
     * how long is left.
     */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> discount(List<Map<String, Object>> trips, Map<String, Object> user) {
        Map<String, Object> settings = user.get("discount") instanceof Map ? (Map<String, Object>) user.get("discount") : Collections.emptyMap();
        double rangeMax = settings.containsKey("rangeMax") ? decimal(settings.get("rangeMax")) : 30;
        long requiredDays = settings.containsKey("requiredDays") ? (long) decimal(settings.get("requiredDays")) : 30;
        long now = System.currentTimeMillis();
        long firstStart = Long.MAX_VALUE;
        List<Map<String, Object>> recent = new ArrayList<>();
        for (Map<String, Object> trip : trips) {
            long start = (long) decimal(trip.get("tripStartTimestampUtc"));
            firstStart = Math.min(firstStart, start);
            if (start >= now - 30 * DAY) {
                recent.add(trip);
            }
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("currentDiscount", discountFor(recent, rangeMax));
        answer.put("projectedDiscount", discountFor(trips, rangeMax));
        answer.put("discountRangeMax", rangeMax);
        long left = trips.isEmpty() ? requiredDays * DAY : Math.max(0, firstStart + requiredDays * DAY - now);
        answer.put("drivingLeftInSeconds", left / 1000);
        answer.put("discountStartTime", trips.isEmpty() ? -1 : firstStart);
        answer.put("scores", scoresOf(trips));
        return answer;
    }

    private static double discountFor(List<Map<String, Object>> trips, double rangeMax) {
        if (trips.isEmpty()) {
            return -1;
        }
        double share = Math.max(0, Math.min(1, (average(trips, "overall") - 50) / 50.0));
        return Math.round(rangeMax * share * 10) / 10.0;
    }

    /**
     * Level from the period's average overall score: 1 gold (90 and up), 2 silver (80), 3 bronze
     * (70), 4 neutral (50), 5 below; the first three are awarded.
     */
    private static Map<String, Object> badge(List<Map<String, Object>> trips, String kind) {
        double score = average(trips, "overall");
        int level = score >= 90 ? 1 : score >= 80 ? 2 : score >= 70 ? 3 : score >= 50 ? 4 : 5;
        Map<String, Object> badge = new LinkedHashMap<>();
        badge.put("date", periodStart(trips.get(0), kind));
        badge.put("badgeType", kind);
        badge.put("state", level <= 3 ? "AWARDED" : "NOT_AWARDED");
        badge.put("level", level);
        return badge;
    }

    /**
     * The average of each score the trips have, and when the first of them started (the start of
     * its day, UTC).
     */
    private static Map<String, Object> scoresOf(List<Map<String, Object>> trips) {
        Map<String, Object> record = new LinkedHashMap<>();
        Map<String, Object> first = null;
        for (Map<String, Object> trip : trips) {
            if (first == null || decimal(trip.get("tripStartTimestampUtc")) < decimal(first.get("tripStartTimestampUtc"))) {
                first = trip;
            }
        }
        record.put("timestamp", first != null ? periodStart(first, "DAY") : 0);
        record.put("overallScore", trips.isEmpty() ? -1 : Math.round(average(trips, "overall")));
        Map<String, Object> components = new LinkedHashMap<>();
        for (String[] component : COMPONENTS) {
            double value = average(trips, component[0]);
            if (!Double.isNaN(value)) {
                components.put(component[1], Math.round(value));
            }
        }
        record.put("scores", components);
        return record;
    }

    // Helpers

    /**
     * The average of one score over the trips that have it; NaN when none has it.
     */
    @SuppressWarnings("unchecked")
    private static double average(List<Map<String, Object>> trips, String name) {
        double sum = 0;
        int count = 0;
        for (Map<String, Object> trip : trips) {
            Object tripScores = trip.get("tripScores");
            Object scores = tripScores instanceof Map ? ((Map<String, Object>) tripScores).get("scores") : null;
            Object value = scores instanceof Map ? ((Map<String, Object>) scores).get(name) : null;
            if (value instanceof Number) {
                sum += ((Number) value).doubleValue();
                count++;
            }
        }
        return count > 0 ? sum / count : Double.NaN;
    }

    private List<Map<String, Object>> vehicleTrips(Map<String, Object> user, Call call) {
        return tripsOf(visibleUsers(user), call.param("vehicleId"));
    }

    /**
     * The signed-in user and their associated users.
     */
    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> visibleUsers(Map<String, Object> user) {
        List<Map<String, Object>> users = new ArrayList<>();
        users.add(user);
        Object associated = PortalRecords.profile(user).get("associatedUsers");
        if (associated instanceof List) {
            for (Object other : (List<Object>) associated) {
                Map<String, Object> found = other instanceof Map ? records.findUserById(String.valueOf(((Map<String, Object>) other).get("userId"))) : null;
                if (found != null && !users.contains(found)) {
                    users.add(found);
                }
            }
        }
        return users;
    }

    /**
     * The user with this id if the signed-in user sees them, else null.
     */
    private Map<String, Object> visibleUser(Map<String, Object> user, String userId) {
        for (Map<String, Object> visible : visibleUsers(user)) {
            if (PortalRecords.userId(visible).equals(userId)) {
                return visible;
            }
        }
        return null;
    }

    private Map<String, Object> findTrip(Map<String, Object> user, Call call) {
        Map<String, Object> owner = visibleUser(user, call.param("owner"));
        if (owner != null) {
            for (Map<String, Object> trip : PortalRecords.list(owner, "trips")) {
                if (call.param("tripId").equals(String.valueOf(trip.get("tripId")))) {
                    return trip;
                }
            }
        }
        return null;
    }

    /**
     * The trips of these users, of the vehicle when one is given.
     */
    private static List<Map<String, Object>> tripsOf(List<Map<String, Object>> users, String vehicleId) {
        List<Map<String, Object>> trips = new ArrayList<>();
        for (Map<String, Object> user : users) {
            for (Map<String, Object> trip : PortalRecords.list(user, "trips")) {
                if (vehicleId == null || vehicleId.equals(String.valueOf(trip.get("vehicleId")))) {
                    trips.add(trip);
                }
            }
        }
        return trips;
    }

    /**
     * The trips on the days from startDate to endDate (epoch milliseconds, either may be absent).
     */
    private static List<Map<String, Object>> inRange(List<Map<String, Object>> trips, Call call) {
        String from = call.field("startDate");
        String to = call.field("endDate");
        List<Map<String, Object>> kept = new ArrayList<>();
        for (Map<String, Object> trip : trips) {
            long day = day(trip);
            long offset = (long) decimal(trip.get("timeZoneOffsetMillis"));
            if ((from == null || day >= Math.floorDiv(Long.parseLong(from) + offset, DAY))
                    && (to == null || day <= Math.floorDiv(Long.parseLong(to) + offset, DAY))) {
                kept.add(trip);
            }
        }
        return kept;
    }

    private static List<Map<String, Object>> newestFirst(List<Map<String, Object>> trips) {
        sort(trips, null);
        return trips;
    }

    /**
     * Newest first, the limit kept, each trip expanded.
     */
    private List<Map<String, Object>> expand(List<Map<String, Object>> trips, Call call) {
        int limit = number(call.field("limit"), trips.size());
        List<Map<String, Object>> answer = new ArrayList<>();
        for (Map<String, Object> trip : trips.subList(0, Math.min(limit, trips.size()))) {
            answer.add(expanded(trip));
        }
        return answer;
    }

    /**
     * A copy with "vehicle" (the owner's record of the trip's vehicle), "user" (the owner's
     * profile), "hasAlerts" and "seconds"; the speed samples are left out.
     */
    private Map<String, Object> expanded(Map<String, Object> trip) {
        Map<String, Object> copy = new LinkedHashMap<>(trip);
        copy.remove("speeds");
        for (Map<String, Object> user : records.users()) {
            if (PortalRecords.list(user, "trips").contains(trip)) {
                copy.put("user", PortalRecords.profile(user));
                for (Map<String, Object> vehicle : PortalRecords.list(user, "vehicles")) {
                    if (String.valueOf(vehicle.get("vehicleId")).equals(String.valueOf(trip.get("vehicleId")))) {
                        copy.put("vehicle", vehicle);
                    }
                }
            }
        }
        copy.put("hasAlerts", hasAlerts(trip));
        if (!copy.containsKey("seconds")) {
            copy.put("seconds", ((long) decimal(trip.get("tripEndTimestampUtc")) - (long) decimal(trip.get("tripStartTimestampUtc"))) / 1000);
        }
        return copy;
    }

    private static boolean hasAlerts(Map<String, Object> trip) {
        return trip.get("alerts") instanceof List && !((List<?>) trip.get("alerts")).isEmpty();
    }

    /**
     * The trips grouped by their day, month or year, the earliest period first.
     */
    private static Map<String, List<Map<String, Object>>> byPeriod(List<Map<String, Object>> trips, String kind) {
        List<Map<String, Object>> sorted = new ArrayList<>(trips);
        sorted.sort(Comparator.comparingDouble(trip -> decimal(trip.get("tripStartTimestampUtc"))));
        Map<String, List<Map<String, Object>>> periods = new LinkedHashMap<>();
        for (Map<String, Object> trip : sorted) {
            String key = period((long) decimal(trip.get("tripStartTimestampUtc")), (long) decimal(trip.get("timeZoneOffsetMillis")), kind);
            periods.computeIfAbsent(key, k -> new ArrayList<>()).add(trip);
        }
        return periods;
    }

    /**
     * For example "2024-03-05" (DAY), "2024-03" (MONTH) or "2024" (YEAR).
     */
    private static String period(long time, long offset, String kind) {
        String text = utcDate(time + offset);
        return kind.equals("YEAR") ? text.substring(0, 4) : kind.equals("MONTH") ? text.substring(0, 7) : text;
    }

    /**
     * The start of the trip's day, month or year, in UTC epoch milliseconds.
     */
    private static long periodStart(Map<String, Object> trip, String kind) {
        String key = period((long) decimal(trip.get("tripStartTimestampUtc")), (long) decimal(trip.get("timeZoneOffsetMillis")), kind);
        try {
            SimpleDateFormat format = new SimpleDateFormat(kind.equals("YEAR") ? "yyyy" : kind.equals("MONTH") ? "yyyy-MM" : "yyyy-MM-dd", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            return format.parse(key).getTime();
        } catch (java.text.ParseException e) {
            throw new IllegalStateException(e);
        }
    }

    private static long day(Map<String, Object> trip) {
        return Math.floorDiv((long) decimal(trip.get("tripStartTimestampUtc")) + (long) decimal(trip.get("timeZoneOffsetMillis")), DAY);
    }

    private static String localDate(Map<String, Object> trip) {
        return utcDate((long) decimal(trip.get("tripStartTimestampUtc")) + (long) decimal(trip.get("timeZoneOffsetMillis")));
    }

    private static String utcDate(long time) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(time));
    }

    /**
     * Every value of a query field that may be given several times (driver=a&driver=b).
     */
    private static List<String> values(Call call, String name) {
        List<String> values = new ArrayList<>();
        for (String pair : call.rawQuery.split("&")) {
            if (pair.startsWith(name + "=")) {
                values.add(java.net.URLDecoder.decode(pair.substring(name.length() + 1), java.nio.charset.StandardCharsets.UTF_8));
            }
        }
        return values;
    }

    private static int number(String text, int otherwise) {
        return text != null ? Integer.parseInt(text) : otherwise;
    }

    private static double decimal(Object value) {
        return value instanceof Number ? ((Number) value).doubleValue() : 0;
    }

    private static Map<String, Object> error(String message) {
        return Collections.singletonMap("errorMessage", message);
    }
}
