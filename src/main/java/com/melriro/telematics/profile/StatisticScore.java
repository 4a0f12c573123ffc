package com.melriro.telematics.profile;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Score statistics of a driver or a vehicle over a date range, parsed from the portal's
 * statistics answer: the highest and the average daily score, and the daily scores in date order.
 */
public class StatisticScore {
    private final int highScore;
    private final int averageScore;
    private final List<DailyScore> dailyScores = new ArrayList<>();

    /**
     * Missing fields read as 0, and a missing daily list as empty.
     */
    public StatisticScore(JSONObject json) {
        highScore = json.optInt("highScore");
        averageScore = json.optInt("averageScore");
        JSONArray days = json.optJSONArray("dailyScores");
        if (days != null) {
            for (int i = 0; i < days.length(); i++) {
                JSONObject day = days.optJSONObject(i);
                if (day != null) {
                    dailyScores.add(new DailyScore(day));
                }
            }
        }
    }

    public int getHighScore() {
        return highScore;
    }

    public int getAverageScore() {
        return averageScore;
    }

    public List<DailyScore> getDailyScores() {
        return dailyScores;
    }
}
