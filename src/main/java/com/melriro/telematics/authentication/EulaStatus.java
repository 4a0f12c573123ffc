package com.melriro.telematics.authentication;

import android.content.Context;

import com.melriro.utility.android.PreferenceHelper;

/**
 * Whether the user accepted the end-user licence agreement on this device. Kept in the default
 * preferences, so a logout (which clears them) asks again.
 */
public class EulaStatus {
    private static final String KEY_ACCEPTED = "param eula accepted";

    public boolean isAccepted(Context context) {
        return PreferenceHelper.getBoolean(context, KEY_ACCEPTED, false);
    }

    public void setAccepted(Context context, boolean accepted) {
        PreferenceHelper.putBoolean(context, KEY_ACCEPTED, accepted);
    }
}
