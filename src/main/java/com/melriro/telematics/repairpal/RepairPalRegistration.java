package com.melriro.telematics.repairpal;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A vehicle's registration with the repair service: its vehicle id and status, one of REGISTERED,
 * NOT_SUPPORTED, VEHICLE_NOT_FOUND, INVALID_PARAMETER or INACTIVE.
 */
public class RepairPalRegistration {
    public final String vehicleId;
    public final String status;

    /**
     * Throws JSONException when the answer has no status.
     */
    public RepairPalRegistration(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        vehicleId = object.optString("vehicleId", null);
        status = object.getString("status");
    }

    public boolean isRegistered() {
        return "REGISTERED".equals(status);
    }

    public boolean isNotSupported() {
        return "NOT_SUPPORTED".equals(status);
    }

    public boolean isVehicleNotFound() {
        return "VEHICLE_NOT_FOUND".equals(status);
    }

    public boolean isInvalidParameter() {
        return "INVALID_PARAMETER".equals(status);
    }

    public boolean isInactive() {
        return "INACTIVE".equals(status);
    }
}
