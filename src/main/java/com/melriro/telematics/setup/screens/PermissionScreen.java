/*
 * Shows a setup screen where the user grants what the app needs. The screen has a text naming the
 * app, then a list of check boxes for the location permission, location services, activity
 * recognition, the battery optimization exemption and bluetooth. The activity only inflates the
 * layout and puts a PermissionFragment in the container. The fragment loads the boxes from XML,
 * links each click to a permission request or a system settings screen, and re-reads every state
 * in refreshStates. That refresh runs on each onResume and whenever a permission listener reports
 * a result.
 */
package com.melriro.telematics.setup.screens;

import android.os.Bundle;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.norsatia.mobile.devices.DeviceManager;
import com.melriro.telematics.AppConfig;
import com.melriro.telematics.ToolbarAppCompatActivity;
import com.melriro.telematics.screens.PermissionType;
import com.melriro.telematics.XmlResources;
import com.melriro.telematics.LayoutRes;
import com.melriro.telematics.setup.StringResourceIds;
import com.melriro.telematics.drawable.ViewIds;
import com.melriro.utility.android.DeviceInfo;

import shared.platform.device.BatteryOptimizationUtil;
import core.geo.location.BackgroundLocationHelper;
import lib.permissions.core.android.PermissionManager;
import lib.permissions.core.android.PermissionManager.PermissionListener;

