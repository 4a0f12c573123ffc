package com.melriro.telematics.network;

import android.os.Bundle;

import androidx.loader.app.LoaderManager;

/**
 * What a queued loader or work request needs: the loader callbacks, the loader id (for the
 * primary-device work the trip tag), an optional delay in seconds and the loader arguments.
 */
public class ApiRequest {
    public final LoaderManager.LoaderCallbacks<?> callbacks;
    public final String tripTag;
    public final String delaySeconds;
    public final Bundle args;

    public ApiRequest(LoaderManager.LoaderCallbacks<?> callbacks, String tripTag, String delaySeconds, Bundle args) {
        this.callbacks = callbacks;
        this.tripTag = tripTag;
        this.delaySeconds = delaySeconds;
        this.args = args;
    }
}
