package com.melriro.telematics.data.activation;

import android.content.Context;
import android.util.Log;
import android.util.Pair;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.melriro.telematics.data.ApiRequest;
import com.melriro.telematics.profile.UserProfile;
import com.melriro.telematics.utils.NetworkException;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The signed-in user's profile: GET api/v2/users/current answers the user id, GET
 * api/v2/users/{userId} (built by a ProfileEditor) the profile, and a POST there (send) changes
 * the fields the editor collected, with the avatar image as a file part when one is set.
 */
public class ProfileRequest extends ApiRequest {
    private static final String TAG = "ProfileRequest";
    private List<Pair<String, String>> fields;
    private File avatarFile;

    /**
     * Names the user and collects the profile fields an update sends.
     */
    public static class ProfileEditor extends ApiRequestBuilder {
        protected final List<Pair<String, String>> fields = new ArrayList<>();
        private File avatarFile;

        public ProfileEditor setActivated(boolean activated) {
            fields.add(new Pair<>(UserProfile.ACTIVATED, String.valueOf(activated)));
            return this;
        }

        /**
         * Sets a field under the name the profile has it; a later value for the same field
         * replaces the earlier one, and a null value sends nothing.
         */
        private ProfileEditor set(String name, String value) {
            for (int i = fields.size() - 1; i >= 0; i--) {
                if (fields.get(i).first.equals(name)) {
                    fields.remove(i);
                }
            }
            if (value != null) {
                fields.add(new Pair<>(name, value));
            }
            return this;
        }

        public ProfileEditor setFirstName(String firstName) {
            return set(UserProfile.FIRST_NAME, firstName);
        }

        public ProfileEditor setLastName(String lastName) {
            return set(UserProfile.LAST_NAME, lastName);
        }

        public ProfileEditor setEmail(String email) {
            return set(UserProfile.EMAIL, email);
        }

        public ProfileEditor setDisplayName(String displayName) {
            return set(UserProfile.DISPLAY_NAME, displayName);
        }

        public ProfileEditor setPostalCode(String postalCode) {
            return set(UserProfile.POSTAL_CODE, postalCode);
        }

        public ProfileEditor setGender(String gender) {
            return set("gender", gender);
        }

        public ProfileEditor setDateOfBirth(String dateOfBirth) {
            return set("dateOfBirth", dateOfBirth);
        }

        public ProfileEditor setPhoneNumber(String phoneNumber) {
            return set("phone", phoneNumber);
        }

        public ProfileEditor setSelfDescription(String selfDescription) {
            return set("selfDescription", selfDescription);
        }

        public ProfileEditor setCity(String city) {
            return set("city", city);
        }

        public ProfileEditor setSubdivision(String subdivision) {
            return set("subdivision", subdivision);
        }

        public ProfileEditor setFacebookInfo(String facebookInfo) {
            return set("facebookInfo", facebookInfo);
        }

        /**
         * A DRIVER_TYPE_ENUM name, or "" for none.
         */
        public ProfileEditor setDriverType(String driverType) {
            return set("driverType", driverType);
        }

        public ProfileEditor setShareUserProfile(boolean share) {
            return set("shareUserProfile", String.valueOf(share));
        }

        /**
         * The new avatar image, sent as the file part "avatarImageFile".
         */
        public ProfileEditor setAvatarFile(File file) {
            avatarFile = file;
            return this;
        }

        /**
         * The avatar URL to keep; "" removes the avatar.
         */
        public ProfileEditor setAvatarUrl(String url) {
            return set("avatar", url);
        }

        public String getUserId() {
            return userId;
        }

        @Override
        public ProfileRequest build(Context context) {
            ProfileRequest request = new ProfileRequest();
            request.setUrl(createUrlBuilder(context).append(getUserPath()).toString());
            request.builder = this;
            request.fields = new ArrayList<>(fields);
            request.avatarFile = avatarFile;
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

    /**
     * POSTs the editor's fields, as a multipart form when an avatar file is set, and returns the
     * answer: the changed profile, or the server's error body ("errorCode", "errorMessage").
     */
    @SuppressWarnings("unchecked")
    public String send(Context context) {
        Pair<String, String>[] form = fields.toArray(new Pair[0]);
        if (avatarFile != null) {
            return postMultipart(context, getUrl(), form, "avatarImageFile", "image/jpeg", avatarFile);
        }
        return requestWithParams(context, getUrl(), form);
    }

    public UserProfile fetch(Context context) {
        String response = requestObject(getUrl(), context);
        if (response == null) {
            throw new NetworkException(NetworkException.ErrorType.OTHER, context);
        }
        return new UserProfile(response);
    }
}
