/*
 * Builds one Volley GET for each load call, adds it to the provider's request list, and sends it.
 * Its parser turns the response body into a ReleaseNote before the callback gets it.
 */
package com.melriro.telematics.data.releaseNotes;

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
 * Loads the notes of the newest Android release (api/v2/system/releaseNotes?platform=android). An
 * answer that can't be read gives a null note.
 */
public class ReleaseNotesProvider extends BaseProvider {
    private static final String TAG = ReleaseNotesProvider.class.getSimpleName();

    public ReleaseNotesProvider(Context context) {
        super(context);
    }

    public void load(ProviderRequest.ProviderCallback<ReleaseNote> callback) {
        ProviderRequest<ReleaseNote> request = new ProviderRequest<ReleaseNote>(mContext) {
            @Override
            protected ReleaseNote parseResponse(NetworkResponse response) {
                try {
                    // Only a body that isn't a JSON object throws here. An object that lacks
                    // fields still gives a note, with versionCode 0 and null texts, because
                    // ReleaseNote reads them with opt defaults.
                    return new ReleaseNote(new JSONObject(ResponseParser.getBody(response)));
                } catch (JSONException e) {
                    Log.e(TAG, "couldn't parse the release notes", e);
                    return null;
                }
            }
        };
        mRequestList.add(request);
        // The base URL is joined to a path that starts with a slash, and the platform is fixed to
        // android.
        request.sendRequest(Request.Method.GET, ProviderRequest.getBaseUrl(mContext) + "/system/releaseNotes?platform=android", callback);
    }
}
