package com.melriro.telematics.authentication.onboarding.activation;

import android.content.Context;

import com.melriro.telematics.utils.NetworkException;

/**
 * One server request of a self-activation, run by an ActivationTask off the main thread.
 */
public interface ActivationStep {
    void activate(Context context) throws NetworkException;
}
