package com.melriro.telematics.authentication.onboarding;

/**
 * Hears the error message of a content request.
 */
public interface ErrorListener {
    void onError(String message);
}
