/*
 * Part of the stand-in for the insurer's portal server (see PortalServer): the endpoints the app
 * calls while it starts and after sign-in, for the user's phones. The app registers this phone
 * with the account (checkForAssociation) and makes it the phone whose trips count
 * (activateForDataCollection), and lists the account's phones to find out whether it is that one.
 *
 * Data file (optional), per user:
 *   "devices": [ { "deviceId": "...", "primary": true } ]
 *                                        the account's phones; the app's own phone is added when
 *                                        it first registers
 */
package com.melriro.portal;

import com.melriro.portal.PortalServer.Answer;
import com.melriro.portal.PortalServer.Call;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class ShellEndpoints {
    private static final String DEVICES = "/ipaid/api/v2/users/{userId}/devices";

    private ShellEndpoints() {
    }

    static void addRoutes(PortalServer server, PortalRecords records) {
        ShellEndpoints endpoints = new ShellEndpoints();
        server.route("GET", DEVICES, server.signedIn(endpoints::devices));
        server.route("POST", DEVICES + "/{deviceId}", server.signedIn(endpoints::deviceAction));
    }

    /**
     * The account's phones, each as {"deviceId", "primary"}.
     */
    private Answer devices(Call call, Map<String, Object> user) {
        List<Map<String, Object>> answer = new ArrayList<>();
        for (Map<String, Object> device : PortalRecords.list(user, "devices")) {
            answer.add(view(device));
        }
        return Answer.json(200, answer);
    }

    /**
     * The form's "action": checkForAssociation registers the phone (primary when the account has
     * no primary phone yet); activateForDataCollection registers it too and makes it the only
     * primary one. Any other action gives 400.
     */
    private Answer deviceAction(Call call, Map<String, Object> user) {
        String action = call.field("action");
        boolean activate = "activateForDataCollection".equals(action);
        if (!activate && !"checkForAssociation".equals(action)) {
            return Answer.json(400, error("unknown action " + action));
        }
        List<Map<String, Object>> devices = PortalRecords.list(user, "devices");
        Map<String, Object> phone = null;
        boolean hasPrimary = false;
        for (Map<String, Object> device : devices) {
            if (call.param("deviceId").equals(device.get("deviceId"))) {
                phone = device;
            }
            hasPrimary |= Boolean.TRUE.equals(device.get("primary"));
        }
        if (phone == null) {
            phone = new LinkedHashMap<>();
            phone.put("deviceId", call.param("deviceId"));
            phone.put("primary", !hasPrimary);
            devices.add(phone);
        }
        if (activate) {
            for (Map<String, Object> device : devices) {
                device.put("primary", device == phone);
            }
        }
        return Answer.json(200, view(phone));
    }

    private static Map<String, Object> view(Map<String, Object> device) {
        Map<String, Object> view = new LinkedHashMap<>();
        view.put("deviceId", device.get("deviceId"));
        view.put("primary", Boolean.TRUE.equals(device.get("primary")));
        return view;
    }

    private static Map<String, Object> error(String message) {
        Map<String, Object> error = new LinkedHashMap<>();
        error.put("message", message);
        return error;
    }
}
