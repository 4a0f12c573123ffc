/*
 * Builds the driving summaries URL and parses the JSON array answer into a list of DrivingSummary
 * objects. buildUrl is static, so a caller can form the URL before sending the request.
 * parseResponse overrides ProviderRequest's hook that turns the network response into the
 * callback's value.
 */
package com.melriro.telematics.data.users.request;

import android.content.Context;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.melriro.telematics.base.provider.ProviderRequest;
import com.melriro.telematics.network.ResponseParser;
import com.melriro.telematics.profile.DrivingSummary;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * A user's driving summaries between two dates
 * (api/v2/users/{userId}/drivingSummaries?startDate=&endDate=&grouping=, epoch milliseconds),
 * one per month or one for the whole range. An answer that can't be read gives null.
 */
public class DrivingSummaryRequest extends ProviderRequest<List<DrivingSummary>> {
    private static final String TAG = DrivingSummaryRequest.class.getSimpleName();

    /**
     * The constant's name is sent verbatim as the grouping parameter, so renaming a constant
     * changes the query.
     */
    public enum Grouping {
        MONTH,
        NONE
    }

    public DrivingSummaryRequest(Context context) {
        super(context);
    }

    public static String buildUrl(Context context, String userId, long start, long end, Grouping grouping) {
        // For example, user 7, start 1000, end 2000 and MONTH give
        // {base}/users/7/drivingSummaries?startDate=1000&endDate=2000&grouping=MONTH; grouping
        // must be non-null.
        return getBaseUrl(context) + "/users/" + userId + "/drivingSummaries?startDate=" + start
                + "&endDate=" + end + "&grouping=" + grouping.name();
    }

    @Override
    protected List<DrivingSummary> parseResponse(NetworkResponse response) {
        try {
            JSONArray array = new JSONArray(ResponseParser.getBody(response));
            // Sized to the array, the list holds one summary per element, in server order.
            List<DrivingSummary> summaries = new ArrayList<>(array.length());
            for (int i = 0; i < array.length(); i++) {
                summaries.add(new DrivingSummary(array.getJSONObject(i)));
            }
            return summaries;
        } catch (JSONException e) {
            // An element that is not an object also lands here, so one bad entry discards the
            // whole list.
            Log.e(TAG, "couldn't parse driving summaries", e);
            return null;
        }
    }
}
