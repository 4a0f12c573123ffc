/*
 * Lists the transport modes a trip can have, each with a wire value that toString returns, and
 * converts between constants, wire values and the localized strings shown in the mode spinner. The
 * localized "my vehicle" label is special: it maps to no constant, and when it appears in an
 * option list it is used as the display name for both DRIVER and PASSENGER.
 */
package com.melriro.telematics.trips;

import android.content.Context;

import com.melriro.telematics.R;

import java.util.List;

public enum TransportMode {
    DRIVER("DRIVER"),
    PASSENGER("CAR_PASSENGER"),
    TRAIN("TRAIN"),
    BUS("BUS"),
    AIRPLANE("AIRPLANE"),
    TAXI("TAXI"),
    MOTORCYCLE("MOTORCYCLE"),
    BOAT("BOAT"),
    WALKING("WALKING"),
    BIKING("BIKING"),
    OTHER("OTHER"),
    PUBLIC_TRANSIT("PUBLIC_TRANSPORTATION");

    /**
     * Wire value sent to and read from the server; it differs from the constant name for PASSENGER
     * and PUBLIC_TRANSIT.
     */
    private String value;

    TransportMode(String value) {
        this.value = value;
    }

    public static boolean isMyVehicle(Context context, String name) {
        return name != null && name.equalsIgnoreCase(context.getString(R.string.my_vehicle));
    }

    /**
     * Matches names without regard to case and returns null for null, for "my vehicle" and for
     * unknown text, so callers must handle null; for example, EditTripDetailsActivity then checks
     * the role spinner.
     */
    public static TransportMode fromLocalizedName(Context context, String name) {
        if (name == null)
            return null;

        if (name.equalsIgnoreCase(context.getString(R.string.my_vehicle))) {
            return null;
        } else if(name.equalsIgnoreCase(context.getString(R.string.driver))) {
            return TransportMode.DRIVER;
        } else if (name.equalsIgnoreCase(context.getString(R.string.passenger))) {
            return TransportMode.PASSENGER;
        } else if (name.equalsIgnoreCase(context.getString(R.string.train))) {
            return TransportMode.TRAIN;
        } else if (name.equalsIgnoreCase(context.getString(R.string.bus))) {
            return TransportMode.BUS;
        } else if (name.equalsIgnoreCase(context.getString(R.string.airplane))) {
            return TransportMode.AIRPLANE;
        } else if (name.equalsIgnoreCase(context.getString(R.string.taxi))) {
            return TransportMode.TAXI;
        } else if (name.equalsIgnoreCase(context.getString(R.string.motorcycle))) {
            return TransportMode.MOTORCYCLE;
        } else if (name.equalsIgnoreCase(context.getString(R.string.boat))) {
            return TransportMode.BOAT;
        } else if (name.equalsIgnoreCase(context.getString(R.string.walking))) {
            return TransportMode.WALKING;
        } else if (name.equalsIgnoreCase(context.getString(R.string.biking))) {
            return TransportMode.BIKING;
        } else if (name.equalsIgnoreCase(context.getString(R.string.other))) {
            return TransportMode.OTHER;
        } else if (name.equalsIgnoreCase(context.getString(R.string.public_transit))) {
            return TransportMode.PUBLIC_TRANSIT;
        }

        return null;
    }

    /**
     * Matches against wire values, not constant names, so "car_passenger" gives PASSENGER while
     * "PASSENGER" gives OTHER; unknown names also give OTHER, and a null name is not checked.
     */
    public static TransportMode fromName(String name) {
        TransportMode[] values = TransportMode.values();

        for (TransportMode transport : values) {
            if (name.equalsIgnoreCase(transport.toString())) {
                return transport;
            }
        }

        return OTHER;
    }

    /**
     * Returns an empty string for a null context. DRIVER and PASSENGER both become "my vehicle"
     * when the given options contain that label, so indexOf on those options finds that single
     * entry.
     */
    public String getLocalizedName(Context context, List<String> transportModesOptions) {
        if (context == null) {
            return "";
        }

        String driverLocalizedName = context.getString(R.string.driver);
        String passengerLocalizedName = context.getString(R.string.passenger);
        String myVehicleLocalizedName = context.getString(R.string.my_vehicle);

        if(transportModesOptions != null && transportModesOptions.contains(myVehicleLocalizedName)) {
            driverLocalizedName = myVehicleLocalizedName;
            passengerLocalizedName = myVehicleLocalizedName;
        }

        switch (this) {
            case DRIVER:
                return driverLocalizedName;
            case PASSENGER:
                return passengerLocalizedName;
            case TRAIN:
                return context.getString(R.string.train);
            case BUS:
                return context.getString(R.string.bus);
            case AIRPLANE:
                return context.getString(R.string.airplane);
            case TAXI:
                return context.getString(R.string.taxi);
            case MOTORCYCLE:
                return context.getString(R.string.motorcycle);
            case BOAT:
                return context.getString(R.string.boat);
            case WALKING:
                return context.getString(R.string.walking);
            case BIKING:
                return context.getString(R.string.biking);
            case OTHER:
                return context.getString(R.string.other);
            case PUBLIC_TRANSIT:
                return context.getString(R.string.public_transit);
        }

        return null;
    }

    @Override
    public String toString() {
        return value;
    }
}
