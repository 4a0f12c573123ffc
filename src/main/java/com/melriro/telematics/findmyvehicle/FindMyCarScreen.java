/*
 * Shows on a map where the selected vehicle ended its last trip, next to the device's current
 * location. onResume, the retry button, the location button and spinner selections all go through
 * loadLastTrip. Its asynchronous result either places a vehicle marker through showVehicleLocation
 * or shows a message through showError. Location updates and trip results both feed centerMap,
 * which reads the shared currentLocation, vehicleLocation and autoCenter fields to choose the
 * camera. onCreateView must run before the other callbacks, because it sets up the retry button,
 * error views and spinner that later calls use.
 */
package com.melriro.telematics.findmyvehicle;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.melriro.maps4.MapController;
import com.melriro.maps4.MapTarget;
import com.melriro.telematics.AppConfig;
import com.melriro.telematics.drawable.DrawableResources;
import com.melriro.telematics.LayoutRes;
import com.melriro.telematics.setup.StringResourceIds;
import com.melriro.telematics.drawable.ViewIds;
import com.melriro.telematics.FeatureFlags;
import com.melriro.telematics.data.Automobiles;
import com.melriro.telematics.data.TripScore;
import com.melriro.telematics.data.activation.SessionManager;
import com.melriro.telematics.BaseFragment;
import com.melriro.telematics.screens.PermissionType;
import com.melriro.telematics.trips.scores.TripScoreManager;
import com.melriro.telematics.utils.DateTimeUtils;

import core.common.provider.result.ResultListener;
import core.common.provider.result.ProviderError;
import lib.common.geo.GeoBounds;
import lib.common.geo.GeoPoint;
import lib.common.location.LocationPriority;
import lib.common.util.log.Logger;

import java.text.DateFormat;
import java.util.EnumSet;

public class FindMyCarScreen extends BaseFragment {
    private static final String TAG = FindMyCarScreen.class.getSimpleName();
    /**
     * Marker for the vehicle now on the map, or null. It is replaced on each showVehicleLocation
     * and compared by identity in isSelectedMarker.
     */
    private MapTarget vehicleMarker;
    private GeoPoint vehicleLocation;   // last trip location
    private GeoPoint currentLocation;
    /**
     * Stays true until centerMap runs with a known current location. While it is true, centerMap
     * passes the current location to CameraHelper as the point to include. onResume and the
     * location button set it back to true.
     */
    private boolean autoCenter = true;
    private Button retryButton;
    private FloatingActionButton locationToggleButton;

    private VehicleSpinner vehicleSpinner;
    private Automobiles.Vehicle selectedVehicle;
    /**
     * Set in onCreateView so that the next spinner selection callback is skipped once.
     * onVehicleSelected clears it after that single use.
     */
    private boolean ignoreSpinnerChange;

    public FindMyCarScreen() {
        super(
                "FindMyCar",
                StringResourceIds.find_my_car,
                ViewIds.toolbar,
                LayoutRes.activity_find_my_vehicle,
                ViewIds.my_map,
                LocationPriority.OPTIONAL,
                EnumSet.of(PermissionType.LOCATION));
    }

    /**
     * Puts the vehicle and current location in view at the same time when both are available,
     * otherwise centers on whichever one is known.
     * <p/>
     * Centering on the current location is turned off once the current location is known.
     */
    private void centerMap() {
        Logger.log(TAG, "Center " + currentLocation + " vehicle " + vehicleLocation);
        // With both points known, the camera fits a box around them. CameraHelper widens the span
        // by 1 + 1.2 = 2.2 times, then keeps at least 500 m from the center to the east edge. For
        // example, two points 100 m apart give a box about 220 m wide, which is then raised to
        // about 1000 m.
        if (currentLocation != null && vehicleLocation != null) {
            // pointToCenter is non-null only while autoCenter is still true, that is, before the
            // current location has been used for centering.
            GeoPoint pointToCenter = autoCenter ? currentLocation : null;
            GeoBounds bounds = GeoBounds.fromPoints(currentLocation, vehicleLocation);

            CameraHelper.moveCamera(getMapController(), pointToCenter, bounds, 500f, 1.2f);
        } else if (currentLocation != null) {
            getMapController().centerOn(currentLocation, 15f);
        } else if (vehicleLocation != null) {
            getMapController().centerOn(vehicleLocation, 15f);
        }
        // Clearing autoCenter after the camera move means later location updates still recenter,
        // but no longer pass the current location as the extra point.
        if (currentLocation != null) {
            autoCenter = false;
        }
    }

