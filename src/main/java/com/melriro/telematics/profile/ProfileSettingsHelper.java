/*
 * A lazily created singleton that answers whether telematics features are on. Each method reads
 * AppConfig's self-activation flag at call time: isAvailable and isTelematicsEnabled return that
 * flag, and isTelematicsDisabled returns its negation.
 */
package com.melriro.telematics.profile;

import android.content.Context;

import com.melriro.telematics.AppConfig;

public class ProfileSettingsHelper {

    private static ProfileSettingsHelper instance;

    private ProfileSettingsHelper() {

    }

    /**
     * The instance is created on the first call; later calls return the same object.
     */
    public static ProfileSettingsHelper getInstance() {
        if (instance == null) {
            instance = new ProfileSettingsHelper();
        }
        return instance;
    }

    public boolean isTelematicsEnabled(Context context) {
        return AppConfig.getInstance(context).isSelfActivationEnabled();
    }

    public boolean isTelematicsDisabled(Context context) {
        return !AppConfig.getInstance(context).isSelfActivationEnabled();
    }

    public boolean isAvailable(Context context) {
        return isTelematicsEnabled(context);
    }


}
