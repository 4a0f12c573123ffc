package com.melriro.telematics.profile;

import android.content.Context;

import com.melriro.telematics.data.activation.ProfileRequest;
import com.melriro.telematics.data.activation.SessionManager;
import com.melriro.telematics.network.BaseNetworkLoader;
import com.melriro.telematics.utils.NetworkException;

/**
 * Loads the signed-in user's profile from the portal. A failed load gives null and keeps its
 * error type.
 */
public class UserProfileLoader extends BaseNetworkLoader<UserProfile> {

    public UserProfileLoader(Context context) {
        super(context);
    }

    @Override
    public UserProfile load() {
        try {
            ProfileRequest.ProfileEditor editor = new ProfileRequest.ProfileEditor();
            editor.setUserId(SessionManager.loadUserId(getContext()));
            return editor.build(getContext()).fetch(getContext());
        } catch (NetworkException e) {
            handleError(e);
            return null;
        }
    }
}
