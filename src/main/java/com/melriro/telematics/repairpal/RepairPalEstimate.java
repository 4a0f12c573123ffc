/*
 * Parses one repair estimate from a JSON object of the service's answer and carries it between
 * screens as a Parcelable. The JSON constructor and the Parcel constructor fill the same ten final
 * fields, and writeToParcel writes them in exactly the order the Parcel constructor reads them, so
 * adding, removing or moving a field means changing both in step. formatPriceRange is static and
 * works on any pair of prices, such as the total, labor or parts range.
 */
package com.melriro.telematics.repairpal;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.NumberFormat;
import java.util.Locale;

/**
 * A repair and what it costs in the shops near the driver: the total, labor and parts price
 * ranges in US dollars, a summary, the best practices (HTML) and the parts it needs.
 */
public class RepairPalEstimate implements Parcelable {
    public final String name;
    public final String summary;
    public final double minPrice;
    public final double maxPrice;
    public final double laborMinPrice;
    public final double laborMaxPrice;
    public final double partsMinPrice;
    public final double partsMaxPrice;
    public final String[] bestPractices;
    public final String[] parts;

    /**
     * Missing prices read as 0 and missing lists as empty.
     */
    public RepairPalEstimate(JSONObject json) {
        name = json.optString("name");
        summary = json.optString("summary");
        minPrice = json.optDouble("minPrice", 0);
        maxPrice = json.optDouble("maxPrice", 0);
        laborMinPrice = json.optDouble("laborMinPrice", 0);
        laborMaxPrice = json.optDouble("laborMaxPrice", 0);
        partsMinPrice = json.optDouble("partsMinPrice", 0);
        partsMaxPrice = json.optDouble("partsMaxPrice", 0);
        bestPractices = strings(json.optJSONArray("bestPractices"));
        parts = strings(json.optJSONArray("parts"));
    }

    /**
     * Gives one entry per array element, turned into text by optString. A null array gives an
     * empty array, never null, so the price screens can loop over bestPractices and parts without
     * checks.
     */
    private static String[] strings(JSONArray array) {
        String[] values = new String[array != null ? array.length() : 0];
        for (int i = 0; i < values.length; i++) {
            values[i] = array.optString(i);
        }
        return values;
    }

    /**
     * For example 120 and 180.5 give "$120 - $181".
     */
    public static String formatPriceRange(double min, double max) {
        // The US currency format puts the dollar sign in front. Lowering the maximum fraction
        // digits to 0 also lowers the minimum, so each price is rounded to whole dollars with no
        // decimal point; for example 95.4 and 210.7 give "$95 - $211".
        NumberFormat format = NumberFormat.getCurrencyInstance(Locale.US);
        format.setMaximumFractionDigits(0);
        return format.format(min) + " - " + format.format(max);
    }

    /**
     * Reads the fields in the order writeToParcel writes them; a mismatch would shift every later
     * value into the wrong field.
     */
    protected RepairPalEstimate(Parcel in) {
        name = in.readString();
        summary = in.readString();
        minPrice = in.readDouble();
        maxPrice = in.readDouble();
        laborMinPrice = in.readDouble();
        laborMaxPrice = in.readDouble();
        partsMinPrice = in.readDouble();
        partsMaxPrice = in.readDouble();
        bestPractices = in.createStringArray();
        parts = in.createStringArray();
    }

    /**
     * Android uses CREATOR to rebuild estimates, and arrays of them, from a Parcel.
     */
    public static final Creator<RepairPalEstimate> CREATOR = new Creator<RepairPalEstimate>() {
        @Override
        public RepairPalEstimate createFromParcel(Parcel in) {
            return new RepairPalEstimate(in);
        }

        @Override
        public RepairPalEstimate[] newArray(int size) {
            return new RepairPalEstimate[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match the Parcel constructor field for field.
        dest.writeString(name);
        dest.writeString(summary);
        dest.writeDouble(minPrice);
        dest.writeDouble(maxPrice);
        dest.writeDouble(laborMinPrice);
        dest.writeDouble(laborMaxPrice);
        dest.writeDouble(partsMinPrice);
        dest.writeDouble(partsMaxPrice);
        // The arrays from the JSON constructor are never null, so createStringArray gets back
        // arrays of the same length.
        dest.writeStringArray(bestPractices);
        dest.writeStringArray(parts);
    }
}
