package com.melriro.telematics.data.activation;

import android.content.Context;
import android.util.Log;
import android.util.Pair;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.melriro.telematics.data.ApiRequest;
import com.melriro.telematics.profile.UserProfile;
import com.melriro.telematics.utils.NetworkException;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The signed-in user's profile: GET api/v2/users/current answers the user id, and GET
 * api/v2/users/{userId} (built by a ProfileEditor) the profile.
 */
public class ProfileRequest extends ApiRequest {
    private static final String TAG = "ProfileRequest";

    /**
     * Names the user and collects the profile fields an update sends.
     */
    public static class ProfileEditor extends ApiRequestBuilder {
        protected final List<Pair<String, String>> fields = new ArrayList<>();

        public ProfileEditor setActivated(boolean activated) {
            fields.add(new Pair<>(UserProfile.ACTIVATED, String.valueOf(activated)));
            return this;
        }

        @Override
        public ProfileRequest build(Context context) {
            ProfileRequest request = new ProfileRequest();
            request.setUrl(createUrlBuilder(context).append(getUserPath()).toString());
            request.builder = this;
            return request;
        }
    }

    /**
     * The id of the user the session belongs to, or null when the answer holds none. An
     * unreachable server throws the IOException of the connection.
     */
    public String fetchUserId(Context context) throws IOException {
        String url = getBaseUrl(context) + "api/v2/users/current";
        HttpURLConnection connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(new URL(url).openConnection());
        if (connection instanceof HttpsURLConnection) {
            ((HttpsURLConnection) connection).setSSLSocketFactory(createSslSocketFactory(context));
        }
        getRequestDecorator().decorate(connection, context);
        String response = readResponse(context, connection);
        try {
            return response != null ? new JSONObject(response).optString("userId", null) : null;
        } catch (JSONException e) {
            Log.e(TAG, "couldn't read the user id", e);
            return null;
        }
    }

    public UserProfile fetch(Context context) {
        String response = requestObject(getUrl(), context);
        if (response == null) {
            throw new NetworkException(NetworkException.ErrorType.OTHER, context);
        }
        return new UserProfile(response);
    }
}
