/*
 * Shows a screen of permission switches and starts the system requests behind them. onCreate binds
 * the layout to a PermissionsViewModel, hides rows for features the view model reports as
 * unsupported, and observes the view model's LiveData flags. When a flag turns true, the matching
 * request starts: a runtime permission prompt, the Bluetooth enable dialog, the location services
 * prompt or the battery optimization exemption. Results come back through
 * onRequestPermissionsResult and onActivityResult. That path, onResume and the battery observer
 * call updatePermissionState, which has the view model re-read device state and then re-derives
 * which switches are clickable. A property-change callback finishes the activity once the view
 * model's shouldShowPermissions returns true.
 */
package com.melriro.telematics.screens;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.Observable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.melriro.telematics.drawable.ViewIds;
import com.melriro.telematics.LayoutRes;
import com.melriro.telematics.setup.StringResourceIds;
import com.melriro.telematics.binding.PermissionsBindingBase;
import com.melriro.telematics.data.permission.ActivityPermissions;
import com.melriro.telematics.data.permission.PermissionsViewModel;
import com.melriro.telematics.debug.CrashReporter;

import shared.platform.device.BatteryOptimizationUtil;
import core.geo.location.BackgroundLocationHelper;

/**
 * The Activity in which the users are prompted to allow all necessary permissions
 */
public final class PermissionsActivity extends AppCompatActivity {
    /**
     * Request code for fine location prompts, and on API 29 and above for combined fine and
     * background prompts; onRequestPermissionsResult matches results against it to choose the
     * follow-up step.
     */
    private final int locationRequestCode = 102;
    /**
     * Only read in onRequestPermissionsResult, where a denied result under this code may open app
     * settings.
     */
    private final int activityRequestCode = 103;

    /**
     * Set in onCreate; every method reads it through a null check, so a missing binding only skips
     * UI work.
     */
    private PermissionsBindingBase binding;

    /**
     * Has the view model re-read granted permissions from the application context, then recomputes
     * switch clickability, so the switches follow changes made outside this screen.
     */
    private final void updatePermissionState() {
        PermissionsViewModel viewModel;
        PermissionsBindingBase permissionsBindingBase = this.binding;
        if (permissionsBindingBase != null && (viewModel = permissionsBindingBase.getViewModel()) != null) {
            Context applicationContext = getApplicationContext();
            viewModel.refreshPermissions(applicationContext);
        }

        // Runs even with no view model; updateClickableStates needs only the binding and falls
        // back to default values.
        updateClickableStates();
    }

    /**
     * Sets each of five switches clickable from one view model flag: notification from
     * isLocationDenied, activity from isLocationServicesDisabled, background from
     * isBluetoothDenied, bluetooth from isBatteryOptimizeDenied and location from
     * isPhysicalActivityDenied. A switch missing from the binding is skipped.
     */
    private final void updateClickableStates() {
        CompoundButton compoundButton;
        PermissionsBindingBase permissionsBindingBase = this.binding;
        if (permissionsBindingBase != null && (compoundButton = permissionsBindingBase.notificationSwitch) != null) {
            PermissionsViewModel viewModel;
            // Defaults to clickable when no view model is attached, so the switch stays usable.
            boolean isLocationDenied = true;
            if (permissionsBindingBase != null && (viewModel = permissionsBindingBase.getViewModel()) != null) {
                isLocationDenied = viewModel.isLocationDenied();
            }

            compoundButton.setClickable(isLocationDenied);
        }

        PermissionsBindingBase binding = this.binding;
        if (binding != null && (compoundButton = binding.activitySwitch) != null) {
            PermissionsViewModel viewModel;
            boolean isLocationDenied = true;
            if (binding != null && (viewModel = binding.getViewModel()) != null) {
                isLocationDenied = viewModel.isLocationServicesDisabled();
            }

            compoundButton.setClickable(isLocationDenied);
        }

        binding = this.binding;
        if (binding != null && (compoundButton = binding.backgroundSwitch) != null) {
            PermissionsViewModel viewModel;
            boolean isLocationDenied = true;
            if (binding != null && (viewModel = binding.getViewModel()) != null) {
                isLocationDenied = viewModel.isBluetoothDenied();
            }

            compoundButton.setClickable(isLocationDenied);
        }

        binding = this.binding;
        if (binding != null && (compoundButton = binding.bluetoothSwitch) != null) {
            PermissionsViewModel viewModel;
            boolean isLocationDenied = true;
            if (binding != null && (viewModel = binding.getViewModel()) != null) {
                isLocationDenied = viewModel.isBatteryOptimizeDenied();
            }

            compoundButton.setClickable(isLocationDenied);
        }

        binding = this.binding;
        if (binding != null && (compoundButton = binding.locationSwitch) != null) {
            PermissionsViewModel viewModel;
            // Unlike the four switches above, this one defaults to not clickable when no view
            // model is attached.
            boolean isLocationDenied = false;
            if (binding != null && (viewModel = binding.getViewModel()) != null) {
                isLocationDenied = viewModel.isPhysicalActivityDenied();
            }

            compoundButton.setClickable(isLocationDenied);
        }
    }

