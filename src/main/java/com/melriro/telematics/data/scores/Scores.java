/*
 * Reads a scores object once, at construction, into fixed fields and a list of named components.
 * It can also rebuild the same state from a Parcel. Component getters search that list by name and
 * return a new zero Score for a missing name, so they never return null.
 */
package com.melriro.telematics.data.scores;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The scores of a period (a day, or the span a discount is computed over): the time it starts
 * ("timestamp", epoch milliseconds), the overall score ("overallScore", -1 when there is none)
 * and the component scores ("scores", by name). A component the set lacks reads as 0. It travels
 * between screens as a Parcelable.
 */
public class Scores implements Parcelable {
    private final long timestamp;
    private final int overallScore;
    private final List<Score> scoreList = new ArrayList<>();

    public Scores(JSONObject json) {
        // A missing timestamp reads as 0, the start of the epoch.
        timestamp = json.optLong("timestamp", 0);
        overallScore = json.optInt("overallScore", -1);
        JSONObject components = json.optJSONObject("scores");
        if (components != null) {
            Iterator<String> names = components.keys();
            while (names.hasNext()) {
                String name = names.next();
                // Components are kept in the order keys() yields them, which JSONObject doesn't
                // fix. A value that can't be read as a number is stored as 0.
                scoreList.add(new Score(name, components.optInt(name, 0)));
            }
        }
    }

    protected Scores(Parcel in) {
        timestamp = in.readLong();
        overallScore = in.readInt();
        // The count written by writeToParcel says how many name and value pairs follow.
        int count = in.readInt();
        for (int i = 0; i < count; i++) {
            scoreList.add(new Score(in.readString(), in.readInt()));
        }
    }

    public static final Creator<Scores> CREATOR = new Creator<Scores>() {
        @Override
        public Scores createFromParcel(Parcel in) {
            return new Scores(in);
        }

        @Override
        public Scores[] newArray(int size) {
            return new Scores[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order must match the reads in Scores(Parcel).
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(timestamp);
        dest.writeInt(overallScore);
        dest.writeInt(scoreList.size());
        for (Score score : scoreList) {
            dest.writeString(score.getName());
            dest.writeInt(score.getValue());
        }
    }

    /**
     * This is a linear search that returns the first component with the name. The zero fallback is
     * a new object that is never added to the list, so getScoreList doesn't grow.
     */
    private Score find(String name) {
        for (Score score : scoreList) {
            if (score.getName().equals(name)) {
                return score;
            }
        }
        return new Score(name, 0);
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getOverallScore() {
        return overallScore;
    }

    /**
     * The components the set holds.
     */
    public List<Score> getScoreList() {
        return scoreList;
    }

    public Score getSmoothness() {
        return find("smoothness");
    }

    public Score getTime() {
        return find("time");
    }

    public Score getRoadRisk() {
        return find("roadRisk");
    }

    public Score getDistance() {
        return find("distance");
    }

    public Score getAcceleration() {
        return find("acceleration");
    }

    public Score getBraking() {
        return find("braking");
    }

    public Score getCornering() {
        return find("cornering");
    }

    /**
     * The speed component is stored under the key "speeding", not "speed".
     */
    public Score getSpeed() {
        return find("speeding");
    }

    public Score getPayd() {
        return find("payd");
    }

    /**
     * getPayd gives 0 both when payd is missing and when its value really is 0. Only this check
     * tells the two cases apart.
     */
    public boolean hasPaydScore() {
        for (Score score : scoreList) {
            if (score.getName().equals("payd")) {
                return true;
            }
        }
        return false;
    }
}
