/*
 * Requests the personal leaderboards listed for a user id and parses the JSON array reply into a
 * resizable list.
 */
package com.melriro.telematics.leaderboardnav.provider;

import android.content.Context;

import com.google.gson.Gson;
import com.melriro.telematics.base.provider.ProviderRequest;
import com.melriro.telematics.leaderboard.model.PersonalLeaderboard;
import com.melriro.telematics.network.ResponseParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Provides the list of personal leader boards of a user
 */
public class UserLeaderboardsProvider extends ProviderRequest<List<PersonalLeaderboard>> {

    public UserLeaderboardsProvider(Context context) {
        super(context);
    }

    public String buildUserListUrl(String userId) {
        StringBuilder sb = getUrlBuilder();
        // The path ends with a trailing slash; for example, user "u1" gives
        // "/leaderboards/personal/users/u1/".
        sb.append("/leaderboards/personal/users/").append(userId).append("/");
        return sb.toString();
    }

    @Override
    protected List<PersonalLeaderboard> parseResponse(com.android.volley.NetworkResponse response) {
        String data = ResponseParser.getBody(response);
        PersonalLeaderboard[] items = new Gson().fromJson(data, PersonalLeaderboard[].class);
        // The ArrayList copy lets callers add to or remove from the list, which the fixed-size
        // Arrays.asList view would not allow.
        return new ArrayList<>(Arrays.asList(items));
    }
}
