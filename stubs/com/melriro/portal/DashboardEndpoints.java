/*
 * Part of the stand-in for the insurer's portal server (see PortalServer): the endpoints of the
 * dashboard. A driver's or a vehicle's score statistics (computed from the stored trips), the
 * invitations shown on the dashboard and their answers, the rewards site's sign-in token and
 * sign-in page, and the release notes and system message cards.
 *
 * Data file (all optional):
 *   per user: "invitations": [ {         the guest invitations this user sent
 *       "invitationId": "i-1", "type": "vehicle",     "vehicle" or "account"
 *       "toUserId": "1002",                           or "toUser": { names, email } for
 *                                                     someone without an account yet
 *       "vehicleId": "2001",                          one of this user's vehicles
 *       "status": "PENDING",                          PENDING, ACCEPTED, DECLINED or CANCELLED
 *       "creationTimestamp": 1700000000000
 *   } ]                                  leaderboard invitations are not stored here: they are
 *                                        the members with status INVITED of the users'
 *                                        "personalLeaderboards" (see LeaderboardEndpoints),
 *                                        with the id "lb-<group id>"
 *   "releaseNotes": { "versionCode": 99, "notes": "...", "html": "<p>...</p>" }
 *                                        the newest Android release; without it 204
 *   "systemMessage": { "message": "...", "date": 1700000000000 }
 *                                        without it 204
 * Trips are read as TripEndpoints stores them (per user "trips", with tripStartTimestampUtc,
 * timeZoneOffsetMillis, vehicleId and tripScore). The rewards site lives under /rewards: the
 * app's rewards_url setting points there.
 */
package com.melriro.portal;

import com.melriro.portal.PortalServer.Answer;
import com.melriro.portal.PortalServer.Call;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

final class DashboardEndpoints {
    private static final String API = "/ipaid/api/v2";
    private static final long DAY = 24L * 60 * 60 * 1000;

    private final PortalRecords records;
    /** Rewards sign-in tokens handed out, to the user id they sign in. */
    private final Map<String, String> rewardTokens = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    private DashboardEndpoints(PortalRecords records) {
        this.records = records;
    }

    static void addRoutes(PortalServer server, PortalRecords records) {
        DashboardEndpoints endpoints = new DashboardEndpoints(records);
        server.route("GET", API + "/users/{userId}/statistics", server.signedIn(endpoints::userStatistics));
        server.route("GET", API + "/vehicles/{vehicleId}/statistics", server.signedIn(endpoints::vehicleStatistics));
        server.route("GET", API + "/users/{userId}/invitations", server.signedIn(endpoints::invitations));
        server.route("POST", API + "/invitations/{invitationId}", server.signedIn(endpoints::answerInvitation));
        server.route("GET", API + "/users/{userId}/rewards/token", server.signedIn(endpoints::rewardsToken));
        server.route("GET", "/rewards/Authenticate/SignIn", endpoints::rewardsSignIn);
        server.route("GET", API + "/system/releaseNotes", endpoints::releaseNotes);
        server.route("GET", API + "/system/message", endpoints::systemMessage);
    }

    // Statistics

    private Answer userStatistics(Call call, Map<String, Object> user) {
        return Answer.json(200, statistics(PortalRecords.list(user, "trips"), null, call));
    }

    /**
     * A vehicle of the signed-in user only; its statistics are those of the user's trips in it.
     */
    private Answer vehicleStatistics(Call call, Map<String, Object> user) {
        if (vehicle(user, call.param("vehicleId")) == null) {
            return Answer.json(404, error("no such vehicle"));
        }
        return Answer.json(200, statistics(PortalRecords.list(user, "trips"), call.param("vehicleId"), call));
    }

