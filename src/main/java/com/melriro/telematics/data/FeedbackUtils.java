/*
 * Builds the feedback page address from the user id, IMEI, app version, OS version and vehicle
 * TMX-IDs, then opens it in a browser. When no browser opens it, sendFeedback falls back to
 * FeedbackEmailSender if a feedback address is configured, or else to a dialog leading to
 * default-apps settings. FeedbackEmailSender in turn uses isFeedbackUrlConfigured and
 * getFeedbackUri for its own fallback. Every sendFeedback call also records a diagnostics body
 * with CrashReporter.
 */
package com.melriro.telematics.data;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.widget.Toast;

import com.melriro.telematics.setup.StringResourceIds;
import com.melriro.telematics.data.activation.SessionManager;
import com.melriro.telematics.debug.CrashReporter;
import com.melriro.telematics.screens.ConfirmDialogBuilder;
import com.melriro.telematics.settings.IntentHelper;
import com.melriro.telematics.utils.SystemInfo;
import com.melriro.utility.android.DeviceInfo;

import shared.platform.device.BatteryOptimizationUtil;
import shared.core.util.StringUtils;

import java.util.UUID;

public class FeedbackUtils {

    public static String getUserAgent(Context context) {
        StringBuilder userAgent = new StringBuilder("");

        String appName = AccountHelper.isAccountActive(context) ?
                "Sample%26Co" :
                context.getString(StringResourceIds.share_appName).replaceAll("\\s+", "");
        userAgent.append(appName);
        userAgent.append("-");
        PackageInfo packageInfo = DeviceInfo.getPackageInfo(context);
        if (packageInfo != null) {
            userAgent.append(packageInfo.versionName);
            userAgent.append(".");
            userAgent.append(packageInfo.versionCode);
        }
        return userAgent.toString();
    }

    public static String getVehicleIdsParam() {
        StringBuilder out = new StringBuilder();

        if (Automobiles.getInstance().getVehicles() != null) {
            Automobiles.Vehicle[] vehicles = Automobiles.getInstance().getVehicles();
            for (Automobiles.Vehicle vehicle : vehicles) {
                String vehicleId = vehicle.getTmxId();

                if (!StringUtils.isBlank(vehicleId)) {
                    // The first non-blank TMX-ID opens the parameter and later ones are joined
                    // with commas. For example, ids "A", " " and "B" give "&tmx_id=A,B", and when
                    // no id is non-blank the result is "", which adds nothing to the URI.
                    if (out.length() == 0) {
                        out.append("&");
                        out.append("tmx_id");
                        out.append("=");
                    } else {
                        out.append(",");
                    }

                    out.append(vehicleId);
                }
            }
        }

        return out.toString();
    }

    public static Uri getFeedbackUri(Context context) {
        String userId = SessionManager.loadUserId(context);
        String deviceId = BatteryOptimizationUtil.getImei(context);
        String vehicleIdParam = getVehicleIdsParam();
        String userAgent = getUserAgent(context);
        String baseUrl = context.getString(StringResourceIds.feedback_base_url);
        // Newlines are removed from the OS version before it goes into the query string.
        String osVersion = SystemInfo.getOsVersion().replace("\n", "");

        // Values are appended as they stand. vehicleIdParam brings its own leading "&" when it is
        // not empty.
        return Uri.parse(baseUrl +
                "?app_version=" + userAgent +
                "&device_type=Android" + "&os_version=" + osVersion +
                "&user_id=" + userId + "&device_id=" + deviceId +
                vehicleIdParam);
    }

    public static boolean isFeedbackUrlConfigured(Context context) {
        // A null, empty or whitespace-only base URL counts as not configured.
        return !StringUtils.isBlank(context.getString(StringResourceIds.feedback_base_url));
    }

    public static void sendFeedback(final Context context) {
        String requestId = UUID.randomUUID().toString();
        // The toast and the fallbacks run only when no app opens the page: email when an address
        // is configured, otherwise the no-browser dialog.
        if (!IntentHelper.openUri(context, getFeedbackUri(context))) {
            Toast.makeText(context, context.getString(StringResourceIds.feedback_oops_no_browser_feedback), Toast.LENGTH_LONG).show();
            if (FeedbackEmailSender.isFeedbackEmailSet(context)) {
                new FeedbackEmailSender(context).sendEmail();
            } else {
                showNoBrowserDialog(context);
            }
        }

        // Records on every call, whether or not a browser opened, under a new request id. It uses
        // the body of a fresh FeedbackEmailSender, which carries a different id of its own.
        CrashReporter.recordFeedback(context, requestId, new FeedbackEmailSender(context).getBody());
    }

    public static void showNoBrowserDialog(final Context context) {
        ConfirmDialogBuilder builder = new ConfirmDialogBuilder(context);
        builder.setTitleRes(StringResourceIds.feedback_oops_no_browser_feedback_title);
        builder.setMessageRes(StringResourceIds.feedback_oops_no_browser_feedback);
        builder.setPositiveButtonRes(StringResourceIds.ok_take_me_to_settings_button_tag);
        builder.setNegativeButtonRes(StringResourceIds.dismiss);
        builder.createWithListener(new ConfirmDialogBuilder.ForwardingListener() {
            @Override
            public void onPositive() {
                super.onPositive();
                // The positive button opens the default-apps settings.
                IntentHelper.openDefaultAppsSettings(context);
            }
        });
    }


}
