/*
 * Terms fetch task that takes the response body from the "resolvedMessage" field and forwards
 * errors to an optional ErrorListener after the inherited handling.
 */
package com.melriro.telematics.authentication.onboarding;

import android.content.Context;

import com.melriro.telematics.terms.TermsFetchTask;

import org.json.JSONException;
import org.json.JSONObject;

public class ResolvedMessageRequest extends TermsFetchTask {

    ErrorListener listener;

    public ResolvedMessageRequest(Context context, ErrorListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected String extractBody(JSONObject response) throws JSONException {
        // getString throws a JSONException when the key is missing or null, and the declared
        // throws clause passes it on.
        return response.getString("resolvedMessage");
    }

    @Override
    public void onError(String message) {
        super.onError(message);
        if (listener != null) {
            listener.onError(message);
        }
    }

}
