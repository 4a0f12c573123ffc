package com.melriro.telematics;

import android.os.Bundle;

import com.melriro.maps4.ImsMapManager;
import com.melriro.telematics.base.provider.ProviderCallback;
import com.melriro.telematics.data.TripScore;
import com.melriro.telematics.data.activation.SessionManager;
import com.melriro.telematics.drawable.ViewIds;
import com.melriro.telematics.map.TelematicsMapFragment;
import com.melriro.telematics.trips.provider.TripProvider;

/**
 * The map of one trip of the signed-in user on its own screen, with the event filter, opened
 * from the map button of trip details. Extras: TRIP_SCORE_ID, the trip; SQUARE_MAP, whether the
 * map is as tall as the screen is wide (the map fragment reads it).
 */
public class TripDetailsExpandedActivity extends ImsFragmentActivity {
    private TripProvider tripProvider;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_trip_details_expanded);

        final TelematicsMapFragment mapFragment =
                new TelematicsMapFragment(ImsMapManager.getInstance().createController());
        getSupportFragmentManager().beginTransaction()
                .replace(ViewIds.trip_details_frame_map, mapFragment, "map")
                .commitNow();

        tripProvider = new TripProvider(this);
        tripProvider.fetchTrip(SessionManager.loadUserId(this), null, getIntent().getStringExtra("TRIP_SCORE_ID"),
                new ProviderCallback<TripScore>(this) {
                    @Override
                    public void onSuccess(TripScore tripScore) {
                        if (!isFinishing()) {
                            mapFragment.showTrip(tripScore);
                        }
                    }
                });
    }

    @Override
    protected void onDestroy() {
        tripProvider.cancelRequests();
        super.onDestroy();
    }

    @Override
    protected String getScreenName() {
        return "TripDetailsExpanded";
    }
}
