package com.melriro.telematics.repairpal;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONObject;

/**
 * Asks the portal for the account's key to the repair service (GET api/v2/repairpal/key); the
 * answer holds it as "key".
 */
public class RepairPalKeyRequest {

    public void send(Context context, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        RepairPalClient.getInstance(context).addRequest(new JsonObjectRequest(Request.Method.GET,
                "/key", null, listener, errorListener));
    }
}
