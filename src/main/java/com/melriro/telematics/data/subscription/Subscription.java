package com.melriro.telematics.data.subscription;

import org.json.JSONObject;

/**
 * One subscription of the user, as the portal lists it: its id, whether it is active now and its
 * end (epoch ms, 0 when the portal gives none).
 */
public class Subscription {
    private final String id;
    private final boolean active;
    private final long expirationDate;

    public Subscription(JSONObject json) {
        this.id = json.optString("id", null);
        this.active = json.optBoolean("active", false);
        this.expirationDate = json.optLong("expirationDate", 0);
    }

    public String getId() {
        return id;
    }

    public boolean isActive() {
        return active;
    }

    public long getExpirationDate() {
        return expirationDate;
    }
}
