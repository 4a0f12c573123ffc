/*
 * Shows a vehicle's trouble codes as rows in a RecyclerView backed by VehicleHealthAdapter, with a
 * status row, one row per looked-up code and a closing disclaimer row. onCreateView builds the
 * views, adapter and client, and queues an ApiRequestLoader; onActivityCreated then runs a chain
 * of lookups. A vehicle with a saved registration goes straight to loadTroubleCodes; otherwise a
 * saved key goes to fetchRepairPalVehicle; otherwise a key is requested, saved and then used.
 * loadTroubleCodes sends one request per code, each success adds a row and redraws through
 * showTroubleCodes, and any failure replaces the whole list with one message row through
 * showError.
 */
package com.melriro.telematics.profile;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melriro.telematics.BaseFragment;
import com.melriro.telematics.ColorRes;
import com.melriro.telematics.LayoutRes;
import com.melriro.telematics.setup.StringResourceIds;
import com.melriro.telematics.drawable.ViewIds;
import com.melriro.telematics.data.Automobiles;
import com.melriro.telematics.data.Automobiles.Vehicle;
import com.melriro.telematics.data.activation.SessionManager;
import com.melriro.telematics.data.carriage.vehicle.VehicleRequest;
import com.melriro.telematics.network.ApiRequest;
import com.melriro.telematics.network.ApiRequestLoader;
import com.melriro.telematics.network.NetworkCallbacks;
import com.melriro.telematics.network.RequestType;
import com.melriro.telematics.network.ResponseParser;
import com.melriro.telematics.network.TelematicsRequestManager;
import com.melriro.telematics.profile.VehicleHealthAdapter.TroubleCodeRow;
import com.melriro.telematics.repairpal.RepairPalClient;
import com.melriro.telematics.repairpal.RepairPalKeyRequest;
import com.melriro.telematics.repairpal.RepairPalRegistration;
import com.melriro.telematics.repairpal.RepairPalRegistry;
import com.melriro.telematics.repairpal.RepairPalTroubleCodeData;
import com.melriro.telematics.repairpal.RepairPalVehicleRequest;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows a vehicle's reported trouble codes, looked up through RepairPal once the vehicle has a
 * saved RepairPal registration. The Automobiles callbacks (onCreateLoader, onLoadFinished, onLoaderReset) only refresh the vehicle
 * field.
 */
public class VehicleHealthFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Automobiles> {

    private static final String TAG = VehicleHealthFragment.class.getSimpleName();

    /**
     * Shared client from RepairPalClient.getInstance; loadTroubleCodes queues one
     * TroubleCodeRequest on it per trouble code.
     */
    private RepairPalClient repairPalClient;

    private RecyclerView reportedCodesList;

    /**
     * Set from the arguments in both onCreateView and onActivityCreated, and replaced in
     * onLoadFinished by the matching entry of freshly loaded Automobiles.
     */
    private Vehicle vehicle;

    private VehicleHealthAdapter adapter;

    /**
     * Collects one row per answered trouble-code request; showError and loadTroubleCodes start it
     * over, and showTroubleCodes hands it to the adapter.
     */
    private ArrayList<VehicleHealthAdapter.TroubleCodeRow> troubleCodeRows;

    /**
     * Made visible in onCreateView and hidden only by showError and showTroubleCodes.
     */
    private View progressBar;

    /**
     * Boxed so null means "not set yet": onCreateView sets false only when null, so a true left by
     * showHealthyState survives a later view rebuild of the same fragment; loadTroubleCodes
     * unboxes it, so it must run after onCreateView.
     */
    private Boolean healthyMode ;

    /**
     * Taken in onCreateView so onLoadFinished can pick this vehicle out of the loaded Automobiles.
     */
    private String vehicleId ;

    /**
     * Replaces whatever is listed with one row holding the message, built with the same 99
     * argument showHealthyState uses. Setting the adapter again makes the list rebind to the new
     * rows.
     */
    private void showError(String errorMessage) {
        progressBar.setVisibility(View.GONE);

        troubleCodeRows = new ArrayList<VehicleHealthAdapter.TroubleCodeRow>();
        TroubleCodeRow row = new VehicleHealthAdapter.TroubleCodeRow(errorMessage, 99);
        adapter.setSingleRow(row);
        reportedCodesList.setAdapter(adapter);
    }

