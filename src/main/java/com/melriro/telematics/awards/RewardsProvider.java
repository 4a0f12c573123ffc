package com.melriro.telematics.awards;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.melriro.telematics.base.provider.ProviderRequest;
import com.melriro.telematics.data.activation.SessionManager;
import com.melriro.telematics.network.ResponseParser;

/**
 * Fetches the bearer token that signs the user in to the rewards site
 * (api/v2/users/{userId}/rewards/token). The answer body is the token, which may come quoted.
 */
public class RewardsProvider extends ProviderRequest<String> {

    public RewardsProvider(Context context) {
        super(context);
    }

    public void fetchToken(ProviderCallback<String> callback) {
        StringBuilder sb = getUrlBuilder();
        sb.append("/users/").append(SessionManager.loadUserId(mContext)).append("/rewards/token");
        sendRequest(Request.Method.GET, sb.toString(), callback);
    }

    @Override
    protected String parseResponse(NetworkResponse response) {
        return ResponseParser.getBody(response);
    }
}
