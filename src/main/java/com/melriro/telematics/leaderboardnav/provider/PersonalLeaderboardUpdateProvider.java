/*
 * Builds update URLs for an existing personal leaderboard and parses the returned leaderboard.
 * Both builders target the same path and differ only in the query string they attach.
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

/**
 * Updates an existing leader board. Users can be invited or the name can be changed
 */
public class PersonalLeaderboardUpdateProvider extends ProviderRequest<PersonalLeaderboard> {

    public PersonalLeaderboardUpdateProvider(Context context){
        super(context);
    }

    /**
     * Builds the url for updating the leaderboard name only
     */
    public String buildNameUrl(int leaderboardId, String name) {
        StringBuilder url = getUrlBuilder();
        url.append("/leaderboards/personal/").append(leaderboardId);

        // A null name gives the bare path with no query string.
        if(name!= null) {
            try {
                // The name is encoded the same way as on creation, so spaces become "+".
                url.append("?name=").append(URLEncoder.encode(name, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        return url.toString();
    }

    /**
     * Builds the url for updating the user list only
     */
    public String buildInviteUrl(int leaderboardId, List<UserProfile> inviteList) {
        StringBuilder url = getUrlBuilder();
        url.append("/leaderboards/personal/").append(leaderboardId);

        // A null or empty list gives the bare path with no query string.
        if(inviteList != null && !inviteList.isEmpty()){
            // The first invitee opens the query with "?" and each later one is joined with "&".
            // For example, ids a, b and c give "?initialInvite=a&initialInvite=b&initialInvite=c".
            url.append("?initialInvite=").append(inviteList.get(0).getUserId());
            for (int i=1; i<inviteList.size(); i++) {
                url.append("&").append("initialInvite").append("=").append(inviteList.get(i).getUserId());
            }
        }
        return url.toString();
    }

    @Override
    protected PersonalLeaderboard parseResponse(com.android.volley.NetworkResponse response) {
        String data = ResponseParser.getBody(response);
        return new Gson().fromJson(data, PersonalLeaderboard.class);
    }
}