    /**
     * Update the UI for this error state.
     *
     * @param messageId    to use for error message.
     * @param showRetry    true to show the Retry button
     */
    private void showError(int messageId, boolean showRetry) {
        // Clearing the vehicle location and marker first also recenters the map on the current
        // location alone, if that is known.
        showVehicleLocation(null, null);

        // The visibility change is posted to the button's message queue, so it runs on the UI
        // thread whichever thread calls this.
        retryButton.post(() -> retryButton.setVisibility(showRetry ? View.VISIBLE : View.GONE));

        // The map is hidden when the any-error flag is set. It is also hidden when the error
        // offers no retry (no data, private trip, missing end point) and the no-data flag is set.
        boolean hideMap = AppConfig.getInstance(getHostActivity()).getBooleanResource(FeatureFlags.config_hide_find_my_car_map_on_any_error) ||
                (!showRetry && AppConfig.getInstance(getHostActivity()).getBooleanResource(FeatureFlags.config_hide_find_my_car_map_with_no_data));

        showErrorMessage(messageId);

        // Special display case. While property is set to hide the map elements entirely on any
        // error, still allow the Retry button to ber redisplayed when there is a connectivity
        // issue.
        setMapHidden(hideMap);
    }

    /**
     * A spinner change reloads the trip unless ignoreSpinnerChange is set. The flag is cleared
     * either way, so only one callback is ever swallowed.
     */
    private void onVehicleSelected(@Nullable Automobiles.Vehicle vehicle) {
        if (!ignoreSpinnerChange) {
            loadLastTrip();
        }
        ignoreSpinnerChange = false;
    }

    /**
     * Load the latest trip and update the screen.
     */
    private void loadLastTrip() {
        // The vehicle is read from the spinner at call time, so a retry or a location-button press
        // reloads whichever vehicle is shown. With no spinner, selectedVehicle is null and the
        // request is made for the user.
        selectedVehicle = vehicleSpinner != null ? vehicleSpinner.getSelectedVehicle() : null;
        if (getContext() != null) {

            if(shouldHideVehicle(getContext())) {
                selectedVehicle = null;
            }

            // Progress is shown before the request and hidden first thing in both result
            // callbacks.
            showProgress(true);

            Logger.log(TAG, "Get last trip for " + (selectedVehicle != null ? selectedVehicle.getVehicleId() : "user"));
            TripScoreManager.getInstance().getVehicleTripScore(getContext(), selectedVehicle, new ResultListener<TripScore>() {
                @Override
                public void onError(ProviderError error) {
                    showProgress(false);
                    // Connectivity errors and unknown errors offer Retry. NO_DATA shows the
                    // need-a-trip message without Retry.
                    if (error.type == ProviderError.ErrorType.NO_CONNECTION) {
                        showError(StringResourceIds.find_my_vehicle_connectivity_error, true);
                    } else if (error.type == ProviderError.ErrorType.NO_DATA) {
                        showError(StringResourceIds.find_my_vehicle_need_trip, false);
                    } else {
                        showError(StringResourceIds.find_my_vehicle_something_went_wrong, true);
                    }
                }

                @Override
                public void onResult(TripScore tripScore) {
                    showProgress(false);

                    // Branch order matters here. A trip for a vehicle the signed-in user owns is
                    // shown even when it is private. Otherwise a private trip by another user is
                    // refused before the generic end-point check could show it.
                    if (selectedVehicle != null &&
                            selectedVehicle.isOwnedBy(SessionManager.loadUserId(getContext())) &&
                            tripScore != null && tripScore.getEndPoint() != null) {
                        setErrorText(null);
                        showVehicleLocation(tripScore, tripScore.getEndPoint());
                    } else if (tripScore != null &&
                            !(tripScore.getUserId().equals(SessionManager.loadUserId(getContext()))) &&
                            tripScore.isPrivate()) {
                        showError(StringResourceIds.find_my_vehicle_private_trip, false);
                    } else if (tripScore != null && tripScore.getEndPoint() != null) {
                        setErrorText(null);

                        showVehicleLocation(tripScore, tripScore.getEndPoint());
                    } else {
                        showError(StringResourceIds.find_my_vehicle_something_went_wrong, false);
                    }

                }
            });
        }

    }