    /**
     * Lets the anonymous callbacks in onCreate read the binding when an event fires instead of
     * capturing a local from onCreate.
     */
    public final PermissionsBindingBase getBinding() {
        return binding;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result, including the Bluetooth enable dialog started with request code 0,
        // triggers a full refresh regardless of requestCode or resultCode.
        this.updatePermissionState();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Context applicationContext;
        super.onCreate(savedInstanceState);
        // The binding is stored in the field before any observer is registered, because the
        // observers and getBinding read it from there.
        PermissionsBindingBase permissionsBindingBase = (PermissionsBindingBase) DataBindingUtil.setContentView(this, LayoutRes.activity_permissions);
        this.setSupportActionBar((Toolbar) this.findViewById(ViewIds.toolbar));
        this.binding = permissionsBindingBase;
        if (permissionsBindingBase != null) {
            // Lets LiveData-backed expressions in the layout update with this activity's
            // lifecycle.
            permissionsBindingBase.setLifecycleOwner(this);
        }

        // Scoped to this activity, so the same view model survives configuration changes; it is
        // handed to the binding and also used directly below.
        PermissionsViewModel viewModel = ViewModelProviders.of(this).get(PermissionsViewModel.class);
        PermissionsBindingBase permissionsBindingBase2 = this.binding;
        if (permissionsBindingBase2 != null) {
            permissionsBindingBase2.setViewModel(viewModel);
        }

        TextView textView;
        CompoundButton compoundButton;
        // GONE, so the hidden rows take no space. Without activity recognition support, the
        // explanation, location text and location switch are removed.
        if (!viewModel.isPhysicalActivitySupported()) {
            permissionsBindingBase2 = this.binding;
            if (permissionsBindingBase2 != null && (textView = permissionsBindingBase2.activityExplanationText) != null) {
                textView.setVisibility(View.GONE);
            }

            permissionsBindingBase2 = this.binding;
            if (permissionsBindingBase2 != null && (textView = permissionsBindingBase2.activityText) != null) {
                textView.setVisibility(View.GONE);
            }

            permissionsBindingBase2 = this.binding;
            if (permissionsBindingBase2 != null && (compoundButton = permissionsBindingBase2.locationSwitch) != null) {
                compoundButton.setVisibility(View.GONE);
            }
        }

        applicationContext = this.getApplicationContext();
        View dividerView;
        // Without Bluetooth support, the Bluetooth texts, the background switch and the divider
        // are all removed.
        if (!viewModel.isBluetoothSupported(applicationContext)) {
            permissionsBindingBase2 = this.binding;
            if (permissionsBindingBase2 != null && (textView = permissionsBindingBase2.bluetoothText) != null) {
                textView.setVisibility(View.GONE);
            }

            permissionsBindingBase2 = this.binding;
            if (permissionsBindingBase2 != null && (textView = permissionsBindingBase2.bluetoothExplanationText) != null) {
                textView.setVisibility(View.GONE);
            }

            permissionsBindingBase2 = this.binding;
            if (permissionsBindingBase2 != null && (compoundButton = permissionsBindingBase2.backgroundSwitch) != null) {
                compoundButton.setVisibility(View.GONE);
            }

            permissionsBindingBase2 = this.binding;
            if (permissionsBindingBase2 != null && (dividerView = permissionsBindingBase2.divider) != null) {
                dividerView.setVisibility(View.GONE);
            }
        }

        // Requested on every creation; the return value is ignored here, unlike in the battery
        // observer below.
        BatteryOptimizationUtil.requestIgnoreBatteryOptimizations(this.getApplicationContext());
        Observer<Boolean> bluetoothObserver = new Observer<Boolean>() {
            @Override
            public final void onChanged(Boolean it) {
                // A true value starts the system Bluetooth enable dialog; its result arrives in
                // onActivityResult, which refreshes the state.
                if (it) {
                    Intent intent = new Intent("android.bluetooth.adapter.action.REQUEST_ENABLE");
                    PermissionsActivity.this.startActivityForResult(intent, 0);
                }

            }
        };

        PermissionsViewModel boundViewModel;
        LiveData liveData;
        PermissionsBindingBase permissionsBindingBase3 = this.binding;
        if (permissionsBindingBase3 != null) {
            boundViewModel = permissionsBindingBase3.getViewModel();
            if (boundViewModel != null) {
                liveData = boundViewModel.getBluetoothState();
                if (liveData != null) {
                    // Observers are bound to this activity's lifecycle, so they deliver only while
                    // it is started and are removed on destroy.
                    liveData.observe(this, bluetoothObserver);
                }
            }
        }

        permissionsBindingBase2 = this.binding;
        if (permissionsBindingBase2 != null) {
            boundViewModel = permissionsBindingBase2.getViewModel();
            if (boundViewModel != null) {
                liveData = boundViewModel.getBatteryOptimizeIgnoredState();
                if (liveData != null) {
                    liveData.observe(this, new Observer<Boolean>() {
                        @Override
                        public final void onChanged(Boolean it) {
                            if (it) {
                                // A false return means the request could not be made; it is logged
                                // and reported, but the state is refreshed in both cases.
                                if (!BatteryOptimizationUtil.requestIgnoreBatteryOptimizations(PermissionsActivity.this.getApplicationContext())) {
                                    Log.e("permissions", "Phone does not support ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, may miss trips");
                                    CrashReporter.recordException(PermissionsActivity.this, "Enable background", new Exception("Phone does not support ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, may miss trips"));
                                }

                                PermissionsActivity.this.updatePermissionState();
                            }

                        }
                    });
                }
            }
        }

        permissionsBindingBase3 = this.binding;
        if (permissionsBindingBase3 != null) {
            boundViewModel = permissionsBindingBase3.getViewModel();
            if (boundViewModel != null) {
                liveData = boundViewModel.getLocationServicesState();
                if (liveData != null) {
                    liveData.observe(this, new Observer<Boolean>() {
                        @Override
                        public final void onChanged(Boolean it) {
                            if (it) {
                                // Each true value hands the location services prompt to
                                // BackgroundLocationHelper.
                                BackgroundLocationHelper.requestLocationServices(PermissionsActivity.this);
                            }

                        }
                    });
                }
            }
        }

        permissionsBindingBase3 = this.binding;
        if (permissionsBindingBase3 != null) {
            boundViewModel = permissionsBindingBase3.getViewModel();
            if (boundViewModel != null) {
                liveData = boundViewModel.getLocationPermissionState();
                if (liveData != null) {
                    liveData.observe(this, new Observer<Boolean>() {
                        @Override
                        public final void onChanged(Boolean it) {
                            // Only a true value acts; false is ignored.
                            if (!it) {
                                return;
                            }
                            // 0 is PackageManager.PERMISSION_GRANTED. While fine location is
                            // missing, the request depends on API level. Below 29 only fine
                            // location is asked. On 29 and above, background location joins the
                            // same request unless a rationale for it should be shown.
                            if (ContextCompat.checkSelfPermission(PermissionsActivity.this.getApplicationContext(), "android.permission.ACCESS_FINE_LOCATION") != 0) {
                                if (Build.VERSION.SDK_INT < 29) {
                                    ActivityCompat.requestPermissions(PermissionsActivity.this, new String[] { "android.permission.ACCESS_FINE_LOCATION" }, PermissionsActivity.this.locationRequestCode);
                                } else if (PermissionsActivity.this.shouldShowRequestPermissionRationale("android.permission.ACCESS_BACKGROUND_LOCATION")) {
                                    // When a background rationale is pending, fine location is
                                    // asked alone; background is left for the rationale dialog on
                                    // a later pass.
                                    ActivityCompat.requestPermissions(PermissionsActivity.this, new String[] { "android.permission.ACCESS_FINE_LOCATION" }, PermissionsActivity.this.locationRequestCode);
                                } else {
                                    // Asks for both permissions at once, for example on API 30
                                    // with no background rationale pending.
                                    ActivityCompat.requestPermissions(PermissionsActivity.this, new String[] { "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_BACKGROUND_LOCATION" }, PermissionsActivity.this.locationRequestCode);
                                }
                            } else if (ContextCompat.checkSelfPermission(PermissionsActivity.this.getApplicationContext(), "android.permission.ACCESS_BACKGROUND_LOCATION") != 0 && Build.VERSION.SDK_INT >= 29) {
                                // Fine location is granted but background location is not, on API
                                // 29 or above. If a rationale should be shown, a dialog explains
                                // it and its OK button asks for background location; otherwise app
                                // settings are opened.
                                if (PermissionsActivity.this.shouldShowRequestPermissionRationale("android.permission.ACCESS_BACKGROUND_LOCATION")) {
                                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(PermissionsActivity.this);
                                    dialogBuilder.setTitle(StringResourceIds.location_permissions_info_header);
                                    dialogBuilder.setMessage(StringResourceIds.location_permissions_info);
                                    dialogBuilder.setPositiveButton(StringResourceIds.button_ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public final void onClick(DialogInterface dialog, int i) {
                                            // Request code 1 equals neither stored code, so
                                            // onRequestPermissionsResult takes no follow-up action
                                            // on its result.
                                            ActivityCompat.requestPermissions(PermissionsActivity.this, new String[] { "android.permission.ACCESS_BACKGROUND_LOCATION" }, 1);
                                        }
                                    });
                                    dialogBuilder.show();
                                } else {
                                    // With no rationale to show, app settings are opened instead
                                    // of a prompt.
                                    PermissionsBindingBase binding = PermissionsActivity.this.getBinding();
                                    if (binding != null) {
                                        PermissionsViewModel viewModel = binding.getViewModel();
                                        if (viewModel != null) {
                                            viewModel.openAppSettings(PermissionsActivity.this);
                                        }
                                    }
                                }
                            }

                        }
                    });
                }
            }
        }

