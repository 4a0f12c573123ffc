/*
 * Defines a card that warns that trip recording is snoozed and offers a way to cancel the snooze.
 * Both the card and its entry always report themselves as visible. The entry's subtitle is rebuilt
 * each time updateSubtitle runs.
 */
package com.melriro.telematics.setup.m;

import android.content.Context;

import com.melriro.telematics.AppConfig;
import com.melriro.telematics.drawable.DrawableResources;
import com.melriro.telematics.drawable.ViewIds;
import com.melriro.telematics.setup.StringResourceIds;
import com.melriro.telematics.setup.k.SetupCard;
import com.melriro.telematics.setup.l.SetupCardItem;

import java.util.Date;

import shared.util.common.time.DateUtils;

public class SnoozeCard extends SetupCard {

    public SnoozeCard() {
        super(DrawableResources.ic_snooze_black_24dp,
                StringResourceIds.info_snooze_title,
                0,
                StringResourceIds.snooze_warning_body,
                0,
                StringResourceIds.settings_snooze_cancel_snooze,
                0,
                0);
    }

    @Override
    public boolean isVisible(Context context) {
        return true;
    }

    public static class SnoozeCardEntry extends SetupCardItem {

        public SnoozeCardEntry(Context context) {
            super(1, 10, new SnoozeCard());

            // Action 0 routes to the snooze screen with no extra arguments.
            setActionListener(0, view -> AppConfig.getInstance(context).routeToScreen(context, ViewIds.screen_snooze,null));
        }

        @Override
        public boolean shouldShow(Context context) {
            return true;
        }

        @Override
        public void updateSubtitle(Context context) {
            // Subtitle shows a fixed 20 minutes from now
            if (shouldShow(context)) {
                String until = DateUtils.format(DateUtils.Format.DURATION, new Date(System.currentTimeMillis() + 1000 * 60 * 20));
                setSubtitleText("Trip recording is off until " + until);
            }
        }
    }
}
