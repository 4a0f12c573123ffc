/*
 * Builds a feedback email whose body carries diagnostics and hands it to a mail app. The body
 * holds a random request id, package name, version, OS, IMEI, Play Services state, the stored user
 * id and vehicle TMX-IDs. The constructor assembles the fixed part and then calls appendVehicles,
 * and getBody joins both parts. sendEmail tries a mail app, falls back to the feedback page or a
 * dialog, and then records the body with CrashReporter. FeedbackUtils uses this class as its
 * fallback and to build the recorded body.
 */
package com.melriro.telematics.data;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.widget.Toast;

import com.google.android.gms.common.GoogleApiAvailability;
import com.melriro.telematics.AppConfig;
import com.melriro.telematics.setup.StringResourceIds;
import com.melriro.telematics.config.ConfigKey;
import com.melriro.telematics.data.activation.SessionManager;
import com.melriro.telematics.debug.CrashReporter;
import com.melriro.telematics.screens.ConfirmDialogBuilder;
import com.melriro.telematics.settings.IntentHelper;
import com.melriro.telematics.utils.SystemInfo;
import com.melriro.utility.android.DeviceInfo;

import shared.platform.device.BatteryOptimizationUtil;
import shared.core.util.StringUtils;
import lib.common.util.log.Logger;

import java.util.UUID;

public class FeedbackEmailSender {
    private static final String TAG = "j";

    private final Context context;
    /**
     * Random for each instance. It is written into the body and passed to CrashReporter so the
     * email and the record can be matched.
     */
    private final String requestId;
    private final String subject;
    private final String emailTo;
    private final StringBuilder body;
    private StringBuilder vehicleInfo;

    public FeedbackEmailSender(Context context) {
        this.context = context;
        AppConfig config = AppConfig.getInstance(context);
        requestId = UUID.randomUUID().toString();
        subject = context.getString(StringResourceIds.feedback_for_telematics_app, context.getString(StringResourceIds.share_appName));
        emailTo = config.getStringValue(ConfigKey.FEEDBACK_EMAIL_TO);

        // The body opens with three empty lines ahead of the diagnostics.
        body = new StringBuilder("\n\n\n");
        body.append(context.getString(StringResourceIds.ID)).append(requestId).append("\n");
        body.append(context.getString(StringResourceIds.app_info)).append("\n");
        body.append(context.getPackageName()).append("\n");
        body.append(buildVersionInfo(context)).append("\n");
        body.append(SystemInfo.getOsVersion()).append("\n");
        body.append(context.getString(StringResourceIds.imei)).append(BatteryOptimizationUtil.getImei(context));
        body.append(buildPlayServicesInfo(context));
        // The user id line is added only when SessionManager has a stored id.
        String persistentUserId = SessionManager.loadUserId(context);
        if (persistentUserId != null) {
            body.append("\n").append(context.getString(StringResourceIds.user_id)).append(persistentUserId);
        }

        // appendVehicles must run here, because getBody reads vehicleInfo and that stays unset
        // until this call.
        Automobiles.Vehicle[] vehicles = Automobiles.getInstance().getVehicles();
        appendVehicles(vehicles);
    }

    private StringBuilder buildVersionInfo(Context context) {
        // The result looks like "Version 2.1.0 code 45 (AppName)". Without package info it is
        // "Version " followed directly by the bracketed label.
        StringBuilder info = new StringBuilder("Version ");
        PackageInfo packageInfo = DeviceInfo.getPackageInfo(context);
        if (packageInfo != null) {
            info.append(packageInfo.versionName);
            info.append(" code ");
            info.append(packageInfo.versionCode);
        }
        // The label is the fixed "Sample%26Co" string when isAccountActive is true, and the
        // app-name resource otherwise.
        info.append(" (").append(AccountHelper.isAccountActive(context) ? "Sample%26Co" : context.getString(StringResourceIds.share_appName)).append(")");
        return info;
    }

