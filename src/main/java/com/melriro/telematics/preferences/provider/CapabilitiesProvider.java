package com.melriro.telematics.preferences.provider;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melriro.telematics.base.provider.ProviderRequest;
import com.melriro.telematics.network.ResponseParser;

import java.util.Map;

/**
 * The analytics capabilities the portal gives the app (api/v2/system/capabilities): a JSON object
 * of names and text values, such as MIXPANEL_TOKEN and ENABLE_ANALYTICS_GLOBAL.
 */
public class CapabilitiesProvider extends ProviderRequest<Map<String, String>> {

    public CapabilitiesProvider(Context context) {
        super(context);
    }

    public void fetch(ProviderCallback<Map<String, String>> callback) {
        sendRequest(Request.Method.GET, getUrlBuilder().append("/system/capabilities").toString(), callback);
    }

    @Override
    protected Map<String, String> parseResponse(NetworkResponse response) {
        return new Gson().fromJson(ResponseParser.getBody(response), new TypeToken<Map<String, String>>() { }.getType());
    }
}
