package com.melriro.telematics.data.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.norsatia.mobile.devices.bluetooth.BluetoothScanner;
import com.melriro.telematics.AppConfig;
import com.melriro.telematics.data.activation.SessionManager;
import com.melriro.telematics.profile.UserProfile;

import core.geo.location.BackgroundLocationHelper;
import shared.platform.device.BatteryOptimizationUtil;

/**
 * Helper methods to check and request the permissions needed to collect driving data,
 * including the activity recognition permission.
 */
public final class ActivityPermissions {
    /**
     * Define a request code used in the permit request
     */
    private static final int REQUEST_CODE = 103;

    /**
     * @return the request code used in the permission request
     */
    public static int getRequestCode() {
        return REQUEST_CODE;
    }

    /**
     * Determines if all the permissions needed to collect driving data and send it to the portal
     * are granted for the application
     *
     * @return True is every permission needed to work is granted or false if any of them is missing
     */
    public static boolean hasPermissions(Context applicationContext) {
        return helper.hasPermissions(applicationContext);
    }

    /**
     * Shared instance that the static hasPermissions delegates to; the private constructor keeps
     * it the only one.
     */
    public final static Helper helper = new Helper();
    public static final class Helper {
        private Helper() {}

        public int getRequestCode() {
            return ActivityPermissions.getRequestCode();
        }

        /**
         * Requests permissions based on the android version asking the user for ACTIVITY_RECOGNITION
         * permission for android Q or by opening the settings for permissions approve in older android
         * versions
         */
        public void requestPermissions(Activity activity) {
            // From Q on, activity recognition is a runtime permission and gets a dialog whose
            // result comes back with request code 103. Below Q there is no such permission, so the
            // app details settings screen opens instead and no result is returned.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                ActivityCompat.requestPermissions(activity, new String[] {
                        Manifest.permission.ACTIVITY_RECOGNITION
                }, getRequestCode());
            } else {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
                intent.setData(uri);
                activity.startActivity(intent);
            }
        }

        /**
         * Determines if the running android is a android Q or above
         *
         * @return true if the running android is a android Q or above or false otherwise
         */
        public boolean isAndroidQOrAbove() {
            // Greater than P is the same test as Q or above.
            return android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.P;
        }

        /**
         * Activity recognition ("physical activity") is a runtime permission from Q on only.
         */
        public boolean isPhysicalActivitySupported() {
            return isAndroidQOrAbove();
        }

        /**
         * Determines if the device has Bluetooth at all
         */
        public boolean isBluetoothSupported(Context applicationContext) {
            return applicationContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH);
        }

        /**
         * Determines if the app requires a vehicle association or the user is enrolled
         * as mobile with vehicle identifier, in which case Bluetooth is needed too
         */
        public boolean isMobileWithVehicleIdentifier(Context applicationContext) {
            // The profile may be null; then only the vehicle association flag decides.
            UserProfile profile = SessionManager.getInstance().loadUserProfile(applicationContext);

            AppConfig config = AppConfig.getInstance(applicationContext);
            return (config.isVehicleAssociationRequired() || (profile != null
                    && profile.getEnrollmentType() == UserProfile.ENROLLMENT_TYPE_ENUM.MOBILE_WITH_VEHICLE_IDENTIFIER));
        }

        /**
         * Determines if all the permissions needed to collect driving data and send it to the portal
         * are granted for the application
         *
         * @return True is every permission needed to work is granted or false if any of them is missing
         */
        public boolean hasPermissions(Context applicationContext) {
            boolean hasLocation = BackgroundLocationHelper.hasLocationPermission(applicationContext);
            boolean hasGpsEnabled = BackgroundLocationHelper.isLocationEnabled(applicationContext);
            boolean hasBluetooth = BluetoothScanner.isBluetoothEnabled();

            // Below Q the permission is not requested at runtime, so it counts as granted.
            boolean hasActivityRecognition = true;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                hasActivityRecognition = (ContextCompat.checkSelfPermission(applicationContext, Manifest.permission.ACTIVITY_RECOGNITION)
                        == PackageManager.PERMISSION_GRANTED);
            }

            boolean isBatteryOptimizationDeactivated = BatteryOptimizationUtil.isBatteryOptimizationDisabled(applicationContext);

            boolean hasAllPermissions = isAndroidQOrAbove() ? hasActivityRecognition : true;
            // Bluetooth must be on only for vehicle association or mobile-with-vehicle-identifier
            // enrollment.
            if(isMobileWithVehicleIdentifier(applicationContext)) {
                hasAllPermissions &= hasBluetooth;
            }
            // Location permission, location services and disabled battery optimization are
            // required in every case.
            hasAllPermissions &= (hasLocation && hasGpsEnabled && isBatteryOptimizationDeactivated);

            return hasAllPermissions;
        }
    }
}
