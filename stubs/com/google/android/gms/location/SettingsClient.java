/*
 * Stand-in for Play Services' com.google.android.gms.location.SettingsClient. It hands the check
 * on to Android's LocationManager.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.LocationManager;

import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.tasks.Task;

public class SettingsClient {
    private final Context context;

    SettingsClient(Context context) {
        this.context = context;
    }

    /**
     * Succeeds when every request can be served by an enabled provider: a high-accuracy request
     * needs GPS, any other needs GPS or the network provider. Otherwise fails with a
     * ResolvableApiException, since the user can switch the provider on.
     */
    public Task<LocationSettingsResponse> checkLocationSettings(LocationSettingsRequest request) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean gps = manager != null && manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network = manager != null && manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        for (LocationRequest locationRequest : request.getLocationRequests()) {
            boolean satisfied = locationRequest.getPriority() == LocationRequest.PRIORITY_HIGH_ACCURACY
                    ? gps : gps || network;
            if (!satisfied) {
                return Task.forException(new ResolvableApiException("Location settings are not satisfied"));
            }
        }
        return Task.forResult(new LocationSettingsResponse());
    }
}
