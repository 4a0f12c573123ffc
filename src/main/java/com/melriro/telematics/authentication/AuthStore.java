package com.melriro.telematics.authentication;

import com.melriro.telematics.data.AccountActivationInfo;

/**
 * The screen that hosts the sign-in and activation forms and moves on when one of them is done.
 */
public interface AuthStore {
    /**
     * The user has an account and wants the sign-in form.
     */
    void onSignInRequested();

    /**
     * The activation code was accepted; the account can now be completed.
     */
    void onActivationVerified(AccountActivationInfo activationInfo);

    /**
     * A sign-in succeeded; the terms may still need to be accepted.
     */
    void onLoginCompleted();

    /**
     * The user is signed in and everything is settled; the app can start.
     */
    void onAuthenticated();
}
