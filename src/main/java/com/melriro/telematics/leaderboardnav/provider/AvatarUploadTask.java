/*
 * Sends a multipart POST with an avatar image and leaderboard fields, then reports the parsed
 * result to a ProviderCallback. The constructor builds the URL and form fields up front.
 * doInBackground runs the request and returns the raw response text, or null on a network failure.
 * onPostExecute then turns that result into onSuccess with a PersonalLeaderboard, or into onError.
 */
package com.melriro.telematics.leaderboardnav.provider;

import android.content.Context;
import android.util.Log;
import android.util.Pair;

import com.google.gson.Gson;
import com.melriro.telematics.CoroutineAsync;
import com.melriro.telematics.base.provider.ProviderRequest;
import com.melriro.telematics.base.provider.ProviderRequest.ProviderCallback;
import com.melriro.telematics.base.provider.ServerError;
import com.melriro.telematics.data.ApiRequest;
import com.melriro.telematics.leaderboard.model.PersonalLeaderboard;
import com.melriro.telematics.utils.NetworkException;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AvatarUploadTask extends CoroutineAsync<Void, Void, String> {

    private static final String TAG = "j";

    private Context context;
    private File avatarFile;
    private ProviderCallback<PersonalLeaderboard> callback;
    private String url;
    /**
     * Stays null when there is neither a name nor any invite, and in that case null is what gets
     * passed to postMultipart.
     */
    private Pair<String, String>[] params;

    public AvatarUploadTask(Context context,
                            String userId,
                            int leaderBoardId,
                            String leaderboardName,
                            List<String> initialInvite,
                            File avatarFile,
                            ProviderCallback<PersonalLeaderboard> callback){

        this.context = context;
        this.avatarFile = avatarFile;
        this.callback = callback;

        StringBuilder url = new StringBuilder(ProviderRequest.getBaseUrl(context));
        url.append("/leaderboards/personal");
        // An id above zero is added as a path segment; for example, 42 gives
        // ".../leaderboards/personal/42". Zero or a negative id keeps the bare path.
        if(leaderBoardId>0) {
            url.append("/").append(leaderBoardId);
        }

        // A null or empty userId adds no query string. Any other value is appended as given,
        // without encoding.
        if(userId != null && !userId.isEmpty()) {
            url.append("?userId=").append(userId);
        }
        this.url = url.toString();

        List<Pair<String,String>> data = new ArrayList<>();
        if (leaderboardName != null && !leaderboardName.isEmpty()) {
            data.add(new Pair<>("name", leaderboardName));
        }

        if (initialInvite != null) {
            // Each invite becomes its own "initialInvite" field, so two ids produce two pairs with
            // the same key.
            for (String invite : initialInvite) {
                data.add(new Pair<>("initialInvite", invite));
            }
        }

        if (!data.isEmpty()) {
            params = data.toArray(new Pair[data.size()]);
        }
    }

    @Override
    public String doInBackground(Void... params) {
        try {
            // The file is sent under the field name "avatarImageFile" with content type
            // image/jpeg. The code uses this.params because the varargs parameter shadows the
            // field of the same name.
            return ApiRequest.postMultipart(context, url, this.params, "avatarImageFile", "image/jpeg", avatarFile);
        } catch (NetworkException e) {
            // A NetworkException is logged and the method falls through to return null, which
            // onPostExecute reports as onError(0, null, null).
            Log.e(TAG, e.getDescription() != null ? e.getDescription() : "");
        }
        return null;
    }

    @Override
    public void onPostExecute(String response) {
        super.onPostExecute(response);
        // When there is no callback, the result is dropped.
        if ( callback != null ) {
            if (response != null) {
                ServerError serverError = ProviderRequest.parseServerError(response);
                // The response counts as a success only when parseServerError finds neither a code
                // nor a message. In that case the whole body is deserialized as a
                // PersonalLeaderboard.
                if (serverError.getCode() == null && serverError.getMessage() == null) {
                    Gson helper = new Gson();
                    PersonalLeaderboard leaderboard = helper.fromJson(response, PersonalLeaderboard.class);
                    callback.onSuccess(leaderboard);
                } else {
                    // Errors reported by the server are passed on with a fixed status of 500,
                    // together with the parsed code and message.
                    callback.onError(500, serverError.getCode(), serverError.getMessage());
                }
            } else {
                callback.onError(0, null, null);
            }
        }
    }
}
