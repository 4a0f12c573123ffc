/*
 * Part of the stand-in for the insurer's portal server (see PortalServer): the gateway's trip
 * upload and the server time.
 *
 * POST /upload (multipart/form-data) takes one recorded trip file: the form fields tgt (a live
 * ticket-granting ticket), deviceId, userId (the ticket's user) and key, and the file as the part
 * "file". It is kept under the user as
 *   "uploads": [ { "fileName": "...", "deviceId": "...", "size": 1234, "receivedAt": <epoch ms> } ]
 * (a data file may seed this list). GET /ipaid/api/v2/system/time answers {"serverTime": <epoch
 * ms>}, needing no sign-in.
 */
package com.melriro.portal;

import com.melriro.portal.PortalServer.Answer;
import com.melriro.portal.PortalServer.Call;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class RecordingEndpoints {
    private final PortalRecords records;

    private RecordingEndpoints(PortalRecords records) {
        this.records = records;
    }

    static void addRoutes(PortalServer server, PortalRecords records) {
        RecordingEndpoints endpoints = new RecordingEndpoints(records);
        server.route("POST", "/upload", endpoints::upload);
        server.route("GET", "/ipaid/api/v2/system/time", call -> Answer.json(200,
                Collections.singletonMap("serverTime", System.currentTimeMillis())));
    }

    /**
     * An unknown or ended ticket, or a userId that is not the ticket's user, gives 401; a body
     * that is not multipart or has no file part gives 400. The answer is the stored record.
     */
    private Answer upload(Call call) {
        Map<String, Object> user = records.ticketUser(call.field("tgt"));
        if (user == null || !PortalRecords.userId(user).equals(call.field("userId"))) {
            return Answer.json(401, Collections.singletonMap("errorMessage", "ticket unknown or not the user's"));
        }
        if (!call.multipart || !call.files.containsKey("file")) {
            return Answer.json(400, Collections.singletonMap("errorMessage", "no file part"));
        }
        Map<String, Object> upload = new LinkedHashMap<>();
        upload.put("fileName", call.fileNames.get("file"));
        upload.put("deviceId", call.field("deviceId"));
        upload.put("size", call.files.get("file").length);
        upload.put("receivedAt", System.currentTimeMillis());
        PortalRecords.list(user, "uploads").add(upload);
        return Answer.json(200, upload);
    }

    static List<String> uploadedFiles(PortalRecords records, String userId) {
        List<String> names = new ArrayList<>();
        Map<String, Object> user = records.findUserById(userId);
        if (user != null) {
            for (Map<String, Object> upload : PortalRecords.list(user, "uploads")) {
                names.add(String.valueOf(upload.get("fileName")));
            }
        }
        return names;
    }
}
