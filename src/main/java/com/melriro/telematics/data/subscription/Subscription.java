package com.melriro.telematics.data.subscription;

import org.json.JSONObject;

/**
 * One subscription of the user, as the portal lists it: its id and whether it is active now.
 */
public class Subscription {
    private final String id;
    private final boolean active;

    public Subscription(JSONObject json) {
        this.id = json.optString("id", null);
        this.active = json.optBoolean("active", false);
    }

    public String getId() {
        return id;
    }

    public boolean isActive() {
        return active;
    }
}