    /**
     * Position the marker on the map with a string indicating trip endpoint.
     *
     * @param tripScore last segment trip score
     * @param location  trip end point, or null to only remove the marker
     */
    private void showVehicleLocation(TripScore tripScore, GeoPoint location) {
        // vehicleLocation is updated before the old marker is removed and centerMap runs. Passing
        // null therefore both clears the marker and recenters on the current location only.
        vehicleLocation = location;
        if (vehicleMarker != null) {
            getMapController().removeTarget(vehicleMarker);
            vehicleMarker = null;
        }
        if (tripScore != null && location != null && getContext() != null) {
            DateFormat dateFormat = DateTimeUtils.getDateTimeFormat(getContext());
            // The end time is formatted in the trip's own time zone rather than the device's.
            dateFormat.setTimeZone(tripScore.getTimeZone());

            String tripDate = getString(StringResourceIds.vehicle_location_estimated)
                    + "\n"
                    + dateFormat.format(tripScore.getEndTime().getTime());
            MapController mapController = getMapController();

            // A new target is built on each call, and the previous one was removed above, so this
            // path leaves at most one vehicle marker.
            MapTarget vehicle = new MapTarget();
            vehicle.setPosition(location);
            vehicle.setIcon(androidx.core.content.res.ResourcesCompat.getDrawable(
                    getResources(), DrawableResources.ic_vehicle_marker_mapbox, null));
            vehicle.setTitle(getString(StringResourceIds.vehicle_location));
            vehicle.setSnippet(tripDate);
            vehicle.setZIndex(100);
            mapController.addTarget(vehicle);
            vehicleMarker = vehicle;
        }

        // Runs on both the marker path and the clear path, so every trip result or error
        // repositions the camera.
        centerMap();
    }

    // begin BaseFragment overrides
    @Override
    public void onLocationChanged(Location location) {
        // Each non-null fix replaces currentLocation, updates the map's user location and
        // recenters. Null fixes are ignored.
        if (location != null) {
            currentLocation = new GeoPoint(location);
            getMapController().setUserLocation(currentLocation);
            centerMap();
        }
    }

    @Override
    public void onPageShown() {
        super.onPageShown();
        // The location button is only looked up in onCreateView and may be missing from the
        // layout, hence the null check.
        if(locationToggleButton != null) {
            locationToggleButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView != null) {
            // this is here to avoid double loading of the last trip
            ignoreSpinnerChange = true;

            setErrorViews(
                    rootView.findViewById(ViewIds.activity_find_my_vehicle_layout_error),
                    (TextView) rootView.findViewById((ViewIds.activity_find_my_vehicle_tv_error)));
            setProgressView(rootView.findViewById(ViewIds.progress_bar));

            retryButton = (Button) rootView.findViewById(ViewIds.activity_find_my_vehicle_btn_retry);
            // Retry resets the error state, then reloads the trip for the vehicle currently
            // selected.
            retryButton.setOnClickListener(view -> {
                resetError(null);
                loadLastTrip();
            });

            locationToggleButton = rootView.findViewById(ViewIds.location_toggle_fab);
            if (locationToggleButton != null) {
                locationToggleButton.setOnClickListener((View v) ->{
                    // centerMap runs before autoCenter is set, so this immediate move uses the old
                    // flag. The reset takes effect on the centering triggered by the next location
                    // update or trip result.
                    centerMap();
                    autoCenter = true;
                    requestLocationUpdate();
                    loadLastTrip();
                });
            }

            if (shouldHideVehicle(rootView.getContext())) {
                rootView.findViewById(ViewIds.find_my_vehicle_spinner_vehicle).setVisibility(View.GONE);
            } else {

                // The spinner reports selections to onVehicleSelected. Loading the vehicle list
                // here can fire that callback, which ignoreSpinnerChange absorbs while onResume
                // does the actual load.
                vehicleSpinner = new VehicleSpinner((Spinner) rootView.findViewById(ViewIds.find_my_vehicle_spinner_vehicle),
                        vehicle -> onVehicleSelected(vehicle));

                // If the vehicle list is not loaded yet, the spinner stays empty and the trip is
                // requested with no vehicle.
                if (Automobiles.getInstance().getVehicles() != null) {
                    vehicleSpinner.setVehicleArray(Automobiles.getInstance().getVehicles());
                }
            }
        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Each return to the screen turns auto-centering back on and reloads the trip, so the
        // camera refits both points once the location is known.
        autoCenter = true;
        loadLastTrip();
    }

    @Override
    public boolean isSelectedMarker(MapTarget marker) {
        // Compared by reference, so only the exact target added in showVehicleLocation counts as
        // selected.
        return marker == vehicleMarker;
    }

    // Vehicle selection is currently always shown.
    private boolean shouldHideVehicle(Context context) {
        return false;
    }
    // end BaseFragment overrides
}
