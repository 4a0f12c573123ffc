/*
 * Loads a user's profile and driving summaries from the portal and delivers them through
 * ProviderRequest callbacks. Each method builds a request, adds it to the provider's request list
 * and sends a GET. fetchUserProfile passes the body straight to UserProfile. loadDrivingSummaries
 * uses DrivingSummaryRequest and wraps the caller's callback, so a null parse result reaches
 * onError rather than onSuccess.
 */
package com.melriro.telematics.data.users.provider;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.melriro.telematics.base.provider.BaseProvider;
import com.melriro.telematics.base.provider.ProviderRequest;
import com.melriro.telematics.data.users.request.DrivingSummaryRequest;
import com.melriro.telematics.network.ResponseParser;
import com.melriro.telematics.profile.DrivingSummary;
import com.melriro.telematics.profile.UserProfile;

import java.util.Date;
import java.util.List;

/**
 * User records on the portal (api/v2/users/{userId}) and the user's driving summaries.
 */
public class UserProvider extends BaseProvider {

    public UserProvider(Context context) {
        super(context);
    }

    /**
     * expandAssociated also asks for the users associated with this one.
     */
    public void fetchUserProfile(String userId, boolean expandAssociated, ProviderRequest.ProviderCallback<UserProfile> callback) {
        // The id is appended as given; for example, userId 42 with expandAssociated gives
        // {base}/users/42?expand=associatedUsers, and without it just {base}/users/42.
        String url = ProviderRequest.getBaseUrl(mContext) + "/users/" + userId
                + (expandAssociated ? "?expand=associatedUsers" : "");
        ProviderRequest<UserProfile> request = new ProviderRequest<UserProfile>(mContext) {
            @Override
            protected UserProfile parseResponse(NetworkResponse response) {
                // The raw body string goes to UserProfile's constructor, which does its own
                // parsing.
                return new UserProfile(ResponseParser.getBody(response));
            }
        };
        mRequestList.add(request);
        request.sendRequest(Request.Method.GET, url, callback);
    }

    /**
     * The user's driving between the two dates, per month or as one summary. An answer that can't
     * be read reaches onError with status 0.
     */
    public void loadDrivingSummaries(String userId, Date start, Date end, DrivingSummaryRequest.Grouping grouping,
                                     final ProviderRequest.ProviderCallback<List<DrivingSummary>> callback) {
        DrivingSummaryRequest request = new DrivingSummaryRequest(mContext);
        mRequestList.add(request);
        // Dates are sent as epoch milliseconds from getTime, so both start and end must be
        // non-null.
        request.sendRequest(Request.Method.GET, DrivingSummaryRequest.buildUrl(mContext, userId, start.getTime(), end.getTime(), grouping),
                new ProviderRequest.ProviderCallback<List<DrivingSummary>>() {
                    @Override
                    public void onSuccess(List<DrivingSummary> summaries) {
                        // Null here comes from DrivingSummaryRequest.parseResponse catching a
                        // JSONException, while an empty list still counts as a success.
                        if (summaries != null) {
                            callback.onSuccess(summaries);
                        } else {
                            callback.onError(0, null, null);
                        }
                    }

                    @Override
                    public void onError(int statusCode, String errorCode, String errorMessage) {
                        // Errors from the request itself pass through unchanged.
                        callback.onError(statusCode, errorCode, errorMessage);
                    }
                });
    }
}
