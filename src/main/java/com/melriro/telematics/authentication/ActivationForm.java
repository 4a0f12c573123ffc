package com.melriro.telematics.authentication;

/**
 * A sign-in or activation form whose request the host can stop, for example on Back.
 */
public interface ActivationForm {
    /**
     * Stops the running request, if any, and lets the user edit the form again.
     */
    void cancelActivation();
}
