/*
 * Builds the creation URL for a personal leaderboard, carrying the owner, the name and the initial
 * invitees as query parameters. It parses the reply into a PersonalLeaderboard.
 */
package com.melriro.telematics.leaderboardnav.provider;

import android.content.Context;

import com.google.gson.Gson;
import com.melriro.telematics.base.provider.ProviderRequest;
import com.melriro.telematics.leaderboard.model.PersonalLeaderboard;
import com.melriro.telematics.network.ResponseParser;
import com.melriro.telematics.profile.UserProfile;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

public class PersonalLeaderboardProvider extends ProviderRequest<PersonalLeaderboard> {

    public PersonalLeaderboardProvider(Context context) {
        super(context);
    }

    public String buildCreateUrl(String userId, String leaderboardName, List<UserProfile> inviteList) {
        StringBuilder url = getUrlBuilder();
        url.append("/leaderboards/personal");
        url.append("?userId=").append(userId);

        try {
            // The name is URL-encoded, so "My Board" becomes "My+Board" and an "&" inside it
            // cannot start a new parameter.
            url.append("&name=").append(URLEncoder.encode(leaderboardName, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
           e.printStackTrace();
        }

        // Each invitee adds a repeated initialInvite key; for example, profiles a and b give
        // "&initialInvite=a&initialInvite=b". A null or empty list adds nothing.
        if(inviteList != null && !inviteList.isEmpty()){
            for( UserProfile profile : inviteList){
                url.append("&").append("initialInvite").append("=").append(profile.getUserId());
            }
        }

        return url.toString();
    }

    @Override
    protected PersonalLeaderboard parseResponse(com.android.volley.NetworkResponse response) {
        String data = ResponseParser.getBody(response);
        // The reply body is read as one PersonalLeaderboard object.
        return new Gson().fromJson(data, PersonalLeaderboard.class);
    }
}
