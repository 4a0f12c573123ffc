package com.melriro.telematics.data.devices;

import org.json.JSONObject;

/**
 * One of the user's registered phones as the server lists it under /devices: its id and whether
 * it is the primary device, the one that collects trip data.
 */
public class Device {

    private final String deviceId;

    private final Boolean primary;

    private Device(String deviceId, Boolean primary) {
        this.deviceId = deviceId;
        this.primary = primary;
    }

    /**
     * Reads "deviceId" and "primary"; a missing flag counts as not primary.
     */
    public static Device fromJson(JSONObject json) {
        return new Device(json.optString("deviceId", null), json.optBoolean("primary", false));
    }

    public String getDeviceId() {
        return deviceId;
    }

    public Boolean isPrimary() {
        return primary;
    }
}
