/*
 * Stand-in for Play Services' com.google.android.gms.location.LocationServices: the entry points
 * to the location stand-ins, which hand on to Android's LocationManager.
 */
package com.google.android.gms.location;

import android.content.Context;

public class LocationServices {
    /** Marker passed to GoogleApiClient.Builder.addApi. */
    public static final Object API = new Object();

    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

    public static SettingsClient getSettingsClient(Context context) {
        return new SettingsClient(context);
    }
}
