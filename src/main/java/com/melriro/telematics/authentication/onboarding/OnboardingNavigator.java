package com.melriro.telematics.authentication.onboarding;

import android.os.Bundle;

import com.melriro.telematics.data.AccountActivationInfo;
import com.melriro.telematics.utils.NetworkException;

/**
 * Moves the onboarding flow from one screen to the next. The onboarding screens get it from the
 * router and call it when the user is done with them; OnBoardActivity implements it.
 */
public interface OnboardingNavigator {

    /**
     * The onboarding steps. The ordinal travels in intents (PARAM_REAUTHENTICATE), so values keep
     * their order and new ones go at the end.
     */
    enum ActivationAction {
        SIGN_IN,
        TUTORIAL,
        POLICY_OWNER,
        ACCOUNT_TYPE,
        ACTIVATE_NEW_ACCOUNT,
        FORGOT_PASSWORD,
        REAUTHENTICATE,
        COMPLETE_ACCOUNT_ACTIVATION,
        BLUETOOTH_OBD_WIZARD,
        BLUETOOTH_OBD_WIZARD_SUCCESS,
        EDIT_PROFILE,
        REQUEST_ACTIVATION_CODE
    }

    /**
     * Shows the screen of the given step; args go to that screen and may be null.
     */
    void navigate(ActivationAction action, Bundle args);

    /**
     * The activation code form: the policy owner's, or the guest driver's when false.
     */
    void showActivationForm(boolean isPolicyOwner);

    /**
     * The reset password screen, with the username filled in when it is given.
     */
    void showCodeEntry(String username);

    /**
     * The activation code form of a trial sign-up, for a user who already has a code.
     */
    void showHaveCodeScreen(boolean isTrial);

    /**
     * An activation code was sent to the user; the code can be entered next.
     */
    void onActivationCodeSent(boolean isTrial);

    /**
     * The server accepted the activation code of info; userId is the account it belongs to.
     */
    void onActivationCodeValidated(AccountActivationInfo info, boolean isPolicyOwner, String userId);

    /**
     * The user is signed in and onboarding is over.
     */
    void completeOnboarding();

    /**
     * A sign-in from an onboarding screen succeeded.
     */
    void onLoginSuccess(NetworkException.ErrorType result);

    /**
     * The user turned down the terms during activation; backToWelcome starts over.
     */
    void cancelActivation(boolean backToWelcome);

    /**
     * The optional step the user is on (OBD set-up) is finished or skipped.
     */
    void continueOnboarding();

    /**
     * A request of the current step started.
     */
    void showProgress();

    /**
     * The self-activation request ended; error is null on success.
     */
    void onActivationFinished(NetworkException error);
}
