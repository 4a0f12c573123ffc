/*
 * Defines twelve true-or-false driving facts, each holding three resource ids: the question text,
 * the explaining text and the bool resource with the verdict. It implements Parcelable by writing
 * only the constant's ordinal and reading it back through values(), so a parcelled Fact is one
 * int.
 */
package com.melriro.telematics.drivingfacts;

import android.os.Parcel;
import android.os.Parcelable;

import com.melriro.telematics.FeatureFlags;
import com.melriro.telematics.setup.StringResourceIds;

/**
 * The true-or-false driving facts: a question, the text that explains it and whether the
 * statement is true (a bool resource). Parcelled by ordinal, so the order of the constants stays.
 */
public enum Fact implements Parcelable {
    /**
     * The second argument is the _ANSWER string, which becomes the explaining content; the third,
     * from FeatureFlags, is the bool telling whether the statement holds.
     */
    ACCELERATION_1(StringResourceIds.ACCELERATION_1_QUESTION, StringResourceIds.ACCELERATION_1_ANSWER, FeatureFlags.fact_acceleration_1_answer),
    ACCELERATION_2(StringResourceIds.ACCELERATION_2_QUESTION, StringResourceIds.ACCELERATION_2_ANSWER, FeatureFlags.fact_acceleration_2_answer),
    ACCELERATION_3(StringResourceIds.ACCELERATION_3_QUESTION, StringResourceIds.ACCELERATION_3_ANSWER, FeatureFlags.fact_acceleration_3_answer),
    BRAKING_1(StringResourceIds.BRAKING_1_QUESTION, StringResourceIds.BRAKING_1_ANSWER, FeatureFlags.fact_braking_1_answer),
    BRAKING_2(StringResourceIds.BRAKING_2_QUESTION, StringResourceIds.BRAKING_2_ANSWER, FeatureFlags.fact_braking_2_answer),
    BRAKING_3(StringResourceIds.BRAKING_3_QUESTION, StringResourceIds.BRAKING_3_ANSWER, FeatureFlags.fact_braking_3_answer),
    BRAKING_4(StringResourceIds.BRAKING_4_QUESTION, StringResourceIds.BRAKING_4_ANSWER, FeatureFlags.fact_braking_4_answer),
    BRAKING_5(StringResourceIds.BRAKING_5_QUESTION, StringResourceIds.BRAKING_5_ANSWER, FeatureFlags.fact_braking_5_answer),
    SPEEDING_1(StringResourceIds.SPEEDING_1_QUESTION, StringResourceIds.SPEEDING_1_ANSWER, FeatureFlags.fact_speed_1_answer),
    SPEEDING_2(StringResourceIds.SPEEDING_2_QUESTION, StringResourceIds.SPEEDING_2_ANSWER, FeatureFlags.fact_speed_2_answer),
    SPEEDING_3(StringResourceIds.SPEEDING_3_QUESTION, StringResourceIds.SPEEDING_3_ANSWER, FeatureFlags.fact_speed_3_answer),
    SPEEDING_4(StringResourceIds.SPEEDING_4_QUESTION, StringResourceIds.SPEEDING_4_ANSWER, FeatureFlags.fact_speed_4_answer);

    /**
     * All three are Android resource ids to resolve against a Context's resources, not the text or
     * value itself.
     */
    private final int questionResId;
    private final int contentResId;
    private final int answerResId;

    Fact(int questionResId, int contentResId, int answerResId) {
        this.questionResId = questionResId;
        this.contentResId = contentResId;
        this.answerResId = answerResId;
    }

    public int getQuestionResId() {
        return questionResId;
    }

    public int getContentResId() {
        return contentResId;
    }

    /**
     * A bool resource: true when the question's statement is true.
     */
    public int getAnswerResId() {
        return answerResId;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so there are no content flags.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the ordinal is written; for example, BRAKING_1 is the fourth constant, so the
        // parcel holds 3.
        dest.writeInt(ordinal());
    }

    public static final Creator<Fact> CREATOR = new Creator<Fact>() {
        @Override
        public Fact createFromParcel(Parcel source) {
            // Reads the int written by writeToParcel, so 3 maps back to BRAKING_1, and a number
            // outside 0 to 11 throws ArrayIndexOutOfBoundsException.
            return values()[source.readInt()];
        }

        @Override
        public Fact[] newArray(int size) {
            // The new array's slots are all null until filled.
            return new Fact[size];
        }
    };
}
