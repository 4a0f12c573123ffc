/*
 * Shows the roadside assistance screen, deciding from the device region and app settings whether
 * the service is offered, then revealing the web and call buttons or a reason text. onViewCreated
 * builds a Google Play services location client once and works out availability. onStart and
 * onStop connect and disconnect that client, and onConnected stores the last known location in
 * lastLocation. The web button reads lastLocation only when clicked and passes it to
 * UrgentlyWebviewActivity as an intent extra, so a click before the client connects sends null.
 */
package com.melriro.telematics.roadsideassistance;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.melriro.telematics.AppConfig;
import com.melriro.telematics.LayoutRes;
import com.melriro.telematics.setup.StringResourceIds;
import com.melriro.telematics.drawable.ViewIds;
import com.melriro.telematics.analytics.AnalyticsFactory;
import com.melriro.telematics.analytics.AnalyticsFragment;
import com.melriro.telematics.settings.country.CountryPreferences;
import com.melriro.telematics.settings.IntentHelper;

import java.util.Locale;

/**
 * This fragment handles the Roadside Assistance screen. Launching either the Urgent.ly web widget or calling Urgent.ly.
 */
public class RoadsideAssistanceFragment extends AnalyticsFragment implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Set only in onConnected; stays null until the client connects, and also when the fused
     * provider has no last known location.
     */
    Location lastLocation;
    /**
     * Built in onViewCreated; onStart and onStop dereference it, so onViewCreated must have run
     * before onStart, which the fragment lifecycle gives.
     */
    GoogleApiClient apiClient;

    @Override
    protected String getScreenName() {
        return "RoadSideAssistance";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View currentView = inflater.inflate(LayoutRes.fragment_urgently, container, false);
        return currentView;
    }

    private void setupToolbar(View view) {
        AppCompatActivity activity = (AppCompatActivity)getActivity();
        Toolbar toolbar = view.findViewById(ViewIds.toolbar);
        toolbar.setTitle(getResources().getString(StringResourceIds.roadside_assistance));
        activity.setSupportActionBar(toolbar);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setupToolbar(view);

        // The field outlives the view, so the null check keeps one client across view recreation
        // instead of building a new one each time.
        if(apiClient == null) {
            apiClient = new GoogleApiClient.Builder(getContext())
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
        }

        // Default reason for the region check, with the provider name formatted into the
        // resource's placeholder.
        String reason = getResources().getString(StringResourceIds.rsa_unavailable_outside_usa);
        reason = String.format(reason, getResources().getString(StringResourceIds.rsa_provider_urgently));

        boolean rsaAvailable = true;

        // When this returns true the device region is not examined here, so availability stays
        // true.
        boolean usePreferences = CountryPreferences.isRsaCountryCheckEnabled(getContext());
        if(!usePreferences) {
            String countryISO = com.melriro.utility.android.DeviceInfo.getCountryIso(getContext());

            // Case-insensitive compare against "US" and "CA", so a lower-case "ca" counts as
            // Canada.
            boolean usa = shared.core.util.StringUtils.equalsIgnoreCase(countryISO, Locale.US.getCountry());
            boolean canada = shared.core.util.StringUtils.equalsIgnoreCase(countryISO, Locale.CANADA.getCountry());

            rsaAvailable = usa || canada;

            // Checked after the compare so a missing country code replaces the region reason with
            // a could-not-locate message and forces unavailability.
            if (countryISO == null) {
                reason = getResources().getString(StringResourceIds.rsa_could_not_establish_location);
                rsaAvailable = false;
            }
        }

        AppConfig settings = AppConfig.getInstance(getContext());
        // The custom setting overrides every earlier result, including a null country code.
        if(settings.isCustomRsa()) {
            rsaAvailable = true;
        }

        // A button disabled in the layout is kept as null, so the branches below neither show nor
        // wire it.
        Button openRsa = (Button) ((view.findViewById(ViewIds.openRsa).isEnabled()) ? (Button) view.findViewById(ViewIds.openRsa) : null);
        Button callUrgently = (Button) ((view.findViewById(ViewIds.callUrgently).isEnabled()) ? (Button) view.findViewById(ViewIds.callUrgently) : null);
        TextView availabilityReason = (TextView) view.findViewById(ViewIds.not_available_text);

        if (rsaAvailable) {
            availabilityReason.setVisibility(View.GONE);

            if (openRsa != null) {
                openRsa.setVisibility(View.VISIBLE);
                openRsa.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent startActivity = new Intent(getContext(), UrgentlyWebviewActivity.class);

                        // This key must match the one buildCustomerJson reads; the location may be
                        // null if onConnected has not run yet.
                        startActivity.putExtra("c.i.t.rsa.location", lastLocation);
                        startActivity(startActivity);

                        AnalyticsFactory.create(getContext()).trackRoadsideAssistanceOpened();
                    }
                });
            }

            if (callUrgently != null) {
                callUrgently.setVisibility(View.VISIBLE);
                callUrgently.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Dials the number held in a string resource rather than one from the web
                        // widget.
                        IntentHelper.callResource(view.getContext(), StringResourceIds.urgently_phone_number);
                    }
                });
            }
        } else {
            availabilityReason.setText(reason);
            availabilityReason.setVisibility(View.VISIBLE);

            if (openRsa != null) {
                openRsa.setVisibility(View.GONE);
            }

            if (callUrgently != null) {
                callUrgently.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Connection completes asynchronously and reports through onConnected or
        // onConnectionFailed.
        apiClient.connect();
    }

    @Override
    public void onStop() {
        // Disconnects before super.onStop, pairing with the connect in onStart.
        apiClient.disconnect();
        super.onStop();
    }

    @Override
    public void onConnected(Bundle bundle) {
        lastLocation = LocationServices.FusedLocationApi.getLastLocation(apiClient);
    }

    /**
     * Ignored: lastLocation keeps whatever it held, possibly null, and the web screen then gets no
     * location.
     */
    @Override
    public void onConnectionSuspended(int i) {
    }

    /**
     * Ignored as well; the screen still works, only without a location for the widget.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }
}
