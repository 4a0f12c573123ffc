/*
 * Stand-in for Play Services' com.google.android.gms.common.api.ResolvableApiException.
 */
package com.google.android.gms.common.api;

/** A failure the user can resolve, such as location settings that are switched off. */
public class ResolvableApiException extends Exception {
    public ResolvableApiException(String message) {
        super(message);
    }
}
