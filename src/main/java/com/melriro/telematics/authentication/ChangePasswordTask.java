/*
 * Changes the user's password through ApiClient and reports the outcome as an integer code. The
 * code is 0 for success, 1000 when the current password is refused, 100 for a failure other than a
 * NetworkException, 101 when no request was made or the status was neither 200 nor 401, and
 * otherwise the ordinal of the NetworkException type.
 */
package com.melriro.telematics.authentication;

import android.content.Context;
import android.util.Log;

import com.melriro.telematics.CoroutineAsync;
import com.melriro.telematics.network.ApiClient;
import com.melriro.telematics.utils.NetworkException;

public class ChangePasswordTask extends CoroutineAsync<String, Integer, Integer> {
    ChangePasswordTaskCallback listener;
    Context context;

    public ChangePasswordTask(Context context, ChangePasswordTaskCallback listener) {
        super();
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void onPreExecute() {
        if (listener != null) {
            listener.onTaskStarted();
        }
    }

    @Override
    public Integer doInBackground(String[] strings) {
        int result = 101; // no request made or unexpected response code
        int response = 0;
        // Exactly two strings are required, the old password then the new one; any other input
        // keeps 101 and sends no request.
        if (context != null && strings != null && strings.length == 2) {
            String oldPassword = strings[0];
            String newPassword = strings[1];
            try {
                response = ApiClient.changeCredentials(context, null, oldPassword, newPassword);
            } catch (Exception e) {
                Log.e("Change password task", "couldn't change password", e);
                if (e instanceof NetworkException) {
                    // A 401 answer reaches here as SERVICE_TICKET_EXPIRED: the current password was
                    // refused.
                    NetworkException.ErrorType type = ((NetworkException) e).getErrorType();
                    result = type == NetworkException.ErrorType.SERVICE_TICKET_EXPIRED ? 1000 : type.ordinal();
                } else {
                    result = 100;  // failure other than a NetworkException
                }
            }
            // response stays 0 when an exception was caught, so these checks apply only to a
            // returned status. For example, a status of 500 leaves the result at 101.
            if (response == 200) {
                result = 0; // success
            } else if (response == 401) {
                result = 1000;  // unauthorized
            }
        }
        return result;
    }

    @Override
    public void onPostExecute(Integer integer) {
        if (listener == null) {
            return;
        }
        // Only 0 counts as finished; every other code, including 1000 and the type ordinals, goes
        // to onTaskFailed.
        if (integer == 0) {
            listener.onTaskFinished(integer);
        } else {
            listener.onTaskFailed(integer);
        }
    }

    public void setListener(ChangePasswordTaskCallback listener) {
        this.listener = listener;
    }
}
