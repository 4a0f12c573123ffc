/*
 * Static helpers build implicit intents for URLs, mail, phone calls, the Play Store and system
 * settings screens, and launch them through startIfResolvable, which checks canResolve first so
 * that no activity is started when nothing can handle it. The launch helpers return whether an
 * activity was started, while the settings helpers fall back from a specific screen to broader
 * ones. checkPlayServices separately reports Play services availability and can show its
 * resolvable error dialog.
 */
package com.melriro.telematics.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.melriro.utility.android.DeviceInfo;

import shared.core.util.StringUtils;
import lib.common.util.log.Logger;

public class IntentHelper {
    private static final String logTag = "b";
    /**
     * Masked to the low 16 bits, so the value lies in 0..65535; checkPlayServices passes it to the
     * error dialog and returns it to signal that the dialog was shown.
     */
    private static final int requestCode = IntentHelper.class.hashCode() & 0xffff;

    public IntentHelper() {
    }

    /**
     * True when the package manager lists at least one activity for the intent, which lets callers
     * avoid the exception startActivity throws for an intent nothing handles.
     */
    public static boolean canResolve(Context context, Intent intent) {
        return context.getPackageManager().queryIntentActivities(intent, 0).size() > 0;
    }

    public static boolean openUrlResource(Context context, @StringRes int urlResId) {
        return openUrl(context, context.getString(urlResId));
    }

    public static boolean openUrl(Context context, String url) {
        return !StringUtils.isEmpty(url) && startIfResolvable(context, new Intent("android.intent.action.VIEW", Uri.parse(url)));
    }

    public static boolean sendEmail(Context context, String address, String phoneNumberHint, String title) {
        address = address != null ? address : "";
        if (!address.startsWith("mailto:")) {
            address = "mailto:" + address;
        }

        Intent dialIntent;
        if (phoneNumberHint != null && !phoneNumberHint.isEmpty()) {
            dialIntent = new Intent("android.intent.action.DIAL");
            dialIntent.setData(Uri.parse("tel:" + phoneNumberHint));
        } else {
            dialIntent = null;
        }

        Intent fallbackIntent = new Intent("android.intent.action.SENDTO", Uri.parse(address));
        // When a phone hint was given, the dial intent is added to the chooser as an initial
        // intent so a dial option is listed beside the mail apps; startIfResolvable checks the
        // chooser, not the SENDTO intent.
        Intent mailIntent = Intent.createChooser(fallbackIntent, title);
        if (dialIntent != null) {
            mailIntent.putExtra("android.intent.extra.INITIAL_INTENTS", new Intent[]{dialIntent});
        }

        return startIfResolvable(context, mailIntent);
    }

    public static boolean dialUri(Context context, Uri uri) {
        return startIfResolvable(context, new Intent("android.intent.action.DIAL", uri));
    }

    public static boolean dialNumber(Context context, String number) {
        return startIfResolvable(context, new Intent("android.intent.action.DIAL", Uri.parse("tel:" + number)));
    }

    public static boolean rateApp(Context context) {
        return openPlayStore(context, context.getPackageName());
    }

