/*
 * Builds a user search URL from a keyword and parses the reply into a resizable list of
 * UserProfile.
 */
package com.melriro.telematics.leaderboardnav.provider;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.melriro.telematics.base.provider.ProviderRequest;
import com.melriro.telematics.network.ResponseParser;
import com.melriro.telematics.profile.UserProfile;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Provides a list of users based on the search criteria
 */
public class UserSearchProvider extends ProviderRequest<List<UserProfile>> {

    private static final String TAG = "e";

    public UserSearchProvider(Context context) {
        super(context);
    }

    public String buildSearchUrl(String keyword) {
        StringBuilder sb = getUrlBuilder();
        sb.append("/leaderboards/personal/users/search");
        try {
            // The keyword is URL-encoded, so "ann lee" becomes "ann+lee" and "&" becomes "%26",
            // which keeps it a single query value.
            sb.append("?keyword=").append(URLEncoder.encode(keyword, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, "Unable to encode keyword: "+keyword);
            // On an encoding failure this returns an empty string instead of a partial URL, so
            // callers get "" rather than an address.
            return "";
        }
        return sb.toString();
    }

    @Override
    protected List<UserProfile> parseResponse(com.android.volley.NetworkResponse response) {
        String data = ResponseParser.getBody(response);
        UserProfile[] items = new Gson().fromJson(data, UserProfile[].class);
        // The result is copied into an ArrayList so callers can change it.
        return new ArrayList<>(Arrays.asList(items));
    }
}
