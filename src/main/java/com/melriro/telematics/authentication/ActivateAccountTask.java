/*
 * Validates an account activation code off the main thread and routes the outcome. On success the
 * onboarding navigator receives the activation info, the resend flag and the returned code. On
 * failure a message is shown on the fragment, or, for an expired code, a dialog that can start a
 * ResendCodeTask. All state lives in static fields, so the constructor, doInBackground,
 * onPostExecute and ExpiredCodeDialog share the values of the most recently constructed task, and
 * the dialog relies on those values still being set when its button is pressed.
 */
package com.melriro.telematics.authentication;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.melriro.telematics.Callback;
import com.melriro.telematics.ColorRes;
import com.melriro.telematics.CoroutineAsync;
import com.melriro.telematics.FeatureFlags;
import com.melriro.telematics.setup.StringResourceIds;
import com.melriro.telematics.authentication.onboarding.OnboardingNavigator;
import com.melriro.telematics.data.AccountActivationInfo;
import com.melriro.telematics.data.activation.ActivationRequest;
import com.melriro.telematics.utils.ErrorMessages;
import com.melriro.telematics.utils.NetworkException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Takes a Boolean parameter, reports no progress, and hands a NetworkException, or null on
 * success, from the background step to onPostExecute.
 */
public class ActivateAccountTask extends CoroutineAsync<Boolean, Void, NetworkException> {

    private static String TAG = "w";

    /**
     * These fields are static so that ExpiredCodeDialog, a static nested class, can reach them;
     * constructing another task replaces the values for every instance and for any open dialog.
     */
    private static Fragment fragment;
    private static OnboardingNavigator callback;
    private static AccountActivationInfo activationInfo;
    private static Callback taskListener;
    private static boolean resend;
    private static boolean showAlert;
    private static String activationCode;


    /**
     * Leaves resend unset, since it comes from the execute argument instead; isResend only
     * decides, through showAlert, whether an expired code may open the dialog.
     */
    public ActivateAccountTask(Fragment frag, AccountActivationInfo info, boolean isResend, OnboardingNavigator cb, Callback listener) {
        fragment = frag;
        activationInfo = info;
        callback = cb;
        taskListener = listener;
        showAlert = isResend;
    }

    @Override
    public NetworkException doInBackground(Boolean... booleans) {
        try {
            // The first execute argument is required; calling execute with no arguments throws
            // outside the catch below.
            resend = booleans[0];

            ActivationRequest.Builder account = new ActivationRequest.Builder();
            account.setAction(0);
            ActivationRequest activation = account.build(fragment.getActivity());
            // The returned code is kept for onActivationCodeValidated; a NetworkException skips
            // this assignment and becomes the result.
            activationCode = activation.validateActivation(fragment.getActivity(), activationInfo, resend);
        }
        catch (NetworkException error) {
            return error;
        }

        return null;
    }

    @Override
    public void onPostExecute(NetworkException result) {
        // The listener is told about this task on both paths, before the result is handled.
        if (taskListener != null)
            taskListener.onError(this);

        if (result == null) {
            callback.onActivationCodeValidated(activationInfo, resend, activationCode);
        }
        else {
            // Only the error path needs the fragment's view and resources, so success is delivered
            // even without a fragment.
            if (fragment == null)
                return;

            try {
                Log.e(TAG, "Error while activating user " + result.getErrorType() + " " + result.getDescription());
                // Not-found is handled before any parsing, so its description need not be JSON.
                if (result.getErrorType() == NetworkException.ErrorType.RESOURCE_NOT_FOUND)
                    ErrorMessages.showMessage(fragment.getView(),
                            fragment.getContext().getString(StringResourceIds.error_account_not_created), true);
                else {
                    // Both keys must exist, because getString throws JSONException on a missing
                    // key and that lands in the generic message below. For example,
                    // {"errorCode":"x","errorMessage":"Bad code"} shows Bad code, while omitting
                    // errorCode shows error_occurred even if errorMessage is present.
                    JSONObject obj = new JSONObject(result.getDescription());
                    String message = obj.getString("errorMessage");
                    String code = obj.getString("errorCode");
                    if(code.equals("account.message.error.activationCodeExpired")){
                        // The dialog appears only when the task was built with isResend true and
                        // the feature flag resource is true; otherwise the expired-code text is
                        // shown inline.
                        if(showAlert && fragment.getResources().getBoolean(FeatureFlags.show_alert_for_expired_activation_code)) {
                            // The not-created string serves as the fragment tag for the dialog.
                            new ExpiredCodeDialog().show(fragment.getFragmentManager(), fragment.getContext().getString(StringResourceIds.error_account_not_created));
                        }else{
                            ErrorMessages.showMessage(fragment.getView(),
                                    fragment.getContext().getString(StringResourceIds.toast_expired_activation_code), true);
                        }
                    }else if(message != null && !message.isEmpty()) {
                        ErrorMessages.showMessage(fragment.getView(), message, true);
                    }else{
                        ErrorMessages.showMessage(fragment.getView(),
                                fragment.getContext().getString(StringResourceIds.error_occurred), true);
                    }
                }
            } catch (JSONException e) {
                Log.e(TAG, "unintelligible server response", e);
                ErrorMessages.showMessage(fragment.getView(),
                        fragment.getContext().getString(StringResourceIds.error_occurred), true);
            }
        }

    }

    /**
     * Offers to request a new code; its positive button runs ResendCodeTask with the outer class's
     * static fragment, info, listener and resend flag.
     */
    public static class ExpiredCodeDialog extends DialogFragment {
        @Override
        public Dialog onCreateDialog(final Bundle savedInstanceState) {

            return new AlertDialog.Builder(getActivity())
                    .setTitle(getString(StringResourceIds.activation_code_expired_title))
                    .setMessage(getString(StringResourceIds.alert_activation_code_expired_message))
                    .setPositiveButton(getString(StringResourceIds.request_new_code), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            new ResendCodeTask(fragment, activationInfo, callback, taskListener).execute(resend);
                            dialog.cancel();
                        }
                    })
                    .setNegativeButton(getString(StringResourceIds.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    })
                    .setCancelable(true)
                    .create();

        }
        @Override
        public void onStart() {
            // The buttons exist only once the dialog is shown, so colouring happens after
            // super.onStart; -1 and -2 are DialogInterface.BUTTON_POSITIVE and BUTTON_NEGATIVE.
            super.onStart();
            ((AlertDialog) getDialog()).getButton(-1).setTextColor(getResources().getColor(ColorRes.primary_action));
            ((AlertDialog) getDialog()).getButton(-2).setTextColor(getResources().getColor(ColorRes.primary_action));
        }
    }
}
