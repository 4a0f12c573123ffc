package com.melriro.telematics.preferences;

import android.content.Context;
import android.content.res.Resources;

import com.melriro.telematics.ArrayResourceIds;
import com.melriro.telematics.FeatureFlags;
import com.melriro.telematics.setup.StringResourceIds;

import java.util.Locale;

public enum LengthUnits {
	METRIC,
	IMPERIAL;

    /**
     * Parse string into enum value
     *
     * @param value string representation of enum value to parse
     * @return enum, METRIC if the value can't be parsed
     */
    public static LengthUnits parse(String value) {
        // valueOf is case-sensitive and throws on null or unknown names. Any such value, such as
        // "imperial" or null, yields METRIC.
        try {
            return LengthUnits.valueOf(value);
        } catch (Exception e) {
            return METRIC;
        }
    }

    /**
     * Format distance with decimals below 10 units; from 10 units up it is rounded
     * to whole units unless trip distance rounding is enabled
     *
     * @param c used for formatting
     * @param distanceKm distance in km
     * @return formatted distance in km or mi
     */
    public String formatDistance(Context c, double distanceKm) {
        Resources r = c.getResources();
        boolean roundDigits = r.getBoolean(FeatureFlags.enable_trip_distance_rounding);
        if(this.equals(METRIC)) {
            // Example: 12.4 km gives 12 with the rounding flag off. With the flag on, 12.4 uses
            // km_format_lt1. Below 0.1, km_format_lt2 is used.
            if (distanceKm >= 10 && !roundDigits)
                return c.getString(StringResourceIds.km_format, Math.round(distanceKm));
            if (distanceKm >= 0.1)
                return c.getString(StringResourceIds.km_format_lt1, distanceKm);
            return c.getString(StringResourceIds.km_format_lt2, distanceKm);
        }
        // Imperial thresholds apply to the miles value. For example, 15 km is about 9.32 mi, so it
        // keeps decimals.
        double distanceMi = kmToMiles(distanceKm);
        if (distanceMi >= 10 && !roundDigits)
            return c.getString(StringResourceIds.other_miles, Math.round(distanceMi));
        if (distanceMi >= 0.1)
            return c.getString(StringResourceIds.miles_lt1, distanceMi);
        return c.getString(StringResourceIds.miles_lt2, distanceMi);
    }

    /**
     * Format distance with the same rules as {@link #formatDistance(Context, double)}
     * but without adding the km or mi postfix.
     *
     * @param c used for formatting
     * @param distanceKm distance in km
     * @return formatted distance without the km, mi postfix.
     */
    public String formatDistanceShort(Context c, float distanceKm) {
        Resources r = c.getResources();
        boolean roundDigits = r.getBoolean(FeatureFlags.enable_trip_distance_rounding);
        // No unit conversion happens here. The thresholds and the output are in whatever unit
        // distanceKm holds.
        if (distanceKm >= 10 && !roundDigits)
            return Long.toString(Math.round(distanceKm));
        if (distanceKm >= 0.1)
            return String.format(Locale.getDefault(), "%.1f", distanceKm);
        return String.format(Locale.getDefault(), "%.2f", distanceKm);
    }

    /**
     * Format speed
     *
     * @param c used for formatting
     * @param speedKmh speed in km/h
     * @return formatted speed in km/h or mph
     */
    public String formatSpeed(Context c, double speedKmh) {
        if(this.equals(METRIC))
            return c.getString(StringResourceIds.kmh_format, Math.round(speedKmh));
        else {
            double speedMph = kmToMiles(speedKmh);
            // Example: 100 km/h is about 62.14, which gives "62" mph.
            return c.getString(StringResourceIds.mph_format, Math.round(speedMph));
        }
    }

    /**
     * Convert default metric distance to selected units
     *
     * @param distanceKm distance in km
     * @return distance in km or miles
     */
    public double convertDistance(double distanceKm) {
        if(this == METRIC) {
            return distanceKm;
        } else {
            double distanceMi = kmToMiles(distanceKm);
            return distanceMi;
        }
    }

    /**
     * Get distance unit name based on units
     *
     * @param c used for formatting
     * @return Distance unit name
     */
    public String getDistanceUnitName(Context c){
        String unitName = "";

        if(this.equals(METRIC)){
            unitName = c.getString(StringResourceIds.kilometre);
        } else {
            unitName = c.getString(StringResourceIds.mile);
        }

        return unitName;
    }

    /**
     * Get speed unit name based on units
     *
     * @param c used for formatting
     * @return Speed unit name
     */
    public String getSpeedUnitName(Context c){
        String unitName = "";

        if(this.equals(METRIC)){
            unitName = c.getString(StringResourceIds.km_per_h);
        } else {
            unitName = c.getString(StringResourceIds.mi_per_h);
        }

        return unitName;
    }

    /**
     * Get the name the units picker shows for these units: the entry of settings_lengthUnits_names
     * at this value's place in settings_lengthUnits_values
     *
     * @param c used for the resources
     * @return display name, or the enum name when the values list lacks it
     */
    public String getDisplayName(Context c) {
        Resources r = c.getResources();
        String[] values = r.getStringArray(ArrayResourceIds.settings_lengthUnits_values);
        String[] names = r.getStringArray(ArrayResourceIds.settings_lengthUnits_names);
        for (int i = 0; i < values.length && i < names.length; i++) {
            if (values[i].equals(name())) {
                return names[i];
            }
        }
        return name();
    }

    /**
     * Determine if selected units are metric
     *
     * @return true is metric units
     */
    public boolean isMetric(){
        return this == METRIC;
    }

    /**
     * Convert distance from km to miles
     *
     * @param distanceKm distance in km
     * @return distance in miles
     */
    public static double kmToMiles(double distanceKm){
        // Example: 10 km gives about 6.2137 mi.
        return distanceKm * 0.6213709712028503;
    }

    /**
     * Convert distance from miles to km
     *
     * @param miles distance in miles
     * @return distance in km
     */
    public static float milesToKm(float miles){
        // The divisor is a float rounded to 0.621371. For example, 1 mi gives about 1.609 km, so a
        // round trip through kmToMiles is only approximate.
        return miles / 0.621371f;
    }
}
