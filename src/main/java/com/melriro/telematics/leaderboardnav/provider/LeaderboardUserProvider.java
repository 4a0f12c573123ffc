/*
 * Builds the address of one user inside a personal leaderboard and ignores any response body.
 */
package com.melriro.telematics.leaderboardnav.provider;

import android.content.Context;

import com.melriro.telematics.base.provider.ProviderRequest;

public class LeaderboardUserProvider extends ProviderRequest<Void> {

    public LeaderboardUserProvider(Context context) {
        super(context);
    }

    public String buildUserUrl(int leaderboardId, String userIdToDelete){
        StringBuilder url = getUrlBuilder();
        // For example, leaderboard 5 and user "abc" give ".../leaderboards/personal/5/users/abc".
        // The user id is inserted into the path without encoding.
        url.append("/leaderboards/personal/").append(leaderboardId).append("/users/").append(userIdToDelete);
        return url.toString();
    }

    @Override
    protected Void parseResponse(com.android.volley.NetworkResponse response) {
        return null;
    }
}
