/*
 * Part of the stand-in for the insurer's portal server (see PortalServer): the endpoints of the
 * devices and guests screens. Sending a guest invitation (stored with the inviting user's
 * "invitations", which DashboardEndpoints lists), taking a guest off one vehicle or off the
 * account, and the associations of a phone with a vehicle's OBD dongle.
 *
 * Data file (all optional), per user:
 *   on a vehicle: "usersByRole": { "OWNER": [ profile ], "GUEST": [ profile, ... ] }
 *                                        the vehicle's guests; taking a guest off removes it here
 *   "guests": [ "1002", ... ]            user ids of the account's guests (account invitations)
 *   "associations": [ { "deviceAssociationId": "a-1", "userDeviceIdentifier": "...",
 *       "vehicleId": "2001", "vehicleDeviceIdentifier": "...", "type": "MOBILE_BLUETOOTH_OBD",
 *       "firstConnectionDate": 1700000000000, "lastConnectionDate": 1700000000000 } ]
 *                                        the user's phone-to-dongle associations
 * An invitation needs toUserFirstName, toUserLastName, toUserEmail and an invitationType of
 * VEHICLE (with vehicleIds, comma-joined, all the user's own) or ACCOUNT; else 400. A second
 * pending invitation to the same email gives 409 USER_ALREADY_INVITED, and inviting someone who
 * signs in with their own account gives 409 INVITED_USER_IS_PRIMARY.
 */
package com.melriro.portal;

