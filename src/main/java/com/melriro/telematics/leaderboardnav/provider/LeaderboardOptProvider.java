/*
 * Builds the request that opts the signed-in user into or out of leaderboards, reading the user id
 * from SessionManager. It parses any returned body into LeaderboardData.
 */
package com.melriro.telematics.leaderboardnav.provider;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.melriro.telematics.AppConfig;
import com.melriro.telematics.base.provider.ProviderRequest;
import com.melriro.telematics.data.activation.SessionManager;
import com.melriro.telematics.leaderboard.model.LeaderboardData;
import com.melriro.telematics.network.ResponseParser;

public class LeaderboardOptProvider extends ProviderRequest<LeaderboardData> {
    public LeaderboardOptProvider(Context context) {
        super(context);
    }

    public String buildOptUrl(boolean isOptIn) {
        StringBuilder sb = getUrlBuilder();
        sb.append("/leaderboards?userId=");
        sb.append(SessionManager.loadUserId(mContext));
        // true gives "&action=optin" and false gives "&action=optout". Vehicle-based mode also
        // adds "&type=vehicle".
        sb.append("&action=").append(isOptIn ? "optin" : "optout");
        if (AppConfig.getInstance(mContext).getDataCollectionMode() == AppConfig.DataCollectionMode.VEHICLE_BASED) {
            sb.append("&type=").append("vehicle");
        }
        return sb.toString();
    }

    @Override
    protected LeaderboardData parseResponse(com.android.volley.NetworkResponse response) {
        try {
            String data = ResponseParser.getBody(response);
            // This uses the raw LeaderboardData class, so the entries are not given a concrete
            // item type the way the filtered and personal providers do.
            return new Gson().fromJson(data, LeaderboardData.class);
        } catch (JsonSyntaxException e) {
            // Malformed JSON yields an empty LeaderboardData instead of an error, so callers
            // receive a result either way.
            return new LeaderboardData();
        }
    }
}
