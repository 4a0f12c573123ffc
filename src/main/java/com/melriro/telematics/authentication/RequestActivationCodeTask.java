/*
 * Sends an account activation request in the background with the email and phone number given to
 * execute. On the main thread it then either stores the returned profile and tells the onboarding
 * navigator that the code was sent, or shows the server's error message. doInBackground catches
 * the NetworkException and returns it in the pair, so onPostExecute alone decides what happens.
 * Both steps read the fragment's context, activity and view without null checks.
 */
package com.melriro.telematics.authentication;

import android.content.Context;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.Pair;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.melriro.telematics.Callback;
import com.melriro.telematics.CoroutineAsync;
import com.melriro.telematics.setup.StringResourceIds;
import com.melriro.telematics.authentication.onboarding.OnboardingNavigator;
import com.melriro.telematics.data.AccountActivationInfo;
import com.melriro.telematics.data.activation.AccountActivationRequest;
import com.melriro.telematics.data.activation.SessionManager;
import com.melriro.telematics.profile.UserProfile;
import com.melriro.telematics.utils.ErrorMessages;
import com.melriro.telematics.utils.NetworkException;
import com.melriro.telematics.view.utilities.UiUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestActivationCodeTask extends CoroutineAsync<String, Void, Pair<UserProfile, NetworkException>> {

    private Fragment fragment;
    private OnboardingNavigator callback;
    private Callback taskListener;
    private AccountActivationInfo activationInfo;

    private static String TAG = "u";


    /**
     * The info object is not copied: doInBackground sets its email in place, so the caller's
     * object carries that email afterwards.
     */
    public RequestActivationCodeTask(AccountActivationInfo info, Fragment fragment, OnboardingNavigator callback, Callback taskListener) {
        this.fragment = fragment;
        this.callback = callback;
        this.taskListener = taskListener;
        this.activationInfo = info;
    }

    /**
     * A null context, or no stored preference, counts as not trial.
     */
    public static boolean isTrialServer(Context context) {
        if (context != null) {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("param trial server", false);
        }
        else
            return false;
    }

    @Override
    public Pair<UserProfile, NetworkException> doInBackground(String... strings) {
        try {
            // execute needs at least two arguments, the email first and then the phone number.
            String email = strings[0];
            String phoneNumber = strings[1];
            activationInfo.setEmail(email);
            AccountActivationRequest.AccountActivationRequestBuilder account = new AccountActivationRequest.AccountActivationRequestBuilder();
            account.setPhoneNumber(phoneNumber);
            account.setAccountInfo(activationInfo);
            // On a trial server the request is built with the skip-code flag set.
            account.setSkipCode(isTrialServer(fragment.getContext()));
            // The request is built and sent with the fragment's activity, not the application
            // context.
            AccountActivationRequest activation = account.build(fragment.getActivity());

            // A success gives a pair whose error is null, and that null is what onPostExecute
            // tests.
            return new Pair<>(activation.sendActivationRequest(fragment.getActivity()), null);
        } catch (NetworkException error) {
            return new Pair<>(null, error);
        }

    }

    /**
     * The pair carries either a profile (second is null) or the network error that stopped the
     * request.
     */
    public void onPostExecute(Pair<UserProfile, NetworkException> p) {
        NetworkException result = p.second;
        UserProfile profile = p.first;

        if (taskListener != null) {
            taskListener.onError(this);
        }

        // The profile is stored before navigation, so the next screen can read it.
        if (result == null) {
            // The profile comes from the request's answer and is saved to the session before the
            // navigator moves on.
            SessionManager.getInstance().saveUserProfile(fragment.getContext(), profile);

            callback.onActivationCodeSent(true);
            UiUtils.showToast(fragment.getContext(), fragment.getContext().getString(StringResourceIds.activation_code_is_sent), Toast.LENGTH_LONG);
        } else {
            try {
                Log.e(TAG, "Error while activating user " + result.getErrorType() + " " + result.getDescription());
                // RESOURCE_NOT_FOUND shows a fixed message and needs no parsing. A timeout that
                // carries an extra reads the message from the extra, and every other type reads it
                // from the description. For example, a description of {"errorMessage":"Email in
                // use"} shows "Email in use".
                if (result.getErrorType() == NetworkException.ErrorType.RESOURCE_NOT_FOUND)
                    ErrorMessages.showMessage(fragment.getView(),
                            fragment.getString(StringResourceIds.error_account_not_created), true);
                else
                    if(result.getErrorType() == NetworkException.ErrorType.SOCKET_TIME_OUT_EXCEPTION && result.getExtra() != null) {
                        JSONObject obj = new JSONObject(result.getExtra());
                        ErrorMessages.showMessage(fragment.getView(), obj.getString("errorMessage"), true);
                    }else {
                        JSONObject obj = new JSONObject(result.getDescription());
                        ErrorMessages.showMessage(fragment.getView(), obj.getString("errorMessage"), true);
                    }
            } catch (JSONException e) {
                // Text that is not JSON, or JSON without "errorMessage", falls back to the generic
                // error message.
                Log.e(TAG, "unintelligible server response", e);
                ErrorMessages.showMessage(fragment.getView(),
                        fragment.getString(StringResourceIds.error_occurred), true);
            }
        }

    }
}
