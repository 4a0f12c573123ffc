/*
 * Sends a profile update from a background task and reports the outcome to an optional callback.
 * doInBackground builds a ProfileRequest from the constructor values and returns the raw response
 * body, or null on a network failure. onPostExecute treats null as a failure with status 0. It
 * treats a body without a user id as a server error with status 500 and passes any other body on
 * as a parsed UserProfile.
 */
package com.melriro.telematics.profile;

import android.content.Context;
import android.util.Log;

import com.melriro.telematics.CoroutineAsync;
import com.melriro.telematics.base.provider.ProviderRequest;
import com.melriro.telematics.data.activation.ProfileRequest;
import com.melriro.telematics.data.activation.SessionManager;
import com.melriro.telematics.utils.NetworkException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the user's names, email and new display name in the background and reports the resulting
 * profile to the callback.
 */
public class UpdateProfileTask extends CoroutineAsync<String, Void, String> {
    private final static String TAG = "u";
    private Context context;
    private ProviderRequest.ProviderCallback<UserProfile> callback;
    private String userId;
    private String firstName;
    private String lastName;
    private String email;
    private String displayName;

    public UpdateProfileTask(Context context, String userId, String firstName, String lastName, String email, String displayName, ProviderRequest.ProviderCallback<UserProfile> callback) {
        this.context = context;
        this.callback = callback;
        this.userId = userId;
        this.firstName = firstName;
        this.lastName = lastName;
        this.email = email;
        this.displayName = displayName;
    }

    @Override
    public String doInBackground(String... fields) {
        ProfileRequest.ProfileEditor profileEditor = new ProfileRequest.ProfileEditor();
        profileEditor.setUserId(userId);
        profileEditor.setFirstName(firstName);
        profileEditor.setLastName(lastName);
        profileEditor.setEmail(email);
        profileEditor.setDisplayName(displayName);
        // The gender comes from the stored session profile rather than a parameter, so the update
        // resends the current gender unchanged.
        profileEditor.setGender(SessionManager.getInstance().loadUserProfile(context).getGender());

        ProfileRequest profileRequest = profileEditor.build(context);

        try {
            return profileRequest.send(context);
        } catch (NetworkException e) {
            return null;
        }
    }

    @Override
    public void onPostExecute(String responseString) {
        super.onPostExecute(responseString);

        // If response string is null, it probably failed
        if (responseString == null) {
            if (callback != null) {
                callback.onError(0, null, null);
            }
            return;
        }

        // A body that parses into a profile with a user id counts as success. Otherwise the body
        // is read as an error object with errorCode and errorMessage.
        UserProfile profile = new UserProfile(responseString);
        if (!profile.hasUserId()) {
            try {
                JSONObject obj = new JSONObject(responseString);
                String errorCode = obj.getString("errorCode");
                String errorMessage =obj.getString("errorMessage");

                if (callback !=null){
                    callback.onError(500, errorCode, errorMessage);
                }
                return;
            } catch (JSONException e) {
                Log.e(TAG, "We received the following unparseable JSON: " + responseString, e);
                // Not a known error format we can parse, so return null error string
                if (callback != null) {
                    callback.onError(500, null, null);
                }
                return;
            }

        }

        if (callback != null) {
            callback.onSuccess(profile);
        }

    }
}
