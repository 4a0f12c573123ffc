/*
 * Fetches the standings of one personal leaderboard for a given user and date, and parses them
 * into LeaderboardData. The entry type follows the data collection mode: vehicle entries in
 * vehicle-based mode, user entries otherwise.
 */
package com.melriro.telematics.leaderboardnav.provider;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melriro.telematics.AppConfig;
import com.melriro.telematics.base.provider.ProviderRequest;
import com.melriro.telematics.leaderboard.model.LeaderboardData;
import com.melriro.telematics.leaderboard.model.LeaderboardItemUser;
import com.melriro.telematics.leaderboard.model.LeaderboardItemVehicle;
import com.melriro.telematics.network.ResponseParser;

import java.lang.reflect.Type;

public class LeaderboardDataProvider extends ProviderRequest<LeaderboardData> {

    public LeaderboardDataProvider(Context context) {
        super(context);
    }

    public String buildDataUrl(String userId, int leaderboardId, String localDate) {
        StringBuilder sb = getUrlBuilder();
        sb.append("/leaderboards/personal/").append(leaderboardId);
        // Both query values are always written. For example, leaderboard 12, user "u1" and date D
        // give "/leaderboards/personal/12?userId=u1&localDate=D". A null userId or date is written
        // as the text "null".
        sb.append("?userId=").append(userId).append("&localDate=").append(localDate);
        return sb.toString();
    }

    @Override
    protected LeaderboardData parseResponse(com.android.volley.NetworkResponse response) {
        // The TypeToken keeps the concrete entry class. Without it, Gson would deserialize the
        // entries as maps.
        Type leaderboardDataType;
        if (AppConfig.getInstance(mContext).getDataCollectionMode() == AppConfig.DataCollectionMode.VEHICLE_BASED) {
            leaderboardDataType = new TypeToken<LeaderboardData<LeaderboardItemVehicle>>() {}.getType();
        } else {
            leaderboardDataType = new TypeToken<LeaderboardData<LeaderboardItemUser>>() {}.getType();
        }
        String data = ResponseParser.getBody(response);
        return new Gson().fromJson(data, leaderboardDataType);
    }
}
