/*
 * Fetches the current system message with a GET and hands the parsed result to the caller's
 * callback. load builds a one-off ProviderRequest whose parseResponse turns the body into a
 * SystemMessage, records it in the provider's request list and then sends it.
 */
package com.melriro.telematics.data.systemMessage;

import android.content.Context;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.melriro.telematics.base.provider.BaseProvider;
import com.melriro.telematics.base.provider.ProviderRequest;
import com.melriro.telematics.network.ResponseParser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the current system message (api/v2/system/message). No message is answered with 204,
 * which reaches the callback's onError; an answer that can't be read gives null.
 */
public class SystemMessageProvider extends BaseProvider {
    private static final String TAG = SystemMessageProvider.class.getSimpleName();

    public SystemMessageProvider(Context context) {
        super(context);
    }

    public void load(ProviderRequest.ProviderCallback<SystemMessage> callback) {
        ProviderRequest<SystemMessage> request = new ProviderRequest<SystemMessage>(mContext) {
            @Override
            protected SystemMessage parseResponse(NetworkResponse response) {
                try {
                    // The body must be a JSON object; SystemMessage reads its message and date
                    // fields.
                    return new SystemMessage(new JSONObject(ResponseParser.getBody(response)));
                } catch (JSONException e) {
                    // A malformed body is logged here, and null goes on to the callback in place
                    // of an exception.
                    Log.e(TAG, "couldn't parse the system message", e);
                    return null;
                }
            }
        };
        mRequestList.add(request);
        request.sendRequest(Request.Method.GET, ProviderRequest.getBaseUrl(mContext) + "/system/message", callback);
    }
}
