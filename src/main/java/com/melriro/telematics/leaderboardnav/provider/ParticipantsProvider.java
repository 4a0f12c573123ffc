/*
 * Requests the participants of a personal leaderboard and parses the JSON array body into a list
 * of UserProfile.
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

public class ParticipantsProvider extends ProviderRequest<List<UserProfile>> {
    public ParticipantsProvider(Context context) {
        super(context);
    }

    public String buildParticipantsUrl(int leaderboardId){
        StringBuilder url = getUrlBuilder();
        url.append("/leaderboards/personal/").append(leaderboardId).append("/participants");
        return url.toString();
    }

    @Override
    protected List<UserProfile> parseResponse(com.android.volley.NetworkResponse response) {
        String data = ResponseParser.getBody(response);
        UserProfile[] items = new Gson().fromJson(data, UserProfile[].class);
        // Copying into an ArrayList gives callers a resizable list. Arrays.asList on its own is
        // fixed-size and backed by the array.
        return new ArrayList<>(Arrays.asList(items));
    }
}