        // Fires on any observable property change of the view model, not one specific property;
        // each change re-checks shouldShowPermissions.
        viewModel.addOnPropertyChangedCallback(new Observable.OnPropertyChangedCallback() {
            @Override
            public void onPropertyChanged(Observable sender, int propertyId) {
                PermissionsBindingBase binding = PermissionsActivity.this.getBinding();
                if (binding != null) {
                    PermissionsViewModel viewModel = binding.getViewModel();
                    if (viewModel != null) {
                        Context applicationContext = PermissionsActivity.this.getApplicationContext();
                        if (viewModel.shouldShowPermissions(applicationContext)) {
                            // Closes this screen when shouldShowPermissions returns true for the
                            // application context.
                            PermissionsActivity.this.finish();
                        }
                    }
                }

            }
        });
        permissionsBindingBase3 = this.binding;
        if (permissionsBindingBase3 != null) {
            boundViewModel = permissionsBindingBase3.getViewModel();
            if (boundViewModel != null) {
                liveData = boundViewModel.getPhysicalActivityState();
                if (liveData != null) {
                    liveData.observe(this, new Observer<Boolean>() {
                        @Override
                        public final void onChanged(Boolean it) {
                            if (it) {
                                // The activity recognition request itself is made by
                                // ActivityPermissions.helper.
                                ActivityPermissions.helper.requestPermissions(PermissionsActivity.this);
                            }

                        }
                    });
                }
            }
        }

