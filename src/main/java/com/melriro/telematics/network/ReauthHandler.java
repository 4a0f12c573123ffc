package com.melriro.telematics.network;

import android.util.Log;

import com.melriro.telematics.utils.NetworkException;

/**
 * What happens to a loader after the login that its expired session started: it loads again, or
 * it keeps the login's error.
 */
public class ReauthHandler {
    private static final String TAG = "ReauthHandler";

    public void retry(BaseNetworkLoader<?> loader) {
        loader.onContentChanged();
    }

    public void onFailure(BaseNetworkLoader<?> loader, NetworkException.ErrorType error, String message) {
        Log.w(TAG, "login for " + loader + " failed: " + error + (message != null ? " " + message : ""));
        loader.setError(error);
    }
}
