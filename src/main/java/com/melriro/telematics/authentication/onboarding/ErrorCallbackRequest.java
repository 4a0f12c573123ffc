/*
 * Terms fetch task that runs the inherited error handling and then passes the message on to an
 * optional ErrorListener.
 */
package com.melriro.telematics.authentication.onboarding;

import android.content.Context;

import com.melriro.telematics.terms.TermsFetchTask;

public class ErrorCallbackRequest extends TermsFetchTask {

    ErrorListener listener;

    public ErrorCallbackRequest(Context context, ErrorListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    public void onError(String message) {
        super.onError(message);
        // The listener is optional, and a null one only skips the forwarding step.
        if (listener != null) {
            listener.onError(message);
        }
    }
}
