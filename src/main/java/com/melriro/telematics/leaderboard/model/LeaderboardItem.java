package com.melriro.telematics.leaderboard.model;

/**
 * One row of a leaderboard as the server sends it: the rank, the name and avatar shown, and the
 * score. The footer rows of the public leaderboard show the same rank and score as "position" and
 * "points". userId names the driver the row belongs to, so a user can find his own row.
 */
public class LeaderboardItem {

    private String userId;
    private int rank;
    private String name;
    private String avatarUrl;
    private int score;

    public String getUserId() {
        return userId;
    }

    public int getRank() {
        return rank;
    }

    public String getName() {
        return name;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public int getScore() {
        return score;
    }

    /**
     * What a tap on the row opens; rows without a public profile give null.
     */
    public Object getDetails() {
        return null;
    }
}
