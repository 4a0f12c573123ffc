/*
 * Defines the two roles shown in the role spinner and converts between them and the localized
 * driver and passenger strings. Their wire values equal those of TransportMode.DRIVER and
 * TransportMode.PASSENGER, which lets saveTripDetails compare a role with the original mode by
 * toString.
 */
package com.melriro.telematics.trips;

import android.content.Context;

import com.melriro.telematics.R;

public enum TripRole {
    DRIVER("DRIVER"),
    PASSENGER("CAR_PASSENGER");

    private String value;

    TripRole(String value) {
        this.value = value;
    }

    /**
     * Returns null for null or unknown text, including "my vehicle", so callers must supply a
     * default.
     */
    public static TripRole fromLocalizedName(Context context, String name) {
        if(name == null) {
            return null;
        } else if (name.equalsIgnoreCase(context.getString(R.string.driver))) {
            return TripRole.DRIVER;
        } else if (name.equalsIgnoreCase(context.getString(R.string.passenger))) {
            return TripRole.PASSENGER;
        }

        return null;
    }

    public String getLocalizedName(Context context) {
        switch (this) {
            case DRIVER:
                return context.getString(R.string.driver);
            case PASSENGER:
                return context.getString(R.string.passenger);
        }

        return null;
    }

    @Override
    public String toString() {
        return value;
    }
}
