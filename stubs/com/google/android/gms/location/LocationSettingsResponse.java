/*
 * Stand-in for Play Services' com.google.android.gms.location.LocationSettingsResponse.
 */
package com.google.android.gms.location;

/** The answer of a settings check that passed; it carries nothing this app reads. */
public class LocationSettingsResponse {
}
