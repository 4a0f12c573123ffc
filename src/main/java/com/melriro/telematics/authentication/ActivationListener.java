package com.melriro.telematics.authentication;

import com.melriro.telematics.data.AccountActivationInfo;

/**
 * The screen that hosts the promotion code form.
 */
public interface ActivationListener {
    /**
     * The code was accepted; activationInfo holds it and the server's answer.
     */
    void onActivationComplete(AccountActivationInfo activationInfo);

    /**
     * The user has an account and wants to sign in instead.
     */
    void onSignInRequested();
}
