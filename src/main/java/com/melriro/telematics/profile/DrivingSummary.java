package com.melriro.telematics.profile;

import org.json.JSONObject;

import java.util.Date;

/**
 * The driving of one period (a month, or the whole range asked for): when it starts, how many
 * trips, how long (seconds), how far (km) and how fast on average (km/h). Summaries sort by
 * date, oldest first.
 */
public class DrivingSummary implements Comparable<DrivingSummary> {
    private final Date date;
    private final int tripCount;
    private final long duration;
    private final double distance;
    private final double averageSpeed;

    /**
     * Missing fields read as 0; "date" is epoch milliseconds.
     */
    public DrivingSummary(JSONObject json) {
        date = new Date(json.optLong("date"));
        tripCount = json.optInt("tripCount");
        duration = json.optLong("duration");
        distance = json.optDouble("distance", 0);
        averageSpeed = json.optDouble("averageSpeed", 0);
    }

    public Date getDate() {
        return date;
    }

    public int getTripCount() {
        return tripCount;
    }

    public long getDuration() {
        return duration;
    }

    public double getDistance() {
        return distance;
    }

    public double getAverageSpeed() {
        return averageSpeed;
    }

    @Override
    public int compareTo(DrivingSummary other) {
        return date.compareTo(other.date);
    }
}