    /**
     * In healthy mode shows the single "no codes" row; otherwise prepends an engine status row and
     * then either requests each trouble code or, when the vehicle has no code list, goes straight
     * to showTroubleCodes so only the disclaimer is added.
     */
    private void loadTroubleCodes() {
        if (healthyMode) {
            showHealthyState();
        } else {
            // Non-healthy lists use the secondary background, and showHealthyState switches back
            // to the primary one.
            reportedCodesList.setBackgroundColor(getResources().getColor(ColorRes.secondary_background));
            troubleCodeRows = new ArrayList<VehicleHealthAdapter.TroubleCodeRow>();

            // The status text defaults to vh_off and becomes vh_on only when the vehicle reports
            // its engine on.
            String status = getResources().getString(StringResourceIds.vh_off);
            if (vehicle.isEngineOn()) {
                status = getResources().getString(StringResourceIds.vh_on);
            }

            TroubleCodeRow row = new VehicleHealthAdapter.TroubleCodeRow(1, status);
            adapter.prependRow(row);

            if (vehicle.getTroubleCodes() != null) {
                for (String troubleCode : vehicle.getTroubleCodes()) {
                    // Rows are added in the order replies arrive, not the order of
                    // getTroubleCodes. Each reply redraws the full list: with three codes the list
                    // is redrawn three times, with one, two and then three code rows before the
                    // disclaimer.
                    TroubleCodeRequest request = new TroubleCodeRequest(vehicle, troubleCode, new Response.Listener<JSONArray>() {
                        @Override
                        public void onResponse(JSONArray response) {
                            RepairPalTroubleCodeData troubleData = new RepairPalTroubleCodeData(response);
                            TroubleCodeRow row = new VehicleHealthAdapter.TroubleCodeRow(troubleData);
                            troubleCodeRows.add(row);
                            showTroubleCodes();
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            // getString needs the fragment attached, so a reply that arrives after
                            // it was removed is dropped.
                            if (!isAdded()) return;
                            // Timeout and no-connection failures show error_network; every other failure shows
                            // error_occurred. One failing code replaces the whole list.
                            if (volleyError instanceof TimeoutError || volleyError instanceof NoConnectionError) {
                                showError(getString(StringResourceIds.error_network));
                            } else {
                                showError(getString(StringResourceIds.error_occurred));
                            }
                        }
                    });

                    // Replies come back through the two listeners above.
                    repairPalClient.addRequest(request);
                }
            } else {
                showTroubleCodes();
            }
        }
    }

