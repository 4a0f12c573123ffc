package com.melriro.telematics.data;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One speed sample of a trip, as api/v2/trips/{tripId}/speeds lists them: the time in epoch
 * milliseconds ("timeStamp") and the speed in km/h ("kmPerHour").
 */
public class SpeedDetails {
    private final long time;
    private final double speed;

    public SpeedDetails(long time, double speed) {
        this.time = time;
        this.speed = speed;
    }

    /**
     * Parses the sample list; a sample without a time is skipped.
     */
    public static List<SpeedDetails> parseList(JSONArray array) throws JSONException {
        List<SpeedDetails> list = new ArrayList<>(array.length());
        for (int i = 0; i < array.length(); i++) {
            JSONObject sample = array.getJSONObject(i);
            if (!sample.isNull("timeStamp")) {
                list.add(new SpeedDetails(sample.getLong("timeStamp"), sample.optDouble("kmPerHour", 0)));
            }
        }
        return list;
    }

    public long getTime() {
        return time;
    }

    public double getSpeed() {
        return speed;
    }
}
