/*
 * Works with the v2 associations endpoint of one user device. fetchAssociations turns the list
 * response into DeviceAssociation objects, and findAssociation scans that list for a vehicle
 * match. createAssociation sends a new association as a JSON body, and updateLastConnectionDate
 * sends an action to one association's own URL. Create and update use request helpers inherited
 * from ApiRequest, while fetching calls ApiClient directly. List and create take the user id from
 * SessionManager, and update takes it from the association passed in.
 */
package com.melriro.telematics.association;

import android.content.Context;
import android.util.Pair;

import com.melriro.telematics.data.ApiRequest;
import com.melriro.telematics.data.activation.SessionManager;
import com.melriro.telematics.network.ApiClient;
import com.melriro.telematics.utils.NetworkException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceAssociationService extends ApiRequest {

    /**
     * The response must be a JSON array of association objects. A null response becomes a
     * NetworkException of type OTHER, and a body that is not an array throws JSONException. The
     * result keeps the array order.
     */
    private List<DeviceAssociation> fetchAssociations(Context context, String deviceIdentifier) throws NetworkException, JSONException {
        final String url = ApiClient.getBaseUrl(context) + "api/v2/users/" + SessionManager.loadUserId(context) + "/devices/" + deviceIdentifier + "/associations";
        final String response = ApiClient.requestObject(url, context);
        if (response == null) {
            throw new NetworkException(NetworkException.ErrorType.OTHER);
        }
        final JSONArray json = new JSONArray(response);
        List<DeviceAssociation> result = new ArrayList<>();
        for (int i = 0; i < json.length(); i++) {
            JSONObject object = json.getJSONObject(i);
            DeviceAssociation association = new DeviceAssociation(object);
            result.add(association);
        }

        return result;
    }

    /**
     * Returns the first association whose vehicleId and vehicleDeviceIdentifier both equal the
     * arguments. When nothing matches, including an empty list, it throws RESOURCE_NOT_FOUND
     * instead of returning null.
     */
    public DeviceAssociation findAssociation(Context context, String deviceIdentifier, String vehicleIdentifier, String vehicleDeviceIdentifier) throws NetworkException, JSONException {
        List<DeviceAssociation> userAssociations = fetchAssociations(context, deviceIdentifier);
        for (DeviceAssociation association : userAssociations) {
            if (association.vehicleId.equals(vehicleIdentifier) && association.vehicleDeviceIdentifier.equals(vehicleDeviceIdentifier)) {
                return association;
            }
        }

        throw new NetworkException(NetworkException.ErrorType.RESOURCE_NOT_FOUND);
    }

    /**
     * The user id from SessionManager goes both into the path and into the body's "userId". The
     * response is parsed as a single JSON object and becomes the returned association.
     */
    public DeviceAssociation createAssociation(Context context, String deviceIdentifier, String vehicleIdentifier, String vehicleDeviceIdentifier) throws JSONException {
        final String url = ApiClient.getBaseUrl(context) + "api/v2/users/" + SessionManager.loadUserId(context) + "/devices/" + deviceIdentifier + "/associations";
        JSONObject params = new JSONObject();
        params.put("userId", SessionManager.loadUserId(context));
        params.put("userDeviceIdentifier", deviceIdentifier);
        params.put("vehicleId", vehicleIdentifier);
        params.put("vehicleDeviceIdentifier", vehicleDeviceIdentifier);
        // Always sends the name of the only constant, MOBILE_BLUETOOTH_OBD.
        params.put("type", DeviceAssociation.AssociationType.MOBILE_BLUETOOTH_OBD.toString());
        String response = requestWithBody(context, url, params.toString());
        JSONObject json = new JSONObject(response);
        DeviceAssociation association = new DeviceAssociation(json);
        return association;
    }

    /**
     * The URL is built from the association's own userId, userDeviceIdentifier and
     * deviceAssociationId, so an object from an earlier fetch is enough. The result is a new
     * object parsed from the response. Only the local reference is reassigned, so the caller's
     * object is left unchanged.
     */
    public DeviceAssociation updateLastConnectionDate(Context context, DeviceAssociation association) throws JSONException {
        final String url = ApiClient.getBaseUrl(context) + "api/v2/users/" + association.userId + "/devices/" + association.userDeviceIdentifier + "/associations/" + association.deviceAssociationId;
        String response = requestWithParams(context, url, new Pair[]{Pair.create("action", "updateLastConnectionDate")});
        JSONObject json = new JSONObject(response);
        association = new DeviceAssociation(json);
        return association;
    }
}
