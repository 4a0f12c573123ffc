/*
 * Shows a form where the user enters an activation id and an activation code and has them checked
 * with the server before account creation goes on. Pressing next, or the editor action on the code
 * field, hides the keyboard, reports the start to the Callback found through ViewModelHelper, and
 * runs ActivationRequestTask. That task reads the fields, validates them with action 0, and on
 * success hands the info to the AuthStore through onActivationVerified; otherwise it shows the
 * server's message. Clicks do nothing until setNavigationListener has been called.
 */
package com.melriro.telematics.authentication;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.melriro.telematics.Callback;
import com.melriro.telematics.CoroutineAsync;
import com.melriro.telematics.LayoutRes;
import com.melriro.telematics.setup.StringResourceIds;
import com.melriro.telematics.drawable.ViewIds;
import com.melriro.telematics.data.AccountActivationInfo;
import com.melriro.telematics.data.activation.ActivationRequest;
import com.melriro.telematics.utils.ErrorMessages;
import com.melriro.telematics.utils.NetworkException;
import com.melriro.telematics.utils.ViewModelHelper;
import com.melriro.telematics.view.utilities.UiUtils;
import com.melriro.telematics.views.CredentialsForm;
import com.melriro.telematics.views.DisabledClickableButton;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivateAccountFragment extends CredentialsForm implements View.OnClickListener {

    public static final String TAG = "ActivateAccountFragment";
    private DisabledClickableButton nextButton;
    private AuthStore navigationListener;
    private EditText loginField;
    private EditText passwordField;
    private Callback callbacks;
    private View progressView;

    /**
     * Message for an empty password field, which on this screen holds the activation code.
     */
    @Override protected String getPasswordRequiredMessage() {
        return getActivity().getString(StringResourceIds.please_enter_activation_code);
    }

    @Override protected String getUsernameRequiredMessage() {
        return getActivity().getString(StringResourceIds.please_enter_activation_id);
    }

    public void setNavigationListener(AuthStore navigationListener) {
        this.navigationListener = navigationListener;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Looked up on attach. If it is null, the start and end of a request are simply not
        // reported.
        callbacks = new ViewModelHelper(this).find(Callback.class);
    }

    AccountActivationInfo buildActivationInfo() {
        return new AccountActivationInfo(loginField.getText().toString(),
                passwordField.getText().toString(), true);
    }

    @Override
    public void onClick(View v) {
        if (navigationListener != null) {
            if (v == nextButton) {
                // When the button is disabled, a click shows the field errors instead of sending a
                // request.
                if (nextButton.isEnabled()) {
                    UiUtils.hideKeyboard(getActivity());
                    if (callbacks != null) {
                        // onResult marks the request as started; onPostExecute later calls onError
                        // to close it, whatever the outcome.
                        callbacks.onResult(this);
                    }
                    new ActivationRequestTask().execute(getActivity());
                } else {
                    showErrors(true);
                }
            } else if (v == progressView) {
                navigationListener.onSignInRequested();
            }
        }
    }

    class ActivationRequestTask extends CoroutineAsync<Context, Void, NetworkException> {

        AccountActivationInfo activationInfo;

        @Override
        public void onPreExecute() {
            // The field text is read here, before doInBackground, so the background step does not
            // touch the views.
            activationInfo = buildActivationInfo();
        }

        @Override
        public
        @Nullable
        NetworkException doInBackground(Context[] context) {
            try {
                ActivationRequest.Builder builder = new ActivationRequest.Builder();
                builder.setAction(0);
                // The context passed to execute is element 0, and it is used both to build the
                // request and to run it.
                builder.build(context[0]).validateActivation(context[0], activationInfo, false);
                return null;
            } catch (NetworkException e) {
                return e;
            }
        }

        @Override
        public void onPostExecute(@Nullable NetworkException e) {
            // onError is called on success too; for the callback it only signals that the request
            // is over.
            if (callbacks != null) {
                callbacks.onError(ActivateAccountFragment.this);
            }
            if (e == null) {
                navigationListener.onActivationVerified(activationInfo);
            } else {
                try {
                    Log.e(ActivateAccountFragment.TAG, "Error while activating user " + e.getErrorType() + " " + e.getDescription());
                    // RESOURCE_NOT_FOUND gets the fixed account-not-created text. Any other error
                    // is expected to carry a JSON description with an errorMessage field. A
                    // description that does not parse falls back to the generic error text.
                    if (e.getErrorType() == NetworkException.ErrorType.RESOURCE_NOT_FOUND) {
                        ErrorMessages.showMessage(getView(), getString(StringResourceIds.error_account_not_created), true);
                    } else {
                        JSONObject jsonObj = new JSONObject(e.getDescription());
                        ErrorMessages.showMessage(getView(), jsonObj.getString("errorMessage"), true);
                    }
                } catch (JSONException unintelligible) {
                    Log.e(ActivateAccountFragment.TAG, "unintelligible server response", unintelligible);
                    ErrorMessages.showMessage(getView(), getString(StringResourceIds.error_occurred), true);
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutRes.fragment_activate_account, container, false);
        nextButton = (DisabledClickableButton) view.findViewById(ViewIds.activate_account_next);
        nextButton.setOnClickListener(this);

        TextView signInButton;
        progressView = view.findViewById(ViewIds.activate_account_already_have_button);
        progressView.setOnClickListener(this);

        loginField = (EditText) view.findViewById(ViewIds.activate_account_login);
        passwordField = (EditText) view.findViewById(ViewIds.activate_account_password);
        // The keyboard action on the code field submits through the same click path, so a disabled
        // button still only shows errors. The action is always reported as handled.
        passwordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (navigationListener != null) {
                    nextButton.performClick();
                }
                return true;
            }
        });

        signInButton = (TextView) view.findViewById(ViewIds.activate_account_sign_in);
        // Underlines the sign-in text by adding the flag to the existing paint flags rather than
        // replacing them.
        signInButton.setPaintFlags(signInButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        bindFieldsDisabled(loginField, passwordField, nextButton);
        return view;
    }

    @NonNull @Override
    protected String getScreenName() {
        return "ActivateAccount";
    }
}
