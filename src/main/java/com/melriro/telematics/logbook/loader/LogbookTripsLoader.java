/*
 * Builds the request URL for one page of a user's logbook trips and turns the JSON response into a
 * LogbookData. buildUrl always adds the vehicle and user expansions and a limit; it adds an offset
 * and filter parameters only when they are set. parseResponse reads the response body and passes
 * it to parseLogbookData, which maps the top-level fields with Gson and then rebuilds the entry
 * list from "items", keeping only trips. If the JSON cannot be read, parseResponse logs the error
 * and returns null.
 */
package com.melriro.telematics.logbook.loader;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.google.gson.Gson;
import com.melriro.telematics.AppConfig;
import com.melriro.telematics.base.provider.ProviderRequest;
import com.melriro.telematics.data.TripScore;
import com.melriro.telematics.logbook.filter.model.LogbookFilter;
import com.melriro.telematics.logbook.model.LogbookData;
import com.melriro.telematics.logbook.model.LogbookEntry;
import com.melriro.telematics.logbook.model.LogbookTrip;
import com.melriro.telematics.network.ApiClient;
import com.melriro.telematics.network.ResponseParser;

import com.android.volley.NetworkResponse;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class receives "trips" from an api/v2/users/{userId}/logbook/trips response
 */
public class LogbookTripsLoader extends ProviderRequest<LogbookData> {

    private static final String TAG = LogbookTripsLoader.class.getSimpleName();

    public LogbookTripsLoader(Context context) {
        super(context);
    }

    /**
     * @param response JSON data describing a LogbookData structure as returned from api/v2/users/{userId}/logbook/trips
     * @return The deserialized LogbookData object
     * @throws JSONException When the items of the response cannot be read
     */
    public static LogbookData parseLogbookData(JSONObject response) throws JSONException {
        List<LogbookEntry> mLogbookEntries;
        Gson gson = new Gson();
        // Gson fills the top-level fields; the entries are then set from the filtered items below.
        LogbookData data = gson.fromJson(response.toString(), LogbookData.class);

        // The capacity is the number of top-level keys, used only as a sizing hint.
        mLogbookEntries = new ArrayList<>(response.length());

        // A missing "items" array, or an item without "logbookItemType", throws JSONException to
        // the caller.
        JSONArray items = response.getJSONArray("items");
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);

            // Keeps only TRIP items that have a non-null trip whose status is -1, so the entry
            // count can be smaller than the number of items.
            if (item.getString("logbookItemType").equals("TRIP") && !item.isNull("trip")) {
                TripScore trip = new TripScore(item.getJSONObject("trip").toString());
                if (trip.getStatus() == -1) {
                    LogbookTrip logTrip = new LogbookTrip();
                    logTrip.setTrip(trip);

                    mLogbookEntries.add(logTrip);
                }
            }
        }

        data.setEntries(mLogbookEntries);
        return data;
    }

    /**
     * @param userId       The user to get trips for
     * @param page         The number of trips to skip
     * @param tripsPerPage The count of trips to fetch
     * @param filter       The filter to append to the base url
     * @return The request URL for the service
     */
    public String buildUrl(String userId, int page, int tripsPerPage, LogbookFilter filter) {
        // Date parameters use yyyy-MM-dd with US digits, in the formatter's default time zone.
        SimpleDateFormat filterDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        StringBuilder requestUrl = new StringBuilder(ApiClient.getBaseUrl(mContext));

        requestUrl.append("api/v2/users/");
        requestUrl.append(userId);

        requestUrl.append("/logbook/trips");
        requestUrl.append("?expand=vehicle");
        requestUrl.append("&expand=user");

        requestUrl.append("&limit=");
        requestUrl.append(tripsPerPage);

        // The value is sent as an offset, so it counts trips rather than pages, and 0 is left out.
        // For example, user "u1", page 20 and 10 trips per page with no filter give
        // "api/v2/users/u1/logbook/trips?expand=vehicle&expand=user&limit=10&offset=20".
        if (page > 0) {
            requestUrl.append("&offset=");
            requestUrl.append(page);
        }

        // A null or default filter adds no further parameters.
        if (filter != null && !filter.isDefault()) {
            List<String> profileLabels = filter.getProfileLabels(mContext);

            // Driver parameters are left out when WTW scoring is enabled. Otherwise each label is
            // URI-encoded and repeated as its own driver parameter.
            if (!AppConfig.getInstance(mContext).isWtwScoringEnabled() && profileLabels != null && !profileLabels.isEmpty()) {
                for (String profile : profileLabels) {
                    requestUrl.append("&driver=");
                    requestUrl.append(Uri.encode(profile));
                }
            }

            List<String> vehicleLabels = filter.getVehicleLabels(mContext);
            if (vehicleLabels != null && !vehicleLabels.isEmpty()) {
                for (String vehicle : vehicleLabels) {
                    requestUrl.append("&vehicle=");
                    requestUrl.append(Uri.encode(vehicle));
                }
            }

            List<String> purposeLabels = filter.getPurposeLabels(mContext);
            if (purposeLabels != null && !purposeLabels.isEmpty()) {
                for (String purpose : purposeLabels) {
                    requestUrl.append("&purpose=");
                    requestUrl.append(Uri.encode(purpose));
                }
            }

            if (filter.getStartDate() != null) {
                requestUrl.append("&startDate=");
                requestUrl.append(filterDateFormat.format(filter.getStartDate()));
            }

            if (filter.getEndDate() != null) {
                requestUrl.append("&endDate=");
                requestUrl.append(filterDateFormat.format(filter.getEndDate()));
            }

            // A sort parameter is added only when the sort order differs from the default.
            if (filter.getSortOrder() != LogbookFilter.DEFAULT_SORT) {
                requestUrl.append("&sort=");
                requestUrl.append(filter.getSortOrder().toString());
            }

            if (filter.isAlert()) {
                requestUrl.append("&withAlerts=true");
            }
        }

        return requestUrl.toString();
    }

    @Override
    protected LogbookData parseResponse(NetworkResponse response) {
        try {
            JSONObject body = new JSONObject(ResponseParser.getBody(response));
            return parseLogbookData(body);
        } catch (JSONException e) {
            Log.e(TAG, "Unable to parse logbook response: " + e.getMessage());
        }

        return null;
    }

}
