package com.melriro.telematics.eula;

import android.content.Context;

import com.melriro.telematics.authentication.EulaStatus;

/**
 * Hears the user's answer on the EULA screen and keeps it; subclasses add what the screen does
 * next and call super first.
 */
public abstract class EulaListener implements EulaFragment.ActivationCallback {

    public void onEulaAccepted(Context context) {
        new EulaStatus().setAccepted(context, true);
    }

    public void onEulaRejected(Context context) {
        new EulaStatus().setAccepted(context, false);
    }

    @Override
    public void onProceed(Context context) {
        onEulaAccepted(context);
    }

    @Override
    public void onCancel(Context context) {
        onEulaRejected(context);
    }
}
