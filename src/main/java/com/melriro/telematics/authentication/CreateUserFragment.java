/*
 * Runs the account-creation screen, where the user enters a username and a password twice, then
 * activates the account passed in the fragment arguments and logs in with the same credentials.
 * Fields are checked when they lose focus, which shows errors and refreshes the activate button. A
 * click on a disabled button shows the first input error instead. ActivateAccountTask sends the
 * activation, and its result either starts login() or shows a message chosen by the
 * NetworkException type. The navigator and listener set in onAttach and the accountInfo read in
 * onCreate are used later by activation and login.
 */
package com.melriro.telematics.authentication;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.melriro.telematics.CoroutineAsync;
import com.melriro.telematics.LayoutRes;
import com.melriro.telematics.setup.StringResourceIds;
import com.melriro.telematics.drawable.ViewIds;
import com.melriro.telematics.analytics.AnalyticsFragment;
import com.melriro.telematics.Callback;
import com.melriro.telematics.data.AccountActivationInfo;
import com.melriro.telematics.data.activation.ActivationRequest;
import com.melriro.telematics.utils.ErrorMessages;
import com.melriro.telematics.utils.NetworkException;
import com.melriro.telematics.utils.ViewModelHelper;
import com.melriro.telematics.view.utilities.UiUtils;
import com.melriro.telematics.views.DisabledClickableButton;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateUserFragment extends AnalyticsFragment
        implements View.OnFocusChangeListener {
    /**
     * Obtained from ViewModelHelper in onAttach; login() calls its onLoginCompleted once login
     * succeeds.
     */
    private AuthStore navigator;
    private EditText usernameField;
    private EditText passwordField;
    private EditText confirmPasswordField;
    private DisabledClickableButton activateButton;
    /**
     * May be null, so every use is guarded; it gets onResult when activation starts and onError
     * when activation fails.
     */
    private Callback listener;
    /**
     * Read from the arguments in onCreate; the entered username and password are written into it
     * just before activation is sent.
     */
    AccountActivationInfo accountInfo;

    /**
     * Runs the checks in a fixed order: username empty, username rules, password empty, password
     * rules, then confirmation match. Each step runs only if the steps before it produced nothing,
     * so only the first failing group is shown. For example, username "bob" with an empty password
     * shows only the enter-password message.
     */
    private void showInputErrors() {
        StringBuilder errors = new StringBuilder();

        if (usernameField.getText().toString().isEmpty()) {
            CredentialValidator.appendError(errors, getString(StringResourceIds.please_enter_username));
        }
        if (errors.length() < 1) {
            errors = validateField(usernameField.getText().toString(), false, false);
            if (errors.length() < 1) {
                if (passwordField.getText().toString().isEmpty()) {
                    CredentialValidator.appendError(errors, getString(StringResourceIds.please_enter_password));
                }
                if (errors.length() < 1) {
                    errors = validateField(passwordField.getText().toString(), true, false);
                    if (errors.length() < 1) {
                        errors = validateField(confirmPasswordField.getText().toString(), true, true);
                    }
                }
            }
        }

        showErrors(errors);
    }

    /**
     * A null or empty builder clears the message area rather than showing an empty error.
     */
    private void showErrors(StringBuilder errors) {
        if (errors != null && errors.length() > 0) {
            ErrorMessages.showMessage(getView(), errors.toString(), true);
        } else {
            ErrorMessages.showMessage(getView(), null, false);
        }
    }
    /**
     * Both validators are given a null current value, so only their empty-input check can fire
     * here. The confirmation case skips password validation and compares the two EditText fields
     * rather than s, appending the mismatch message to an empty builder.
     */
    private StringBuilder validateField(String s, boolean isPassword, boolean isConfirmPassword) {
        StringBuilder errors = new StringBuilder();

        if (isPassword) {
            if (!isConfirmPassword) {
                errors = CredentialValidator.validatePassword(getActivity(), s, null);
            }
        } else {
            errors = CredentialValidator.validateUsername(getActivity(), s, null);
        }
        if (isConfirmPassword) {
            if (!CredentialValidator.passwordsMatch(passwordField.getText().toString(), confirmPasswordField.getText().toString())) {
                errors.append(getString(StringResourceIds.passwords_dont_match));
            }
        }

        return errors;
    }

    /**
     * The button is enabled only when the username is non-empty, the password matches
     * isValidPasswordFormat and the confirmation equals it. For example, "abcdefgh" keeps it
     * disabled because it has no digit. It is refreshed only from showFieldError, that is, when a
     * field loses focus.
     */
    private void updateActivateButton() {
        boolean enable = true;

        boolean usernameFilled = CredentialValidator.isNotEmpty(usernameField.getText());
        boolean passwordConfirmed = CredentialValidator.passwordsMatch(passwordField.getText().toString(), confirmPasswordField.getText().toString());

        if (!CredentialValidator.isValidPasswordFormat(passwordField.getText()) || !passwordConfirmed) {
            enable = false;
        }

        enable = (enable && usernameFilled);
        activateButton.setEnabled(enable);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        ViewModelHelper vmh = new ViewModelHelper(this);
        setNavigator(vmh.get(AuthStore.class));
        listener = vmh.get(Callback.class);
    }

    public void setNavigator(AuthStore navigator) {
        this.navigator = navigator;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // A missing arguments bundle or a null parcel both end up as the NullPointerException
            // caught below and are rethrown as IllegalArgumentException, so the fragment cannot be
            // created without account info.
            accountInfo = getArguments().getParcelable("c.i.t.a.cuf.acct_creation_info");
            if (accountInfo == null) {
                throw new NullPointerException();
            }
        } catch (NullPointerException npe) {
            throw new IllegalArgumentException("missing required EXTRA_ACCOUNT_ACTIVATION_INFO", npe);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragment = inflater.inflate(LayoutRes.fragment_create_user, container, false);

        activateButton = (DisabledClickableButton) fragment.findViewById(ViewIds.create_user_btn_activate);
        activateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click listener checks isEnabled itself, so a click on a disabled button
                // reports why the input is not accepted instead of activating.
                if (activateButton.isEnabled()) {
                    UiUtils.hideKeyboard(getActivity());
                    activate();
                } else {
                    showInputErrors();
                }
            }
        });

        usernameField = (EditText) fragment.findViewById(ViewIds.create_user_et_username);
        passwordField = (EditText) fragment.findViewById(ViewIds.create_user_et_password);
        confirmPasswordField = (EditText) fragment.findViewById(ViewIds.create_user_et_confirm_password);

        usernameField.setOnFocusChangeListener(this);
        passwordField.setOnFocusChangeListener(this);
        confirmPasswordField.setOnFocusChangeListener(this);

        return fragment;
    }

    // only need to validate user input when an edit text loses focus
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus) {
            EditText field = (EditText) v;
            String val = field.getText().toString();
            validateOnFocusLost(field, val);
        }
    }

    /**
     * Fields are matched by identity to choose the validation mode, and a view that is none of the
     * three fields is ignored.
     */
    private void validateOnFocusLost(View v, String val) {
        if (v == usernameField) {
            showFieldError(val, false, false);
        } else if (v == passwordField) {
            showFieldError(val, true, false);
        } else if (v == confirmPasswordField) {
            showFieldError(val, true, true);
        }
    }

    /**
     * The listener is told first, and the no-connection indicator is turned off before the request
     * starts so an earlier failure does not stay visible.
     */
    protected void activate() {
        if (listener != null) {
            listener.onResult(this);
        }
        ErrorMessages.showNoConnection(getActivity(), getView(), false);
        new ActivateAccountTask().execute();
    }

    class ActivateAccountTask extends CoroutineAsync<Void, Void, NetworkException> {
        /**
         * Filled in onPreExecute and passed to activate in doInBackground.
         */
        String deviceId;

        @Override
        public void onPreExecute () {
            deviceId = shared.platform.device.BatteryOptimizationUtil.getDeviceId(getActivity());
        }

        @Override
        public NetworkException doInBackground(Void... params) {
            try {
                ActivationRequest.Builder builder = new ActivationRequest.Builder();
                builder.setAction(1);
                ActivationRequest activationRequest = builder.build(getActivity());

                accountInfo.setUsername(usernameField.getText().toString());
                accountInfo.setPassword(passwordField.getText().toString());
                activationRequest.activate(getActivity(), deviceId, accountInfo);
                return null;
            } catch (NetworkException e) {
                Log.e("CreateUserFragment", "couldn't activate account", e);
                return e;
            }
        }

        @Override
        public void onPostExecute(NetworkException result) {
            // A null result or error type NA counts as success and continues to login with the
            // same credentials. Any other type notifies the listener and picks a message.
            if (result == null || result.getErrorType() == NetworkException.ErrorType.NA) {
                login();
            } else {
                if (listener != null) {
                    listener.onError(this);
                }
                if (result.getErrorType() == NetworkException.ErrorType.NO_INTERNET_CONNECTION
                || result.getErrorType() == NetworkException.ErrorType.SOCKET_TIME_OUT_EXCEPTION) {
                    ErrorMessages.showNoConnection(
                            getActivity(),
                            getView(),
                            true
                    );
                } else if (result.getErrorType() == NetworkException.ErrorType.LOGIN_AUTH_FAIL) {
                    ErrorMessages.showMessage(
                            getView(),
                            getString(StringResourceIds.username_already_exists),
                            true
                    );
                } else {
                    // parse it
                    try {
                        // The exception message is expected to be a JSON object carrying an
                        // errorMessage key. For example, {"errorMessage":"X"} shows X. Any parse
                        // failure or missing key falls back to the generic account-not-created
                        // text.
                        JSONObject jo = new JSONObject(result.getMessage());
                        ErrorMessages.showMessage(
                                getView(),
                                jo.getString("errorMessage"),
                                true
                        );
                    } catch (JSONException e) {
                        Log.e("CreateUserFragment", "unintelligible server response", e);
                        ErrorMessages.showMessage(
                                getView(),
                                getString(StringResourceIds.error_account_not_created),
                                true
                        );
                    }
                }
            }
        }
    }
    /**
     * Reads the current field text, so login uses the same username and password that activation
     * just sent.
     */
    Credentials buildCredentials() {
        return new Credentials(
                usernameField.getText().toString(),
                passwordField.getText().toString()
        );
    }

    /**
     *  Logs in with the credentials of the newly activated account
     */
    private void login() {
        LoginCallback callback = new LoginCallback() {
            @Override
            public void onLoginResult(LoginTask task, NetworkException.ErrorType result) {
                // Runs on every login result, but navigates only on success. The handler sets the
                // activity result only after this returns.
                if (result == null || result == NetworkException.ErrorType.NA) {
                    navigator.onLoginCompleted();
                }
            }
        };

        LoginResultHandler callbackChain = new LoginResultHandler(
            CreateUserFragment.this,
            callback
        );
        // setNavigator is not called on the handler, so its onLoginCompleted step is skipped and
        // navigation goes only through the callback above.
        callbackChain.setListener(listener);
        LoginTask task = new LoginTask(
                getActivity(),
                callbackChain
        );
        task.setCredentials(buildCredentials());
        task.execute();
    }

    /**
     * Shows the result of a single field's validation right away, replacing any earlier message,
     * then recomputes whether the activate button is enabled.
     */
    protected void showFieldError(String s, boolean isPassword, boolean isConfirmPassword) {
        StringBuilder errors = validateField(s, isPassword, isConfirmPassword);

        showErrors(errors);

        updateActivateButton();
    }
}
