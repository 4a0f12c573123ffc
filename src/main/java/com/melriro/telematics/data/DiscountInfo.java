package com.melriro.telematics.data;

import android.content.Context;
import android.util.Log;

import com.melriro.telematics.AppConfig;
import com.melriro.telematics.data.scores.Scores;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The discount data returned by the platform API.
 */
public class DiscountInfo {
    /**
     * Fields start from configured defaults and are overwritten only by non-null JSON values.
     */
    private static final String TAG = "g";

    // Current Discount
    private float currentDiscount;
    // Projected Discount
    private float projectedDiscount;
    //discount range end (maximum discount range)
    private float discountRangeMax;
    // Seconds
    private long drivingLeftInSeconds;
    // When the discount period started, epoch milliseconds; -1 when not known
    private long discountStartTime = -1;
    private Scores scores;


    /**
     * Uses the configured default values.
     */
    public DiscountInfo(Context context) {

        this.currentDiscount =
                AppConfig.getInstance(context).getDefaultCurrentDiscount();
        this.projectedDiscount =
                AppConfig.getInstance(context).getDefaultProjectedDiscount();
        float discountRangeMin =
                AppConfig.getInstance(context).getDefaultMinDiscount();
        discountRangeMax =
                AppConfig.getInstance(context)
                        .getDefaultMaxDiscount();
        this.drivingLeftInSeconds =
                AppConfig.getInstance(context)
                        .getDefaultTimeToDiscount();
    }

    public float getCurrentDiscount() {

        return currentDiscount;
    }

    /**
     * Days of driving left, rounded up.
     */
    public int getDrivingDaysLeft() {
        // Example: 90000 seconds / 86400 = 1.04, which rounds up to 2 days. Zero or negative
        // seconds give 0 or less.
        return (int) Math.ceil(drivingLeftInSeconds / (24.0 * 60 * 60));
    }

    public float getDiscountRangeMax() {
        return discountRangeMax;
    }

    public float getProjectedDiscount() {
        return projectedDiscount;
    }

    /**
     * @return Scores, that aggregates several trip rankings.
     */
    public Scores getScores() {
        return scores;
    }

    public long getDrivingLeftInSeconds() {
        return drivingLeftInSeconds;
    }

    public long getDiscountStartTime() {
        return discountStartTime;
    }

    /**
     * True while driving time is left before the discount counts.
     */
    public boolean needsMoreTrips() {
        return drivingLeftInSeconds > 0;
    }

    /**
     * True when the current discount is not negative and no driving time is left.
     */
    public boolean hasCurrentDiscount() {
        // Any remaining driving time means the discount is not reported, even when its value is
        // set.
        return currentDiscount >= 0 && drivingLeftInSeconds <= 0;
    }

    public boolean isCurrentDiscountZero() {
        // Exact float comparison, so only a value of exactly 0 matches.
        return currentDiscount == 0;
    }

    /**
     * True when the projected discount is not negative and no driving time is left.
     */
    public boolean hasProjectedDiscount() {
        return projectedDiscount >= 0 && drivingLeftInSeconds <= 0;
    }

    /**
     * Constructor used when data API call succeeds.
     */
    public DiscountInfo(Context context, String response) {
        this(context);

        // A number parse failure stops parsing. Fields read before it keep their parsed values,
        // and later ones keep their defaults.
        try {
            JSONObject jsonObject = new JSONObject(response);

            // isNull is also true for a missing key, so absent fields keep their defaults.
            if (!jsonObject.isNull("currentDiscount")) {
                currentDiscount = Float.valueOf(jsonObject.getString("currentDiscount"));
            }
            if (!jsonObject.isNull("projectedDiscount")) {
                projectedDiscount = Float.valueOf(jsonObject.getString("projectedDiscount"));
            }
            if (!jsonObject.isNull("discountRangeMax")) {
                discountRangeMax = Float.valueOf(jsonObject.getString("discountRangeMax"));
            }
            if (!jsonObject.isNull("drivingLeftInSeconds")) {
                drivingLeftInSeconds = Long.valueOf(jsonObject.getString("drivingLeftInSeconds"));
            }
            if (!jsonObject.isNull("discountStartTime")) {
                discountStartTime = Long.valueOf(jsonObject.getString("discountStartTime"));
            }
            if (jsonObject.has("scores")
                    && !jsonObject.isNull("scores")) {
                scores = new Scores(jsonObject.getJSONObject("scores"));
            }
        } catch (NumberFormatException e) {
            Log.e(TAG, e.getMessage());
        } catch (JSONException e) {
            Log.e(TAG, "Error parsing the Discount Data message: " + response, e);

        }
    }

}