    /**
     * Asks RepairPal whether this vehicle is mapped under the given key. A registered answer is
     * stored and leads to loadTroubleCodes; "vehicle not found" and "invalid parameter" both show
     * vh_vehicle_not_mapped, "not supported" shows vh_not_supported, and any other unregistered
     * state shows nothing.
     */
    private void fetchRepairPalVehicle(String registrationKey) {
        RepairPalVehicleRequest request = new RepairPalVehicleRequest(registrationKey);
        request.send(getContext(),
                vehicle,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (!isAdded()) return;
                        try {
                            RepairPalRegistration saved = new RepairPalRegistration(response);
                            if (saved.isRegistered()) {
                                // Storing it lets the next onActivityCreated for this vehicle skip
                                // both network steps.
                                RepairPalRegistry.getInstance().saveRegistration(saved);
                                onRepairPalReady(saved);
                            } else {
                                if (saved.isVehicleNotFound()) {
                                    // Vehicle Not Found
                                    showError(getString(StringResourceIds.vh_vehicle_not_mapped));
                                } else if (saved.isInvalidParameter()) {
                                    // Invalid or missing parameter[s]
                                    showError(getString(StringResourceIds.vh_vehicle_not_mapped));
                                } else if (saved.isNotSupported()) {
                                    showError(getString(StringResourceIds.vh_not_supported));
                                }
                            }
                        } catch (JSONException e) {
                            // A response that can't be parsed is only logged; no message row is
                            // shown.
                            Log.e(TAG, "couldn't save repairpal registration", e);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (!isAdded()) return;
                        // Same split as the other listeners: timeout or no connection gives
                        // error_network, anything else error_occurred.
                        if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                            showError(getString(StringResourceIds.error_network));
                        } else {
                            showError(getString(StringResourceIds.error_occurred));
                        }
                        // The log detail falls back step by step: HTTP status and body when a
                        // response came back, else the error message, else a fixed line.
                        if (error.networkResponse != null) {
                            Log.d("Error.Response", "Code: " + error.networkResponse.statusCode + "; " + ResponseParser.getBody(error.networkResponse));
                        } else if (error.getMessage() != null) {
                            Log.d("Error.Response", error.getMessage());
                        } else {
                            Log.d("Error.Response", "Unable to get response");
                        }
                    }
                });
    }

    /**
     * Setting healthyMode to true makes every later loadTroubleCodes call come back here instead
     * of requesting codes.
     */
    private void showHealthyState(){
        healthyMode = true;
        reportedCodesList.setBackgroundColor(getResources().getColor(ColorRes.primary_background));
        adapter.setSingleRow(new TroubleCodeRow(getString(StringResourceIds.vh_no_codes), 99));
        reportedCodesList.setAdapter(adapter);

    }

    /**
     * Both the cached-registration path in onActivityCreated and the fresh one in
     * fetchRepairPalVehicle join here.
     */
    private void onRepairPalReady(RepairPalRegistration saved) {
        loadTroubleCodes();
    }

    @Override
    public Loader<Automobiles> onCreateLoader(int i, Bundle bundle) {
        // The loader is keyed by the stored user id; forceLoad starts loading now, and the result
        // arrives in onLoadFinished.
        Loader<Automobiles> dataLoader = new VehicleDataLoader(getContext(), SessionManager.loadUserId(getContext()));
        dataLoader.forceLoad();
        return dataLoader;
    }

    /**
     * Rows are taken from troubleCodeRows on each call, and the disclaimer row (type 2) is added
     * after them. Setting the adapter again rebinds the list.
     */
    public void showTroubleCodes() {
        progressBar.setVisibility(View.GONE);

        adapter.replaceRows(troubleCodeRows);
        TroubleCodeRow disclaimerRow = new VehicleHealthAdapter.TroubleCodeRow(2);
        adapter.appendRow(disclaimerRow);
        reportedCodesList.setAdapter(adapter);
    }

    @Override
    public void onLoadFinished(Loader<Automobiles> loader, final Automobiles automobiles) {
        // A null result leaves the current vehicle unchanged.
        if(automobiles != null) {
            vehicle = automobiles.getVehicle(vehicleId);
        }
    }

    @Override
    public void onLoaderReset(Loader<Automobiles> loader) {

    }

    /**
     * Runs after onCreateView, so the adapter, progress bar and healthyMode are ready before any
     * path reaches loadTroubleCodes.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


        Bundle args = getArguments();
        if (args != null) {
            vehicle = args.getParcelable(Vehicle.EXTRA_VEHICLE);
            final RepairPalRegistry registry = RepairPalRegistry.getInstance();

            // The registration is looked up per vehicle and used only if it says the vehicle is
            // registered.
            RepairPalRegistration saved = registry.getRegistration(vehicle);
            if (saved != null && saved.isRegistered()) {
                onRepairPalReady(saved);
            } else {
                // The key is read without a vehicle, so one key serves every vehicle.
                String key = registry.getRegistrationKey();
                if (key != null) {
                    fetchRepairPalVehicle(key);
                } else {
                    // With no saved key, one is requested first and read from the "key" field of
                    // the JSON reply.
                    RepairPalKeyRequest request = new RepairPalKeyRequest();
                    request.send(getContext(),
                            new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    if (!isAdded()) return;
                                    try {
                                        String savedKey = null;
                                        // A reply without "key" throws JSONException and ends in
                                        // error_occurred.
                                        savedKey = response.getString("key");
                                        // The key is saved before it is used, so later screens
                                        // skip this request.
                                        registry.saveRegistrationKey(savedKey);
                                        fetchRepairPalVehicle(savedKey);
                                    } catch (JSONException e) {
                                        Log.e(TAG, "couldn't register vehicle with RepairPal", e);
                                        showError(getString(StringResourceIds.error_occurred));
                                    }
                                }
                            },
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    if (!isAdded()) return;
                                    if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                                        showError(getString(StringResourceIds.error_network));
                                    } else {
                                        showError(getString(StringResourceIds.error_occurred));
                                    }
                                }
                            });
                }
            }
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(LayoutRes.fragment_vehicle_health, container, false);

        progressBar = v.findViewById(ViewIds.vehicle_health_pb);
        // Stays visible until showError or showTroubleCodes hides it.
        progressBar.setVisibility(View.VISIBLE);

        Bundle args = getArguments();
        this.vehicle = args.getParcelable(Vehicle.EXTRA_VEHICLE);

        vehicleId = vehicle.getVehicleId();

        // Keeps a true value set by showHealthyState during an earlier view of this fragment.
        if (healthyMode == null) healthyMode = false;

        this.reportedCodesList = (RecyclerView) v.findViewById(ViewIds.reported_codes_list);

        adapter = new VehicleHealthAdapter(getContext(), vehicle);
        repairPalClient = RepairPalClient.getInstance(getContext());
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        reportedCodesList.setLayoutManager(layoutManager);


        VehicleRequest.clearCache();

        // The request is wrapped in a loader that uses this fragment's LoaderManager and is queued
        // through the shared TelematicsRequestManager rather than run here.
        final NetworkCallbacks callback = NetworkCallbacks.CallbacksFactory.create(this, getHostContext());
        final ApiRequest request = new ApiRequest(callback, String.valueOf(9823493), null, null);
        final ApiRequestLoader requestLoader = new ApiRequestLoader(getHostContext(), getLoaderManager(), RequestType.Loader, request);
        TelematicsRequestManager.INSTANCE.addRequest(requestLoader);

        return v;
    }

    @Override
    protected String getScreenName() {
        return "VehicleHealth";

    }
}
