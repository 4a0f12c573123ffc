/*
 * Builds an auto-cancelling notification telling the user the app needs a newer Android version.
 * It posts the notification only when the configured minimum SDK level is numeric and above the
 * device's SDK_INT.
 */
package com.melriro.telematics.devices;

import android.content.Context;
import android.media.RingtoneManager;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.melriro.telematics.AppConfig;
import com.melriro.telematics.ColorRes;
import com.melriro.telematics.drawable.DrawableResources;
import com.melriro.telematics.setup.StringResourceIds;
import com.melriro.telematics.config.ConfigKey;

import org.apache.commons.lang3.StringUtils;

public class UpdateNotifier {

    Context context;

    public UpdateNotifier(Context context) {
        this.context = context;
    }

    public void showUpdateNotification() {
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, "c.i.t.channelID");
        notificationBuilder.setContentTitle(context.getString(StringResourceIds.app_name));
        // The minimum_supported_version string is used as a format pattern, with the app name
        // filled in.
        notificationBuilder.setContentText(String.format(context.getString(StringResourceIds.minimum_supported_version), context.getString(StringResourceIds.app_name)));
        notificationBuilder.setSmallIcon(DrawableResources.notification_telematics);
        notificationBuilder.setColor(context.getResources().getColor(ColorRes.notification_color));
        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setPriority(4);
        notificationBuilder.setStyle(new NotificationCompat.BigTextStyle());
        notificationBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        try {
            // The value must be a decimal SDK level. For example, "26" notifies devices running
            // API 25 or lower. Non-numeric text fails the isNumeric check, and
            // no notification is shown.
            String minSupportedSDKVersion = AppConfig.getInstance(context).getStringValue(ConfigKey.MIN_SUPPORTED_VERSION_ANDROID);
            // isNumeric is false for null or empty text, so a missing config value shows nothing.
            if (StringUtils.isNumeric(minSupportedSDKVersion)) {
                if (Build.VERSION.SDK_INT < Integer.parseInt(minSupportedSDKVersion)) {
                    // A fixed id of 0 means a repeated call replaces the earlier notification
                    // instead of adding another.
                    NotificationManagerCompat.from(context).notify(0, notificationBuilder.build());
                }
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

}
