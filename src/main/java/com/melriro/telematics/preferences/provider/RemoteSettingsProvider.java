package com.melriro.telematics.preferences.provider;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.google.gson.Gson;
import com.melriro.telematics.base.provider.BaseProvider;
import com.melriro.telematics.base.provider.ProviderRequest;
import com.melriro.telematics.data.activation.SessionManager;
import com.melriro.telematics.network.ResponseParser;
import com.melriro.telematics.preferences.model.Settings;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The signed-in user's settings on the portal (api/v2/users/{userId}/settings): all of them at
 * once, or one uploaded by its server name. The portal answers an upload with 204 (no content),
 * which reaches the callback's onError with that status.
 */
public class RemoteSettingsProvider extends BaseProvider {

    public RemoteSettingsProvider(Context context) {
        super(context);
    }

    private String getSettingsUrl() {
        return ProviderRequest.getBaseUrl(mContext) + "/users/" + SessionManager.loadUserId(mContext) + "/settings";
    }

    public void fetch(ProviderRequest.ProviderCallback<Settings> callback) {
        ProviderRequest<Settings> request = new ProviderRequest<Settings>(mContext) {
            @Override
            protected Settings parseResponse(NetworkResponse response) {
                return new Gson().fromJson(ResponseParser.getBody(response), Settings.class);
            }
        };
        mRequestList.add(request);
        request.sendRequest(Request.Method.GET, getSettingsUrl(), callback);
    }

    /**
     * Sends {"value": value} for the setting named key (e.g. "enableTripEndNotification").
     */
    public void upload(String key, String value, ProviderRequest.ProviderCallback<Void> callback) {
        ProviderRequest<Void> request = new ProviderRequest<Void>(mContext) {
            @Override
            protected Void parseResponse(NetworkResponse response) {
                return null;
            }
        };
        JSONObject body = new JSONObject();
        try {
            body.put("value", value);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        mRequestList.add(request);
        request.post(getSettingsUrl() + "/" + key, body, callback, true, true);
    }
}
