package com.melriro.telematics.bluetoothsetup;

import android.content.Context;
import android.os.Bundle;

import com.norsatia.mobile.devices.DeviceManager;
import com.norsatia.mobile.devices.ExternalDevice;
import com.melriro.telematics.AppConfig;
import com.melriro.telematics.setup.StringResourceIds;
import com.melriro.telematics.drawable.ViewIds;
import com.melriro.telematics.data.AccountHelper;
import com.melriro.telematics.data.Automobiles;
import com.melriro.telematics.data.activation.SessionManager;
import com.melriro.telematics.profile.UserProfile;
import com.melriro.telematics.screens.ConfirmDialogBuilder;
import com.melriro.telematics.tripdetection.TripManager;
import com.melriro.telematics.bundle.BundleBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * This helper class will encapsulate all of the data and logic required to decide whether to launch the Bluetooth
 * tutorial, based on the information we have locally regarding device status.
 */
public class BluetoothTutorialHelper {

    /**
     * Show the bluetooth tutorial if the requirements are met.
     *
     * @param context the context
     */
    public static void showTutorialIfEligible(final Context context) {
        UserProfile userProfile = SessionManager.getInstance().loadUserProfile(context);
        Automobiles.Vehicle[] vehicles = Automobiles.getInstance().getVehicles();
        // Every check below returns without a dialog; the alert needs an assist feature enabled,
        // an inactive account, at least one vehicle, vehicle-identifier enrollment and allowed
        // trip detection.
        if (!(AppConfig.getInstance(context).isBeaconAssistEnabled()
                || AppConfig.getInstance(context).isBluetoothAssistEnabled())) {
            return;
        }
        if (AccountHelper.isAccountActive(context)) {
            return;
        }

        if (vehicles == null || vehicles.length == 0) {
            return;
        }
        if (userProfile == null
                || userProfile.getEnrollmentType() != UserProfile.ENROLLMENT_TYPE_ENUM.MOBILE_WITH_VEHICLE_IDENTIFIER) {
            return;
        }

        final TripManager tripManager = TripManager.getInstance(context);
        final boolean isTripDetectionAllowed = tripManager.isTripDetectionAllowed(context);
        if (!isTripDetectionAllowed) {
            return;
        }

        // Only prompt while fewer devices are registered than there are vehicles
        final DeviceManager deviceManager = DeviceManager.getInstance();
        // With 2 vehicles and 1 registered device the alert shows; with 2 or more devices it does
        // not.
        if (deviceManager.getRegisteredDevices(context).size() < vehicles.length) {
            showBluetoothAlert(context);
        }
    }

    /**
     * Shows the first page of the Bluetooth tutorial, where a user has the option to connect to a beacon or not.
     *
     * @param context the context
     */
    public static void showBluetoothAlert(final Context context) {
        ConfirmDialogBuilder dialogBuilder = new ConfirmDialogBuilder(context);
        dialogBuilder.setTitleRes(StringResourceIds.beacon_bt_tutorial_alert_title_android);
        dialogBuilder.setMessageRes(StringResourceIds.beacon_bt_tutorial_alert_message);
        // The dialog can be cancelled only on small screens; elsewhere the user must press a
        // button.
        dialogBuilder.setCancelable(AppConfig.getInstance(context).isSmallScreen());
        dialogBuilder.setPositiveButtonRes(StringResourceIds.bt_assist_setup_connect);
        // When this button is hidden, the dialog offers only the positive button.
        if (!AppConfig.getInstance(context).isBluetoothAssistNegativeButtonHidden()) {
            dialogBuilder.setNegativeButtonRes(StringResourceIds.later);
        }
        dialogBuilder.createWithListener(new ConfirmDialogBuilder.ForwardingListener() {
                    @Override
                    public void onPositive() {
                        // Vehicles and devices are read again when the button is pressed, so the
                        // result reflects state at that moment.
                        Automobiles.Vehicle[] vehicles = Automobiles.getInstance().getVehicles();
                        // Copied because the list from Arrays.asList is fixed-size and remove() on
                        // it would throw UnsupportedOperationException.
                        List<Automobiles.Vehicle> vehicleList = new ArrayList<>(Arrays.asList(vehicles));
                        DeviceManager deviceManager = DeviceManager.getInstance();
                        ArrayList<ExternalDevice> connectedDevices = deviceManager.getRegisteredDevices(context).getDevices();
                        // Drop the vehicles that already have a registered device
                        if (connectedDevices != null) {
                            for (int i = 0; i < connectedDevices.size(); ++i) {
                                for (int j = 0; j < vehicleList.size(); ++j) {
                                    // Vehicle ids are compared ignoring case.
                                    if (vehicleList.get(j).getVehicleId()
                                            .equalsIgnoreCase(connectedDevices.get(i).getVehicleId())) {
                                        vehicleList.remove(j);
                                    }

                                }
                            }
                        }
                        // Passes the first vehicle left without a device, or null when every
                        // vehicle has one; the tutorial is always requested here.
                        openBluetoothScreen(context, vehicleList.size() > 0 ? vehicleList.get(0).getVehicleId() : null, true);
                    }
                });
    }

    /**
     * Start the Bluetooth screen
     *
     * @param context context
     * @param vehicleId This must be a valid vehicleID or null.
     * @param showTutorial if true, show the tutorial otherwise open the Bluetooth connect screen.
     */
    public static boolean openBluetoothScreen(final Context context, final String vehicleId, boolean showTutorial) {
        // vehicleId may be null. showTutorial picks the tutorial screen or the connect screen, and
        // the result of startScreen is returned.
        BundleBuilder builder = new BundleBuilder();
        // The receiving screen must read this exact key string.
        builder.putBoolean("show.tutorial", showTutorial);
        builder.putString(BundleBuilder.KEY_VEHICLE_ID, vehicleId);
        Bundle data = builder.getBundle();

        return AppConfig.getInstance(context).startScreen(context,
                showTutorial ? ViewIds.screen_bt_tutorial : ViewIds.screen_bt_connect, data);
    }
}
