package com.melriro.telematics;

import android.text.TextUtils;

/**
 * An age bracket of the leaderboard filter: the title shown, and the lower (inclusive) and upper
 * (exclusive) ages sent to the server.
 */
public class LeaderboardFilterAge {

    public final String title;
    public final String lower;
    public final String upper;

    public LeaderboardFilterAge(String title, String lower, String upper) {
        this.title = title;
        this.lower = lower;
        this.upper = upper;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof LeaderboardFilterAge)) {
            return false;
        }
        LeaderboardFilterAge other = (LeaderboardFilterAge) obj;
        return TextUtils.equals(title, other.title) && TextUtils.equals(lower, other.lower)
                && TextUtils.equals(upper, other.upper);
    }

    @Override
    public int hashCode() {
        return lower != null ? lower.hashCode() : 0;
    }
}
