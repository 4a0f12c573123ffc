package com.melriro.telematics.network;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import androidx.loader.app.LoaderManager;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Starts the loader of a queued Loader request; TelematicsRequestManager runs it on the main
 * thread. The loader is restarted, so a queued request always loads fresh data. A request whose
 * screen has closed since it was queued is dropped.
 */
public class RequestLoaderCallback implements Function1<Context, Unit> {
    private final ApiRequestLoader request;

    public RequestLoaderCallback(ApiRequestLoader request) {
        this.request = request;
    }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public Unit invoke(Context context) {
        if (context instanceof Activity && ((Activity) context).isDestroyed()) {
            return Unit.INSTANCE;
        }
        LoaderManager loaderManager = (LoaderManager) request.payload;
        ApiRequest apiRequest = request.apiRequest;
        Bundle args = apiRequest.args;
        loaderManager.restartLoader(Integer.parseInt(apiRequest.tripTag), args,
                (LoaderManager.LoaderCallbacks) apiRequest.callbacks);
        return Unit.INSTANCE;
    }
}
