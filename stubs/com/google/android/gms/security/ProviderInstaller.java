/*
 * Stand-in for Play Services' com.google.android.gms.security.ProviderInstaller. Android's own
 * security provider is used as it is, so there is nothing to install.
 */
package com.google.android.gms.security;

import android.content.Context;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

public class ProviderInstaller {

    /** Does nothing; the exceptions are those callers must handle with Play Services. */
    public static void installIfNeeded(Context context)
            throws GooglePlayServicesRepairableException, GooglePlayServicesNotAvailableException {
    }
}
