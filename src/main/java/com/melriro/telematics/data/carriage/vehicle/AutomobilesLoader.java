/*
 * Bridges a LoaderManager to a Listener. The manager calls onCreateLoader to get a
 * VehicleDataLoader for the stored user id, then calls onLoadFinished with that loader's result.
 * Each result goes to exactly one of the listener's two methods.
 */
package com.melriro.telematics.data.carriage.vehicle;

import android.app.Activity;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.melriro.telematics.data.Automobiles;
import com.melriro.telematics.data.activation.SessionManager;
import com.melriro.telematics.network.BaseNetworkLoader;
import com.melriro.telematics.profile.VehicleDataLoader;
import com.melriro.telematics.utils.NetworkException;

/**
 * Loader callbacks that load the signed-in user's vehicles and hand them to a listener: the
 * vehicles when they came, else the load's error.
 */
public class AutomobilesLoader implements LoaderManager.LoaderCallbacks<Automobiles> {

    public interface Listener {
        void onAutomobilesLoaded(Automobiles automobiles);

        void onNetworkError(NetworkException.ErrorType errorType);
    }

    private final Activity activity;
    private final Listener listener;

    public AutomobilesLoader(Activity activity, Listener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @NonNull
    @Override
    public Loader<Automobiles> onCreateLoader(int id, Bundle args) {
        // The loader id and args are ignored. The user id is read from the session only when a
        // loader is created, so a loader that already exists keeps the id it was given.
        return new VehicleDataLoader(activity, SessionManager.loadUserId(activity));
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Automobiles> loader, Automobiles automobiles) {
        // A null result is the only sign of failure the code checks for.
        if (automobiles != null) {
            listener.onAutomobilesLoaded(automobiles);
        } else {
            // Only a BaseNetworkLoader can report why it failed; any other loader is reported as
            // OTHER.
            listener.onNetworkError(loader instanceof BaseNetworkLoader
                    ? ((BaseNetworkLoader<?>) loader).getErrorType() : NetworkException.ErrorType.OTHER);
        }
    }

    /**
     * No reference to the result is kept, so there is nothing to drop on reset.
     */
    @Override
    public void onLoaderReset(@NonNull Loader<Automobiles> loader) {
    }
}
