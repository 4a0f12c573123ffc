/*
 * Defines the business and personal trip purposes with their wire values and converts them to and
 * from the localized text in the purpose spinner. fromLocalizedName returns null for unknown text
 * and does not check for null, and fromName matches wire values without regard to case and returns
 * null when nothing matches.
 */
package com.melriro.telematics.trips;

import android.content.Context;

import com.melriro.telematics.R;

public enum TripPurpose {
    BUSINESS("BUSINESS"),
    PERSONAL("PERSONAL");

    private String value;

    TripPurpose(String value) {
        this.value = value;
    }

    public static TripPurpose fromLocalizedName(Context context, String name) {
        if (name.equalsIgnoreCase(context.getString(R.string.business))) {
            return TripPurpose.BUSINESS;
        } else if (name.equalsIgnoreCase(context.getString(R.string.personal))) {
            return TripPurpose.PERSONAL;
        }

        return null;
    }

    public static TripPurpose fromName(String name) {
        TripPurpose[] values = TripPurpose.values();

        for (TripPurpose purpose : values) {
            if (name.equalsIgnoreCase(purpose.toString())) {
                return purpose;
            }
        }

        return null;
    }

    /**
     * Returns the text that EditTripDetailsActivity lists and looks up in the purpose spinner.
     */
    public String getLocalizedName(Context context) {
        switch (this) {
            case BUSINESS:
                return context.getString(R.string.business);
            case PERSONAL:
                return context.getString(R.string.personal);
        }

        return null;
    }

    @Override
    public String toString() {
        return value;
    }
}
