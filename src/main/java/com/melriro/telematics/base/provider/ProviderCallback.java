package com.melriro.telematics.base.provider;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.melriro.telematics.utils.ErrorMessages;

/**
 * A ProviderRequest.ProviderCallback bound to a screen. Its default error handling shows the
 * screen's no-connection banner when a request fails while the device is offline; screens
 * override onError for anything more and call super first.
 */
public abstract class ProviderCallback<T> implements ProviderRequest.ProviderCallback<T> {
    private static final String TAG = "ProviderCallback";
    private final Context context;

    public ProviderCallback(Context context) {
        this.context = context;
    }

    @Override
    public void onError(int statusCode, String errorCode, String errorMessage) {
        Log.w(TAG, "request failed: " + statusCode + " " + errorCode + " " + errorMessage);
        // A finished screen or one without a view has no banner to show.
        if (context instanceof Activity && !((Activity) context).isFinishing()) {
            ErrorMessages.showNoConnectionIfOffline(context,
                    ((Activity) context).findViewById(android.R.id.content));
        }
    }
}
