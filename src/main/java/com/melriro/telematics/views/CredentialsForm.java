/*
 * Validates a username and password as the user types, and keeps a submit button enabled only
 * while both fields hold text. A subclass binds its two EditText fields and either a plain Button
 * or a DisabledClickableButton through one of the bind methods. Binding registers the form as the
 * text watcher of both fields, so each edit runs updateSubmitState. Required-field messages come
 * from the host activity's strings and are shown or cleared through ErrorMessages. getCredentials
 * reads the bound fields into a Credentials value.
 */
package com.melriro.telematics.views;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;

import com.melriro.telematics.setup.StringResourceIds;
import com.melriro.telematics.analytics.AnalyticsFragment;
import com.melriro.telematics.authentication.CredentialValidator;
import com.melriro.telematics.authentication.Credentials;
import com.melriro.telematics.utils.ErrorMessages;

public class CredentialsForm extends AnalyticsFragment implements TextWatcher {

    protected EditText usernameInput;
    protected EditText passwordInput;

    private Button submitButton;
    private DisabledClickableButton disabledSubmitButton;

    /**
     * Builds the required-field message. The username check runs first, and the password message
     * is added only when focus is true or nothing has been added yet. For example, with both
     * fields empty, focus false gives just the username message and focus true gives both.
     */
    private StringBuilder buildErrorMessage(boolean focus) {
        StringBuilder error = new StringBuilder();
        if (usernameInput.getText().toString().isEmpty()) {
            CredentialValidator.appendError(error, getUsernameRequiredMessage());
        }
        if ((focus || error.length() < 1) && passwordInput.getText().toString().isEmpty()) {
            CredentialValidator.appendError(error, getPasswordRequiredMessage());
        }
        return error;
    }

    private void updateSubmitState() {
        // Clears any shown error on each edit, because showErrors(false) always passes a null
        // message; errors only appear when a subclass calls showErrors(true).
        showErrors(false);
        StringBuilder error = buildErrorMessage(false);
        // The builder returned here is never null, so the button is enabled exactly when neither
        // field is empty.
        boolean enabled = error == null || error.length() == 0;
        // Only one of the two button fields is set, depending on which bind method ran, so both
        // are null-checked.
        if (disabledSubmitButton != null) {
            disabledSubmitButton.setEnabled(enabled);
        }
        if (submitButton != null) {
            submitButton.setEnabled(enabled);
        }
    }

    protected void showErrors(boolean shouldFocus) {
        StringBuilder message = buildErrorMessage(true);
        if (shouldFocus) {
            if (message != null && message.length() > 0) {
                ErrorMessages.showMessage(getView(), message.toString(), true);
            } else {
                ErrorMessages.showMessage(getView(), null, false);
            }
        } else {
            ErrorMessages.showMessage(getView(), null, false);
        }

    }

    protected Credentials getCredentials() {
        // The username is trimmed but the password is kept as typed; a field that is not bound yet
        // gives null rather than an empty string.
        String user = usernameInput != null ? usernameInput.getText().toString().trim() : null;
        String pass = passwordInput != null ? passwordInput.getText().toString() : null;
        return new Credentials(user, pass);
    }

    protected String getPasswordRequiredMessage() {
        return getHostActivity().getString(StringResourceIds.please_enter_password);
    }

    protected String getUsernameRequiredMessage() {
        return getHostActivity().getString(StringResourceIds.please_enter_username);
    }

    protected void bindFields(EditText usernameInput, EditText passwordInput, Button submitButton) {
        this.usernameInput = usernameInput;
        this.passwordInput = passwordInput;
        this.submitButton = submitButton;
        this.usernameInput.addTextChangedListener(this);
        this.passwordInput.addTextChangedListener(this);
        // Sets the starting enabled state from any text already in the fields, before an edit
        // fires the watcher.
        updateSubmitState();
    }

    protected void bindFieldsDisabled(EditText usernameInput, EditText passwordInput, DisabledClickableButton submitButton) {
        this.usernameInput = usernameInput;
        this.passwordInput = passwordInput;
        this.disabledSubmitButton = submitButton;
        this.usernameInput.addTextChangedListener(this);
        this.passwordInput.addTextChangedListener(this);
        updateSubmitState();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        updateSubmitState();
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