public class PermissionScreen extends ToolbarAppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.permission_screen);

        TextView explanationText = findViewById(ViewIds.permissions_explanation);
        // The description string takes the app name as its format argument.
        explanationText.setText(getString(StringResourceIds.permissions_allow_description, getString(StringResourceIds.app_name)));

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        PermissionFragment fragment = new PermissionFragment();
        // replace removes any fragment already in the container, so a recreated activity still
        // ends up with a single PermissionFragment there.
        fragmentTransaction.replace(ViewIds.permissions_fragment, fragment);
        fragmentTransaction.commit();
    }

    /**
     * Holds one CheckBoxPreference per requirement. A field stays null when the XML has no such
     * key or the item doesn't apply, and refreshStates and the click setup skip null fields.
     */
    public static class PermissionFragment extends PreferenceFragmentCompat {
        private CheckBoxPreference locationPermissionPref;
        private CheckBoxPreference locationEnabledPref;
        private CheckBoxPreference activityPref;
        private CheckBoxPreference backgroundPref;
        private CheckBoxPreference bluetoothPref;
        private PermissionListener permissionListener;

        /**
         * The location permission that the location box both requests and checks. It is LOCATION,
         * or BACKGROUND_LOCATION under the conditions tested in onCreatePreferences, and it is set
         * only there.
         */
        private PermissionType currentPermission;

        /**
         * A granted item is shown checked and disabled so it can't be tapped again. A missing one
         * is shown unchecked and enabled so the user can tap to ask again.
         */
        private void setPreferenceState(CheckBoxPreference preference, boolean granted) {
            preference.setEnabled(!granted);
            preference.setChecked(granted);
        }

        /**
         * Does nothing while getActivity() returns null. The work is posted with runOnUiThread, so
         * permission callbacks on any thread can call this.
         */
        private void refreshStates() {
            if (this.getActivity() == null) {
                return;
            }

            this.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (locationPermissionPref != null) {
                        // Uses currentPermission, the same type the click requests, so the box
                        // reflects what was actually asked for.
                        setPreferenceState(locationPermissionPref, PermissionManager.getInstance().hasPermission(locationPermissionPref.getContext(), currentPermission));
                    }
                    if (locationEnabledPref != null) {
                        setPreferenceState(locationEnabledPref, BackgroundLocationHelper.isLocationEnabled(locationEnabledPref.getContext()));
                    }
                    if (activityPref != null) {
                        setPreferenceState(activityPref, PermissionManager.getInstance().hasPermission(activityPref.getContext(), PermissionType.ACTIVITY));
                    }
                    if (backgroundPref != null) {
                        setPreferenceState(backgroundPref, BatteryOptimizationUtil.isIgnoringBatteryOptimizations(backgroundPref.getContext()));
                    }
                    if (bluetoothPref != null) {
                        setPreferenceState(bluetoothPref, PermissionManager.getInstance().hasPermission(bluetoothPref.getContext(), PermissionType.BLUETOOTH));
                    }
                }
            });
        }

        @Override
        public void onCreatePreferences(Bundle bundle, String rootKey) {
            this.setPreferencesFromResource(XmlResources.settings_permissions, rootKey);

            // One listener is shared by the location and activity requests and by
            // onRequestPermissionsResult. Both outcomes ignore the type passed in and simply
            // refresh every box.
            permissionListener = new PermissionListener() {
                @Override
                public void onGranted(PermissionType permissionType) {
                    refreshStates();
                }

                @Override
                public void onDenied(PermissionType permissionType) {
                    refreshStates();
                }
            };

            // Keys must match the settings_permissions XML. findPreference gives null for a
            // missing key, and the blocks below then leave that box alone.
            locationPermissionPref = (CheckBoxPreference) findPreference("pref_loc_permission");
            locationEnabledPref = (CheckBoxPreference) findPreference("pref_loc_enabled");
            activityPref = (CheckBoxPreference) findPreference("pref_activity");
            backgroundPref = (CheckBoxPreference) findPreference("pref_background");
            bluetoothPref = (CheckBoxPreference) findPreference("pref_bluetooth");

            currentPermission = PermissionType.LOCATION;
            // Example: if the required permissions contain BACKGROUND_LOCATION and the target SDK
            // is 30, the box asks for BACKGROUND_LOCATION. With target 29, or without that
            // requirement, it stays LOCATION.
            if (DeviceManager.getInstance().getRequiredPermissions() != null && DeviceManager.getInstance().getRequiredPermissions().contains(PermissionType.BACKGROUND_LOCATION) && DeviceInfo.getTargetSdkVersion(locationPermissionPref.getContext()) > 29) {
                currentPermission = PermissionType.BACKGROUND_LOCATION;
            }

            if (locationPermissionPref != null) {
                locationPermissionPref.setOnPreferenceClickListener(preference -> {
                    // currentPermission is read when the click happens. The shared listener makes
                    // a grant or a denial refresh all boxes.
                    PermissionManager.getInstance().requestPermission(PermissionScreen.PermissionFragment.this, currentPermission, null, permissionListener);
                    return true;
                });
            }

            if (locationEnabledPref != null) {
                locationEnabledPref.setOnPreferenceClickListener(preference -> {
                    if (PermissionScreen.PermissionFragment.this.getActivity() != null) {
                        // Location services are a system setting, not a runtime permission, so
                        // this opens the settings screen. The box catches up in onResume when the
                        // user returns.
                        BackgroundLocationHelper.openLocationSettings(PermissionScreen.PermissionFragment.this.getActivity());
                    }
                    return true;
                });
            }

            if (activityPref != null) {
                // Below Android Q (API 29), activity recognition is not a runtime permission. The
                // box is therefore shown checked and locked, and the field is nulled so
                // refreshStates never overwrites that state.
                if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.Q) {
                    activityPref.setChecked(true);
                    activityPref.setEnabled(false);
                    activityPref = null;
                } else {
                    activityPref.setOnPreferenceClickListener(preference -> {
                        PermissionManager.getInstance().requestPermission(PermissionScreen.PermissionFragment.this, PermissionType.ACTIVITY, null, permissionListener);
                        return true;
                    });
                }
            }

            if (backgroundPref != null) {
                backgroundPref.setOnPreferenceClickListener(preference -> {
                    if (PermissionScreen.PermissionFragment.this.getActivity() != null) {
                        // The exemption is granted through a system prompt outside this fragment,
                        // so its result is picked up by the refresh in onResume.
                        BatteryOptimizationUtil.requestIgnoreBatteryOptimizations(PermissionScreen.PermissionFragment.this.getActivity());
                    }
                    return true;
                });
            }

            if (bluetoothPref != null) {
                // When bluetooth assist is off, the box gets setVisible(false) and the field is nulled, so
                // refreshStates skips it.
                if (AppConfig.getInstance(bluetoothPref.getContext()).isBluetoothAssistEnabled()) {
                    bluetoothPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                        @Override
                        public boolean onPreferenceClick(Preference preference) {
                            // The preference's context is a themed wrapper, so the request goes
                            // through the hosting activity, as the other boxes do.
                            if (PermissionScreen.PermissionFragment.this.getActivity() != null) {
                                // This request has its own listener instance, which behaves the
                                // same as the shared one and refreshes every box on either
                                // outcome.
                                PermissionManager.getInstance().requestPermissionFromActivity(PermissionScreen.PermissionFragment.this.getActivity(), PermissionType.BLUETOOTH, null, new PermissionListener() {
                                    @Override
                                    public void onGranted(PermissionType permissionType) {
                                        refreshStates();
                                    }

                                    @Override
                                    public void onDenied(PermissionType permissionType) {
                                        refreshStates();
                                    }
                                });
                            }
                            return true;
                        }
                    });
                } else {
                    bluetoothPref.setVisible(false);
                    bluetoothPref = null;
                }
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);

            // Hands the raw result to PermissionManager along with the shared listener, which then
            // refreshes the boxes.
            PermissionManager.getInstance().handleRequestPermissionsResult(this, requestCode, permissions, grantResults, permissionListener);
        }

        @Override
        public void onResume () {
            super.onResume();

            // Re-reads every state each time the screen returns to the front, which is how changes
            // made in system settings show up.
            this.refreshStates();
        }
    }
}
