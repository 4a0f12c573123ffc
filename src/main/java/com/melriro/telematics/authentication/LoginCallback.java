package com.melriro.telematics.authentication;

import com.melriro.telematics.utils.NetworkException;

/**
 * Hears the end of a LoginTask; NA means the user is signed in.
 */
public interface LoginCallback {
    void onLoginResult(LoginTask task, NetworkException.ErrorType result);
}
