/*
 * Builds the avatar address of a personal leaderboard from the provider base URL. parseResponse
 * returns null because no response body is used.
 */
package com.melriro.telematics.leaderboardnav.provider;

import android.content.Context;

import com.melriro.telematics.base.provider.ProviderRequest;

public class AvatarUrlProvider extends ProviderRequest<Void> {

    public AvatarUrlProvider(Context context) {
        super(context);
    }

    public String buildAvatarUrl(int leaderboardId){
        StringBuilder url = getUrlBuilder();
        // For example, leaderboard id 7 gives the base URL followed by
        // "/leaderboards/personal/7/avatar".
        url.append("/leaderboards/personal/").append(leaderboardId).append("/avatar");
        return url.toString();
    }

    @Override
    protected Void parseResponse(com.android.volley.NetworkResponse response) {
        //data is not returned
        return null;
    }
}
