/*
 * Requests that a fresh activation code be sent, off the main thread, then confirms with a toast
 * or shows an error on the fragment. It mirrors ActivateAccountTask's error handling but keeps its
 * state per instance, which lets ExpiredCodeDialog create one with the values it reads at click
 * time.
 */
package com.melriro.telematics.authentication;

import android.util.Log;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.melriro.telematics.Callback;
import com.melriro.telematics.CoroutineAsync;
import com.melriro.telematics.setup.StringResourceIds;
import com.melriro.telematics.authentication.onboarding.OnboardingNavigator;
import com.melriro.telematics.data.AccountActivationInfo;
import com.melriro.telematics.data.activation.ActivationRequest;
import com.melriro.telematics.utils.ErrorMessages;
import com.melriro.telematics.utils.NetworkException;

import org.json.JSONException;
import org.json.JSONObject;

public class ResendCodeTask extends CoroutineAsync<Boolean, Void, NetworkException> {

    private static String TAG = "v";

    /**
     * Each instance keeps its own fragment and activation info.
     */
    private Fragment fragment;
    private AccountActivationInfo activationInfo;
    private Callback taskListener;
    private boolean resend;

    public ResendCodeTask(Fragment frag, AccountActivationInfo info, OnboardingNavigator callback, Callback listener) {
        fragment = frag;

        activationInfo = info;
        taskListener = listener;
    }

    @Override
    public NetworkException doInBackground(Boolean... booleans) {
        try {
            // As in ActivateAccountTask, execute needs at least one Boolean, which is passed on as
            // the resend flag of the request.
            resend = booleans[0];

            ActivationRequest.Builder account = new ActivationRequest.Builder();
            account.setAction(2);
            ActivationRequest activation = account.build(fragment.getActivity());
            // Success is the absence of a NetworkException.
            activation.resendActivation(fragment.getActivity(), activationInfo, resend);
        }
        catch (NetworkException error) {
            return error;
        }

        return null;
    }

    @Override
    public void onPostExecute(NetworkException result) {
        // The listener hears about the task on both outcomes, before the result is shown.
        if (taskListener != null)
            taskListener.onError(this);

        if (result == null) {
            Toast.makeText(fragment.getActivity(),
                    fragment.getString(StringResourceIds.activation_code_is_sent), Toast.LENGTH_SHORT).show();
        }
        else {
            try {
                Log.e(TAG, "Error while activating user " + result.getErrorType() + " " + result.getDescription());
                // Checked before parsing, so a non-JSON not-found description still gets a
                // specific message.
                if (result.getErrorType() == NetworkException.ErrorType.RESOURCE_NOT_FOUND)
                    ErrorMessages.showMessage(fragment.getView(),
                            fragment.getString(StringResourceIds.error_account_not_created), true);
                else {
                    JSONObject obj = new JSONObject(result.getDescription());
                    // A description that is not JSON or lacks errorMessage throws JSONException
                    // and falls back to error_occurred; unlike ActivateAccountTask, no errorCode
                    // is read and an empty message is shown as is.
                    ErrorMessages.showMessage(fragment.getView(), obj.getString("errorMessage"), true);
                }
            } catch (JSONException e) {
                Log.e(TAG, "unintelligible server response", e);
                ErrorMessages.showMessage(fragment.getView(),
                        fragment.getString(StringResourceIds.error_occurred), true);
            }
        }
    }
}
