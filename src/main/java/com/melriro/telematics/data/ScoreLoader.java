/*
 * Loads a user's badge and trip scores for one reference time and returns them together in a
 * LoadResult. The constructor chosen sets the mode: a badge passed in is returned as is, a badge
 * built from the offline configuration has its scores fetched first, and with no badge only trip
 * scores are loaded. A null user id yields an empty result, while network or JSON failures record
 * an error and yield null.
 */
package com.melriro.telematics.data;

import android.content.Context;

import com.melriro.telematics.ArrayResourceIds;
import com.melriro.telematics.data.badges.Badge;
import com.melriro.telematics.data.logbook.BadgeScoreAdapter;
import com.melriro.telematics.data.scores.Scores;
import com.melriro.telematics.data.scores.ScoresRequest;
import com.melriro.telematics.data.trips.ScoreRequest;
import com.melriro.telematics.network.BaseNetworkLoader;
import com.melriro.telematics.utils.NetworkException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class ScoreLoader extends BaseNetworkLoader<ScoreLoader.LoadResult> {
    private Badge badge;
    private String userId;
    private boolean fetchScores;
    private long referenceTime;

    /**
     * Uses the caller's badge as given; load() does not fetch scores for it.
     */
    public ScoreLoader(Context context, String userId, long referenceTime, Badge badge) {
        super(context);

        fetchScores = false;

        this.badge = badge;
        this.referenceTime = referenceTime;
        this.userId = userId;
    }

    /**
     * Builds the badge from the offline configuration array, applies the given maximums, and marks
     * it so load() fetches its scores.
     */
    public ScoreLoader(Context context, String userId, long referenceTime, int[] maximumScores) {
        super(context);

        fetchScores = true;

        this.userId = userId;
        this.referenceTime = referenceTime;
        badge = new Badge(context.getResources().getIntArray(ArrayResourceIds.badge_configuration_offline));
        badge.maximumValues = maximumScores;
    }

    /**
     * Leaves badge null, so load() only requests trip scores.
     */
    public ScoreLoader(Context context, String userId, long referenceTime) {
        super(context);

        this.userId = userId;
        this.referenceTime = referenceTime;
    }

    public static class LoadResult {
        public Badge badge;
        public ArrayList<BadgeScoreAdapter.BadgeScoreItem> scores;
    }

    @Override
    public LoadResult load() {
        LoadResult response = new LoadResult();
        try {
            // Returns a result with both fields null, not null, so callers can tell a missing user
            // apart from a failed load.
            if (userId == null) {
                return response;
            }

            if (badge != null) {
                if (fetchScores) {
                    ScoresRequest.ScoresRequestBuilder builder = new ScoresRequest.ScoresRequestBuilder(userId);
                    builder.setStartTime(referenceTime);
                    builder.setEndTime(referenceTime);

                    Scores[] scores = ((ScoresRequest) builder.build(getContext())).getScores(getContext());
                    // Only the first returned Scores entry is applied; a null or empty answer
                    // leaves the badge's scores as they were.
                    if (scores != null && scores.length > 0) {
                        badge.setScores(scores[0]);
                    }
                }

                response.badge = badge;
            }

            // This holds in both cases: either badge is null, or response.badge was just set to
            // it, so trip scores are requested whenever userId is non-null.
            if (badge == null || response.badge != null) {
                ScoreRequest.ScoreRequestBuilder builder = new ScoreRequest.ScoreRequestBuilder();
                builder.setVehicleId(userId);
                builder.addMethod(1);
                builder.addMethod(16);
                builder.setStartTime(referenceTime);
                builder.setEndTime(referenceTime);

                List<TripScore> scores = ((ScoreRequest) builder.build(getContext())).getTripScores(getContext());
                ArrayList<BadgeScoreAdapter.BadgeScoreItem> items = new ArrayList<>();
                // A null list from the request still produces an empty, non-null scores list.
                if (scores != null) {
                    for (TripScore s : scores) {
                        items.add(new BadgeScoreAdapter.BadgeScoreItem(s));
                    }
                }
                response.scores = items;
            }
        } catch (NetworkException e) {
            // Socket timeouts only record their error type, and every other network failure goes
            // through handleError; in both cases null signals the failed load.
            if (e.getErrorType() != NetworkException.ErrorType.SOCKET_TIME_OUT_EXCEPTION) {
                handleError(e);
            } else {
                setError(NetworkException.ErrorType.SOCKET_TIME_OUT_EXCEPTION);
            }

            return null;
        } catch (JSONException e) {
            e.printStackTrace();
            setError(NetworkException.ErrorType.OTHER);

            return null;
        }

        return response;
    }
}
