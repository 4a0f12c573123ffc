package com.melriro.telematics.data;

import com.melriro.telematics.data.badges.Badge;
import com.melriro.telematics.data.scores.Scores;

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

    public Scores getScores() {
        return scores;
    }

    public void setScores(Scores scores) {
        this.scores = scores;
    }
}
