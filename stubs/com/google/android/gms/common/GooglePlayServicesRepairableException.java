/*
 * Stand-in for Play Services' com.google.android.gms.common.GooglePlayServicesRepairableException.
 */
package com.google.android.gms.common;

/** Play Services are out of date or disabled, and the user could repair them. */
public class GooglePlayServicesRepairableException extends Exception {
}
