package com.melriro.telematics.leaderboard.model;

import android.text.TextUtils;

/**
 * A gender choice of the leaderboard filter: the title shown and the value sent to the server.
 */
public class LeaderboardFilterGender {

    public final String title;
    public final String gender;

    public LeaderboardFilterGender(String title, String gender) {
        this.title = title;
        this.gender = gender;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof LeaderboardFilterGender)) {
            return false;
        }
        LeaderboardFilterGender other = (LeaderboardFilterGender) obj;
        return TextUtils.equals(title, other.title) && TextUtils.equals(gender, other.gender);
    }

    @Override
    public int hashCode() {
        return gender != null ? gender.hashCode() : 0;
    }
}
