/*
 * Sends one GET for each load call for the given vehicle. It reduces the discount record to a
 * single Score named "overall", taken from the record's nested "scores" object read as a Scores
 * set.
 */
package com.melriro.telematics.data.scores;

import android.content.Context;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.melriro.telematics.base.provider.BaseProvider;
import com.melriro.telematics.base.provider.ProviderRequest;
import com.melriro.telematics.network.ResponseParser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The WTW discount score of a vehicle: the overall score of the scores its WTW discount follows
 * (api/v2/vehicles/{vehicleId}/discount?scoring=wtw). A record without scores gives -1, one that
 * can't be read null.
 */
public class DiscountScoreProvider extends BaseProvider {
    private static final String TAG = DiscountScoreProvider.class.getSimpleName();

    public DiscountScoreProvider(Context context) {
        super(context);
    }

    public void load(String vehicleId, ProviderRequest.ProviderCallback<Score> callback) {
        ProviderRequest<Score> request = new ProviderRequest<Score>(mContext) {
            @Override
            protected Score parseResponse(NetworkResponse response) {
                // Only a body that isn't a JSON object throws. A "scores" value that isn't an
                // object is read as absent by optJSONObject.
                try {
                    JSONObject scores = new JSONObject(ResponseParser.getBody(response)).optJSONObject("scores");
                    // The nested object's "overallScore" is the value used, and Scores also gives
                    // -1 when that key is missing. For example, {"scores":{"overallScore":82}}
                    // gives 82, while {} and {"scores":{}} both give -1.
                    return new Score("overall", scores != null ? new Scores(scores).getOverallScore() : -1);
                } catch (JSONException e) {
                    Log.e(TAG, "couldn't parse the discount", e);
                    return null;
                }
            }
        };
        mRequestList.add(request);
        request.sendRequest(Request.Method.GET, ProviderRequest.getBaseUrl(mContext) + "/vehicles/" + vehicleId + "/discount?scoring=wtw", callback);
    }
}
