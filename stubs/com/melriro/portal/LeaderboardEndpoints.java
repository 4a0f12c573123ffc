/*
 * Part of the stand-in for the insurer's portal server (see PortalServer): the leaderboard
 * endpoints. The public leaderboard ranks the drivers who joined it by their score of the month;
 * personal leaderboards (groups) rank their members the same way. Everything is computed from the
 * user records and changed by the app's own requests.
 *
 * Data file, per user (both keys optional):
 *   "leaderboard": { "optedIn": true,             joined the public leaderboard
 *                    "scores": { "2026-12": 87 } } score of each month ("yyyy-MM")
 *   "personalLeaderboards": [ {                   the groups this user owns
 *       "id": 501, "name": "Family", "imageUrl": null,
 *       "members": [ { "userId": "1002", "status": "PARTICIPANT" } ]
 *   } ]                                           status ADMIN (the owner), PARTICIPANT or
 *                                                 INVITED; the owner is added as ADMIN if missing
 * Profile fields read: userId, firstName, lastName, publicDisplayName, avatar, gender,
 * dateOfBirth ("yyyy-MM" or "yyyy-MM-dd", for the age filter), postalcode (location filter);
 * vehicles: make, model, nickName (the makes and models offered by the filter are those of all
 * drivers' vehicles).
 */
package com.melriro.portal;

