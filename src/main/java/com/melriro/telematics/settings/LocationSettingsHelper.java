/*
 * Asks Play services whether the device's location settings satisfy a high-accuracy request and
 * logs when they do. On a resolvable failure it reads the TelematicsActivity's
 * openLocationServicesWithoutPrompt flag and, when that is set, clears it and opens the system
 * location settings through IntentHelper.
 */
package com.melriro.telematics.settings;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.melriro.telematics.TelematicsActivity;

public class LocationSettingsHelper {
    private static final String logTag = "d";

    /**
     * Setup the location request
     * @return the location request object required to check the settings
     */
    private static LocationRequest createLocationRequest() {

        LocationRequest locationRequest = LocationRequest.create();
        // Intervals are in milliseconds; here the request only describes what the settings check
        // must satisfy and is not used to receive updates.
        locationRequest.setInterval(1000);
        locationRequest.setFastestInterval(100);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        return locationRequest;
    }

    /**
     * Get SettingsClient
     * Create a task to get the location client to check the location settings
     * using the location request created via createLocationRequest()
     * and verify if the status code returned is satisfied
     */
    public static void checkLocationSettings3(Context context) {
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(createLocationRequest());
        SettingsClient client = LocationServices.getSettingsClient(context);
        Task<LocationSettingsResponse> task = client.checkLocationSettings(builder.build());
        final Context telematicsActivity;
        telematicsActivity = context;
        // The context must be a TelematicsActivity, or these casts throw ClassCastException;
        // passing the activity ties both listeners to it.
        task.addOnSuccessListener((TelematicsActivity) telematicsActivity, (OnSuccessListener<LocationSettingsResponse>) locationSettingsResponse -> Log.d(logTag, "isLocationHighAccuracyEnabled: Successful location services"));
        task.addOnFailureListener((TelematicsActivity) telematicsActivity, new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                // Only failures the user could resolve are handled; any other exception is dropped
                // without logging.
                if (e instanceof ResolvableApiException) {
                    TelematicsActivity activity = (TelematicsActivity) telematicsActivity;
                    if (activity.openLocationServicesWithoutPrompt) {
                        // The flag is cleared before opening settings, so a later failed check
                        // does not open the settings screen again on its own.
                        activity.openLocationServicesWithoutPrompt = false;
                        IntentHelper.openLocationSettings(activity);
                    } else if (!activity.locationDialogShown) {

                    }
                }

            }
        });
    }
}