    /**
     * The trips from startDate to endDate (epoch milliseconds, both optional) grouped by the
     * trip's own day (its start plus timeZoneOffsetMillis): each day's score is the average of its
     * trip scores; the answer has the days in order, the highest and the average day score.
     */
    private static Map<String, Object> statistics(List<Map<String, Object>> trips, String vehicleId, Call call) {
        long from = number(call.field("startDate"), Long.MIN_VALUE);
        long to = number(call.field("endDate"), Long.MAX_VALUE);
        TreeMap<Long, List<Double>> days = new TreeMap<>();
        for (Map<String, Object> trip : trips) {
            long start = number(trip.get("tripStartTimestampUtc"), 0);
            if (start < from || start > to || !(trip.get("tripScore") instanceof Number)
                    || (vehicleId != null && !vehicleId.equals(String.valueOf(trip.get("vehicleId"))))) {
                continue;
            }
            long local = start + number(trip.get("timeZoneOffsetMillis"), 0);
            days.computeIfAbsent(Math.floorDiv(local, DAY) * DAY, day -> new ArrayList<>())
                    .add(((Number) trip.get("tripScore")).doubleValue());
        }
        List<Map<String, Object>> daily = new ArrayList<>();
        long high = 0;
        double sum = 0;
        for (Map.Entry<Long, List<Double>> day : days.entrySet()) {
            long score = Math.round(day.getValue().stream().mapToDouble(Double::doubleValue).average().orElse(0));
            Map<String, Object> entry = new LinkedHashMap<>();
            entry.put("date", day.getKey());
            entry.put("score", score);
            daily.add(entry);
            high = Math.max(high, score);
            sum += score;
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("highScore", high);
        answer.put("averageScore", daily.isEmpty() ? 0 : Math.round(sum / daily.size()));
        answer.put("dailyScores", daily);
        return answer;
    }

    // Invitations

    /**
     * The invitations of the types asked for (type= leaderboard, vehicle, account; several may be
     * given, none gives none), oldest first: the leaderboard groups the user is invited to, and
     * the guest invitations the user sent or received that are still pending or accepted.
     */
    private Answer invitations(Call call, Map<String, Object> user) {
        List<String> types = new ArrayList<>();
        for (String pair : call.rawQuery.split("&")) {
            if (pair.startsWith("type=")) {
                types.add(pair.substring(5));
            }
        }
        String userId = PortalRecords.userId(user);
        List<Map<String, Object>> answer = new ArrayList<>();
        if (types.contains("leaderboard")) {
            for (Map<String, Object> owner : records.users()) {
                for (Map<String, Object> group : PortalRecords.list(owner, "personalLeaderboards")) {
                    Map<String, Object> member = member(group, userId);
                    if (member != null && "INVITED".equals(member.get("status"))) {
                        Map<String, Object> invitation = new LinkedHashMap<>();
                        invitation.put("invitationId", "lb-" + group.get("id"));
                        invitation.put("status", "PENDING");
                        invitation.put("creationTimestamp", number(member.get("invitedAt"), 0));
                        invitation.put("fromUser", PortalRecords.profile(owner));
                        invitation.put("toUser", PortalRecords.profile(user));
                        invitation.put("leaderboardId", group.get("id"));
                        invitation.put("leaderboardName", group.get("name"));
                        answer.add(invitation);
                    }
                }
            }
        }
        for (Map<String, Object> from : records.users()) {
            for (Map<String, Object> stored : PortalRecords.list(from, "invitations")) {
                boolean mine = from == user || userId.equals(String.valueOf(stored.get("toUserId")));
                boolean open = "PENDING".equals(stored.get("status")) || "ACCEPTED".equals(stored.get("status"));
                if (mine && open && types.contains(String.valueOf(stored.get("type")))) {
                    answer.add(guestInvitation(from, stored));
                }
            }
        }
        answer.sort((a, b) -> Long.compare(number(a.get("creationTimestamp"), 0), number(b.get("creationTimestamp"), 0)));
        return Answer.json(200, answer);
    }

    /**
     * The body's "status": ACCEPTED or DECLINED by the invited user, CANCELLED by the inviting
     * one, and only while the invitation is pending (else 409). Accepting a leaderboard
     * invitation makes the user a participant of the group; declining takes the user off it.
     */
    private Answer answerInvitation(Call call, Map<String, Object> user) {
        String status = call.field("status");
        String userId = PortalRecords.userId(user);
        String id = call.param("invitationId");
        if (!"ACCEPTED".equals(status) && !"DECLINED".equals(status) && !"CANCELLED".equals(status)) {
            return Answer.json(400, error("status must be ACCEPTED, DECLINED or CANCELLED"));
        }
        if (id.startsWith("lb-")) {
            for (Map<String, Object> owner : records.users()) {
                for (Map<String, Object> group : PortalRecords.list(owner, "personalLeaderboards")) {
                    Map<String, Object> member = member(group, userId);
                    if (id.equals("lb-" + group.get("id")) && member != null && "INVITED".equals(member.get("status"))) {
                        if ("CANCELLED".equals(status)) {
                            return Answer.json(403, error("only the group's owner cancels its invitations"));
                        }
                        if ("ACCEPTED".equals(status)) {
                            member.put("status", "PARTICIPANT");
                        } else {
                            PortalRecords.list(group, "members").remove(member);
                        }
                        return Answer.json(200, Collections.singletonMap("status", status));
                    }
                }
            }
            return Answer.json(404, error("no such invitation"));
        }
        for (Map<String, Object> from : records.users()) {
            for (Map<String, Object> stored : PortalRecords.list(from, "invitations")) {
                if (id.equals(String.valueOf(stored.get("invitationId")))) {
                    boolean invited = userId.equals(String.valueOf(stored.get("toUserId")));
                    if ("CANCELLED".equals(status) ? from != user : !invited) {
                        return Answer.json(403, error("not your invitation to " + status.toLowerCase()));
                    }
                    if (!"PENDING".equals(stored.get("status"))) {
                        return Answer.json(409, error("invitation already " + stored.get("status")));
                    }
                    stored.put("status", status);
                    stored.put("lastUpdatedTimestamp", System.currentTimeMillis());
                    return Answer.json(200, guestInvitation(from, stored));
                }
            }
        }
        return Answer.json(404, error("no such invitation"));
    }

    /**
     * A stored guest invitation as the app reads it: the users' profiles (the stored "toUser" when
     * the invited person has no account yet) and the inviting user's vehicle record.
     */
    private Map<String, Object> guestInvitation(Map<String, Object> from, Map<String, Object> stored) {
        Map<String, Object> invitation = new LinkedHashMap<>(stored);
        Map<String, Object> to = records.findUserById(String.valueOf(stored.get("toUserId")));
        invitation.put("fromUser", PortalRecords.profile(from));
        invitation.put("toUser", to != null ? PortalRecords.profile(to) : stored.get("toUser"));
        invitation.put("vehicle", stored.get("vehicleId") != null ? vehicle(from, String.valueOf(stored.get("vehicleId"))) : null);
        return invitation;
    }

    private static Map<String, Object> member(Map<String, Object> group, String userId) {
        for (Map<String, Object> member : PortalRecords.list(group, "members")) {
            if (userId.equals(String.valueOf(member.get("userId")))) {
                return member;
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

    // Rewards

    /**
     * A new token for the rewards site, as a JSON string (quoted), good until the server stops.
     */
    private Answer rewardsToken(Call call, Map<String, Object> user) {
        byte[] bytes = new byte[12];
        random.nextBytes(bytes);
        StringBuilder token = new StringBuilder("RW-");
        for (byte b : bytes) {
            token.append(String.format("%02x", b));
        }
        rewardTokens.put(token.toString(), PortalRecords.userId(user));
        return Answer.json(200, token.toString());
    }

    /**
     * The rewards site's start page for the user of the bearer token; 401 without a known token.
     * culture=fr-CA answers in French.
     */
    private Answer rewardsSignIn(Call call) {
        String header = call.authorization != null ? call.authorization : "";
        String userId = header.startsWith("Bearer ") ? rewardTokens.get(header.substring(7).trim()) : null;
        Map<String, Object> user = records.findUserById(userId);
        if (user == null) {
            return Answer.text(401, "sign-in token missing or unknown");
        }
        String name = String.valueOf(PortalRecords.profile(user).get("firstName"));
        String text = "fr-CA".equals(call.field("culture")) ? "Vos récompenses, " + name : "Your rewards, " + name;
        return Answer.text(200, "<html><body><h1>" + text + "</h1></body></html>");
    }

    // Cards

    private Answer releaseNotes(Call call) {
        Map<String, Object> notes = records.section("releaseNotes");
        return notes.isEmpty() ? Answer.text(204, "") : Answer.json(200, notes);
    }

    private Answer systemMessage(Call call) {
        Map<String, Object> message = records.section("systemMessage");
        return message.isEmpty() ? Answer.text(204, "") : Answer.json(200, message);
    }

    private static long number(Object value, long otherwise) {
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        try {
            return value != null ? Long.parseLong(value.toString()) : otherwise;
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    private static Map<String, Object> error(String message) {
        return Collections.singletonMap("errorMessage", message);
    }
}
