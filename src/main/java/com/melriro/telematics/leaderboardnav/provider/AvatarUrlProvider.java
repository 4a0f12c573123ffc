package com.melriro.telematics.leaderboardnav.provider;

import android.content.Context;

import com.melriro.telematics.base.provider.BaseProvider2;

/**
 * Builds the avatar URL of a personal leaderboard; no response data is read.
 */
public class AvatarUrlProvider extends BaseProvider2<Void> {

    public AvatarUrlProvider(Context context) {
        super(context);
    }

    /**
     * Example: id 12 gives "/leaderboards/personal/12/avatar" after the base.
     */
    public String buildAvatarUrl(int leaderboardId){
        StringBuilder url = getUrlBuilder();
        url.append("/leaderboards/personal/").append(leaderboardId).append("/avatar");
        return url.toString();
    }

    @Override
    protected Void parseResponse(com.android.volley.NetworkResponse response) {
        //data is not returned
        return null;
    }
}
