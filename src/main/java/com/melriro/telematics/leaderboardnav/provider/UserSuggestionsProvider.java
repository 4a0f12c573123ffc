/*
 * Requests suggested users for a user, optionally narrowed to one personal leaderboard. It parses
 * the JSON array reply into a resizable UserProfile list.
 */
package com.melriro.telematics.leaderboardnav.provider;

import android.content.Context;

import com.google.gson.Gson;
import com.melriro.telematics.base.provider.ProviderRequest;
import com.melriro.telematics.network.ResponseParser;
import com.melriro.telematics.profile.UserProfile;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Provides the list of user recommendations for the given user and personal leaderboard
  */
public class UserSuggestionsProvider extends ProviderRequest<List<UserProfile>> {

    public UserSuggestionsProvider(Context context) {
        super(context);
    }

    public String buildSuggestionsUrl(String userId, int leaderboardId) {
        StringBuilder sb = getUrlBuilder();
        sb.append("/leaderboards/personal/users/").append(userId).append("/userSuggestions");
        // Only a positive id adds the filter. For example, 0 gives ".../users/u1/userSuggestions"
        // and 3 gives ".../users/u1/userSuggestions?leaderboardId=3".
        if (leaderboardId > 0) {
            sb.append("?leaderboardId=").append(leaderboardId);
        }
        return sb.toString();
    }

    @Override
    protected List<UserProfile> parseResponse(com.android.volley.NetworkResponse response) {
        String data = ResponseParser.getBody(response);
        UserProfile[] items = new Gson().fromJson(data, UserProfile[].class);
        // The reply is read as an array of profiles and copied so the returned list can be
        // changed.
        return new ArrayList<>(Arrays.asList(items));
    }
}
