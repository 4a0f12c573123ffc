/*
 * Part of the stand-in for the insurer's portal server (see PortalServer): the endpoints of the
 * profile and vehicle screens. Another driver's public profile (computed from their profile and
 * trips), profile and vehicle changes with their pictures (kept in memory and served back), one
 * vehicle, the image capabilities, the driving summaries of a period (computed from the trips),
 * and the vehicle-repair service: its key, vehicle registration, trouble codes, diagnostics with
 * estimates, and the repair shops near a point.
 *
 * Data file (all optional):
 *   "capabilities": { "AVATAR_IMAGE_MAX_SIZE": "200000" }
 *                                        top level (shared with the settings endpoints): a
 *                                        picture larger than this many bytes is refused
 *   per user, on the profile: "shareUserProfile": true
 *                                        other signed-in users may see the public profile;
 *                                        "dateOfBirth" ("yyyy-MM-dd") gives its age and
 *                                        "activationDate" (epoch ms) its joined date
 *   per user, on a vehicle: "vin": "1HGCM82633A004352", "active": true
 *                                        what the repair service registers the vehicle by
 *   "repairPal": {                       top level: the repair service's catalogue
 *       "supportedMakes": ["Honda", ...],      makes it supports (all when absent)
 *       "troubleCodes": { "P0300": { "title": "...", "details": "...", "urgent": true,
 *           "section": "...", "description": "...", "problems": [...], "symptoms": [...] } },
 *       "repairs": { "P0300": { "diagnosis": { "minPrice": 88, "maxPrice": 111 },
 *           "estimates": [ { "name": "...", "summary": "...", "laborMinPrice": 50,
 *               "laborMaxPrice": 70, "partsMinPrice": 20, "partsMaxPrice": 40,
 *               "bestPractices": [...], "parts": [...] } ] } },
 *       "serviceLocations": [ { "id": "s-1", "name": "...", "phoneNumber": "...",
 *           "address": "...", "city": "...", "state": "...", "zipCode": "...",
 *           "latitude": 37.77, "longitude": -122.42, "rating": 4.5, "makes": ["Honda"] } ]
 *   }                                    a shop is certified for the vehicles of its makes
 * Trips are read as TripEndpoints stores them (per user "trips", with tripStartTimestampUtc,
 * timeZoneOffsetMillis, kilometers, seconds and tripScore).
 */
package com.melriro.portal;

import com.melriro.portal.PortalServer.Answer;
import com.melriro.portal.PortalServer.Call;

import java.time.LocalDate;
import java.time.Period;
import java.time.ZoneOffset;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

final class ProfileEndpoints {
    private static final String API = "/ipaid/api/v2";
    private static final String USERS = API + "/users";
    private static final String REPAIR = API + "/repairpal";
    /** A plate is "" (none) or 1-3 letters, "-", 1-2 letters and 1-4 digits, e.g. ABC-DE1234. */
    private static final String PLATE = "|[A-Z]{1,3}-[A-Z]{1,2}[0-9]{1,4}";
    private static final double EARTH_RADIUS_KM = 6371;
    /** Shops further than this from the point asked about are not listed. */
    private static final double SHOP_RADIUS_KM = 80;

    private final PortalServer server;
    private final PortalRecords records;
    /** Pictures sent by the app, by id; served back under /images/{id}. */
    private final Map<String, byte[]> images = new LinkedHashMap<>();

    private ProfileEndpoints(PortalServer server, PortalRecords records) {
        this.server = server;
        this.records = records;
    }

    /**
     * Registered before the portal's own profile and vehicle routes: these answer the same paths
     * for other users' public profiles and for changes that carry pictures or need checking.
     */
    static void addRoutes(PortalServer server, PortalRecords records) {
        ProfileEndpoints endpoints = new ProfileEndpoints(server, records);
        // {profileId} rather than {userId}: another user's profile is allowed here.
        server.route("GET", USERS + "/{profileId}", server.signedIn(endpoints::profile));
        server.route("POST", USERS + "/{userId}", server.signedIn(endpoints::updateProfile));
        server.route("GET", USERS + "/{userId}/vehicles/{vehicleId}", server.signedIn(endpoints::vehicle));
        server.route("POST", USERS + "/{userId}/vehicles/{vehicleId}", server.signedIn(endpoints::updateVehicle));
        server.route("GET", USERS + "/{userId}/drivingSummaries", server.signedIn(endpoints::drivingSummaries));
        server.route("GET", API + "/images/{imageId}", endpoints::image);
        server.route("GET", API + "/system/capability", endpoints::capabilityList);
        server.route("GET", REPAIR + "/key", server.signedIn(endpoints::repairKey));
        server.route("POST", REPAIR + "/vehicles/{vehicleId}", server.signedIn(endpoints::registerVehicle));
        server.route("GET", REPAIR + "/troubleCodes/{code}", server.signedIn(endpoints::troubleCode));
        server.route("GET", REPAIR + "/vehicles/{vehicleId}/diagnostics", server.signedIn(endpoints::diagnostics));
        server.route("GET", REPAIR + "/serviceLocations", server.signedIn(endpoints::serviceLocations));
    }

