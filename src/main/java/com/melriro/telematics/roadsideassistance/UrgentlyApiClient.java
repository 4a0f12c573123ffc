package com.melriro.telematics.roadsideassistance;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.melriro.telematics.data.activation.SessionManager;
import com.melriro.telematics.network.ApiClient;
import com.melriro.telematics.network.ImageRequestManager;

import org.json.JSONObject;

/**
 * Asks the portal for the signed-in user's roadside assistance (Urgent.ly) API key:
 * GET api/v2/users/{userId}/roadsideAssistance/key, answered as {"key": "..."}.
 */
public class UrgentlyApiClient {

    /**
     * The answer, or the error, is delivered on the main thread.
     */
    public void requestKey(Context context, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        String url = ApiClient.getBaseUrl(context) + "api/v2/users/" + SessionManager.loadUserId(context) + "/roadsideAssistance/key";
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null, listener, errorListener);
        ImageRequestManager.getInstance(context).addToRequestQueue(request);
    }
}
