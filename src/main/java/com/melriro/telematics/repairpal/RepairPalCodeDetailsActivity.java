/*
 * Shows repair information for one vehicle trouble code, taken with the vehicle from the launching
 * intent. onCreate reads both values, then checkLocationAndLoad reads the last known device
 * position through LocationManager and either requests diagnostics for the code at that position
 * or appends a message item. A successful reply is turned into an ordered list of adapter items.
 * When no position is known yet, a GPS listener is registered that keeps lastLocation updated
 * until onDestroy removes it. onResume restarts the screen when the adapter reports an error
 * state.
 */
package com.melriro.telematics.repairpal;

import android.content.Context;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melriro.telematics.ImsFragmentActivity;
import com.melriro.telematics.LayoutRes;
import com.melriro.telematics.setup.StringResourceIds;
import com.melriro.telematics.drawable.ViewIds;
import com.melriro.telematics.data.Automobiles;
import com.melriro.telematics.screens.PermissionType;

import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

import java.util.EnumSet;

import org.json.JSONException;

public class RepairPalCodeDetailsActivity extends ImsFragmentActivity {
    /**
     * Has the same text as the service-center screen's vehicle key.
     */
    public static String EXTRA_VEHICLE = "c.i.t.repairpal.EXTRA_VEHICLE";
    public static String EXTRA_TROUBLE_CODE_DATA = "c.i.t.repairpal.EXTRA_TROUBLE_CODE_DATA";

    private RepairPalTroubleCodeData troubleCode;
    private CodeDiagnosticInformation diagnosticInfo;
    private Automobiles.Vehicle vehicle;

    private RepairPalCodeDetailsAdapter adapter;
    private RecyclerView solutionsList;
    private Location lastLocation;
    private LocationListener locationListener;
    /**
     * Null until loadLastLocation runs; checkLocationAndLoad calls that first, so the unboxing in
     * its checks sees a value.
     */
    private Boolean locationEnabled;
    private View progressView;

    /**
     * Needs diagnosticInfo to be set, which fetchDiagnostics does just before. Items are appended
     * in order: the requested code, the diagnosed code, one item per estimate (or one placeholder
     * item when there are none), and a closing item. Example: two estimates give five items, and
     * null or empty estimates give four.
     */
    private void showDiagnostics() {
        progressView.setVisibility(View.GONE);

        adapter.addItem(
                new RepairPalCodeDetailsAdapter.CodeDetailsItem(troubleCode)
        );
        adapter.notifyDataSetChanged();
        adapter.addItem(
                new RepairPalCodeDetailsAdapter.CodeDetailsItem(diagnosticInfo.troubleCode, 4)
        );
        if (diagnosticInfo.estimates != null && diagnosticInfo.estimates.length > 0) {
            for (RepairPalEstimate estimate : diagnosticInfo.estimates) {
                adapter.addItem(
                        new RepairPalCodeDetailsAdapter.CodeDetailsItem(estimate, 3)
                );
            }
        } else {
            adapter.addItem(
                    new RepairPalCodeDetailsAdapter.CodeDetailsItem(5)

            );
        }
        adapter.addItem(
                new RepairPalCodeDetailsAdapter.CodeDetailsItem(2)
        );
        adapter.notifyDataSetChanged();
    }

    /**
     * Shows the message as the error item. Coming back to the screen after an error item was shown
     * loads it again (onResume).
     */
    private void showMessage(String message) {
        progressView.setVisibility(View.GONE);
        RepairPalCodeDetailsAdapter.CodeDetailsItem item = new RepairPalCodeDetailsAdapter.CodeDetailsItem
                (message, 6);
        adapter.addItem(item);
        adapter.notifyDataSetChanged();
    }

    /**
     * Like showMessage, it appends to the list and does not clear earlier items.
     */
    private void showNoLocation() {
        progressView.setVisibility(View.GONE);
        RepairPalCodeDetailsAdapter.CodeDetailsItem item = new RepairPalCodeDetailsAdapter.CodeDetailsItem
                (7);
        adapter.addItem(item);
        adapter.notifyDataSetChanged();
    }

    private void refreshLocation() {
        LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        loadLastLocation(manager);
    }

    /**
     * Location services on but no fix gives the could-not-establish message; services off with no
     * fix gives the no-location item; a position with a missing vehicle or code gives the generic
     * error. Only when all three are present is the request sent.
     */
    private void checkLocationAndLoad() {
        refreshLocation();
        if (vehicle == null || troubleCode == null || lastLocation == null) {
            if (locationEnabled == true && lastLocation == null) {
                showMessage(getString(StringResourceIds.vh_could_not_establish_location));
            } else if (lastLocation == null) {
                showNoLocation();
            } else {
                showMessage(getString(StringResourceIds.error_occurred));
            }
        } else {
            fetchDiagnostics();
        }
    }

