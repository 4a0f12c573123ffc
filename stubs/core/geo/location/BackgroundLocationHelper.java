package core.geo.location;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import lib.common.geo.GeoPoint;

/**
 * Stand-in for the maker's location helper, imported from eleven packages; all of them point
 * here. It answers from Android's permission state and LocationManager, opens the system settings
 * screens, and hands address lookups on to ReverseGeocoder.
 */
public final class BackgroundLocationHelper {
    private static final int REQUEST_BACKGROUND_LOCATION = 0x4c42;

    private BackgroundLocationHelper() {
    }

    public static void reverseGeocode(Context context, GeoPoint point, ReverseGeocoder.Callback callback) {
        ReverseGeocoder.reverseGeocode(context, point, callback);
    }

    public static void lookupAddress(Context context, GeoPoint point, ReverseGeocoder.Callback callback) {
        ReverseGeocoder.reverseGeocode(context, point, callback);
    }

    /**
     * True when fine or coarse location is granted.
     */
    public static boolean hasLocationPermission(Context context) {
        return granted(context, Manifest.permission.ACCESS_FINE_LOCATION)
                || granted(context, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    public static boolean isLocationAllowed(Context context) {
        return hasLocationPermission(context);
    }

    /**
     * Before Android Q foreground location also covers the background.
     */
    public static boolean isBackgroundLocationGranted(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return hasLocationPermission(context);
        }
        return granted(context, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
    }

    /**
     * True when the device's location setting is on (GPS or network provider before Android P).
     */
    public static boolean isLocationEnabled(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (lm == null) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return lm.isLocationEnabled();
        }
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    public static boolean isLocationOn(Context context) {
        return isLocationEnabled(context);
    }

    public static boolean isLocationServiceEnabled(Context context) {
        return isLocationEnabled(context);
    }

    public static boolean isLocationServicesEnabled(Context context) {
        return isLocationEnabled(context);
    }

    /**
     * Asks for background location (fine location before Android Q).
     */
    public static void request(Activity activity) {
        String permission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                ? Manifest.permission.ACCESS_BACKGROUND_LOCATION : Manifest.permission.ACCESS_FINE_LOCATION;
        ActivityCompat.requestPermissions(activity, new String[] { permission }, REQUEST_BACKGROUND_LOCATION);
    }

    /**
     * Sends the user to the location settings, where location can be turned on.
     */
    public static void requestLocationService(Activity activity) {
        openLocationSettings(activity);
    }

    public static void requestLocationServices(Activity activity) {
        openLocationSettings(activity);
    }

    public static void openLocationSettings(Context context) {
        start(context, new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }

    public static void openBatterySaverSettings(Context context) {
        start(context, new Intent(Settings.ACTION_BATTERY_SAVER_SETTINGS));
    }

    public static void openBatterySettings(Context context) {
        openBatterySaverSettings(context);
    }

    public static void openAirplaneModeSettings(Context context) {
        start(context, new Intent(Settings.ACTION_AIRPLANE_MODE_SETTINGS));
    }

    private static boolean granted(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    private static void start(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        }
    }
}
