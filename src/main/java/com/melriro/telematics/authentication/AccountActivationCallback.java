package com.melriro.telematics.authentication;

/**
 * Hears the end of an AccountActivationTask, whatever its outcome.
 */
public interface AccountActivationCallback {
    void onActivationFinished(AccountActivationTask task);
}
