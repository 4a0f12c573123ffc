/*
 * Runs a two-step network chain started from onReceive. fetchTrip reads the trip, then updateTrip
 * posts that trip's privacy flag together with the chosen mode. goAsync keeps the broadcast alive
 * until a callback calls finish, and each of the three outcomes (read failed, update failed,
 * update done) calls it once. Failures are only logged; nothing is retried or shown to the user.
 */
package com.melriro.telematics.trips;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.melriro.telematics.base.provider.ProviderRequest;
import com.melriro.telematics.data.TripScore;
import com.melriro.telematics.data.activation.SessionManager;
import com.melriro.telematics.trips.provider.TripProvider;

import java.util.Locale;

/**
 * The driver and passenger buttons of a trip notification: the trip ("trip_id") is tagged with
 * that mode. The trip is read first, so that its privacy stays as it is.
 */
public class TripTaggingActionReceiver extends BroadcastReceiver {
    private static final String TAG = TripTaggingActionReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        final String tripId = intent.getStringExtra("trip_id");
        final TransportMode mode;
        // The action must equal one of these two strings exactly; any other action returns before
        // any work is done.
        if ("tag_driver_action".equals(intent.getAction())) {
            mode = TransportMode.DRIVER;
        } else if ("tag_passenger_acction".equals(intent.getAction())) {
            mode = TransportMode.PASSENGER;
        } else {
            return;
        }
        final String userId = SessionManager.loadUserId(context);
        // Nothing is sent without a trip id or a stored user id.
        if (tripId == null || userId == null) {
            return;
        }

        // The pending result has to be finished on every path, or the broadcast stays open until
        // the system times it out.
        final PendingResult pending = goAsync();
        // Uses the application context, because the callbacks run after onReceive has returned.
        final TripProvider provider = new TripProvider(context.getApplicationContext());
        provider.fetchTrip(userId, null, tripId, new ProviderRequest.ProviderCallback<TripScore>() {
            @Override
            public void onSuccess(TripScore trip) {
                // A trip that reads back as null is sent as not private. The mode is its toString
                // lower-cased in Locale.US, so the result does not depend on the device's
                // language. The driver and purpose are null, so they are left unchanged.
                provider.updateTrip(userId, tripId, trip != null && trip.isPrivate(),
                        mode.toString().toLowerCase(Locale.US), null, null, new ProviderRequest.ProviderCallback<Void>() {
                            @Override
                            public void onSuccess(Void result) {
                                pending.finish();
                            }

                            @Override
                            public void onError(int statusCode, String errorCode, String errorMessage) {
                                Log.w(TAG, "Trip " + tripId + " not tagged: " + statusCode);
                                pending.finish();
                            }
                        });
            }

            @Override
            public void onError(int statusCode, String errorCode, String errorMessage) {
                Log.w(TAG, "Trip " + tripId + " not read: " + statusCode);
                pending.finish();
            }
        });
    }
}
