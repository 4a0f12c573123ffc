/*
 * Builds the query URL for the leaderboard filtered by date, age range, gender, vehicle make and
 * model, and location, and parses the response into LeaderboardData. The app's data collection
 * mode is checked in both steps. Vehicle-based mode adds type=vehicle to the URL and makes parsing
 * expect vehicle entries; any other mode expects user entries. The two methods therefore depend on
 * the mode not changing between building the request and reading its reply.
 */
package com.melriro.telematics.leaderboardnav.provider;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melriro.telematics.AppConfig;
import com.melriro.telematics.base.provider.ProviderRequest;
import com.melriro.telematics.leaderboard.model.LeaderboardData;
import com.melriro.telematics.leaderboard.model.LeaderboardFilter;
import com.melriro.telematics.leaderboard.model.LeaderboardItemUser;
import com.melriro.telematics.leaderboard.model.LeaderboardItemVehicle;
import com.melriro.telematics.network.ResponseParser;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;

public class FilteredLeaderboardProvider extends ProviderRequest<LeaderboardData> {
    public FilteredLeaderboardProvider(Context context) {
        super(context);
    }

    public String buildFilteredUrl(String uid, String localDate, LeaderboardFilter filterData) {
        StringBuilder url = getUrlBuilder();

        url.append("/leaderboards");

        // userId always opens the query string, so every later parameter can begin with "&". uid
        // is appended as given, so a null value is written as the text "null".
        url.append("?userId=").append(uid);

        if ( localDate != null ) {
            url.append("&localDate=").append(localDate);
        }

        if (AppConfig.getInstance(mContext).getDataCollectionMode() == AppConfig.DataCollectionMode.VEHICLE_BASED) {
            url.append("&type=").append("vehicle");
        }

        // AGE, GENDER, MODEL, MAKER, LOCATION filters
        if (filterData != null) {
            // Each age bound is optional on its own. For example, a lower bound of 25 with no
            // upper bound adds only "&age_lower=25".
            if ( filterData.age != null ) {
                 if ( filterData.age.lower != null ) {
                     url.append("&age_lower=").append(filterData.age.lower);
                 }
                 if ( filterData.age.upper != null ) {
                     url.append("&age_upper=").append(filterData.age.upper);
                 }
             }
            if ( filterData.gender != null ) {
                url.append("&gender=").append(filterData.gender.gender);
            }
            // UTF-8 support is required on every Java platform, so the
            // UnsupportedEncodingException catches in this method are not expected to run.
            try {
                // Make and model are URL-encoded, e.g. "Land Rover" becomes "Land+Rover".
                // Location is URL-encoded the same way below.
                if (filterData.make != null)  url.append("&vehicle_make=").append(URLEncoder.encode(filterData.make, "utf-8"));
                if (filterData.model != null) url.append("&vehicle_model=").append(URLEncoder.encode(filterData.model, "utf-8"));
            } catch (UnsupportedEncodingException uee) {}

            // A location such as "New York" is sent as "New+York", so spaces and "&" cannot break
            // the query.
            if ( filterData.location != null ) {
                try {
                    url.append("&location=").append(URLEncoder.encode(filterData.location, "utf-8"));
                } catch (UnsupportedEncodingException uee) {}
            }
        }

        return url.toString();
    }

    @Override
    protected LeaderboardData parseResponse(com.android.volley.NetworkResponse response) {
        Type leaderboardDataType;
        // Gson needs a TypeToken to keep the generic entry type. A plain LeaderboardData.class
        // would leave the entries as generic maps.
        if (AppConfig.getInstance(mContext).getDataCollectionMode() == AppConfig.DataCollectionMode.VEHICLE_BASED) {
            leaderboardDataType = new TypeToken<LeaderboardData<LeaderboardItemVehicle>>() {}.getType();
        } else {
            leaderboardDataType = new TypeToken<LeaderboardData<LeaderboardItemUser>>() {}.getType();
        }
        String data = ResponseParser.getBody(response);
        return new Gson().fromJson(data, leaderboardDataType);
    }
}