    private StringBuilder buildPlayServicesInfo(Context context) {
        StringBuilder info = new StringBuilder();
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        // isGooglePlayServicesAvailable returns a status code, so this line shows a number, with 0
        // meaning available.
        info.append("\nGoogle Play Services available ").append(apiAvailability.isGooglePlayServicesAvailable(context));
        try {
            // The Play Services version is appended only when the com.google.android.gms package
            // is found. Otherwise a warning is logged and the line ends without it.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo("com.google.android.gms", 0);
            info.append(" version ").append(packageInfo.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.warn(TAG, "Couldn't get play services package info", e);
            // skip adding it
        }
        return info;
    }

    /**
     * True when the config names the address that feedback email goes to.
     */
    public static boolean isFeedbackEmailSet(Context context) {
        // A null, empty or whitespace-only address counts as not set.
        return !org.apache.commons.lang3.StringUtils.isBlank(AppConfig.getInstance(context).getStringValue(ConfigKey.FEEDBACK_EMAIL_TO));
    }

    public static void showSetEmailDialog(final Context context) {
        ConfirmDialogBuilder builder = new ConfirmDialogBuilder(context);
        builder.setMessageRes(StringResourceIds.set_email_account);
        builder.setPositiveButtonRes(StringResourceIds.ok_take_me_to_settings_button_tag);
        builder.setNegativeButtonRes(StringResourceIds.dismiss);
        builder.createWithListener(new ConfirmDialogBuilder.ForwardingListener() {
            @Override
            public void onPositive() {
                super.onPositive();
                // The positive button opens a Play Store search for "email".
                IntentHelper.searchPlayStore(context, "email");
            }
        });
    }

    public String getBody() {
        // Joins the fixed body with the vehicle lines that the constructor already built.
        return body.toString() + vehicleInfo.toString();
    }

    public void sendEmail() {
        // Subject and body are joined into the mailto string as they are. The configured phone
        // number goes to IntentHelper.sendEmail next to it.
        String mailTo = "mailto:" + emailTo + "?subject=" + subject + "&body=" + getBody();
        String phoneNumber = AppConfig.getInstance(context).getStringValue(ConfigKey.FEEDBACK_PHONE_NUM);

        if (!IntentHelper.sendEmail(context, mailTo, phoneNumber, context.getString(StringResourceIds.send_feedback))) {
            Toast.makeText(context, context.getString(StringResourceIds.set_email_account), Toast.LENGTH_LONG).show();
            // The feedback page is tried only when the config allows it and a feedback URL is set;
            // otherwise, or when no browser opens it, the set-email dialog is shown. The page is
            // opened here rather than through FeedbackUtils.sendFeedback, whose own fallback is
            // this email: with neither a browser nor a mail app the two would call each other
            // without end.
            if (AppConfig.getInstance(context).isFeedbackOpenedInBrowser()) {
                if (!FeedbackUtils.isFeedbackUrlConfigured(context)
                        || !IntentHelper.openUri(context, FeedbackUtils.getFeedbackUri(context))) {
                    showSetEmailDialog(context);
                }
            } else {
                showSetEmailDialog(context);
            }
        }

        // The body is recorded whether or not a mail app opened, under the same requestId that
        // appears in the body.
        CrashReporter.recordFeedback(context, requestId, getBody());
    }

    public void appendVehicles(Automobiles.Vehicle[] vehicles) {
        // Each call replaces the earlier vehicle text rather than adding to it. A null array
        // leaves the text empty, and vehicles with a blank TMX-ID are skipped.
        vehicleInfo = new StringBuilder();
        if (vehicles != null) {
            for (Automobiles.Vehicle vehicle : vehicles) {
                String vehicleId = vehicle.getTmxId();
                if (!StringUtils.isBlank(vehicleId)) {
                    vehicleInfo.append("\nTMX-ID ").append(vehicleId);
                }
            }
        }
    }
}