    private void fetchDiagnostics() {
        // Kept so the listeners can pass the activity to Toast.
        final RepairPalCodeDetailsActivity context = this;
        DiagnosticsRequest request = new DiagnosticsRequest();
        request.fetch(this, vehicle, troubleCode.getCode(), lastLocation, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    diagnosticInfo = new CodeDiagnosticInformation(response);
                    showDiagnostics();
                } catch (JSONException e) {
                    // A parse failure is logged and shown as the generic error item.
                    Log.e("Error.Response", "Error parsing code diagnoses information");
                    showMessage(getString(StringResourceIds.error_occurred));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Timeout and no-connection errors give the network message and toast; every other error
                // gives the generic ones.
                if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                    showMessage(getString(StringResourceIds.error_network));
                    Toast.makeText(context, StringResourceIds.no_network_connection, Toast.LENGTH_LONG).show();
                } else {
                    showMessage(getString(StringResourceIds.error_occurred));
                    Toast.makeText(context, StringResourceIds.error_occurred, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Static, so any screen can open the system location source settings with its own context; the
     * action string is the platform's standard one for that settings page.
     */
    public static void openLocationSettings(Context context) {
        final String ACTION_LOCATION_SOURCE_SETTINGS = "android.settings.LOCATION_SOURCE_SETTINGS";
        Intent i = new Intent(ACTION_LOCATION_SOURCE_SETTINGS);
        context.startActivity(i);
    }

    protected void loadLastLocation(LocationManager locationManager) {
        String locationProvider = null;

        // Counts as enabled when either the GPS or the network provider is on.
        locationEnabled = locationManager.isProviderEnabled("gps") || locationManager.isProviderEnabled("network");

        final Criteria locationCriteria = new Criteria();
        if (locationEnabled) {
            if (hasPermission(PermissionType.LOCATION)) {
                // Passing false lets disabled providers be chosen too; getLastKnownLocation may
                // still return null.
                locationProvider = locationManager.getBestProvider(locationCriteria, false);
                lastLocation = locationManager.getLastKnownLocation(locationProvider);
            }
        }

        // lastLocation is never reset here, so a value set earlier survives a later call with no
        // fix.
        if (locationEnabled && lastLocation == null) {
            LocationManager locationManager1 = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

            locationListener = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    lastLocation = location;
                }

                @Override
                public void onStatusChanged(String s, int i, Bundle bundle) {
                    //Nothing here
                }

                @Override
                public void onProviderEnabled(String s) {

                }

                @Override
                public void onProviderDisabled(String s) {
                    if (s.contains("gps")) {
                    }
                }
            };

            if (hasPermission(PermissionType.LOCATION)) {
                // Updates come from GPS only and are delivered on the main looper, so lastLocation
                // is written on the main thread.
                locationManager1.requestLocationUpdates("gps", -1000, 0, locationListener, getMainLooper());
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequiredPermissions(EnumSet.of(PermissionType.LOCATION));
        setContentView(LayoutRes.repairpal_code_details);
        progressView = findViewById(ViewIds.repairpal_code_details_pb);
        progressView.setVisibility(View.VISIBLE);
        solutionsList = findViewById(ViewIds.solutions_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        solutionsList.setLayoutManager(layoutManager);
        troubleCode = getIntent().getParcelableExtra(EXTRA_TROUBLE_CODE_DATA);
        vehicle = getIntent().getParcelableExtra(EXTRA_VEHICLE);
        adapter = new RepairPalCodeDetailsAdapter(RepairPalCodeDetailsActivity.this);
        solutionsList.setAdapter(adapter);
        setTitle(troubleCode.getCode());
        checkLocationAndLoad();
    }

    @SuppressWarnings("NullableProblems")
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared first; then the screen is finished and relaunched with the same
        // intent, so the whole location check and request run again.
        if (adapter.hasErrorState) {
            adapter.hasErrorState = false;
            finish();
            startActivity(getIntent());
        }
    }

    @Override
    protected void onDestroy() {
        // Removing the listener here stops position updates once the screen is gone.
        if (locationListener != null) {
            ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(locationListener);
            locationListener = null;
        }
        super.onDestroy();
    }

    @Override
    protected String getScreenName() {
        return "RepairPalTroubleCodeDetails";
    }
}
