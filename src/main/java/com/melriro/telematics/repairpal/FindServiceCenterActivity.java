/*
 * Shows a list of service locations for one vehicle, found from the device's position or from a
 * typed postal-code query. After onCreate picks the vehicle and builds the adapter and a Google
 * Play Services location client, onStart connects that client. onConnected then reads the last
 * known position and calls refreshServiceCenters. That method first makes sure the vehicle is
 * registered, which may take a key request and a registration request, and then fetches the
 * locations. Each load is bracketed by setLoading(true) and setLoading(false) around the shared
 * loadingCount, so every path through the request chain must end exactly one load.
 */
package com.melriro.telematics.repairpal;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderApi;
import com.google.android.gms.location.LocationServices;
import com.melriro.telematics.LayoutRes;
import com.melriro.telematics.setup.StringResourceIds;
import com.melriro.telematics.ToolbarAppCompatActivity;
import com.melriro.telematics.drawable.ViewIds;
import com.melriro.telematics.analytics.AnalyticsFactory;
import com.melriro.telematics.data.Automobiles;
import com.melriro.telematics.data.activation.SessionManager;
import com.melriro.telematics.network.ApiClient;
import com.melriro.telematics.profile.UserProfile;
import com.melriro.telematics.screens.PermissionType;
import com.melriro.telematics.view.utilities.UiUtils;

import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import core.geo.location.GeoAddress;
import core.geo.location.ReverseGeocoder;
import lib.common.geo.GeoPoint;
import shared.core.util.StringUtils;

