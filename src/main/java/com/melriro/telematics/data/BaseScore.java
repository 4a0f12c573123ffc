/*
 * Holds one trip's driving scores, filled either by parsing a score JSON response or from an
 * Android Parcel, and exposes them through getters, setters and getScoreMap. The string
 * constructor calls parseJson. parseJson first lets applyErrorMessage flag error payloads, then
 * reads distance and duration, then either the type-2 set (timeOfDay, roads, smoothness) or the
 * harsh-event set. status reports the outcome: it stays -1 on success, becomes 0 on an error
 * payload or parse failure, and becomes 10 for null input. writeToParcel and the Parcel
 * constructor must use the same field order.
 */
package com.melriro.telematics.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.melriro.telematics.DrivingEventType;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseScore implements Parcelable {

    /**
     * -1 means not set. The type-2 path sets it to 0, and the harsh-event path overwrites it only
     * when "distracted.driving" is present.
     */
    protected int distractedScore = -1;
    protected int overallScore;
    protected int accelerationScore;
    protected int brakingScore;
    protected int speedScore;
    protected int corneringScore;
    protected int paydScore;
    protected int timeOfDayScore;
    /**
     * Starts at -1. It is 0 after an error message or parse failure, and 10 when the JSON string
     * was null. It is never parcelled.
     */
    protected int status = -1;
    protected float kilometers;
    protected int duration;
    /**
     * The string constructor sets this to -1; the no-argument constructor leaves it at 0.
     */
    protected int previousScore;
    /**
     * timeOfDay, roads and smoothness are ints, but they are parcelled as floats and two of their
     * getters return float.
     */
    protected int timeOfDay;
    protected int roads;
    protected int smoothness;

    public BaseScore() {
    }

    public int getAccelerationScore() {
        return accelerationScore;
    }

    public int getBrakingScore() {
        return brakingScore;
    }

    /**
     * Gives one entry per distinct type, in the iteration order of drivingEvents, with each value
     * taken from scoreFor. For example, [BRAKING, SPEED] gives {BRAKING=brakingScore,
     * SPEED=speedScore}. Null or empty input returns an immutable empty map. A repeated type keeps
     * its first position.
     */
    public Map<DrivingEventType, Integer> getScoreMap(Collection<DrivingEventType> drivingEvents) {
        if (org.apache.commons.collections4.CollectionUtils.isEmpty(drivingEvents)) {
            return Collections.emptyMap();
        }
        Map<DrivingEventType, Integer> scores = new LinkedHashMap<>(drivingEvents.size());

        for (DrivingEventType drivingEventType: drivingEvents) {
            scores.put(drivingEventType, scoreFor(drivingEventType));
        }

        return scores;
    }

    public int getCorneringScore() {
        return corneringScore;
    }

    public int getDistractedScore() {
        return distractedScore;
    }

    public int getStatus() {
        return status;
    }

    public float getKilometers() {
        return kilometers;
    }

    public int getOverallScore() {
        return overallScore;
    }

    public int getPaydScore() {
        return paydScore;
    }

    public float getRoads() {
        return roads;
    }

    public float getSmoothness() {
        return smoothness;
    }

    public int getSpeedScore() {
        return speedScore;
    }

    public int getTimeOfDay() {
        return timeOfDay;
    }

    /**
     * parseJson stores -1 when "harsh.cornering" is absent, so a negative value means there is no
     * cornering score. An object never parsed keeps 0, which counts as present.
     */
    public boolean hasCorneringScore() {
        return corneringScore >= 0;
    }

    /**
     * A non-empty "errorMessage" marks the score as failed, with status 0 and overallScore -1. If
     * the key is missing, optString returns an empty string and nothing changes.
     */
    public void applyErrorMessage(JSONObject jsonObject) {
        String errorMessageString = jsonObject.optString("errorMessage");

        if (errorMessageString != null && errorMessageString.length() > 0) {
            status = 0;
            overallScore = -1;
            return;
        }
    }

    /**
     * SPEED and PSL both read speedScore, and any type without a case returns 0.
     */
    private int scoreFor(DrivingEventType eventType) {
        switch (eventType) {
            case ACCELERATION:
                return this.getAccelerationScore();
            case BRAKING:
                return this.getBrakingScore();
            case SPEED:
            case PSL:
                return this.getSpeedScore();
            case CORNERING:
                return this.getCorneringScore();
            case DISTRACTED:
                return this.getDistractedScore();
            case PAYD:
                return this.getPaydScore();
            default:
                return 0;
        }
    }

    public void setAccelerationScore(int acceleration) {
        this.accelerationScore = acceleration;
    }

    public void setBrakingScore(int braking) {
        this.brakingScore = braking;
    }

    public void setCorneringScore(int cornering) {
        this.corneringScore = cornering;
    }

    /**
     * Accepts either an object or an array, and for an array only its first element is used. An
     * empty string or "[]" fails to parse, which sets status 0 before any field is read.
     */
    protected void parseJson(String jsonString) {
        JSONObject jsonObject = null;
        try {
            if (jsonString.length() > 0 && jsonString.charAt(0) == '[') {
                JSONArray jsonArray = new JSONArray(jsonString);
                jsonObject = jsonArray.getJSONObject(0);
            } else {
                jsonObject = new JSONObject(jsonString);
            }
        } catch (JSONException e) {
            Log.e("Score", "couldn't parse v2.0 json", e);
            status = 0;
            return;
        }

        this.applyErrorMessage(jsonObject);

        // Still -1 means applyErrorMessage found no error message, so scores can be read.
        if (status != -1) {
            // error message
            return;
        }

        try {
            // These two keys are required. If either is missing, the catch below sets status 0.
            this.kilometers = (float)jsonObject.getDouble("kilometers");
            this.duration = jsonObject.getInt("seconds");

            JSONObject tripScoresJson = jsonObject.getJSONObject("tripScores");

            JSONObject scoresJson = null;
            scoresJson = tripScoresJson.getJSONObject("scores");

            // An empty "scores" object leaves every score at its default, and only kilometers and
            // duration are set.
            if (scoresJson.length() > 0) {
                // The cast truncates toward zero, so 87.9 is stored as 87.
                this.overallScore = (int)scoresJson.getDouble("overall");
                // Type-2 keys are optional. A missing one gives NaN from optDouble, and casting
                // NaN to int gives 0.
                if (!tripScoresJson.isNull("scoreType") && tripScoresJson.getInt("scoreType") == 2) {
                    this.timeOfDay = (int)scoresJson.optDouble("timeOfDay");
                    this.roads = (int)scoresJson.optDouble("roads");
                    this.smoothness = (int)scoresJson.optDouble("smoothness");
                    this.distractedScore = 0;
                } else {
                    // These three keys are required. If one is missing, parsing stops at the catch
                    // below, values already set are kept, and status is set to 0.
                    this.accelerationScore = (int)scoresJson.getDouble("harsh.acceleration");
                    this.brakingScore = (int)scoresJson.getDouble("harsh.braking");
                    this.speedScore = (int)scoresJson.getDouble("speeding");
                    // When the key is missing the default is -1, and hasCorneringScore then
                    // reports no score.
                    this.corneringScore = (int)scoresJson.optDouble("harsh.cornering", -1);
                    if (scoresJson.has("payd")) {
                        this.paydScore = (int) scoresJson.getDouble("payd");
                    }
                    if (scoresJson.has("distracted.driving")) {
                        this.distractedScore = (int) scoresJson.getDouble("distracted.driving");
                    }
                }
            }
        } catch (JSONException e) {
            Log.e("Score", "couldn't parse scores", e);
            status = 0;
        }
    }


    @Override
    public String toString() {
        return "overallScore:" + overallScore + " " +
                "accelerationScore: " + accelerationScore + " " +
                "brakingScore: " + brakingScore + " " +
                "speedScore: " + speedScore + " " +

                "corneringScore: " + corneringScore + " " +

                "paydScore: " + paydScore + " " +

                "timeOfDayScore: " + timeOfDayScore + " " +

                "kilometers: " + kilometers +  " " +

                "duration: " + duration +  " " +
                "previousScore: " + previousScore+  " " +
                "timeOfDay: " + timeOfDay +  " " +
                "roads: " + roads +  " " +
                "smoothness: " + smoothness +  " " +
                "distractedScore: " + distractedScore;
    }

    public void setOverallScore(int overallScore) {
        this.overallScore = overallScore;
    }

    public void setPaydScore(int paydScore) {
        this.paydScore = paydScore;
    }

    /**
     * Null input skips parsing and sets status 10. Any other string, even an empty one, goes
     * through parseJson.
     */
    public BaseScore(String jsonString) {
        previousScore = -1;
        if (jsonString != null) {
            parseJson(jsonString);
        } else {
            status = 10;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The Parcel constructor reads fields back in this exact order, so adding or moving a field
     * means changing both methods. status is not written, so an unparcelled object has status -1.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(overallScore);
        parcel.writeInt(accelerationScore);
        parcel.writeInt(brakingScore);
        parcel.writeInt(speedScore);
        parcel.writeInt(corneringScore);
        parcel.writeInt(paydScore);
        parcel.writeInt(timeOfDayScore);
        parcel.writeFloat(kilometers);
        parcel.writeInt(duration);
        parcel.writeInt(previousScore);
        // These three int fields are written as floats, and the Parcel constructor casts them back
        // to int.
        parcel.writeFloat(timeOfDay);
        parcel.writeFloat(roads);
        parcel.writeFloat(smoothness);
        parcel.writeInt(distractedScore);
    }

    public static final Parcelable.Creator<BaseScore> CREATOR = new Parcelable.Creator<BaseScore>() {
        @Override
        public BaseScore createFromParcel(Parcel parcel) {
            return new BaseScore(parcel);
        }

        @Override
        public BaseScore[] newArray(int i) {
            return new BaseScore[i];
        }
    };

    public void setSpeedScore(int speed) {
        this.speedScore = speed;
    }

    /**
     * The field initialisers run before this body. distractedScore's -1 is replaced by the
     * parcelled value, while status stays at its initial -1.
     */
    public BaseScore(Parcel parcel) {
        overallScore = parcel.readInt();
        accelerationScore = parcel.readInt();
        brakingScore = parcel.readInt();
        speedScore = parcel.readInt();
        corneringScore = parcel.readInt();
        paydScore = parcel.readInt();
        timeOfDayScore = parcel.readInt();
        kilometers = parcel.readFloat();
        duration = parcel.readInt();
        previousScore = parcel.readInt();
        timeOfDay = (int)parcel.readFloat();
        roads = (int)parcel.readFloat();
        smoothness = (int)parcel.readFloat();
        distractedScore = parcel.readInt();
    }
}
