/*
 * Shows one vehicle's profile: its name, identifier, trim, avatar, guest drivers, background, a
 * paired-device tile, and a ViewPager of tabs taken from configuration. onCreate reads the vehicle
 * and user profile from the intent, works out whether the current user owns the vehicle, and
 * starts a network reload that ends in refreshVehicleViews. onResume redraws the device state each
 * time the screen returns. The edit menu appears only for owners; it opens the editor with request
 * code 1, and a returned vehicle replaces the shown one and redraws the header.
 */
package com.melriro.telematics.profile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.norsatia.mobile.devices.DeviceManager;
import com.norsatia.mobile.devices.ExternalDevice;
import com.google.android.material.tabs.TabLayout;
import com.melriro.telematics.AppConfig;
import com.melriro.telematics.CoroutineAsync;
import com.melriro.telematics.drawable.DrawableResources;
import com.melriro.telematics.LayoutRes;
import com.melriro.telematics.MenuResources;
import com.melriro.telematics.setup.StringResourceIds;
import com.melriro.telematics.ToolbarAppCompatActivity;
import com.melriro.telematics.drawable.ViewIds;
import com.melriro.telematics.bluetoothsetup.BluetoothTutorialHelper;
import com.melriro.telematics.data.Automobiles;
import com.melriro.telematics.data.activation.SessionManager;
import com.melriro.telematics.data.ApiRequest;
import com.melriro.telematics.data.carriage.vehicle.VehicleRequest;
import com.melriro.telematics.devices.DeviceIcons;
import com.melriro.telematics.utils.NetworkException;
import com.melriro.telematics.views.AvatarImageView;

import java.util.List;

public class VehicleProfileActivity extends ToolbarAppCompatActivity
{

    protected Automobiles.Vehicle vehicle;
    protected UserProfile profile;
    /**
     * True only when the vehicle from the intent is owned by the stored user id. It gates the edit
     * menu and the guest driver list.
     */
    protected boolean canEdit;


    private ViewPager viewPager;
    private DriverProfileActivity.ProfileTabsAdapter pagerAdapter;
    /**
     * Set by refreshVehicleViews. Its text is passed to the editor as "policyNumber" when
     * available.
     */
    TextView vsnrView;

    /**
     * Shows one of three states. The device tile appears when beacon or Bluetooth assist is on and
     * enrollment is MOBILE_WITH_VEHICLE_IDENTIFIER. Otherwise the paired device's name goes in
     * the subtext, or both are hidden. Called from onResume so a device paired in the setup flow
     * shows on return.
     */
    private void refreshBeaconStatus()
    {
        TextView vsnrTV = (TextView) findViewById(ViewIds.view_profile_name_subtext);
        final View beaconConnectionView = findViewById(ViewIds.view_profile_beacon_connection);
        AppCompatImageView beaconImage = (AppCompatImageView) findViewById(ViewIds.view_profile_beacon_image);

        TextView beaconText = (AppCompatTextView) findViewById(ViewIds.view_profile_beacon_text);

        // When the intent carried no profile, the stored session profile is used, because the
        // enrollment type is read below.
        if (profile == null) {
            profile = SessionManager.getInstance().loadUserProfile(this);
        }

        // Needs a non-null vehicle. Only the first device stored for the vehicle is shown.
        List<ExternalDevice> externalDevices = DeviceManager.getInstance().getDeviceStore(this).getDevicesForVehicle(vehicle.getVehicleId());

        ExternalDevice paired = null;
        if (externalDevices.size() > 0) {
            paired = externalDevices.get(0);
        }

        if ((AppConfig.getInstance(this).isBeaconAssistEnabled() || AppConfig.getInstance(this).isBluetoothAssistEnabled()) &&
                profile.getEnrollmentType() == UserProfile.ENROLLMENT_TYPE_ENUM.MOBILE_WITH_VEHICLE_IDENTIFIER) {
            if (paired != null) {
                beaconImage.setImageResource(getDeviceIconRes(paired));
                beaconText.setText(paired.getName());
            } else {
                beaconText.setText(StringResourceIds.connect_device);
                beaconImage.setImageResource(DrawableResources.addconnector);
            }

            // Copied into an effectively final local so the click lambda can capture it. A null
            // device makes connectDevice open the screen for adding a new device.
            final ExternalDevice externalDevice = paired;
            beaconConnectionView.setOnClickListener(v -> connectDevice(vehicle.getVehicleId(), externalDevice));
            beaconConnectionView.setVisibility(View.VISIBLE);
        } else if (paired != null) {
            vsnrTV.setText(paired.getName());
            vsnrTV.setCompoundDrawablesWithIntrinsicBounds(DrawableResources.icon_bluetooth, 0, 0, 0);
            vsnrTV.setVisibility(View.VISIBLE);
        } else {
            vsnrTV.setVisibility(View.GONE);
            beaconConnectionView.setVisibility(View.GONE);
        }
    }

