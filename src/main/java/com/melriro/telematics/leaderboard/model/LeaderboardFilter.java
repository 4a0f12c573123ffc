/*
 * Holds up to five optional limits and turns them into a summary string, an equality check and a
 * Parcel. Null marks an unused limit everywhere: isEmpty and getSummary skip it, equals counts two
 * nulls as equal, and the parcel writes a presence byte before the age and gender objects.
 * writeToParcel and the Parcel constructor must keep the same field order, because the parcel
 * carries no field names.
 */
package com.melriro.telematics.leaderboard.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.melriro.telematics.LeaderboardFilterAge;

import java.util.ArrayList;
import java.util.List;

/**
 * The limits the public leaderboard is filtered by; a null field does not limit. It travels to
 * and from the filter screen under the intent extra "LEADERBOARD_FILTER".
 */
public class LeaderboardFilter implements Parcelable {

    public final LeaderboardFilterAge age;
    public final LeaderboardFilterGender gender;
    public final String make;
    public final String model;
    public final String location;

    public LeaderboardFilter(LeaderboardFilterAge age, LeaderboardFilterGender gender, String make,
                             String model, String location) {
        this.age = age;
        this.gender = gender;
        this.make = make;
        this.model = model;
        this.location = location;
    }

    protected LeaderboardFilter(Parcel in) {
        // A 1 byte means the next strings rebuild the object: title, lower and upper for age, then
        // title and gender for gender. A 0 byte means no strings follow and the limit stays null.
        age = in.readByte() != 0 ? new LeaderboardFilterAge(in.readString(), in.readString(), in.readString()) : null;
        gender = in.readByte() != 0 ? new LeaderboardFilterGender(in.readString(), in.readString()) : null;
        // These are written without a flag byte because Parcel.readString gives back null for a
        // null written with writeString.
        make = in.readString();
        model = in.readString();
        location = in.readString();
    }

    /**
     * True when no field limits the leaderboard.
     */
    public boolean isEmpty() {
        return age == null && gender == null && make == null && model == null && location == null;
    }

    public boolean isApplied() {
        return !isEmpty();
    }

    /**
     * The limits in the order of the filter screen, separated by commas, e.g.
     * "25 - 34, Female, Toyota, Corolla, A1B2C3"; an empty filter gives "".
     */
    public String getSummary() {
        List<String> parts = new ArrayList<>();
        if (age != null) {
            parts.add(age.title);
        }
        if (gender != null) {
            parts.add(gender.title);
        }
        if (make != null) {
            parts.add(make);
        }
        if (model != null) {
            parts.add(model);
        }
        if (location != null) {
            parts.add(location);
        }
        return TextUtils.join(", ", parts);
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof LeaderboardFilter)) {
            return false;
        }
        LeaderboardFilter other = (LeaderboardFilter) obj;
        // Age and gender compare through their own equals; for LeaderboardFilterGender that checks
        // both title and value. Strings compare with TextUtils.equals, which counts two nulls as
        // equal.
        return (age == null ? other.age == null : age.equals(other.age))
                && (gender == null ? other.gender == null : gender.equals(other.gender))
                && TextUtils.equals(make, other.make)
                && TextUtils.equals(model, other.model)
                && TextUtils.equals(location, other.location);
    }

    @Override
    public int hashCode() {
        // The hash follows the shown titles, not the values sent to the server. Different limits
        // with the same text, such as make "A" against location "A", hash alike, which hashCode
        // allows.
        return getSummary().hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (age != null ? 1 : 0));
        if (age != null) {
            dest.writeString(age.title);
            dest.writeString(age.lower);
            dest.writeString(age.upper);
        }
        dest.writeByte((byte) (gender != null ? 1 : 0));
        if (gender != null) {
            dest.writeString(gender.title);
            dest.writeString(gender.gender);
        }
        dest.writeString(make);
        dest.writeString(model);
        dest.writeString(location);
    }

    public static final Creator<LeaderboardFilter> CREATOR = new Creator<LeaderboardFilter>() {
        @Override
        public LeaderboardFilter createFromParcel(Parcel in) {
            return new LeaderboardFilter(in);
        }

        @Override
        public LeaderboardFilter[] newArray(int size) {
            return new LeaderboardFilter[size];
        }
    };
}
