package com.melriro.telematics.leaderboard.model;

import com.melriro.telematics.profile.UserProfile;

/**
 * A row of a driver-based leaderboard; its details are the driver's public profile.
 */
public class LeaderboardItemUser extends LeaderboardItem {

    private UserProfile details;

    @Override
    public Object getDetails() {
        return details;
    }
}
