/*
 * Assembles a BadgeResult around the user's latest trip score. When dashboard badges are shown, it
 * first fetches the current badges, requires one of type 0, and attaches the scores for that
 * badge's local date. It then always fetches a single trip score. Without badges, scores are
 * fetched for that trip's local start time instead. A missing badge or empty scores ends the load
 * with null, while network errors return a partial result.
 */
package com.melriro.telematics.data;

import android.content.Context;

import com.melriro.telematics.AppConfig;
import com.melriro.telematics.data.badges.Badge;
import com.melriro.telematics.data.badges.BadgeRequest;
import com.melriro.telematics.data.trips.ScoreRequest;
import com.melriro.telematics.data.scores.ScoresRequest;
import com.melriro.telematics.data.scores.Scores;
import com.melriro.telematics.network.BaseNetworkLoader;
import com.melriro.telematics.utils.NetworkException;
import com.melriro.telematics.utils.NetworkException.ErrorType;

import org.json.JSONException;

/**
 * Asynchronous loader for the latest trip score.
 * When badges are shown on the dashboard, also loads the badges and their scores;
 * otherwise loads the scores for the trip's local start time.
 */
public class TripScoresLoader extends BaseNetworkLoader<BadgeResult> {

    private String userId;
    private long startDate;
    private long endDate;

    public TripScoresLoader(final Context context, String userId, long from, boolean trialServer) {
        // Passes 0 as the end date, so load asks for the trip score by startDate.
        this(context, userId, from, 0, trialServer);
    }

    public TripScoresLoader(final Context context,
                            String userId,
                            long from,
                            long to,
                            boolean trialServer) {
        super(context);
        this.userId = userId;
        this.startDate = from;
        this.endDate = to;
    }

    /**
     * Returns the index of the first non-null badge of the given type. It returns -1 for a null or
     * empty array or when there is no match. For example, types [2, 0, 0] searched for type 0 give
     * 1.
     */
    private int findBadgeIndex(Badge[] badges, int type) {
        if (badges != null && badges.length > 0) {
            for (int i = 0; i < badges.length ; i++) {
                if (badges[i] != null && badges[i].getType() == type) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Retrieves the scores for the given time, or null if none were found.
     */
    private Scores fetchScores(long timeMillis) throws NetworkException, JSONException{
        ScoresRequest.ScoresRequestBuilder scoresRequestBuilder = new ScoresRequest.ScoresRequestBuilder(userId);
        // Start and end are the same instant, and only the first Scores returned is used. An empty
        // reply sets RESOURCE_NOT_FOUND before returning null.
        scoresRequestBuilder.setStartTime(timeMillis);
        scoresRequestBuilder.setEndTime(timeMillis);
        ScoresRequest scoresRequest = (ScoresRequest) scoresRequestBuilder.build(getContext());
        Scores[] scoresArray = scoresRequest.getScores(getContext());

        if (scoresArray == null || scoresArray.length <= 0) {
            this.setError(ErrorType.RESOURCE_NOT_FOUND);
            return null;
        }
        return scoresArray[0];
    }


    /**
     * Returns the local time in milliseconds for the startTime of the given TripScore object.
     */
    private long localTimeMillis(TripScore tripScore) {
        // Shifts the UTC start by the zone's raw offset, which leaves out daylight saving. For
        // example, a 12:00 UTC start in a zone with a +2 h raw offset gives the millis of 14:00.
        return tripScore.getStartTime().getTime() + tripScore.getTimeZone().getRawOffset();
    }

    @Override
    public BadgeResult load() {
        // Resets the error to NA each run, so an earlier failure does not stay on this result.
        this.setError(ErrorType.NA);
        final BadgeResult result = new BadgeResult();

        boolean badgesShown = AppConfig.getInstance(getContext()).isBadgesOnDashboardShown();

        try {
            Badge[] badges;

            if (badgesShown) {
                BadgeRequest.BadgeRequestBuilder badgeRequestBuilder = new BadgeRequest.BadgeRequestBuilder(userId);
                badgeRequestBuilder.setCurrentOnly();
                BadgeRequest badgeRequest = badgeRequestBuilder.build(getContext());
                badges = badgeRequest.getBadges(getContext());
                // A null badge array returns null without setting an error. A reply with no type-0
                // badge sets RESOURCE_NOT_FOUND and returns null.
                if (badges == null) {
                    return null;
                }

                int idx = findBadgeIndex(badges, 0);
                if (idx < 0) {
                    this.setError(ErrorType.RESOURCE_NOT_FOUND);
                    return null;
                }
                result.setBadge(badges[idx]);

                // Types 2 and 3 are optional: when present they fill the next-badge and
                // related-badge slots.
                idx = findBadgeIndex(badges, 2);
                if (idx >= 0) {
                    result.setNextBadge(badges[idx]);
                }
                idx = findBadgeIndex(badges, 3);
                if (idx >= 0) {
                    result.setRelatedBadges(badges[idx]);
                }

                if (result.getBadge() != null) {
                    long tripStartTimeMillis = result.getBadge().getLocalDateMillis();
                    Scores scores = fetchScores(tripStartTimeMillis);
                    // Missing scores end the load with null, dropping the badges already placed in
                    // the result.
                    if (scores == null) {
                        return null;
                    }
                    result.getBadge().setScores(scores);
                }
            }

            ScoreRequest.ScoreRequestBuilder scoreRequestBuilder =
                    new ScoreRequest.ScoreRequestBuilder(userId, endDate > 0 ? endDate : startDate);
            scoreRequestBuilder.setCount(1);
            ScoreRequest scoreRequest = scoreRequestBuilder.build(getContext());
            result.tripScore = scoreRequest.getTripScore(getContext());

            // Without badges, scores are keyed to the trip's local start time. A null trip score
            // skips this step, and the result is returned without scores.
            if (!badgesShown && result.tripScore != null) {
                Scores scores = fetchScores(localTimeMillis(result.tripScore));
                if (scores == null) {
                    return null;
                }
                result.setScores(scores);
            }
        } catch (NetworkException e) {
            // Network errors go to handleError and the partial result is returned. JSON errors are
            // only printed, and the error state is left as it was.
            e.printStackTrace();
            handleError(e);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }
}