    public static String getVehicleIdentifier(Context context, Automobiles.Vehicle vehicle)
    {
        String accountNumber = null;

        // Returns null unless account numbers are shown and the configured mode yields a non-empty
        // value. An unmatched mode leaves altNumber null, so the result is null.
        if (AppConfig.getInstance(context).isVehicleAccountNumberShown()) {
            String altNumber = null;
            switch (AppConfig.getInstance(context).getAlternateVehicleAccountNumberMode()) {
                case ACCOUNT_ID:
                    altNumber = vehicle.getAccountId();
                    break;
                case ACCOUNT_NUMBER:
                    altNumber = vehicle.getAccountNumber();
                    break;
                case EXTRA_ACCOUNT_NUMBER:
                    altNumber = vehicle.getExtraAccountNumber();
                    break;
                default:
                    break;
            }

            if (!shared.core.util.StringUtils.isEmpty(altNumber)) {
                accountNumber = altNumber;
            }

        }
        return accountNumber;
    }


    protected void connectDevice(String vehicleId, ExternalDevice paired)
    {
        // The last argument is true only when no device is paired yet.
        BluetoothTutorialHelper.openBluetoothScreen(this, vehicleId, paired == null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Request code 1 is the editor launched from the edit menu. A returned vehicle replaces
        // the current one, and the header is redrawn.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            Automobiles.Vehicle resultVehicle = data.getParcelableExtra(Automobiles.Vehicle.EXTRA_VEHICLE);
            if (resultVehicle != null) {
                vehicle = resultVehicle;
                refreshVehicleViews();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }

        //forward the event to the Trips tab fragment
        if (pagerAdapter != null && pagerAdapter.getCount() > 0 && pagerAdapter.getPageTitle(0) != null &&
                pagerAdapter.getPageTitle(0).toString().equals(getString(StringResourceIds.profile_tab_trips))) {
            ((TripsFragment) pagerAdapter.getItem(0)).refreshTrips();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(LayoutRes.activity_profile);

        Intent i = getIntent();

        vehicle = i.getParcelableExtra(Automobiles.Vehicle.EXTRA_VEHICLE);
        profile = (UserProfile) i.getSerializableExtra(UserProfile.EXTRA_PROFILE);

        if (vehicle != null) {
            // Ownership is checked against the stored user id, which decides whether editing is
            // offered.
            String vsnr = SessionManager.loadUserId(getBaseContext());
            canEdit = vehicle.isOwnedBy(vsnr);
            // When a vehicle is present the tab strip is hidden, although the pager below is still
            // set up.
            findViewById(ViewIds.activity_profile_tab).setVisibility(View.GONE);
        }

        if (vehicle != null) {
            // The header views are first filled once this reload finishes, whether it succeeds or
            // fails.
            new LoadVehicleTask(vehicle.getVehicleId()).execute();
        }

        // Setting ViewPager for each Tabs
        viewPager = (ViewPager) findViewById(ViewIds.activity_profile_view_pager);
        pagerAdapter = new DriverProfileActivity.ProfileTabsAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);

        // Link the tabs to the ViewPager
        TabLayout tabs = (TabLayout) findViewById(ViewIds.activity_profile_tab);
        tabs.setupWithViewPager(viewPager);

        String tabsList[] = AppConfig.getInstance(this).getVehicleProfileTabs();

        // Pages are added in the order of the configured titles. Titles that match none of the
        // three labels add no page.
        for (String tab_title : tabsList) {

            if (tab_title.compareTo(getResources().getString(StringResourceIds.profile_tab_trips)) == 0) {
                //Trips fragment
                Bundle args = new Bundle();
                // The trips page gets the vehicle and profile as arguments.
                args.putParcelable(Automobiles.Vehicle.EXTRA_VEHICLE, vehicle);
                args.putSerializable(UserProfile.EXTRA_PROFILE, profile);
                Fragment fragmentTrips = new TripsFragment();
                fragmentTrips.setArguments(args);
                pagerAdapter.addFragment(fragmentTrips, getResources().getString(StringResourceIds.trips));
            } else if (tab_title.compareTo(getResources().getString(StringResourceIds.profile_tab_trends)) == 0) {
                //Trends tab
                Fragment fragmentTrips = new TripsFragment();
                pagerAdapter.addFragment(fragmentTrips, getResources().getString(StringResourceIds.trends));
            } else if (tab_title.compareTo(getResources().getString(StringResourceIds.profile_tab_vehicle_health)) == 0) {
                //vehicle health
                //no Health fragment for mobile data collection
                if (!AppConfig.getInstance(this).isMobileDataCollection()) {
                    Bundle args = new Bundle();
                    args.putParcelable(Automobiles.Vehicle.EXTRA_VEHICLE, vehicle);
                    Fragment fragmentVehicleHealth = new VehicleHealthFragment();
                    fragmentVehicleHealth.setArguments(args);
                    pagerAdapter.addFragment(fragmentVehicleHealth, getResources().getString(StringResourceIds.vehicle_health));
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        if (canEdit) {
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(MenuResources.edit_menu, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Handle presses on the action bar items
        final int id = item.getItemId();
        if (id == ViewIds.edit_option) {
            Intent editIntent = new Intent(VehicleProfileActivity.this, EditVehicleProfileActivity.class);
            editIntent.putExtra(Automobiles.Vehicle.EXTRA_VEHICLE, (Parcelable) vehicle);
            // The identifier view exists only after refreshVehicleViews has run, hence the null
            // check.
            if (null != vsnrView && null != vsnrView.getText()) {
                editIntent.putExtra("policyNumber", vsnrView.getText().toString());
            }
            // Request code 1 is what onActivityResult matches to take back the edited vehicle.
            startActivityForResult(editIntent, 1);
            return true;
        } else if (id == android.R.id.home) {
            setResult(RESULT_CANCELED);
            //always return 'cancel' since there is nothing to save and inform the caller
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        refreshBeaconStatus();
        BluetoothTutorialHelper.showTutorialIfEligible(this);
    }

    void refreshVehicleViews()
    {
        ((TextView) findViewById(ViewIds.view_profile_name)).setText(vehicle.getName());
        vsnrView = (TextView) findViewById(ViewIds.view_profile_vsnr);

        // The identifier is shown only when it is non-null and the policy-number setting is on.
        if (null != getVehicleIdentifier(this, vehicle) && AppConfig.getInstance(this).isVehiclePolicyNumberShown()) {
            vsnrView.setVisibility(View.VISIBLE);
            vsnrView.setText(getVehicleIdentifier(this, vehicle));
        } else {
            vsnrView.setVisibility(View.GONE);
        }

        TextView vehicleTrimTV = (TextView) findViewById(ViewIds.view_profile_trim);

        if (vehicle.getTrim() != null) {
            vehicleTrimTV.setVisibility(View.VISIBLE);
            vehicleTrimTV.setText(vehicle.getTrim());
        } else {
            vehicleTrimTV.setVisibility(View.GONE);
        }
        final AvatarImageView avatar = (AvatarImageView) findViewById(ViewIds.view_profile_avatar);
        avatar.loadAvatar(this, vehicle);


        // A ViewStub is removed from the hierarchy once it is inflated, so later calls find null
        // and skip inflation. This method runs after the load task and again after an edit.
        ViewStub stub = (ViewStub) findViewById(ViewIds.view_profile_guest_driver_stub);
        if (stub != null) {
            stub.inflate();
        }

        if (!canEdit) {
            findViewById(ViewIds.view_profile_guest_driver_list_area).setVisibility(View.GONE);
            findViewById(ViewIds.view_profile_guest_driver_label).setVisibility(View.VISIBLE);
        } else if (vehicle.getGuestDrivers() != null) {
            findViewById(ViewIds.view_profile_guest_driver_list_area).setVisibility(View.VISIBLE);
            final LayoutInflater inflater = LayoutInflater.from(this);
            LinearLayout newData = (LinearLayout) findViewById(ViewIds.view_profile_guest_driver_list);
            // Old avatars are cleared first, so redrawing does not duplicate guest drivers.
            newData.removeAllViews();
            for (UserProfile p : vehicle.getGuestDrivers()) {
                AvatarImageView iv = (AvatarImageView) inflater.inflate(LayoutRes.view_profile_guest_avatar, newData, false);
                iv.loadAvatar(this, p);
                newData.addView(iv);
            }
        } else {
            findViewById(ViewIds.view_profile_guest_driver_list_area).setVisibility(View.GONE);
        }

        final View backgroundLayout = findViewById(ViewIds.background);
        final ImageView backgroundImageView = (ImageView) findViewById(ViewIds.backgroundVehicleProfile);
        // Three cases apply. A background flag with an image URL loads the remote image with the
        // car drawable as a fallback. No flag hides the background. A flag without a URL shows the
        // built-in car drawable aligned to the end.
        if (AppConfig.getInstance(this).isVehicleProfileBackgroundShown()) {
            if (vehicle.isUsedAsBackground() && vehicle.getImageUrl() != null) {
                backgroundImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                vehicle.loadBackground(this, backgroundImageView, DrawableResources.background_car);
                backgroundLayout.setVisibility(View.VISIBLE);
            } else if (!vehicle.isUsedAsBackground()) {
                backgroundLayout.setVisibility(View.GONE);
            } else {
                backgroundLayout.setVisibility(View.VISIBLE);
                backgroundImageView.setScaleType(ImageView.ScaleType.FIT_END);
                backgroundImageView.setImageResource(DrawableResources.background_car);
            }
        } else {
            backgroundLayout.setVisibility(View.GONE);
        }
    }

    protected int getDeviceIconRes(ExternalDevice paired)
    {
        return DeviceIcons.iconForDevice(paired);
    }

    @Override
    protected String getScreenName()
    {
        return "VehicleProfile";
    }

    private class LoadVehicleTask extends CoroutineAsync<Void, Void, Automobiles>
    {
        String vehicleId;

        public LoadVehicleTask(String vehicleId)
        {
            this.vehicleId = vehicleId;
        }

        @Override
        public Automobiles doInBackground(Void... params)
        {
            try {
                ApiRequest.ApiRequestBuilder builder = new VehicleRequest.Builder();
                builder.setUserId(SessionManager.loadUserId(getApplicationContext()));
                builder.setVehicleId(vehicleId);
                return ((VehicleRequest.Builder) builder)
                        .build(getApplicationContext())
                        .loadVehicles(getApplicationContext());
            } catch (NetworkException e) {
                Log.e(VehicleProfileActivity.class.toString(), "network exception", e);
            }
            return null;
        }

        @Override
        public void onPostExecute(Automobiles result)
        {
            if (result != null) {
                final Automobiles.Vehicle updatedVehicle = result.getVehicle(vehicleId);
                // The vehicle is replaced only when the response contains this id; otherwise the
                // current one stays.
                if (updatedVehicle != null) {
                    vehicle = updatedVehicle;
                }
            }
            refreshVehicleViews();
        }
    }
}
