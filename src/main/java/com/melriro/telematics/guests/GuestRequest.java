package com.melriro.telematics.guests;

import android.content.Context;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.melriro.telematics.data.ApiRequest;
import com.melriro.telematics.network.ApiClient;
import com.melriro.telematics.utils.NetworkException;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Takes a guest driver off one vehicle (DELETE api/v2/vehicles/{vehicleId}/guests/{userId}).
 */
public class GuestRequest extends ApiRequest {

    /**
     * Returns the HTTP status of the answer; a failed connection throws NetworkException.
     */
    public int send(Context context) throws NetworkException {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(new URL(getUrl()).openConnection());
            ApiClient.deleteRequest(connection, context);
            return connection.getResponseCode();
        } catch (IOException e) {
            NetworkException.checkException(e, context);
            throw new NetworkException(NetworkException.ErrorType.OTHER, context, e.getMessage());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * The guest's user id and the vehicle to take the guest off.
     */
    public static class GuestRequestParams extends ApiRequestBuilder {
        @Override
        public GuestRequest build(Context context) {
            GuestRequest request = new GuestRequest();
            request.setUrl(createUrlBuilder(context).append(getVehiclePath())
                    .append("/guests/").append(userId).toString());
            request.builder = this;
            return request;
        }
    }
}
