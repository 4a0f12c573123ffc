package shared.platform.device;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;

import java.util.UUID;

/**
 * Stand-in for the maker's device utility (imported from shared.platform.device and a dozen other
 * packages, and as the minified e.e.b.b). It answers the power questions through Android's
 * PowerManager, ActivityManager and Settings, and gives this install's device id.
 */
public final class BatteryOptimizationUtil {
    private static final String PREFS = "device_identity";
    private static final String KEY_DEVICE_ID = "device_id";

    private BatteryOptimizationUtil() {
    }

    /**
     * A random UUID made on first use and kept in the app's private preferences, so it stays the
     * same until the app's data is cleared.
     */
    public static synchronized String getDeviceId(Context context) {
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString(KEY_DEVICE_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_DEVICE_ID, id).apply();
        }
        return id;
    }

    public static String getDeviceKey(Context context) {
        return getDeviceId(context);
    }

    /**
     * Apps cannot read the IMEI, so the device id stands in for it.
     */
    public static String getImei(Context context) {
        return getDeviceId(context);
    }

    /**
     * The device id again: callers pass this value on as the device key of the primary-device
     * work.
     */
    public static String getState(Context context) {
        return getDeviceId(context);
    }

    public static String getStatus(Context context) {
        return getDeviceId(context);
    }

    /**
     * True when the app is exempt from battery optimization. Before Android M nothing is
     * optimized, so this is true there.
     */
    public static boolean isIgnoringBatteryOptimizations(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return pm != null && pm.isIgnoringBatteryOptimizations(context.getPackageName());
    }

    public static boolean isBatteryOptimizationDisabled(Context context) {
        return isIgnoringBatteryOptimizations(context);
    }

    /**
     * Asks the user to exempt the app from battery optimization. Returns false when the device has
     * no screen for the request.
     */
    public static boolean requestIgnoreBatteryOptimizations(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS,
                Uri.parse("package:" + context.getPackageName()));
        return start(context, intent);
    }

    public static boolean isPowerSaveMode(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return pm != null && pm.isPowerSaveMode();
    }

    public static boolean isBatterySaverOn(Context context) {
        return isPowerSaveMode(context);
    }

    public static boolean isAirplaneModeOn(Context context) {
        return Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
    }

    /**
     * False only when the user has restricted the app's background work (Android P and later).
     */
    public static boolean isBackgroundAllowed(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return true;
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        return am == null || !am.isBackgroundRestricted();
    }

    /**
     * Opens the app's own settings page, where background use is allowed.
     */
    public static void openBackgroundSettings(Context context) {
        start(context, new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + context.getPackageName())));
    }

    /**
     * Opens the list of apps and their battery optimization.
     */
    public static void openSettings(Activity activity) {
        start(activity, new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS));
    }

    private static boolean start(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            return false;
        }
        context.startActivity(intent);
        return true;
    }
}
