/*
 * Wraps a LoginCallback to handle a finished LoginTask. It records the task's credentials,
 * forwards the result to the wrapped callback, and only then notifies the listener and sets the
 * activity result. Only error type NA is treated as success: it sets RESULT_OK and calls the
 * navigator when one is set. Any other type sets RESULT_CANCELED and shows an error through
 * LogonActivity. The setters return this so they can be chained.
 */
package com.melriro.telematics.authentication;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import com.melriro.telematics.Callback;
import com.melriro.telematics.utils.NetworkException;

public class LoginResultHandler implements LoginCallback{
    protected LoginCallback callback;
    protected Fragment fragment;
    protected AuthStore navigator;
    protected Credentials credentials;
    protected Callback listener;

    public LoginResultHandler(Fragment fragment, LoginCallback callback) {
        this.fragment = fragment;
        setCallback(callback);
    }

    @Override
    public void onLoginResult(LoginTask task, NetworkException.ErrorType result) {
        credentials = task.getCredentials();
        if (callback != null) callback.onLoginResult(task, result);
        notifyActivityOfResult(task, result);
    }

    /**
     * The listener receives onError for every result, success included, before the activity result
     * is set.
     */
    private void notifyActivityOfResult(LoginTask task, NetworkException.ErrorType result) {
        if (listener != null) {
            listener.onError(fragment);
        }
        if (result == NetworkException.ErrorType.NA) {
            setActivityResult(Activity.RESULT_OK  );
            if (navigator != null) {
                navigator.onLoginCompleted();
            }

        } else {
            setActivityResult(Activity.RESULT_CANCELED);
            // The error is identified to LogonActivity by the enum ordinal, so reordering
            // ErrorType constants changes which message is shown.
            LogonActivity.showErrorMessage(result.ordinal(), fragment.getActivity());
        }

    }

    private void setActivityResult(int result) {
        // Does nothing once the fragment is detached and has no activity. The activity's own
        // intent is returned as the result data.
        Activity activity = fragment.getActivity();
        if (activity != null) {
            activity.setResult(result, activity.getIntent());
        }
    }

    /**
     * Optional; without a navigator, success only sets the activity result and leaves navigation
     * to the wrapped callback.
     */
    public LoginResultHandler setNavigator(AuthStore navigator) {
        this.navigator = navigator;
        return this;
    }

    public LoginResultHandler setCallback(LoginCallback callback) {
        this.callback = callback;
        return this;
    }

    public LoginResultHandler setListener(Callback listener) {
        this.listener = listener;
        return this;
    }
}
