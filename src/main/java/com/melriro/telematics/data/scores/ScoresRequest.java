/*
 * Builds the URL for a vehicle's scores over a time range and turns the server's JSON array answer
 * into Scores objects. ScoresRequestBuilder collects the vehicle id and the two times. build
 * writes them into the URL and links the new request back to the builder. getScores then fetches
 * that URL and parses each element.
 */
package com.melriro.telematics.data.scores;

import android.content.Context;

import com.melriro.telematics.data.ApiRequest;
import com.melriro.telematics.utils.NetworkException;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * A vehicle's scores by day (api/v2/vehicles/{vehicleId}/scores), for the days from the start to
 * the end date (epoch milliseconds, whole days), one Scores for each day with trips.
 */
public class ScoresRequest extends ApiRequest {

    public static class ScoresRequestBuilder extends ApiRequest.ApiRequestBuilder {
        private long startTime;
        private long endTime;

        public ScoresRequestBuilder(String vehicleId) {
            super(vehicleId);
        }

        public ScoresRequestBuilder setStartTime(long startTime) {
            this.startTime = startTime;
            return this;
        }

        public ScoresRequestBuilder setEndTime(long endTime) {
            this.endTime = endTime;
            return this;
        }

        @Override
        public ApiRequest build(Context context) {
            StringBuilder url = createUrlBuilder(context);
            // Both dates are always written, so a time never set goes as 0; for example, start
            // 1000 and end 2000 give .../scores?startDate=1000&endDate=2000 after the vehicle
            // path.
            url.append(getVehiclePath()).append("/scores?startDate=").append(startTime)
                    .append("&endDate=").append(endTime);
            ScoresRequest request = new ScoresRequest();
            request.setUrl(url.toString());
            request.builder = this;
            return request;
        }
    }

    /**
     * Null when the server answers with nothing.
     */
    public Scores[] getScores(Context context) throws NetworkException, JSONException {
        String json = requestObject(getUrl(), context);
        if (json == null) {
            return null;
        }
        // An empty array gives an empty Scores array, not null; an answer that is not an array, or
        // an element that is not an object, throws JSONException to the caller.
        JSONArray array = new JSONArray(json);
        Scores[] scores = new Scores[array.length()];
        for (int i = 0; i < array.length(); i++) {
            scores[i] = new Scores(array.getJSONObject(i));
        }
        return scores;
    }
}
