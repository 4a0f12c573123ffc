/*
 * Stand-in for Play Services' com.google.android.gms.common.GooglePlayServicesNotAvailableException.
 */
package com.google.android.gms.common;

/** Play Services are missing and cannot be installed. */
public class GooglePlayServicesNotAvailableException extends Exception {
}