import java.util.Collections;
import java.util.EnumSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FindServiceCenterActivity extends ToolbarAppCompatActivity
        implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    private static final String TAG = FindServiceCenterActivity.class.getSimpleName();
    /**
     * Has the same text as the code-details screen's vehicle key; it is read in onCreate and again
     * when building the Up intent.
     */
    public static String EXTRA_VEHICLE = "c.i.t.repairpal.EXTRA_VEHICLE";
    private ServiceLocationAdapter adapter;
    private Automobiles.Vehicle vehicle;
    private RepairPalClient helper;
    /**
     * Null until loadLocation or a matching search sets it; onStart connects only while it is
     * null, and refreshServiceCenters treats null as no position.
     */
    private GeoPoint location;
    /**
     * Set from the reverse-geocoded position or from the submitted query, and handed back to the
     * adapter through getQuery.
     */
    private String postalCode;
    private GoogleApiClient apiClient;
    private int loadingCount;
    private View progressContainer;
    private RelativeLayout errorContainer;
    private TextView errorText;

    /**
     * Callers must already have called setLoading(true): both the success and the error listener
     * end one load. On success the adapter's list is replaced in full.
     */
    private void fetchServiceLocations() {
        helper.addRequest(new ServiceLocationRequest(vehicle, location, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                adapter.setLocations(ServiceLocation.parseLocations(response));
                adapter.notifyDataSetChanged();
                setLoading(false);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                setLoading(false);
                // Timeout and no-connection errors get the network message; every other error gets the
                // generic one.
                if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                    showError(getString(StringResourceIds.error_network));
                } else {
                    showError(getString(StringResourceIds.error_occurred));
                }
            }
        }));
    }

    private void requestLocation() {
        loadLocation(LocationServices.FusedLocationApi);
    }

    /**
     * Parses the reply into a registration status and saves it only when registered. Not
     * supported, vehicle not found and inactive all show the same message. The callback runs for
     * every status that parses, including unregistered ones. A parse failure ends the load and
     * does not call the callback, and a request error ends the load, shows a message and does not
     * call the callback either.
     */
    private void registerVehicle(String apiKey, final Response.Listener<RepairPalRegistration> onRegistered) {
        RepairPalVehicleRequest request = new RepairPalVehicleRequest(apiKey);
        request.send(this, vehicle, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    RepairPalRegistration registrationStatus = new RepairPalRegistration(response);
                    Log.d(TAG, "vehicle registration status " + registrationStatus.status);
                    if (registrationStatus.isRegistered()) {
                        RepairPalRegistry.getInstance().saveRegistration(registrationStatus);
                    } else if (registrationStatus.isNotSupported()) {
                        showError(FindServiceCenterActivity.this.getString(StringResourceIds.sl_not_supported_sidenav));
                    } else if (registrationStatus.isVehicleNotFound()) {
                        showError(FindServiceCenterActivity.this.getString(StringResourceIds.sl_not_supported_sidenav));
                    } else if (registrationStatus.isInactive()) {
                        showError(FindServiceCenterActivity.this.getString(StringResourceIds.sl_not_supported_sidenav));
                    }
                    if (onRegistered != null) {
                        onRegistered.onResponse(registrationStatus);
                    }
                } catch (JSONException e) {
                    setLoading(false);
                    Log.e(TAG, "couldn't parse registration status", e);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                setLoading(false);
                if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                    showError(getString(StringResourceIds.error_network));
                } else {
                    showError(getString(StringResourceIds.error_occurred));
                }
                Log.e(TAG, "couldn't register vehicle", error);
            }
        });
    }

    /**
     * The adapter's vehicle, when set, wins over the one chosen in onCreate.
     */
    private Automobiles.Vehicle resolveVehicle() {
        if (adapter.vehicle != null) return adapter.vehicle;
        return vehicle;
    }

    // Counts overlapping loads; the progress view hides when the last one finishes.
    private void setLoading(boolean loading) {
        if (loading) {
            if (loadingCount == 0) {
                progressContainer.setVisibility(View.VISIBLE);
                errorContainer.setVisibility(View.GONE);
            }
            loadingCount++;
        } else {
            if (--loadingCount == 0) {
                progressContainer.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Does not touch the progress view or the count; callers end the load separately through
     * setLoading(false).
     */
    private void showError(String message) {
        errorText.setText(message);
        errorContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Up leads to the vehicle's profile, which needs the vehicle and the profile it shows.
     */
    @Override
    public Intent getSupportParentActivityIntent() {
        Intent extras = super.getSupportParentActivityIntent();
        if (extras != null) {
            // Each extra is added only when the parent intent lacks it; the vehicle comes from
            // this screen's own intent, and the profile comes from the session manager.
            if (!extras.hasExtra(Automobiles.Vehicle.EXTRA_VEHICLE)) {
                // The cast makes the compiler pick the Parcelable overload of putExtra.
                extras.putExtra(Automobiles.Vehicle.EXTRA_VEHICLE, (Parcelable) getIntent().getParcelableExtra(EXTRA_VEHICLE));
            }
            if (!extras.hasExtra(UserProfile.EXTRA_PROFILE)) {
                extras.putExtra(UserProfile.EXTRA_PROFILE, SessionManager.getInstance().loadUserProfile(this));
            }
        }
        return extras;
    }

    /**
     * The position is read only after connecting, because loadLocation queries the last location
     * through apiClient.
     */
    @Override
    public void onConnected(Bundle connectionHint) {
        requestLocation();
    }

    @Override
    public void onConnectionSuspended(int cause) {

    }

    /**
     * Only logs: the progress and error views are left as they are, and the retry button calls
     * connect again.
     */
    @Override
    public void onConnectionFailed(ConnectionResult result) {
        Log.w(TAG, "failed to connect to Google Play Services: " + result);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // loadLocation checks this permission before reading the device position.
        setRequiredPermissions(EnumSet.of(PermissionType.LOCATION));
        // Guarantees at least one vehicle, so the index-0 fallback below always has a vehicle to
        // return.
        if (!Automobiles.getInstance().hasVehicles()) {
            throw new IllegalArgumentException("No vehicles " + getLocalClassName());
        }
        // Vehicle choice: the intent extra first, then the selected vehicle, then the first
        // vehicle.
        if (getIntent().hasExtra(EXTRA_VEHICLE)) {
            vehicle = getIntent().getParcelableExtra(EXTRA_VEHICLE);
        } else {
            vehicle = Automobiles.getInstance().getSelectedVehicle();
        }
        if (vehicle == null)
            vehicle = Automobiles.getInstance().getVehicle(0);
        setContentView(LayoutRes.activity_repairpal_find_service_center);
        helper = RepairPalClient.getInstance(this);
        adapter = new ServiceLocationAdapter(this);
        adapter.vehicle = vehicle;
        adapter.setSearchListener(new ServiceLocationAdapter.SearchListener() {
            @Override
            public void onQuerySubmitted(String query) {
                UiUtils.hideKeyboard(FindServiceCenterActivity.this);
                // The first result whose country passes one of the "US", "USA" or "United States"
                // checks, and whose point is non-null, replaces the location. If no result passes,
                // the list stays unchanged.
                ReverseGeocoder.geocode(FindServiceCenterActivity.this, query, new ReverseGeocoder.Callback() {
                    @Override
                    public void onResult(GeoAddress result) {
                        if (result != null) {
                            for (GeoAddress address : result.getMatches()) {
                                if ((StringUtils.equals(address.get(GeoAddress.Component.COUNTRY), "US") ||
                                        StringUtils.equalsIgnoreCase(address.get(GeoAddress.Component.COUNTRY), "USA") ||
                                        StringUtils.matches(address.get(GeoAddress.Component.COUNTRY), "United States")) &&
                                        address.getPoint() != null) {
                                    // This setLoading(true) is matched by the setLoading(false)
                                    // that ends the fetch chain in refreshServiceCenters.
                                    location = address.getPoint();
                                    vehicle = resolveVehicle();
                                    setLoading(true);
                                    refreshServiceCenters();
                                    return;
                                }
                            }
                        }
                    }
                });
                // Whatever the geocode result, the raw query becomes the postal code and is sent
                // to analytics.
                postalCode = query;
                AnalyticsFactory.create(getApplicationContext())
                        .setPostalCode(postalCode);
            }

            @Override
            public String getQuery() {
                return postalCode;
            }
        });

        RecyclerView recyclerView = findViewById(ViewIds.recycler);
        // The list is wired only when the layout has the recycler view.
        if (recyclerView != null) {
            recyclerView.setAdapter(adapter);
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
        }
        progressContainer = findViewById(ViewIds.progressbar_container);
        errorContainer = findViewById(ViewIds.error_container);
        errorText = findViewById(ViewIds.error_text);

        View retryButton = findViewById(ViewIds.error_try_again);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When already connected the position is reloaded directly; otherwise connect, and
                // the connection leads through onConnected to the same reload.
                if (apiClient.isConnected()) {
                    requestLocation();
                } else {
                    apiClient.connect();
                }
            }
        });

        // The client is built only once; onStart and onStop connect and disconnect it.
        if (apiClient == null) {
            apiClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
        }
    }

    /**
     * Starts one load that the refreshServiceCenters chain ends. Without the location permission
     * the position falls back to 0,0, which is not null, so refreshServiceCenters still registers
     * the vehicle and fetches with that point.
     */
    protected void loadLocation(FusedLocationProviderApi locationApi) {
        setLoading(true);

        if (!hasPermission(PermissionType.LOCATION)) {
            location = new GeoPoint(0.0, 0.0);
            Log.i(TAG, "Location permission not granted, falling back to 0,0");
        } else {
            location = new GeoPoint(locationApi.getLastLocation(apiClient));
        }
        adapter.setUserLocation(location);
        refreshServiceCenters();
        // Checked after the refresh has started: when offline, the network message shows and the
        // postal-code lookup is skipped.
        if (!ApiClient.isNetworkConnected(this)) {
            showError(getString(StringResourceIds.error_network));
        } else {
            ReverseGeocoder.reverseGeocode(this, location, new ReverseGeocoder.Callback() {
                @Override
                public void onResult(GeoAddress result) {
                    if (result != null) {
                        String newPostalCode = result.get(GeoAddress.Component.POSTAL_CODE);
                        // The postal code and adapter refresh happen only when the lookup returns a
                        // postal code.
                        if (newPostalCode != null) {
                            postalCode = newPostalCode;
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            });
        }
    }

    /**
     * With no position it ends the load after showing the network error or clearing the list. With
     * a saved registration it fetches at once. Otherwise it requests a key, saves it, registers
     * the vehicle and fetches only if registration succeeds. Each branch ends the load exactly
     * once.
     */
    void refreshServiceCenters() {
        if (location == null) {
            if (!ApiClient.isNetworkConnected(this)) {
                showError(getString(StringResourceIds.error_network));
            } else {
                adapter.setLocations(Collections.<ServiceLocation>emptyList());
                adapter.notifyDataSetChanged();
            }
            setLoading(false);
            return;
        }
        final RepairPalRegistry registry = RepairPalRegistry.getInstance();
        if (registry.getRegistration(vehicle) == null) {
            new RepairPalKeyRequest()
                    .send(this, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                // getString throws a JSONException when the reply has no key
                                // field, which leads to the generic error below.
                                registry.saveRegistrationKey(response.getString("key"));
                                registerVehicle(registry.getRegistrationKey(), new Response.Listener<RepairPalRegistration>() {
                                    @Override
                                    public void onResponse(RepairPalRegistration response) {
                                        // An unregistered status has already had its message shown
                                        // in registerVehicle; here only the load ends.
                                        if (response.isRegistered()) {
                                            fetchServiceLocations();
                                        } else {
                                            setLoading(false);
                                        }
                                    }
                                });
                            } catch (JSONException e) {
                                setLoading(false);
                                showError(getString(StringResourceIds.error_occurred));
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            setLoading(false);
                            if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                                showError(getString(StringResourceIds.error_network));
                            } else {
                                showError(getString(StringResourceIds.error_occurred));
                            }
                        }
                    });
        } else {
            fetchServiceLocations();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Connecting only while no position is known stops a return to the screen from reloading a
        // list that is already shown.
        if (location == null) {
            apiClient.connect();
        }
    }

    @Override
    protected void onStop() {
        // Disconnecting here pairs with the connect in onStart.
        apiClient.disconnect();
        super.onStop();
    }

    @Override
    protected void configureActionBar(ActionBar actionBar) {
        super.configureActionBar(actionBar);
        actionBar.setTitle(StringResourceIds.vh_service_locations_title);
    }

    @Override
    protected String getScreenName() {
        return "FindServiceCentre";
    }
}