import com.melriro.portal.PortalServer.Answer;
import com.melriro.portal.PortalServer.Call;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class LeaderboardEndpoints {
    private static final String BASE = "/ipaid/api/v2/leaderboards";
    /** Members a group may have, its owner included. */
    static final int MAX_MEMBERS = 10;
    /** Rows of the public leaderboard before the user's own row is appended. */
    private static final int TOP = 10;

    private final PortalServer server;
    private final PortalRecords records;

    private LeaderboardEndpoints(PortalServer server, PortalRecords records) {
        this.server = server;
        this.records = records;
    }

    /**
     * Adds the leaderboard routes to the server. The search route comes before the route of a
     * user's groups, whose {userId} would match "search" too.
     */
    static void addRoutes(PortalServer server, PortalRecords records) {
        LeaderboardEndpoints endpoints = new LeaderboardEndpoints(server, records);
        server.route("GET", BASE, server.signedIn(endpoints::publicBoard));
        server.route("POST", BASE, server.signedIn(endpoints::optIn));
        server.route("GET", BASE + "/personal/users/search", server.signedIn(endpoints::search));
        server.route("GET", BASE + "/personal/users/{userId}/userSuggestions", server.signedIn(endpoints::suggestions));
        server.route("GET", BASE + "/personal/users/{userId}/", server.signedIn(endpoints::userGroups));
        server.route("POST", BASE + "/personal", server.signedIn(endpoints::createGroup));
        server.route("GET", BASE + "/personal/{id}", server.signedIn(endpoints::groupBoard));
        server.route("POST", BASE + "/personal/{id}", server.signedIn(endpoints::updateGroup));
        server.route("DELETE", BASE + "/personal/{id}", server.signedIn(endpoints::deleteGroup));
        server.route("GET", BASE + "/personal/{id}/participants", server.signedIn(endpoints::participants));
        server.route("DELETE", BASE + "/personal/{id}/avatar", server.signedIn(endpoints::deleteImage));
        server.route("DELETE", BASE + "/personal/{id}/users/{memberId}", server.signedIn(endpoints::removeMember));
        server.route("GET", "/ipaid/api/v2/vehicles/makes", server.signedIn(endpoints::vehicleMakes));
    }

    /**
     * The makes of all drivers' vehicles, each with its models, for the leaderboard filter.
     */
    private Answer vehicleMakes(Call call, Map<String, Object> user) {
        Map<String, List<String>> models = new java.util.TreeMap<>();
        for (Map<String, Object> driver : records.users()) {
            for (Map<String, Object> vehicle : PortalRecords.list(driver, "vehicles")) {
                if (vehicle.get("make") != null) {
                    List<String> makeModels = models.computeIfAbsent(vehicle.get("make").toString(), make -> new ArrayList<>());
                    if (vehicle.get("model") != null && !makeModels.contains(vehicle.get("model").toString())) {
                        makeModels.add(vehicle.get("model").toString());
                    }
                }
            }
        }
        List<Map<String, Object>> makes = new ArrayList<>();
        for (Map.Entry<String, List<String>> make : models.entrySet()) {
            Map<String, Object> entry = new LinkedHashMap<>();
            entry.put("name", make.getKey());
            entry.put("models", make.getValue());
            makes.add(entry);
        }
        return Answer.json(200, makes);
    }

    /**
     * The month of localDate (default: this month), ranked, filtered by age_lower (inclusive),
     * age_upper (exclusive), gender, vehicle_make, vehicle_model and location. The answer holds
     * the top ten rows and, when the user ranks below them, his own row after them.
     */
    private Answer publicBoard(Call call, Map<String, Object> user) {
        Answer refused = checkUserParam(call, user);
        if (refused != null) {
            return refused;
        }
        String date = call.field("localDate") != null ? call.field("localDate") : java.time.LocalDate.now().toString();
        List<Map<String, Object>> drivers = new ArrayList<>();
        for (Map<String, Object> other : records.users()) {
            if (optedIn(other) && matches(call, other, date)) {
                drivers.add(other);
            }
        }
        List<Map<String, Object>> rows = rank(drivers, month(date), "vehicle".equals(call.field("type")));
        String userId = PortalRecords.userId(user);
        List<Map<String, Object>> shown = new ArrayList<>();
        boolean top10 = false;
        for (Map<String, Object> row : rows) {
            boolean own = userId.equals(row.get("userId"));
            if (own && ((Number) row.get("rank")).intValue() <= TOP) {
                top10 = true;
            }
            if (shown.size() < TOP || own) {
                shown.add(row);
            }
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("optedIn", optedIn(user));
        answer.put("top10", top10);
        answer.put("leaders", shown);
        return Answer.json(200, answer);
    }

    /**
     * action=optin or optout sets whether the user is on the public leaderboard.
     */
    private Answer optIn(Call call, Map<String, Object> user) {
        Answer refused = checkUserParam(call, user);
        if (refused != null) {
            return refused;
        }
        String action = call.field("action");
        if (!"optin".equals(action) && !"optout".equals(action)) {
            return Answer.json(400, error("INVALID_ACTION", "action must be optin or optout"));
        }
        leaderboard(user).put("optedIn", "optin".equals(action));
        return Answer.json(200, Collections.singletonMap("optedIn", optedIn(user)));
    }

    /**
     * Drivers on the public leaderboard, other than the user, whose name contains the keyword
     * (ignoring case).
     */
    private Answer search(Call call, Map<String, Object> user) {
        String keyword = call.field("keyword");
        if (keyword == null || keyword.trim().isEmpty()) {
            return Answer.json(400, error("INVALID_KEYWORD", "keyword missing"));
        }
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> other : records.users()) {
            if (other != user && optedIn(other) && searchText(other).contains(keyword.trim().toLowerCase())) {
                found.add(publicProfile(other, null));
            }
        }
        return Answer.json(200, found);
    }

    /**
     * Drivers on the public leaderboard the user could invite: all but himself and, with
     * leaderboardId, the group's members.
     */
    private Answer suggestions(Call call, Map<String, Object> user) {
        List<String> taken = new ArrayList<>();
        taken.add(PortalRecords.userId(user));
        if (call.field("leaderboardId") != null) {
            Map<String, Object> group = findGroup(call.field("leaderboardId"));
            if (group == null) {
                return Answer.json(404, error("NOT_FOUND", "no such leaderboard"));
            }
            for (Map<String, Object> member : members(group)) {
                taken.add(String.valueOf(member.get("userId")));
            }
        }
        List<Map<String, Object>> suggested = new ArrayList<>();
        for (Map<String, Object> other : records.users()) {
            if (optedIn(other) && !taken.contains(PortalRecords.userId(other))) {
                suggested.add(publicProfile(other, null));
            }
        }
        return Answer.json(200, suggested);
    }

    /**
     * The groups the user owns or takes part in; groups he is only invited to are left out.
     */
    private Answer userGroups(Call call, Map<String, Object> user) {
        List<Map<String, Object>> groups = new ArrayList<>();
        for (Map<String, Object> group : allGroups()) {
            String status = statusOf(group, PortalRecords.userId(user));
            if ("ADMIN".equals(status) || "PARTICIPANT".equals(status)) {
                groups.add(summary(group));
            }
        }
        return Answer.json(200, groups);
    }

    /**
     * A new group owned by userId with the name and the invited drivers (initialInvite, repeated),
     * sent as query or multipart form; a multipart request carries the group's image too.
     */
    private Answer createGroup(Call call, Map<String, Object> user) {
        Answer refused = checkUserParam(call, user);
        if (refused != null) {
            return refused;
        }
        String name = call.field("name");
        if (name == null || name.trim().length() < 2 || name.trim().length() > 50) {
            return Answer.json(400, error("INVALID_NAME", "the name must be 2 to 50 characters long"));
        }
        List<String> invited = values(call, "initialInvite");
        Answer invalid = checkInvites(invited, 1);
        if (invalid != null) {
            return invalid;
        }
        Map<String, Object> group = new LinkedHashMap<>();
        group.put("id", nextGroupId());
        group.put("name", name.trim());
        group.put("imageUrl", null);
        List<Map<String, Object>> members = new ArrayList<>();
        members.add(member(PortalRecords.userId(user), "ADMIN"));
        for (String userId : invited) {
            members.add(member(userId, "INVITED"));
        }
        group.put("members", members);
        if (call.multipart) {
            group.put("imageUrl", imageUrl(group));
        }
        PortalRecords.list(user, "personalLeaderboards").add(group);
        return Answer.json(200, summary(group, PortalRecords.userId(user)));
    }

    /**
     * The owner renames the group (name), invites drivers (initialInvite, repeated) or, with a
     * multipart request, replaces its image.
     */
    private Answer updateGroup(Call call, Map<String, Object> user) {
        Map<String, Object> group = findGroup(call.param("id"));
        Answer refused = checkOwner(group, user);
        if (refused != null) {
            return refused;
        }
        String name = call.field("name");
        if (name != null && (name.trim().length() < 2 || name.trim().length() > 50)) {
            return Answer.json(400, error("INVALID_NAME", "the name must be 2 to 50 characters long"));
        }
        List<String> invited = new ArrayList<>(values(call, "initialInvite"));
        invited.removeIf(userId -> statusOf(group, userId) != null);
        Answer invalid = checkInvites(invited, members(group).size());
        if (invalid != null) {
            return invalid;
        }
        if (name != null) {
            group.put("name", name.trim());
        }
        for (String userId : invited) {
            members(group).add(member(userId, "INVITED"));
        }
        if (call.multipart) {
            group.put("imageUrl", imageUrl(group));
        }
        return Answer.json(200, summary(group));
    }

    private Answer deleteGroup(Call call, Map<String, Object> user) {
        Map<String, Object> group = findGroup(call.param("id"));
        Answer refused = checkOwner(group, user);
        if (refused != null) {
            return refused;
        }
        PortalRecords.list(user, "personalLeaderboards").remove(group);
        return Answer.text(200, "");
    }

    private Answer deleteImage(Call call, Map<String, Object> user) {
        Map<String, Object> group = findGroup(call.param("id"));
        Answer refused = checkOwner(group, user);
        if (refused != null) {
            return refused;
        }
        group.put("imageUrl", null);
        return Answer.text(200, "");
    }

    /**
     * The owner removes a member, or a member leaves; the owner himself can't be removed.
     */
    private Answer removeMember(Call call, Map<String, Object> user) {
        Map<String, Object> group = findGroup(call.param("id"));
        String memberId = call.param("memberId");
        String userId = PortalRecords.userId(user);
        if (group == null) {
            return Answer.json(404, error("NOT_FOUND", "no such leaderboard"));
        }
        if (!userId.equals(memberId) && !userId.equals(ownerId(group))) {
            return Answer.json(403, error("FORBIDDEN", "only the owner removes other members"));
        }
        if (memberId.equals(ownerId(group))) {
            return Answer.json(400, error("OWNER_CANNOT_LEAVE", "the owner deletes the group instead"));
        }
        if (!members(group).removeIf(member -> memberId.equals(String.valueOf(member.get("userId"))))) {
            return Answer.json(404, error("NOT_FOUND", "no such member"));
        }
        return Answer.text(200, "");
    }

    /**
     * Every member, the invited ones too, with his status in the group.
     */
    private Answer participants(Call call, Map<String, Object> user) {
        Map<String, Object> group = findGroup(call.param("id"));
        Answer refused = checkMember(group, user);
        if (refused != null) {
            return refused;
        }
        List<Map<String, Object>> profiles = new ArrayList<>();
        for (Map<String, Object> member : members(group)) {
            Map<String, Object> other = records.findUserById(String.valueOf(member.get("userId")));
            if (other != null) {
                profiles.add(publicProfile(other, String.valueOf(member.get("status"))));
            }
        }
        return Answer.json(200, profiles);
    }

    /**
     * The group's members (not the invited ones) ranked by their score of the month of localDate.
     */
    private Answer groupBoard(Call call, Map<String, Object> user) {
        Map<String, Object> group = findGroup(call.param("id"));
        Answer refused = checkMember(group, user);
        if (refused == null) {
            refused = checkUserParam(call, user);
        }
        if (refused != null) {
            return refused;
        }
        String date = call.field("localDate") != null ? call.field("localDate") : java.time.LocalDate.now().toString();
        List<Map<String, Object>> drivers = new ArrayList<>();
        for (Map<String, Object> member : members(group)) {
            Map<String, Object> other = records.findUserById(String.valueOf(member.get("userId")));
            if (other != null && !"INVITED".equals(member.get("status"))) {
                drivers.add(other);
            }
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("optedIn", optedIn(user));
        answer.put("leaders", rank(drivers, month(date), false));
        answer.put("personalLeaderboard", summary(group));
        return Answer.json(200, answer);
    }

    /**
     * Rows sorted by the month's score, highest first; equal scores share a rank. A driver with
     * no score for the month scores 0.
     */
    private static List<Map<String, Object>> rank(List<Map<String, Object>> drivers, String month, boolean byVehicle) {
        List<Map<String, Object>> sorted = new ArrayList<>(drivers);
        sorted.sort((a, b) -> Long.compare(score(b, month), score(a, month)));
        List<Map<String, Object>> rows = new ArrayList<>();
        for (int i = 0; i < sorted.size(); i++) {
            Map<String, Object> driver = sorted.get(i);
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("userId", PortalRecords.userId(driver));
            row.put("rank", i > 0 && score(driver, month) == score(sorted.get(i - 1), month) ? rows.get(i - 1).get("rank") : i + 1);
            List<Map<String, Object>> vehicles = PortalRecords.list(driver, "vehicles");
            row.put("name", byVehicle && !vehicles.isEmpty() ? vehicles.get(0).get("nickName") : displayName(driver));
            row.put("avatarUrl", PortalRecords.profile(driver).get("avatar"));
            row.put("score", score(driver, month));
            row.put("details", publicProfile(driver, null));
            rows.add(row);
        }
        return rows;
    }

    /**
     * The public leaderboard's filters; a filter not sent lets every driver through.
     */
    private static boolean matches(Call call, Map<String, Object> driver, String date) {
        Map<String, Object> profile = PortalRecords.profile(driver);
        if (call.field("age_lower") != null || call.field("age_upper") != null) {
            Integer age = age(profile.get("dateOfBirth"), date);
            if (age == null
                    || (call.field("age_lower") != null && age < Integer.parseInt(call.field("age_lower")))
                    || (call.field("age_upper") != null && age >= Integer.parseInt(call.field("age_upper")))) {
                return false;
            }
        }
        if (call.field("gender") != null && !call.field("gender").equalsIgnoreCase(String.valueOf(profile.get("gender")))) {
            return false;
        }
        if (call.field("vehicle_make") != null || call.field("vehicle_model") != null) {
            boolean found = false;
            for (Map<String, Object> vehicle : PortalRecords.list(driver, "vehicles")) {
                found |= (call.field("vehicle_make") == null || call.field("vehicle_make").equalsIgnoreCase(String.valueOf(vehicle.get("make"))))
                        && (call.field("vehicle_model") == null || call.field("vehicle_model").equalsIgnoreCase(String.valueOf(vehicle.get("model"))));
            }
            if (!found) {
                return false;
            }
        }
        String location = call.field("location");
        return location == null || (profile.get("postalcode") != null
                && location.replaceAll("\\s", "").equalsIgnoreCase(profile.get("postalcode").toString().replaceAll("\\s", "")));
    }

    /**
     * Whole years from the date of birth to the date, or null when the birth date is unknown.
     */
    private static Integer age(Object dateOfBirth, String date) {
        if (!(dateOfBirth instanceof String) || ((String) dateOfBirth).length() < 7) {
            return null;
        }
        String birth = (String) dateOfBirth;
        int years = Integer.parseInt(date.substring(0, 4)) - Integer.parseInt(birth.substring(0, 4));
        return date.substring(5, 7).compareTo(birth.substring(5, 7)) < 0 ? years - 1 : years;
    }

    /**
     * A userId sent as a parameter must be the signed-in user's.
     */
    private static Answer checkUserParam(Call call, Map<String, Object> user) {
        String userId = call.field("userId");
        if (userId != null && !userId.equals(PortalRecords.userId(user))) {
            return Answer.json(403, error("FORBIDDEN", "records of another user"));
        }
        return null;
    }

    private static Answer checkOwner(Map<String, Object> group, Map<String, Object> user) {
        if (group == null) {
            return Answer.json(404, error("NOT_FOUND", "no such leaderboard"));
        }
        if (!PortalRecords.userId(user).equals(ownerId(group))) {
            return Answer.json(403, error("FORBIDDEN", "only the owner changes the group"));
        }
        return null;
    }

    private static Answer checkMember(Map<String, Object> group, Map<String, Object> user) {
        if (group == null) {
            return Answer.json(404, error("NOT_FOUND", "no such leaderboard"));
        }
        if (statusOf(group, PortalRecords.userId(user)) == null) {
            return Answer.json(403, error("FORBIDDEN", "not a member of the group"));
        }
        return null;
    }

    /**
     * Each invited driver must exist, and the group may not grow beyond MAX_MEMBERS.
     */
    private Answer checkInvites(List<String> invited, int memberCount) {
        for (String userId : invited) {
            if (records.findUserById(userId) == null) {
                return Answer.json(400, error("INVALID_USER", "no such user: " + userId));
            }
        }
        if (memberCount + invited.size() > MAX_MEMBERS) {
            return Answer.json(400, error("PARTICIPANTS_LIMIT_EXCEEDED",
                    "a group has at most " + MAX_MEMBERS + " members"));
        }
        return null;
    }

    /**
     * Every group, each with its owner's id kept under "ownerId".
     */
    private List<Map<String, Object>> allGroups() {
        List<Map<String, Object>> groups = new ArrayList<>();
        for (Map<String, Object> owner : records.users()) {
            for (Map<String, Object> group : PortalRecords.list(owner, "personalLeaderboards")) {
                group.put("ownerId", PortalRecords.userId(owner));
                if (statusOf(group, PortalRecords.userId(owner)) == null) {
                    members(group).add(0, member(PortalRecords.userId(owner), "ADMIN"));
                }
                groups.add(group);
            }
        }
        return groups;
    }

    private Map<String, Object> findGroup(String id) {
        for (Map<String, Object> group : allGroups()) {
            if (String.valueOf(group.get("id")).equals(id)) {
                return group;
            }
        }
        return null;
    }

    private long nextGroupId() {
        long max = 500;
        for (Map<String, Object> group : allGroups()) {
            max = Math.max(max, ((Number) group.get("id")).longValue());
        }
        return max + 1;
    }

    private static String ownerId(Map<String, Object> group) {
        return String.valueOf(group.get("ownerId"));
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> members(Map<String, Object> group) {
        if (!(group.get("members") instanceof List)) {
            group.put("members", new ArrayList<Map<String, Object>>());
        }
        return (List<Map<String, Object>>) group.get("members");
    }

    private static String statusOf(Map<String, Object> group, String userId) {
        for (Map<String, Object> member : members(group)) {
            if (String.valueOf(member.get("userId")).equals(userId)) {
                return String.valueOf(member.get("status"));
            }
        }
        return null;
    }

    private static Map<String, Object> member(String userId, String status) {
        Map<String, Object> member = new LinkedHashMap<>();
        member.put("userId", userId);
        member.put("status", status);
        return member;
    }

    private static Map<String, Object> summary(Map<String, Object> group) {
        return summary(group, ownerId(group));
    }

    /**
     * The group as the app reads it: id, name, ownerId and imageUrl.
     */
    private static Map<String, Object> summary(Map<String, Object> group, String ownerId) {
        Map<String, Object> summary = new LinkedHashMap<>();
        summary.put("id", group.get("id"));
        summary.put("name", group.get("name"));
        summary.put("ownerId", ownerId);
        summary.put("imageUrl", group.get("imageUrl"));
        return summary;
    }

    /**
     * Where the group's image is kept once one was uploaded.
     */
    private String imageUrl(Map<String, Object> group) {
        return server.getBaseUrl() + BASE + "/personal/" + group.get("id") + "/avatar";
    }

    /**
     * The fields other drivers may see; status is the member's status in a group, or null.
     */
    private static Map<String, Object> publicProfile(Map<String, Object> driver, String status) {
        Map<String, Object> profile = PortalRecords.profile(driver);
        Map<String, Object> shown = new LinkedHashMap<>();
        for (String key : new String[] {"userId", "firstName", "lastName", "publicDisplayName", "avatar"}) {
            shown.put(key, profile.get(key));
        }
        if (status != null) {
            shown.put("personalLeaderboardStatus", status);
        }
        return shown;
    }

    private static String displayName(Map<String, Object> driver) {
        Map<String, Object> profile = PortalRecords.profile(driver);
        Object name = profile.get("publicDisplayName");
        return name != null && !name.toString().isEmpty() ? name.toString()
                : (profile.get("firstName") + " " + profile.get("lastName")).trim();
    }

    private static String searchText(Map<String, Object> driver) {
        Map<String, Object> profile = PortalRecords.profile(driver);
        return (profile.get("publicDisplayName") + " " + profile.get("firstName") + " " + profile.get("lastName")).toLowerCase();
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> leaderboard(Map<String, Object> user) {
        if (!(user.get("leaderboard") instanceof Map)) {
            user.put("leaderboard", new LinkedHashMap<String, Object>());
        }
        return (Map<String, Object>) user.get("leaderboard");
    }

    private static boolean optedIn(Map<String, Object> user) {
        return Boolean.TRUE.equals(leaderboard(user).get("optedIn"));
    }

    private static long score(Map<String, Object> driver, String month) {
        Object scores = leaderboard(driver).get("scores");
        Object score = scores instanceof Map ? ((Map<?, ?>) scores).get(month) : null;
        return score instanceof Number ? ((Number) score).longValue() : 0;
    }

    /**
     * "2026-12-01" gives "2026-12".
     */
    private static String month(String date) {
        return date.length() >= 7 ? date.substring(0, 7) : date;
    }

    /**
     * All values of a field sent once or repeated, from the body or else the query.
     */
    private static List<String> values(Call call, String name) {
        Object value = call.body.containsKey(name) ? call.body.get(name) : call.query.get(name);
        List<String> values = new ArrayList<>();
        if (value instanceof List) {
            for (Object item : (List<?>) value) {
                values.add(String.valueOf(item));
            }
        } else if (value != null) {
            values.add(value.toString());
        }
        return values;
    }

    private static Map<String, Object> error(String code, String message) {
        Map<String, Object> error = new LinkedHashMap<>();
        error.put("errorCode", code);
        error.put("errorMessage", message);
        return error;
    }
}
