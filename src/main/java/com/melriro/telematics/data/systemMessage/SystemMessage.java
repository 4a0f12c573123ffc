package com.melriro.telematics.data.systemMessage;

import org.json.JSONObject;

import java.util.Date;

/**
 * A message the insurer shows all drivers (a service outage, say), with the time it was posted.
 */
public class SystemMessage {
    private final String message;
    private final Date date;

    public SystemMessage(JSONObject json) {
        message = json.optString("message", null);
        date = new Date(json.optLong("date"));
    }

    public String getMessage() {
        return message;
    }

    public Date getDate() {
        return date;
    }
}
