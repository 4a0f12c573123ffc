/*
 * Stand-in for Play Services' com.google.android.gms.common.ConnectionResult.
 */
package com.google.android.gms.common;

/** Outcome codes of a Play Services check; SUCCESS means the services are there. */
public class ConnectionResult {
    public static final int SUCCESS = 0;
}
