/*
 * Holds the identifiers of one link between a user's device and a vehicle's device, read from a
 * JSON object by the constructor. DeviceAssociationService builds these from server responses and
 * reads the package-private fields directly to match or address an association.
 */
package com.melriro.telematics.association;

import android.util.Log;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceAssociation {
    private static final String TAG = "a";

    String deviceAssociationId;
    String userId;
    String userDeviceIdentifier;
    String vehicleId;
    String vehicleDeviceIdentifier;

    /**
     * Keys are read in order, and a missing key throws JSONException, which is only logged. Fields
     * read before the failure keep their values and the later ones stay null. A "type" value that
     * matches no constant makes valueOf throw IllegalArgumentException, which is not caught here.
     */
    public DeviceAssociation(JSONObject json) {
        try {
            this.deviceAssociationId = json.getString("deviceAssociationId");
            this.userId = json.getString("userId");
            this.userDeviceIdentifier = json.getString("userDeviceIdentifier");
            this.vehicleId = json.getString("vehicleId");
            this.vehicleDeviceIdentifier = json.getString("vehicleDeviceIdentifier");
            DeviceAssociation.AssociationType type = DeviceAssociation.AssociationType.valueOf(json.getString("type"));
            Date firstConnectionDate = new Date(json.getLong("firstConnectionDate"));
            Date lastConnectionDate = new Date(json.getLong("lastConnectionDate"));
        } catch (JSONException exp) {
            Log.e(TAG, "Could not parse string into JSON");
        }

    }

    /**
     * The only constant valueOf accepts for "type"; the service sends its name when creating an
     * association.
     */
    enum AssociationType {
        MOBILE_BLUETOOTH_OBD;
    }
}
