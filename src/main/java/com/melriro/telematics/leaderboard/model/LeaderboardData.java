package com.melriro.telematics.leaderboard.model;

import java.util.List;

/**
 * One month of a leaderboard as the server sends it: whether the user has opted in to the public
 * leaderboard, whether he ranks in its top ten, the rows, and for a personal leaderboard the
 * group itself.
 */
public class LeaderboardData<T extends LeaderboardItem> {

    private boolean optedIn;
    private boolean top10;
    private List<T> leaders;
    private PersonalLeaderboard personalLeaderboard;

    public LeaderboardData() {
    }

    public boolean isOptedIn() {
        return optedIn;
    }

    public boolean isTop10() {
        return top10;
    }

    /**
     * True when the month has no rows at all.
     */
    public boolean isEmpty() {
        return leaders == null || leaders.isEmpty();
    }

    public boolean hasEntries() {
        return !isEmpty();
    }

    /**
     * Null when the server sent no rows.
     */
    public List<T> getLeaders() {
        return leaders;
    }

    public PersonalLeaderboard getPersonalLeaderboard() {
        return personalLeaderboard;
    }

    public void setPersonalLeaderboard(PersonalLeaderboard personalLeaderboard) {
        this.personalLeaderboard = personalLeaderboard;
    }

    /**
     * The index of the first row that belongs to one of the given users, or -1 when none does.
     */
    public int findRank(List<String> userIds) {
        if (leaders != null) {
            for (int i = 0; i < leaders.size(); i++) {
                if (userIds.contains(leaders.get(i).getUserId())) {
                    return i;
                }
            }
        }
        return -1;
    }
}
