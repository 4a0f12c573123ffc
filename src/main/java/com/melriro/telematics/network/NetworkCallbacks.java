package com.melriro.telematics.network;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.melriro.telematics.utils.DebugLogger;
import com.melriro.telematics.utils.NetworkException;

/**
 * Loader callbacks of a screen, wrapped so that a network load that ends with an error is written
 * to the debug log before the screen hears of it.
 */
public class NetworkCallbacks<T> implements LoaderManager.LoaderCallbacks<T> {
    private final LoaderManager.LoaderCallbacks<T> callbacks;
    private final Context context;

    public static class CallbacksFactory {
        public static <T> NetworkCallbacks<T> create(LoaderManager.LoaderCallbacks<T> callbacks, Context context) {
            return new NetworkCallbacks<>(callbacks, context);
        }
    }

    private NetworkCallbacks(LoaderManager.LoaderCallbacks<T> callbacks, Context context) {
        this.callbacks = callbacks;
        this.context = context.getApplicationContext();
    }

    /**
     * Starts (or reconnects to) the loader with this id.
     */
    public void initLoader(LoaderManager loaderManager, int id) {
        loaderManager.initLoader(id, null, this);
    }

    @NonNull
    @Override
    public Loader<T> onCreateLoader(int id, Bundle args) {
        return callbacks.onCreateLoader(id, args);
    }

    @Override
    public void onLoadFinished(@NonNull Loader<T> loader, T data) {
        if (loader instanceof BaseNetworkLoader
                && ((BaseNetworkLoader<?>) loader).getErrorType() != NetworkException.ErrorType.NA) {
            DebugLogger.getInstance(context).log("Loader " + loader.getId() + " ended with "
                    + ((BaseNetworkLoader<?>) loader).getErrorType());
        }
        callbacks.onLoadFinished(loader, data);
    }

    @Override
    public void onLoaderReset(@NonNull Loader<T> loader) {
        callbacks.onLoaderReset(loader);
    }
}
