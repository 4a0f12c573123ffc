/*
 * Defines a card that announces a newer app release. Its entry starts hidden and loads the latest
 * release note in the background. It becomes visible only when that note is newer than the
 * installed version and has text.
 */
package com.melriro.telematics.setup.m;

import android.content.Context;

import com.melriro.telematics.base.provider.ProviderRequest;
import com.melriro.telematics.data.releaseNotes.ReleaseNote;
import com.melriro.telematics.data.releaseNotes.ReleaseNotesProvider;
import com.melriro.telematics.settings.IntentHelper;
import com.melriro.telematics.drawable.DrawableResources;
import com.melriro.telematics.setup.StringResourceIds;
import com.melriro.telematics.setup.k.SetupCard;
import com.melriro.telematics.setup.l.SetupCardItem;
import com.melriro.utility.android.DeviceInfo;

import shared.core.util.StringUtils;
import lib.common.util.log.Logger;

public class NewReleaseCard extends SetupCard {
    public NewReleaseCard() {
        super(DrawableResources.ic_new_releases_black_24dp,
                StringResourceIds.info_new_release,
                0,
                0,
                StringResourceIds.button_update);
    }

    public static class NewReleaseCardEntry extends SetupCardItem {
        private static final String TAG = NewReleaseCardEntry.class.getSimpleName();

        public NewReleaseCardEntry(Context context) {
            super(4, 3, new NewReleaseCard());
            // Hidden until a newer release is known.
            setVisible(false);

            ReleaseNotesProvider releaseNotesProvider = new ReleaseNotesProvider(context);

            releaseNotesProvider.load(new ProviderRequest.ProviderCallback<ReleaseNote>() {
                @Override
                public void onSuccess(ReleaseNote latestRelease) {

                    // Needs non-empty notes and a strictly higher version code. For example, a
                    // release of 42 against an installed 41 shows the card, while 41 against 41
                    // keeps it hidden.
                    if (latestRelease != null && !StringUtils.isEmpty(latestRelease.getNotes()) && latestRelease.getVersionCode() > DeviceInfo.getVersionCode(context)) {

                        setDescriptionText(latestRelease.getNotes());
                        // Action 0 is given the update label and opens the same rateApp intent
                        // that the rating card uses.
                        setActionText(0, StringResourceIds.button_update, view -> IntentHelper.rateApp(context));
                        // Show info card
                        setVisible(true);
                    }
                }

                @Override
                public void onError(int status, String error, String errorMessage) {
                    // Errors are only logged, so the card stays hidden.
                    Logger.log(TAG, "Load system message: " + errorMessage);
                }
            });

        }
    }
}
