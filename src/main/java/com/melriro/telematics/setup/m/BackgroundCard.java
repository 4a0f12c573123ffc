/*
 * Defines a setup card that asks to exempt the app from battery optimization, plus an entry that
 * wires its first action to the system exemption request.
 */
package com.melriro.telematics.setup.m;

import android.content.Context;

import com.melriro.telematics.AppConfig;
import com.melriro.telematics.drawable.DrawableResources;
import com.melriro.telematics.setup.StringResourceIds;
import com.melriro.telematics.setup.k.SetupCard;
import com.melriro.telematics.setup.l.SetupCardItem;

import shared.platform.device.BatteryOptimizationUtil;

public class BackgroundCard extends SetupCard {

    public BackgroundCard() {
        super(DrawableResources.ic_service_2334518_black_24dp,
                StringResourceIds.wizard_background_title,
                StringResourceIds.wizard_background_status_off,
                StringResourceIds.wizard_background_description,
                StringResourceIds.wizard_background_prompt,
                StringResourceIds.wizard_background_button,
                0,
                0);
    }

    /**
     * @see SetupCard#isVisible(Context)
     */
    @Override
    public boolean isVisible(Context context) {
        // Only visible
        // * if background data-collection is enabled,
        // * If we are not already whitelisted
        return AppConfig.getInstance(context).isMobileDataCollection() && !BatteryOptimizationUtil.isIgnoringBatteryOptimizations(context);
    }

    public static class BackgroundCardEntry extends SetupCardItem {

        public BackgroundCardEntry(Context context) {
            super(1, 10, new BackgroundCard());
            // Tapping action 0 asks the system to ignore battery optimizations for this app.
            setActionListener(0, view -> BatteryOptimizationUtil.requestIgnoreBatteryOptimizations(context));
        }
    }
}
