/*
 * Part of the stand-in for the insurer's portal server (see PortalServer): the endpoints of the
 * safety and support screens. Localised content (the FAQ and other texts the app shows as HTML),
 * the roadside assistance key of a user, and the push token each of a user's phones registers.
 *
 * Data file (all optional):
 *   "i18nContent": { "faq.message.faqContent": "<p>...</p>", ... }
 *                                        top level: the body of each content key
 *   per user:
 *   "roadsideAssistance": { "key": "..." }
 *                                        the user's key for the roadside assistance provider;
 *                                        without it the key request gives 404
 *   "devices": [ { "deviceId": "...", "pushToken": "...", "platform": "android" } ]
 *                                        the user's phones; a push registration sets pushToken
 *                                        and platform on the phone named by deviceKey
 */
package com.melriro.portal;

import com.melriro.portal.PortalServer.Answer;
import com.melriro.portal.PortalServer.Call;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

final class SafetyEndpoints {
    private static final String USERS = "/ipaid/api/v2/users";

    private final PortalRecords records;

    private SafetyEndpoints(PortalRecords records) {
        this.records = records;
    }

    /**
     * Content is read before sign-in too (the FAQ of the sign-in screens), so it needs no session.
     * The app asks for it under two paths.
     */
    static void addRoutes(PortalServer server, PortalRecords records) {
        SafetyEndpoints endpoints = new SafetyEndpoints(records);
        server.route("GET", "/ipaid/api/system/i18nContent/{key}", endpoints::content);
        server.route("GET", "/ipaid/api/v2/system/i18nContent/{key}", endpoints::content);
        server.route("GET", USERS + "/{userId}/roadsideAssistance/key", server.signedIn(endpoints::roadsideKey));
        server.route("PUT", USERS + "/{userId}/devices/{token}", server.signedIn(endpoints::registerPushToken));
        server.route("DELETE", USERS + "/{userId}/devices/{token}", server.signedIn(endpoints::removePushToken));
    }

    /**
     * {"key": ..., "body": ...} for a known key, 404 for another.
     */
    private Answer content(Call call) {
        Object body = records.section("i18nContent").get(call.param("key"));
        if (body == null) {
            return Answer.json(404, error("no content for " + call.param("key")));
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("key", call.param("key"));
        answer.put("body", body.toString());
        return Answer.json(200, answer);
    }

    @SuppressWarnings("unchecked")
    private Answer roadsideKey(Call call, Map<String, Object> user) {
        Object roadside = user.get("roadsideAssistance");
        Object key = roadside instanceof Map ? ((Map<String, Object>) roadside).get("key") : null;
        if (key == null) {
            return Answer.json(404, error("roadside assistance is not set up for this user"));
        }
        return Answer.json(200, Collections.singletonMap("key", key.toString()));
    }

    /**
     * The body names the phone (deviceKey) and its platform. The token moves to that phone: a
     * phone that held it before loses it. Answers 201 with the phone's record.
     */
    private Answer registerPushToken(Call call, Map<String, Object> user) {
        String deviceKey = call.field("deviceKey");
        String platform = call.field("platform");
        if (deviceKey == null || platform == null) {
            return Answer.json(400, error("deviceKey and platform are required"));
        }
        String token = call.param("token");
        Map<String, Object> phone = null;
        for (Map<String, Object> device : PortalRecords.list(user, "devices")) {
            if (token.equals(device.get("pushToken"))) {
                device.remove("pushToken");
            }
            if (deviceKey.equals(device.get("deviceId"))) {
                phone = device;
            }
        }
        if (phone == null) {
            phone = new LinkedHashMap<>();
            phone.put("deviceId", deviceKey);
            PortalRecords.list(user, "devices").add(phone);
        }
        phone.put("pushToken", token);
        phone.put("platform", platform);
        return Answer.json(201, phone);
    }

    /**
     * 204 when a phone held the token (the token is removed, the phone stays), 404 otherwise.
     */
    private Answer removePushToken(Call call, Map<String, Object> user) {
        for (Map<String, Object> device : PortalRecords.list(user, "devices")) {
            if (call.param("token").equals(device.get("pushToken"))) {
                device.remove("pushToken");
                return Answer.text(204, "");
            }
        }
        return Answer.json(404, error("no phone holds this push token"));
    }

    private static Map<String, Object> error(String message) {
        return Collections.singletonMap("errorMessage", message);
    }
}