    /**
     * The signed-in user's own profile (also as "current"); another user's public profile when
     * they share it, else 403; 404 for no such user.
     */
    private Answer profile(Call call, Map<String, Object> user) {
        String id = call.param("profileId");
        if ("current".equals(id) || id.equals(PortalRecords.userId(user))) {
            return Answer.json(200, PortalRecords.profile(user));
        }
        Map<String, Object> other = records.findUserById(id);
        if (other == null) {
            return Answer.json(404, error(null, "no such user"));
        }
        Map<String, Object> profile = PortalRecords.profile(other);
        if (!Boolean.TRUE.equals(profile.get("shareUserProfile"))) {
            return Answer.json(403, error(null, "the profile is not shared"));
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        for (String key : new String[]{"userId", "firstName", "lastName", "publicDisplayName", "avatar", "shareUserProfile"}) {
            answer.put(key, profile.get(key));
        }
        answer.put("sharedInformation", sharedInformation(other));
        return Answer.json(200, answer);
    }

    /**
     * What a shared profile shows: the profile's public fields and what the trips add up to.
     */
    private static Map<String, Object> sharedInformation(Map<String, Object> user) {
        Map<String, Object> profile = PortalRecords.profile(user);
        Map<String, Object> shared = new LinkedHashMap<>();
        for (String key : new String[]{"facebookInfo", "driverType", "selfDescription", "city", "subdivision", "gender"}) {
            shared.put(key, profile.get(key));
        }
        shared.put("age", age(profile.get("dateOfBirth")));
        double kilometers = 0;
        double seconds = 0;
        double scores = 0;
        long first = 0;
        List<Map<String, Object>> trips = PortalRecords.list(user, "trips");
        for (Map<String, Object> trip : trips) {
            kilometers += decimal(trip.get("kilometers"));
            seconds += decimal(trip.get("seconds"));
            scores += decimal(trip.get("tripScore"));
            long start = (long) decimal(trip.get("tripStartTimestampUtc"));
            first = first == 0 ? start : Math.min(first, start);
        }
        shared.put("totalDistanceDriven", kilometers);
        shared.put("overallScore", trips.isEmpty() ? 0 : Math.round(scores / trips.size()));
        shared.put("averageDrivingSpeedPerHour", seconds > 0 ? kilometers / (seconds / 3600) : 0);
        shared.put("utcActivationDateInMillis", profile.get("activationDate") instanceof Number ? profile.get("activationDate") : first);
        List<Map<String, Object>> owned = new ArrayList<>();
        for (Map<String, Object> vehicle : PortalRecords.list(user, "vehicles")) {
            Map<String, Object> copy = new LinkedHashMap<>();
            for (String key : new String[]{"vehicleId", "nickName", "make", "model", "imageUrl"}) {
                copy.put(key, vehicle.get(key));
            }
            owned.add(copy);
        }
        shared.put("vehiclesByRole", Collections.singletonMap("OWNER", owned));
        return shared;
    }

    /**
     * Whole years since the date of birth ("yyyy-MM-dd"); 0 without one.
     */
    private static int age(Object dateOfBirth) {
        try {
            return dateOfBirth instanceof String ? Period.between(LocalDate.parse((String) dateOfBirth), LocalDate.now(ZoneOffset.UTC)).getYears() : 0;
        } catch (DateTimeParseException e) {
            return 0;
        }
    }

    /**
     * The fields sent change the profile (an empty value clears one); a picture sent as the file
     * part "avatarImageFile" becomes the avatar. Refused with 400: a picture over the size limit
     * (avatar-too-large), an email without "@" (invalid-email), a display name another user has
     * (display-name-taken). The answer is the changed profile.
     */
    private Answer updateProfile(Call call, Map<String, Object> user) {
        byte[] picture = call.files.get("avatarImageFile");
        long limit = (long) decimal(records.section("capabilities").get("AVATAR_IMAGE_MAX_SIZE"));
        if (picture != null && limit > 0 && picture.length > limit) {
            return Answer.json(400, error("avatar-too-large", "The picture is larger than " + limit + " bytes."));
        }
        String email = call.field("email");
        if (email != null && !email.isEmpty() && !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return Answer.json(400, error("invalid-email", "The email address is not valid."));
        }
        String displayName = call.field("publicDisplayName");
        if (displayName != null && !displayName.isEmpty()) {
            for (Map<String, Object> other : records.users()) {
                if (other != user && displayName.equalsIgnoreCase(String.valueOf(PortalRecords.profile(other).get("publicDisplayName")))) {
                    return Answer.json(400, error("display-name-taken", "Another driver already uses this display name."));
                }
            }
        }
        Map<String, Object> profile = PortalRecords.profile(user);
        merge(profile, call.body, "userId");
        if (picture != null) {
            profile.put("avatar", storeImage(picture));
        }
        return Answer.json(200, profile);
    }

    /**
     * One of the user's vehicles.
     */
    private Answer vehicle(Call call, Map<String, Object> user) {
        Map<String, Object> vehicle = findVehicle(user, call.param("vehicleId"));
        if (vehicle == null) {
            return Answer.json(404, error(null, "no such vehicle"));
        }
        return Answer.json(200, vehicleAnswer(call, user, vehicle));
    }

    /**
     * The fields sent (nickName, backgroundImageEnabled, time zone; imageUrl "" removes the
     * picture) change the vehicle, a "plate" parameter its licence plate, and a picture sent as
     * "avatarImageFile" becomes its image. A plate that is not "" nor like ABC-DE1234 is refused
     * with 400 (license-plate-invalid). The answer is the changed vehicle.
     */
    private Answer updateVehicle(Call call, Map<String, Object> user) {
        Map<String, Object> vehicle = findVehicle(user, call.param("vehicleId"));
        if (vehicle == null) {
            return Answer.json(404, error(null, "no such vehicle"));
        }
        String plate = call.field("plate");
        if (plate != null && !plate.matches(PLATE)) {
            return Answer.json(400, error("license-plate-invalid", "Not a valid licence plate: " + plate));
        }
        Map<String, Object> changes = new LinkedHashMap<>(call.body);
        if (plate != null) {
            changes.put("plate", plate);
        }
        merge(vehicle, changes, "vehicleId", "userId");
        byte[] picture = call.files.get("avatarImageFile");
        if (picture != null) {
            vehicle.put("imageUrl", storeImage(picture));
        }
        return Answer.json(200, vehicleAnswer(call, user, vehicle));
    }

    /**
     * The user's driving between startDate and endDate (epoch ms): with grouping MONTH one summary
     * per month that has trips (dated the month's first day, UTC), else one for the whole range
     * (dated startDate). Months are the trips' own (start plus timeZoneOffsetMillis).
     */
    private Answer drivingSummaries(Call call, Map<String, Object> user) {
        long start = (long) decimal(call.field("startDate"));
        long end = call.field("endDate") != null ? (long) decimal(call.field("endDate")) : Long.MAX_VALUE;
        boolean monthly = "MONTH".equals(call.field("grouping"));
        Map<Long, double[]> periods = new TreeMap<>();
        for (Map<String, Object> trip : PortalRecords.list(user, "trips")) {
            long tripStart = (long) decimal(trip.get("tripStartTimestampUtc"));
            if (tripStart < start || tripStart > end) {
                continue;
            }
            long key = start;
            if (monthly) {
                LocalDate day = LocalDate.ofEpochDay(Math.floorDiv(tripStart + (long) decimal(trip.get("timeZoneOffsetMillis")), 24L * 60 * 60 * 1000));
                key = day.withDayOfMonth(1).atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli();
            }
            double[] sums = periods.computeIfAbsent(key, k -> new double[3]);
            sums[0]++;
            sums[1] += decimal(trip.get("seconds"));
            sums[2] += decimal(trip.get("kilometers"));
        }
        List<Map<String, Object>> answer = new ArrayList<>();
        for (Map.Entry<Long, double[]> period : periods.entrySet()) {
            double[] sums = period.getValue();
            Map<String, Object> summary = new LinkedHashMap<>();
            summary.put("date", period.getKey());
            summary.put("tripCount", (long) sums[0]);
            summary.put("duration", (long) sums[1]);
            summary.put("distance", sums[2]);
            summary.put("averageSpeed", sums[1] > 0 ? sums[2] / (sums[1] / 3600) : 0);
            answer.add(summary);
        }
        return Answer.json(200, answer);
    }

    private Answer image(Call call) {
        byte[] image = images.get(call.param("imageId"));
        return image != null ? Answer.bytes(200, "image/jpeg", image) : Answer.json(404, error(null, "no such image"));
    }

    /**
     * The capabilities of the data file as a list of {"key", "value"}.
     */
    private Answer capabilityList(Call call) {
        List<Map<String, Object>> answer = new ArrayList<>();
        for (Map.Entry<String, Object> capability : records.section("capabilities").entrySet()) {
            Map<String, Object> entry = new LinkedHashMap<>();
            entry.put("key", capability.getKey());
            entry.put("value", String.valueOf(capability.getValue()));
            answer.add(entry);
        }
        return Answer.json(200, answer);
    }

    /**
     * The account's key to the repair service: the same for a user each time.
     */
    private Answer repairKey(Call call, Map<String, Object> user) {
        return Answer.json(200, Collections.singletonMap("key", repairKey(user)));
    }

    private static String repairKey(Map<String, Object> user) {
        return "rp-" + Integer.toHexString(("repair:" + PortalRecords.userId(user)).hashCode());
    }

    /**
     * Registers one of the user's vehicles under the account's key (403 for another key), with
     * the status registrationStatus gives.
     */
    private Answer registerVehicle(Call call, Map<String, Object> user) {
        if (!repairKey(user).equals(call.field("key"))) {
            return Answer.json(403, error(null, "unknown key"));
        }
        Map<String, Object> vehicle = findVehicle(user, call.param("vehicleId"));
        if (vehicle == null) {
            return Answer.json(404, error(null, "no such vehicle"));
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("vehicleId", vehicle.get("vehicleId"));
        answer.put("status", registrationStatus(vehicle));
        return Answer.json(200, answer);
    }

    /**
     * INVALID_PARAMETER without a VIN, VEHICLE_NOT_FOUND for a VIN not 17 characters long,
     * INACTIVE for a vehicle marked "active": false, NOT_SUPPORTED for a make the service does not
     * support, else REGISTERED.
     */
    private String registrationStatus(Map<String, Object> vehicle) {
        String vin = vehicle.get("vin") != null ? vehicle.get("vin").toString() : "";
        Object makes = records.section("repairPal").get("supportedMakes");
        if (vin.isEmpty()) {
            return "INVALID_PARAMETER";
        } else if (vin.length() != 17) {
            return "VEHICLE_NOT_FOUND";
        } else if (Boolean.FALSE.equals(vehicle.get("active"))) {
            return "INACTIVE";
        } else if (makes instanceof List && !((List<?>) makes).contains(vehicle.get("make"))) {
            return "NOT_SUPPORTED";
        }
        return "REGISTERED";
    }

    /**
     * What the catalogue says about a code, as a list of one entry; a code it does not know gets
     * the code alone. Only for a registered vehicle of the user (403 otherwise).
     */
    private Answer troubleCode(Call call, Map<String, Object> user) {
        Map<String, Object> vehicle = registeredVehicle(user, call.field("vehicleId"));
        if (vehicle == null) {
            return Answer.json(403, error(null, "vehicle not registered"));
        }
        String code = call.param("code");
        Map<String, Object> entry = new LinkedHashMap<>();
        entry.put("code", code);
        Object known = map(records.section("repairPal").get("troubleCodes")).get(code);
        entry.putAll(map(known));
        return Answer.json(200, Collections.singletonList(entry));
    }

    /**
     * The diagnosis of a code for a registered vehicle: what diagnosing costs, and each repair with
     * its total price range (labor plus parts). 400 without a latitude and longitude.
     */
    private Answer diagnostics(Call call, Map<String, Object> user) {
        Map<String, Object> vehicle = registeredVehicle(user, call.param("vehicleId"));
        if (vehicle == null) {
            return Answer.json(403, error(null, "vehicle not registered"));
        }
        if (call.field("latitude") == null || call.field("longitude") == null) {
            return Answer.json(400, error(null, "latitude and longitude are required"));
        }
        Map<String, Object> repair = map(map(records.section("repairPal").get("repairs")).get(call.field("code")));
        Map<String, Object> diagnosis = new LinkedHashMap<>(map(repair.get("diagnosis")));
        diagnosis.put("name", "Diagnosis");
        List<Map<String, Object>> estimates = new ArrayList<>();
        if (repair.get("estimates") instanceof List) {
            for (Object item : (List<?>) repair.get("estimates")) {
                Map<String, Object> estimate = new LinkedHashMap<>(map(item));
                estimate.put("minPrice", decimal(estimate.get("laborMinPrice")) + decimal(estimate.get("partsMinPrice")));
                estimate.put("maxPrice", decimal(estimate.get("laborMaxPrice")) + decimal(estimate.get("partsMaxPrice")));
                estimates.add(estimate);
            }
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("troubleCode", diagnosis);
        answer.put("estimates", estimates);
        return Answer.json(200, answer);
    }

    /**
     * The shops within 80 km of the point, nearest first, each certified when it services the
     * vehicle's make.
     */
    private Answer serviceLocations(Call call, Map<String, Object> user) {
        Map<String, Object> vehicle = findVehicle(user, call.field("vehicleId"));
        if (vehicle == null) {
            return Answer.json(404, error(null, "no such vehicle"));
        }
        double latitude = decimal(call.field("latitude"));
        double longitude = decimal(call.field("longitude"));
        List<Map<String, Object>> shops = new ArrayList<>();
        Object all = records.section("repairPal").get("serviceLocations");
        for (Object item : all instanceof List ? (List<?>) all : Collections.emptyList()) {
            Map<String, Object> shop = new LinkedHashMap<>(map(item));
            double distance = distanceKm(latitude, longitude, decimal(shop.get("latitude")), decimal(shop.get("longitude")));
            if (distance <= SHOP_RADIUS_KM) {
                Object makes = shop.remove("makes");
                shop.put("certified", makes instanceof List && ((List<?>) makes).contains(vehicle.get("make")));
                shop.put("distanceKm", distance);
                shops.add(shop);
            }
        }
        shops.sort((a, b) -> Double.compare(decimal(a.get("distanceKm")), decimal(b.get("distanceKm"))));
        return Answer.json(200, shops);
    }

    private static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * EARTH_RADIUS_KM * Math.asin(Math.sqrt(a));
    }

    private static Map<String, Object> findVehicle(Map<String, Object> user, String vehicleId) {
        for (Map<String, Object> vehicle : PortalRecords.list(user, "vehicles")) {
            if (String.valueOf(vehicle.get("vehicleId")).equals(vehicleId)) {
                return vehicle;
            }
        }
        return null;
    }

    private Map<String, Object> registeredVehicle(Map<String, Object> user, String vehicleId) {
        Map<String, Object> vehicle = findVehicle(user, vehicleId);
        return vehicle != null && "REGISTERED".equals(registrationStatus(vehicle)) ? vehicle : null;
    }

    /**
     * The vehicle as the vehicle list answers it: with the user as its "userId" and, on
     * expand=usersByRole, the user as its OWNER unless it lists its own roles.
     */
    private static Map<String, Object> vehicleAnswer(Call call, Map<String, Object> user, Map<String, Object> vehicle) {
        Map<String, Object> copy = new LinkedHashMap<>(vehicle);
        copy.putIfAbsent("userId", PortalRecords.userId(user));
        if (call.expands("usersByRole") && !copy.containsKey("usersByRole")) {
            copy.put("usersByRole", Collections.singletonMap("OWNER", Collections.singletonList(PortalRecords.profile(user))));
        }
        return copy;
    }

    /**
     * Keeps the picture and gives the address it is served at.
     */
    private String storeImage(byte[] picture) {
        String id = "img-" + (images.size() + 1);
        images.put(id, picture);
        return server.getBaseUrl() + API + "/images/" + id;
    }

    /**
     * Sets the record's fields to the values sent; an empty value clears one, "true"/"false" sent
     * for a true/false field keeps it one. The fixed fields stay.
     */
    private static void merge(Map<String, Object> record, Map<String, Object> changes, String... fixed) {
        for (Map.Entry<String, Object> change : changes.entrySet()) {
            if (java.util.Arrays.asList(fixed).contains(change.getKey())) {
                continue;
            }
            Object value = change.getValue();
            if ("".equals(value)) {
                value = null;
            } else if ("true".equals(value) || "false".equals(value)) {
                value = Boolean.valueOf((String) value);
            }
            record.put(change.getKey(), value);
        }
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> map(Object value) {
        return value instanceof Map ? (Map<String, Object>) value : new LinkedHashMap<>();
    }

    private static double decimal(Object value) {
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        try {
            return value != null ? Double.parseDouble(value.toString()) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static Map<String, Object> error(String code, String message) {
        Map<String, Object> error = new LinkedHashMap<>();
        error.put("errorCode", code);
        error.put("errorMessage", message);
        return error;
    }
}
