package com.melriro.telematics.pushnotification;

import android.content.Context;
import android.util.Log;

import com.melriro.telematics.network.ApiClient;
import com.melriro.telematics.utils.NetworkException;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Tells the portal which push token reaches the signed-in user on this device. Registering PUTs
 * the device key and platform to api/v2/users/{userId}/devices/{token}; unregistering DELETEs that
 * resource. Runs the request on the calling thread, so callers stay off the main thread.
 */
public class PushRegistrar {

    private static final String TAG = PushRegistrar.class.getSimpleName();

    /**
     * Throws NetworkException when the portal cannot be reached or answers with an error status.
     */
    public void register(Context context, String token, String deviceKey, boolean register) throws NetworkException {
        HttpURLConnection connection = null;
        try {
            URL url = new URL(ApiClient.getDeviceNotificationUrl(context, token));
            connection = (HttpURLConnection) url.openConnection();
            if (register) {
                JSONObject body = new JSONObject();
                body.put("deviceKey", deviceKey);
                body.put("platform", "android");
                connection.setRequestProperty("Content-Type", "application/json");
                ApiClient.putRequest(connection, body.toString(), context);
            } else {
                ApiClient.deleteRequest(connection, context);
            }
            int responseCode = connection.getResponseCode();
            Log.d(TAG, "Response code " + responseCode + " for push " + (register ? "registration" : "removal"));
            if (responseCode >= 300) {
                throw new NetworkException(responseCode == 404 ? NetworkException.ErrorType.RESOURCE_NOT_FOUND
                        : NetworkException.ErrorType.OTHER, context);
            }
        } catch (IOException e) {
            NetworkException.checkException(e, context);
            throw new NetworkException(NetworkException.ErrorType.OTHER, context);
        } catch (JSONException e) {
            throw new NetworkException(NetworkException.ErrorType.OTHER, context);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