import com.melriro.portal.PortalServer.Answer;
import com.melriro.portal.PortalServer.Call;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class DevicesEndpoints {
    private static final String API = "/ipaid/api/v2";
    private static final String ASSOCIATIONS = API + "/users/{userId}/devices/{deviceId}/associations";

    private final PortalRecords records;
    private int count;

    private DevicesEndpoints(PortalRecords records) {
        this.records = records;
    }

    static void addRoutes(PortalServer server, PortalRecords records) {
        DevicesEndpoints endpoints = new DevicesEndpoints(records);
        server.route("POST", API + "/invitations", server.signedIn(endpoints::invite));
        server.route("DELETE", API + "/vehicles/{vehicleId}/guests/{guestId}", server.signedIn(endpoints::removeVehicleGuest));
        server.route("DELETE", API + "/accounts/{accountId}/guests/{guestId}", server.signedIn(endpoints::removeAccountGuest));
        server.route("GET", ASSOCIATIONS, server.signedIn(endpoints::associations));
        server.route("POST", ASSOCIATIONS, server.signedIn(endpoints::associate));
        server.route("POST", ASSOCIATIONS + "/{associationId}", server.signedIn(endpoints::updateAssociation));
    }

    // Invitations

    /**
     * Stores one pending invitation per vehicle (one for an account invitation) and answers 201
     * with the first.
     */
    private Answer invite(Call call, Map<String, Object> user) {
        String type = call.field("invitationType");
        String email = call.field("toUserEmail");
        if (blank(call.field("toUserFirstName")) || blank(call.field("toUserLastName")) || blank(email)
                || !("VEHICLE".equals(type) || "ACCOUNT".equals(type))) {
            return Answer.json(400, error("MISSING_FIELDS", "first name, last name, email and type are required"));
        }
        List<String> vehicleIds = new ArrayList<>();
        if ("VEHICLE".equals(type)) {
            for (String id : String.valueOf(call.field("vehicleIds")).split(",")) {
                if (vehicle(user, id) == null) {
                    return Answer.json(400, error("INVALID_VEHICLE", "not a vehicle of this user: " + id));
                }
                vehicleIds.add(id);
            }
        } else {
            vehicleIds.add(null);
        }
        Map<String, Object> invited = records.findUserByName(email);
        if (invited == user || invited != null && PortalRecords.list(invited, "vehicles").size() > 0) {
            return Answer.json(409, error("INVITED_USER_IS_PRIMARY", email + " drives on an account of their own"));
        }
        List<Map<String, Object>> invitations = PortalRecords.list(user, "invitations");
        for (Map<String, Object> stored : invitations) {
            Object to = stored.get("toUser");
            if ("PENDING".equals(stored.get("status")) && to instanceof Map && email.equalsIgnoreCase(String.valueOf(((Map<?, ?>) to).get("email")))) {
                return Answer.json(409, error("USER_ALREADY_INVITED", email + " is already invited"));
            }
        }
        Map<String, Object> to = new LinkedHashMap<>();
        to.put("firstName", call.field("toUserFirstName"));
        to.put("lastName", call.field("toUserLastName"));
        to.put("email", email);
        to.put("phoneNumber", call.field("toUserPhoneNumber"));
        Map<String, Object> first = null;
        for (String vehicleId : vehicleIds) {
            Map<String, Object> invitation = new LinkedHashMap<>();
            invitation.put("invitationId", "i-" + PortalRecords.userId(user) + "-" + (++count));
            invitation.put("type", type.toLowerCase());
            if (invited != null) {
                invitation.put("toUserId", PortalRecords.userId(invited));
            } else {
                invitation.put("toUser", to);
            }
            invitation.put("vehicleId", vehicleId);
            invitation.put("activationId", call.field("activationId"));
            invitation.put("status", "PENDING");
            invitation.put("creationTimestamp", System.currentTimeMillis());
            invitations.add(invitation);
            first = first == null ? invitation : first;
        }
        return Answer.json(201, first);
    }

    // Guests

    /**
     * Takes the guest off the vehicle's GUEST role: 204, or 404 when the vehicle is not the
     * user's or the guest is not on it.
     */
    @SuppressWarnings("unchecked")
    private Answer removeVehicleGuest(Call call, Map<String, Object> user) {
        Map<String, Object> vehicle = vehicle(user, call.param("vehicleId"));
        Object roles = vehicle != null ? vehicle.get("usersByRole") : null;
        Object guests = roles instanceof Map ? ((Map<String, Object>) roles).get("GUEST") : null;
        if (guests instanceof List && ((List<Map<String, Object>>) guests).removeIf(g -> call.param("guestId").equals(String.valueOf(g.get("userId"))))) {
            return Answer.text(204, "");
        }
        return Answer.json(404, error("NOT_FOUND", "no such guest on this vehicle"));
    }

    /**
     * Takes the guest off the account (the user's "guests" and every vehicle's GUEST role): 204,
     * 403 for another account, 404 when the user is not a guest of it.
     */
    @SuppressWarnings("unchecked")
    private Answer removeAccountGuest(Call call, Map<String, Object> user) {
        Object accountId = PortalRecords.profile(user).get("accountId");
        if (accountId != null && !call.param("accountId").equals(String.valueOf(accountId))) {
            return Answer.json(403, error("FORBIDDEN", "another account"));
        }
        String guestId = call.param("guestId");
        boolean removed = PortalRecords.list(user, "guests").removeIf(g -> guestId.equals(String.valueOf(g)));
        for (Map<String, Object> vehicle : PortalRecords.list(user, "vehicles")) {
            Object roles = vehicle.get("usersByRole");
            Object guests = roles instanceof Map ? ((Map<String, Object>) roles).get("GUEST") : null;
            if (guests instanceof List) {
                removed |= ((List<Map<String, Object>>) guests).removeIf(g -> guestId.equals(String.valueOf(g.get("userId"))));
            }
        }
        return removed ? Answer.text(204, "") : Answer.json(404, error("NOT_FOUND", "not a guest of this account"));
    }

    // Associations

    /**
     * The user's associations of this phone.
     */
    private Answer associations(Call call, Map<String, Object> user) {
        List<Map<String, Object>> answer = new ArrayList<>();
        for (Map<String, Object> association : PortalRecords.list(user, "associations")) {
            if (call.param("deviceId").equals(association.get("userDeviceIdentifier"))) {
                answer.add(association);
            }
        }
        return Answer.json(200, answer);
    }

    /**
     * A new association of this phone with one of the user's vehicles and its dongle, connected
     * now: 201, or 400 for a vehicle that is not the user's.
     */
    private Answer associate(Call call, Map<String, Object> user) {
        if (vehicle(user, call.field("vehicleId")) == null || blank(call.field("vehicleDeviceIdentifier"))) {
            return Answer.json(400, error("INVALID_VEHICLE", "not a vehicle of this user"));
        }
        long now = System.currentTimeMillis();
        Map<String, Object> association = new LinkedHashMap<>();
        association.put("deviceAssociationId", "a-" + PortalRecords.userId(user) + "-" + (++count));
        association.put("userId", PortalRecords.userId(user));
        association.put("userDeviceIdentifier", call.param("deviceId"));
        association.put("vehicleId", call.field("vehicleId"));
        association.put("vehicleDeviceIdentifier", call.field("vehicleDeviceIdentifier"));
        association.put("type", "MOBILE_BLUETOOTH_OBD");
        association.put("firstConnectionDate", now);
        association.put("lastConnectionDate", now);
        PortalRecords.list(user, "associations").add(association);
        return Answer.json(201, association);
    }

    /**
     * action=updateLastConnectionDate stamps the association with the current time; any other
     * action gives 400, an unknown association 404.
     */
    private Answer updateAssociation(Call call, Map<String, Object> user) {
        if (!"updateLastConnectionDate".equals(call.field("action"))) {
            return Answer.json(400, error("UNKNOWN_ACTION", "unknown action " + call.field("action")));
        }
        for (Map<String, Object> association : PortalRecords.list(user, "associations")) {
            if (call.param("associationId").equals(association.get("deviceAssociationId"))
                    && call.param("deviceId").equals(association.get("userDeviceIdentifier"))) {
                association.put("lastConnectionDate", System.currentTimeMillis());
                return Answer.json(200, association);
            }
        }
        return Answer.json(404, error("NOT_FOUND", "no such association"));
    }

    private static Map<String, Object> vehicle(Map<String, Object> user, String vehicleId) {
        for (Map<String, Object> vehicle : PortalRecords.list(user, "vehicles")) {
            if (String.valueOf(vehicle.get("vehicleId")).equals(vehicleId)) {
                return vehicle;
            }
        }
        return null;
    }

    private static boolean blank(String text) {
        return text == null || text.trim().isEmpty();
    }

    private static Map<String, Object> error(String code, String message) {
        Map<String, Object> error = new LinkedHashMap<>();
        error.put("errorCode", code);
        error.put("errorMessage", message);
        return error;
    }
}
