package com.melriro.telematics.data;

import com.melriro.telematics.data.badges.Badge;
import com.melriro.telematics.data.scores.Scores;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * What the badge loaders found: the day badge, the next (month) badge, the related (year) badge,
 * which may each carry a list of badges in their relatedBadges, the scores of the period and the
 * latest trip.
 */
public class BadgeResult {
    public TripScore tripScore;
    private Badge badge;
    private Badge nextBadge;
    private Badge relatedBadges;
    private Scores scores;

    public Badge getBadge() {
        return badge;
    }

    public void setBadge(Badge badge) {
        this.badge = badge;
    }

    public Badge getNextBadge() {
        return nextBadge;
    }

    public void setNextBadge(Badge nextBadge) {
        this.nextBadge = nextBadge;
    }

    public Badge getRelatedBadges() {
        return relatedBadges;
    }

    public void setRelatedBadges(Badge relatedBadges) {
        this.relatedBadges = relatedBadges;
    }

    /**
     * The badges listed in the related (0) or the next (1) badge, by their local date; null when
     * that badge is absent. The medal screens read the range loaders' lists this way: the monthly
     * calendar index 1, the yearly screen index 0.
     */
    public HashMap<Date, Badge> getBadges(int index) {
        Badge holder = badgeAt(index);
        if (holder == null || holder.relatedBadges == null) {
            return null;
        }
        HashMap<Date, Badge> byDate = new HashMap<>();
        for (Badge b : holder.relatedBadges) {
            byDate.put(new Date(b.getLocalDateMillis()), b);
        }
        return byDate;
    }

    /**
     * As getBadges, with each badge's icon (a drawable id) in place of the badge.
     */
    public HashMap<Date, Integer> getBadgeScores(int index) {
        HashMap<Date, Badge> badges = getBadges(index);
        if (badges == null) {
            return null;
        }
        HashMap<Date, Integer> icons = new HashMap<>();
        for (Map.Entry<Date, Badge> entry : badges.entrySet()) {
            icons.put(entry.getKey(), entry.getValue().getIcon());
        }
        return icons;
    }

    /**
     * The local date of the related (0), next (1) or day (2) badge; null when that badge is
     * absent.
     */
    public Date getDate(int index) {
        Badge b = badgeAt(index);
        return b != null ? new Date(b.getLocalDateMillis()) : null;
    }

    private Badge badgeAt(int index) {
        switch (index) {
            case 0:
                return relatedBadges;
            case 1:
                return nextBadge;
            default:
                return badge;
        }
    }

    public Scores getScores() {
        return scores;
    }

    public void setScores(Scores scores) {
        this.scores = scores;
    }
}
