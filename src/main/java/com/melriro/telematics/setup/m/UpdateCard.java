/*
 * Defines a card that recommends a system update on devices older than Android 6.0 (API 23). Its
 * entry fills the title and description with the first version listed in the info_future_versions
 * array. Its first action opens the system update settings.
 */
package com.melriro.telematics.setup.m;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.melriro.telematics.settings.IntentHelper;
import com.melriro.telematics.drawable.DrawableResources;
import com.melriro.telematics.setup.StringResourceIds;
import com.melriro.telematics.R;
import com.melriro.telematics.setup.k.SetupCard;
import com.melriro.telematics.setup.l.SetupCardItem;

public class UpdateCard extends SetupCard {

    public UpdateCard() {
        super(DrawableResources.ic_android_black_24dp,
                StringResourceIds.update_version_title,
                0,
                0,
                0,
                StringResourceIds.button_update,
                0,
                0);
    }

    @Override
    public boolean isVisible(Context context) {
        // Only visible for old Android devices
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M;
    }

    public static class UpdateCardEntry extends SetupCardItem {

        public UpdateCardEntry(Context context) {
            super(4, 0, new UpdateCard());

            String[] versions = context.getResources().getStringArray(R.array.info_future_versions);
            // Only the first array entry is used, so the array must not be empty.
            String upgradeVersion = versions[0];
            setTitleText(context.getString( StringResourceIds.info_update_title,
                    upgradeVersion));
            // The description takes three arguments in order: the app name, the device's Android
            // release, and the target version.
            setDescriptionText(String.format(context.getString(StringResourceIds.info_update_android),
                    context.getString(StringResourceIds.app_name),
                    Build.VERSION.RELEASE,
                    upgradeVersion));
            // The intent is started only if some activity can handle it, since not every device
            // exposes system update settings.
            setActionListener(0, view -> IntentHelper.startIfResolvable(context, new Intent("android.settings.SYSTEM_UPDATE_SETTINGS")));
        }

    }
}