    public static boolean openPlayStore(Context context, String packageName) {
        return startIfResolvable(context, new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + packageName)));
    }

    public static boolean searchPlayStore(Context context, String query) {
        return startIfResolvable(context, new Intent("android.intent.action.VIEW", Uri.parse("http://play.google.com/store/search?q=" + query + "&c=apps")));
    }

    public static boolean openUri(Context context, Uri uri) {
        return openUriWithFlag(context, uri, true);
    }

    public static boolean openUriWithFlag(Context context, Uri uri, boolean flag) {
        String uriString = uri.toString();
        if (uriString.startsWith("http") && flag) {
            return startIfResolvable(context, new Intent("android.intent.action.VIEW", uri));
        } else if (uriString.startsWith("mailto:")) {
            return startIfResolvable(context, new Intent("android.intent.action.SENDTO", uri));
        } else if (uriString.startsWith("tel:")) {
            return startIfResolvable(context, new Intent("android.intent.action.DIAL", uri));
        } else if (uriString.startsWith("geo:")) {
            return startIfResolvable(context, new Intent("android.intent.action.VIEW", uri));
        } else {
            return uriString.startsWith("market:") ? startIfResolvable(context, new Intent("android.intent.action.VIEW", uri)) : false;
        }
    }

    public static boolean openUriString(Context context, String uri) {
        return !StringUtils.isEmpty(uri) && openUri(context, Uri.parse(uri));
    }

    public static boolean callResource(Context context, @StringRes int resId) {
        // A resource id of 0 means no resource, so it returns false without calling getString.
        return resId != 0 && callNumber(context, context.getString(resId));
    }

    public static boolean callNumber(Context context, String phoneNumber) {
        if (StringUtils.isEmpty(phoneNumber)) {
            return false;
        } else {
            // With CALL_PHONE granted the call starts directly, skipping the resolvability check,
            // and true is returned; without it the dialer is opened instead, which needs no
            // permission.
            int callPermission = ContextCompat.checkSelfPermission(context, "android.permission.CALL_PHONE");
            if (callPermission == PackageManager.PERMISSION_GRANTED) {
                context.startActivity(new Intent("android.intent.action.CALL", Uri.parse("tel:" + phoneNumber)));
                return true;
            } else {
                return dialUri(context, Uri.parse("tel:" + phoneNumber));
            }
        }
    }

    /**
     * Returns requestCode only when Play services is unavailable with a user-resolvable error and
     * its dialog was shown; success, an unresolvable error or any exception, which is logged, all
     * return 0.
     */
    public static int checkPlayServices(Activity pActivity) {
        try {
            GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
            int result = googleAPI.isGooglePlayServicesAvailable(pActivity);
            if (result != ConnectionResult.SUCCESS) {
                if (googleAPI.isUserResolvableError(result)) {
                    googleAPI.getErrorDialog(pActivity, result, requestCode).show();
                    return requestCode;
                }
            }
        } catch (Exception ex) {
            Logger.logException(ex, logTag, "Check Play Services");
        }
        return 0;

    }

    public static void openAppSettings(Context context) {
        openPackageSettings(context, "android.settings.APPLICATION_DETAILS_SETTINGS");
    }

    public static void openDefaultAppsSettings(Context context) {
        // API 24 is the first level with the default-apps settings screen, so older devices go to
        // the main settings; both paths use openPackageSettings and its fallbacks.
        if (Build.VERSION.SDK_INT >= 24) {
            openPackageSettings(context, "android.settings.MANAGE_DEFAULT_APPS_SETTINGS");
        } else {
            openPackageSettings(context, "android.settings.SETTINGS");
        }

    }

    public static boolean startIfResolvable(Context context, Intent intent) {
        if (canResolve(context, intent)) {
            context.startActivity(intent);
            return true;
        } else {
            return false;
        }
    }

    public static void openLocationSettings(Context context) {
        // The result is ignored, so callers get no sign whether either screen opened.
        if (!startIfResolvable(context, new Intent("android.settings.LOCATION_SOURCE_SETTINGS"))) {
            startIfResolvable(context, new Intent("android.settings.SETTINGS"));
        }

    }

    public static void openPackageSettings(Context context, String action) {
        Intent intent = new Intent(action);
        intent.addCategory("android.intent.category.DEFAULT");
        // Targets this app's own package from DeviceInfo; if that screen cannot be resolved, the
        // chain tries the applications list and then the main settings screen.
        intent.setData(Uri.parse("package:" + DeviceInfo.getPackageInfo(context).packageName));
        if (!startIfResolvable(context, intent)) {
            if (!startIfResolvable(context, new Intent("android.settings.APPLICATION_SETTINGS"))) {
                startIfResolvable(context, new Intent("android.settings.SETTINGS"));
            }

        }
    }
}