        // Looked up by id rather than through the binding and used without a null check, so these
        // three views must exist in the layout.
        TextView explanation = (TextView) this.findViewById(ViewIds.permission_tv_explanation);
        TextView locationPermission = (TextView) this.findViewById(ViewIds.permissions_tv_location);
        TextView batteryOptimizationPermission = (TextView) this.findViewById(ViewIds.permissions_tv_background_explanation);
        // Each text is a format string filled with the app name as its single argument.
        explanation.setText((CharSequence) this.getString(StringResourceIds.permissions_allow_description, this.getString(StringResourceIds.app_name)));
        locationPermission.setText((CharSequence) this.getString(StringResourceIds.location_permission, this.getString(StringResourceIds.app_name)));
        batteryOptimizationPermission.setText((CharSequence) this.getString(StringResourceIds.allow_battery_optimization, this.getString(StringResourceIds.app_name)));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionsViewModel viewModel;
        AlertDialog.Builder dialogBuilder;
        // True unless the location request came back with its first result granted (0); that case
        // goes to the background location branch at the bottom. An empty grantResults array, which
        // the platform delivers when a request is cancelled, lands here and matches neither inner
        // branch.
        if ((requestCode != this.locationRequestCode || grantResults.length == 0 || grantResults[0] != 0)) {
            PermissionsBindingBase permissionsBindingBase;
            // -1 is PackageManager.PERMISSION_DENIED. A denied activity recognition result opens
            // app settings when no rationale should be shown; when a rationale is pending, nothing
            // more happens.
            if (requestCode == this.activityRequestCode && grantResults.length > 0 && grantResults[0] == -1) {
                if (!this.shouldShowRequestPermissionRationale("android.permission.ACTIVITY_RECOGNITION")) {
                    permissionsBindingBase = this.binding;
                    if (permissionsBindingBase != null) {
                        viewModel = permissionsBindingBase.getViewModel();
                        if (viewModel != null) {
                            viewModel.openAppSettings(this);
                        }
                    }
                }
            } else if (requestCode == this.locationRequestCode && grantResults.length > 0 && grantResults[0] == -1 && !this.shouldShowRequestPermissionRationale("android.permission.ACCESS_FINE_LOCATION")) {
                // A denied fine location result gets the same handling: with no rationale to show,
                // app settings are opened.
                permissionsBindingBase = this.binding;
                if (permissionsBindingBase != null) {
                    viewModel = permissionsBindingBase.getViewModel();
                    if (viewModel != null) {
                        viewModel.openAppSettings(this);
                    }
                }
            }
        } else if (ContextCompat.checkSelfPermission(this.getApplicationContext(), "android.permission.ACCESS_BACKGROUND_LOCATION") != 0 && Build.VERSION.SDK_INT >= 29) {
            // Fine location was just granted, and on API 29 and above background location is still
            // missing. The same rationale dialog or settings fallback as in the location observer
            // follows. For example, granting fine location on API 30 while background is denied
            // and a rationale is due shows the dialog.
            if (this.shouldShowRequestPermissionRationale("android.permission.ACCESS_BACKGROUND_LOCATION")) {
                dialogBuilder = new AlertDialog.Builder(this);
                dialogBuilder.setTitle(StringResourceIds.location_permissions_info_header);
                dialogBuilder.setMessage(StringResourceIds.location_permissions_info);
                dialogBuilder.setPositiveButton(StringResourceIds.button_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int i) {
                        // Uses request code 1, whose result this method does not act on.
                        ActivityCompat.requestPermissions(PermissionsActivity.this, new String[] { "android.permission.ACCESS_BACKGROUND_LOCATION" }, 1);
                    }
                });
                dialogBuilder.show();
            } else {
                PermissionsBindingBase bindingBase = this.binding;
                if (bindingBase != null) {
                    viewModel = bindingBase.getViewModel();
                    if (viewModel != null) {
                        viewModel.openAppSettings(this);
                    }
                }
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshing on every resume picks up permissions changed in app settings or system
        // dialogs while this screen was in the background.
        this.updatePermissionState();
    }

}
