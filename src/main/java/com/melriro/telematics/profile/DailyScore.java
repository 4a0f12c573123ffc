package com.melriro.telematics.profile;

import org.json.JSONObject;

import java.util.Date;

/**
 * One day of a StatisticScore: the day (epoch milliseconds, "date") and that day's score.
 */
public class DailyScore {
    private final Date date;
    private final float score;

    public DailyScore(JSONObject json) {
        date = new Date(json.optLong("date"));
        score = (float) json.optDouble("score", 0);
    }

    public Date getDate() {
        return date;
    }

    public float getScore() {
        return score;
    }
}
