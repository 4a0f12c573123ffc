/*
 * Builds the address of a single personal leaderboard for deletion and returns no parsed data.
 */
package com.melriro.telematics.leaderboardnav.provider;

import android.content.Context;

import com.melriro.telematics.base.provider.ProviderRequest;

public class PersonalLeaderboardDeleteProvider extends ProviderRequest<Void> {

    public PersonalLeaderboardDeleteProvider(Context context){
        super(context);
    }

    public String buildDeleteUrl(int leaderboardId) {
        StringBuilder url = getUrlBuilder();
        // For example, id 9 gives ".../leaderboards/personal/9" with no query string.
        url.append("/leaderboards/personal/").append(leaderboardId);
        return url.toString();
    }

    @Override
    protected Void parseResponse(com.android.volley.NetworkResponse response) {
        //data is not returned
        return null;
    }
}
