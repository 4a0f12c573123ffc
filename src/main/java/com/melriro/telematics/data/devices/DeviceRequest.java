/*
 * Builds device endpoint URLs for a user and calls them. sendRequest posts an action form to one
 * device's URL and returns the HTTP status. fetchDevices reads the user's device list through
 * ApiClient and parses it into Device objects. DeviceRequestBuilder sets the URL: "/devices/<id>"
 * when a device id is given, otherwise "/devices", after the user path when a user id is set. Both
 * network methods use the URL that build stored, so a request must come from the builder.
 */
package com.melriro.telematics.data.devices;

import android.content.Context;
import android.util.Log;
import android.util.Pair;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.melriro.telematics.setup.StringResourceIds;
import com.melriro.telematics.data.ApiRequest;
import com.melriro.telematics.network.ApiClient;
import com.melriro.telematics.utils.NetworkException;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class DeviceRequest extends ApiRequest {

    private static final String LOG_TAG = DeviceRequest.class.getSimpleName();

    public enum Action{
        ACTIVATE_FOR_DATA_COLLECTION,
        CHECK_FOR_ASSOCIATION
    }

    /**
     * Accepts either one JSON object, wrapped into a one-element array, or an array of objects.
     * Any other top-level value, or any element that fails to parse, is logged and gives null. An
     * empty array also gives null rather than an empty array, so "[]" and invalid input look the
     * same to callers.
     */
    private Device[] parseDevices(String input) {
        ArrayList<Device> devicesResult = new ArrayList<Device>();
        JSONArray json = null;

        try {
            JSONTokener tokens = new JSONTokener(input);
            Object obj = tokens.nextValue();

            if (obj instanceof JSONObject) {
                json = new JSONArray();
                json.put(obj);
            } else if (obj instanceof JSONArray) {
                json = (JSONArray) obj;
            } else {
                throw new JSONException("Devices JSON is invalid");
            }

            int length = json.length();
            for (int i=0; i<length; i++) {
                JSONObject deviceObj = json.getJSONObject(i);
                Device device = Device.fromJson(deviceObj);
                devicesResult.add(device);
            }

            if (devicesResult.size() > 0) {
                return devicesResult.toArray(new Device[devicesResult.size()]);
            }
        } catch (Exception exc) {
            Log.e(LOG_TAG, "error", exc);
            return null;
        }

        return null;
    }

    /**
     * Returns null when no URL has been set; otherwise it returns a connection whose form body has
     * already been posted.
     */
    private HttpURLConnection openConnection(Context context, Action action) throws IOException {
        if (getUrl() == null) {
            return null;
        }
        String requestUrl = String.format(getUrl());
        // Any action other than ACTIVATE_FOR_DATA_COLLECTION is sent as "checkForAssociation".
        String actionName = (action == DeviceRequest.Action.ACTIVATE_FOR_DATA_COLLECTION) ? "activateForDataCollection" : "checkForAssociation";
        Pair[] params = new Pair[] {
                new Pair("action", actionName),
        };

        URL url ;
        url = new URL(requestUrl);

        // Wrapped with Firebase Performance instrumentation so the request's network timing is
        // recorded.
        HttpURLConnection conn = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
        try {
            // On a failed post the connection is closed before rethrowing. On success the caller
            // owns the connection and must disconnect it, which sendRequest does in its finally
            // block.
            ApiClient.postForm(conn, params, context);
        } catch (IOException exc) {
            conn.disconnect();
            throw exc;
        }
        return conn;
    }

    public Device[] fetchDevices(Context context) throws NetworkException {
        // A null body is treated as a network failure; a body that cannot be parsed yields null
        // from parseDevices instead.
        String input = ApiClient.requestObject(getUrl(), context);
        if (input == null) {
            throw new NetworkException(NetworkException.ErrorType.OTHER);
        }
        return parseDevices(input);
    }

    /**
     * Starts from 500 and keeps it for any I/O failure, so callers always get a status code. A
     * malformed URL is instead rethrown as a RuntimeException carrying a localized message.
     */
    public int sendRequest(Context context, Action action) {
        HttpURLConnection conn = null;
        int code = 500;

        try {
            conn = openConnection(context, action);
            if (conn == null) throw new NetworkException(NetworkException.ErrorType.OTHER, context);
            // Reading the response code completes the exchange; the code is returned unchanged,
            // whether success or an error status.
            code = conn.getResponseCode();
            Log.d(LOG_TAG, "Response code " + code + " for request " + conn.getURL());

        } catch (MalformedURLException exc) {
            throw new RuntimeException(context.getString(StringResourceIds.error_typo_in_url), exc);

        } catch (IOException exc) {
            Log.e(LOG_TAG, "error making primary device request", exc);
            code = 500;
        } finally {
            // Covers both success and failure, since openConnection handed ownership of the
            // connection to this method.
            if (conn != null) {
                conn.disconnect();
            }
        }
        return code;
    }

    //
    // builder
    //

    public static class DeviceRequestBuilder extends ApiRequestBuilder {
        private String deviceId;

        @Override
        public DeviceRequest build(Context context) {
            DeviceRequest request = new DeviceRequest();
            StringBuilder url = createUrlBuilder(context);
            if (userId != null) {
                url.append(getUserPath());
            }
            if (deviceId != null) {
                url.append(buildPath());
            } else {
                url.append("/devices" );
            }
            request.setUrl(url.toString());
            request.builder = this;
            return request;
        }

        protected String buildPath() {
            // Same choice build makes: a device-specific path when an id is set, otherwise the
            // list path.
            return (deviceId != null) ? "/devices/"+deviceId : "/devices";
        }

        public DeviceRequestBuilder setDeviceId(String deviceId) {
            this.deviceId = deviceId;
            return this;
        }
    }

}
