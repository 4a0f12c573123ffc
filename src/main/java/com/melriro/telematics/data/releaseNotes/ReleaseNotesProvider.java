package com.melriro.telematics.data.releaseNotes;

import android.content.Context;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.melriro.telematics.base.provider.BaseProvider;
import com.melriro.telematics.base.provider.BaseProvider2;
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

    public void load(BaseProvider2.ProviderCallback<ReleaseNote> callback) {
        BaseProvider2<ReleaseNote> request = new BaseProvider2<ReleaseNote>(mContext) {
            @Override
            protected ReleaseNote parseResponse(NetworkResponse response) {
                try {
                    return new ReleaseNote(new JSONObject(ResponseParser.getBody(response)));
                } catch (JSONException e) {
                    Log.e(TAG, "couldn't parse the release notes", e);
                    return null;
                }
            }
        };
        mRequestList.add(request);
        request.sendRequest(Request.Method.GET, BaseProvider2.getBaseUrl(mContext) + "/system/releaseNotes?platform=android", callback);
    }
}
