/*
 * Lets the user change their password through three fields: current, new and confirmation. Typing
 * in, or moving focus to or from, the new and confirmation fields checks them live and shows or
 * clears a message through ErrorMessages. Submitting by the save button or by an editor action on
 * the confirmation field checks again, then adds a headless ChangePasswordTaskFragment under the
 * tag "ChangePasswordTaskFragment". That fragment reports through the ChangePasswordTaskCallback
 * methods, and showChangeResult removes it, shows the outcome and re-enables saving. The tag is
 * what ties a running task to this screen when it is created again.
 */
package com.melriro.telematics.profile;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;

import com.melriro.telematics.ImsFragmentActivity;
import com.melriro.telematics.LayoutRes;
import com.melriro.telematics.setup.StringResourceIds;
import com.melriro.telematics.drawable.ViewIds;
import com.melriro.telematics.authentication.ChangePasswordTaskCallback;
import com.melriro.telematics.authentication.ChangePasswordTaskFragment;
import com.melriro.telematics.authentication.CredentialValidator;
import com.melriro.telematics.utils.ErrorMessages;
import com.melriro.telematics.utils.NetworkException;
import com.melriro.telematics.utils.NetworkException.ErrorType;
import com.melriro.telematics.view.utilities.UiUtils;

public class ChangePasswordActivity extends ImsFragmentActivity implements TextWatcher, View.OnFocusChangeListener, 
ChangePasswordTaskCallback {

    private EditText currentPasswordField;
    private EditText newPasswordField;
	private EditText confirmPasswordField;
    
	private Button saveButton;

    ChangePasswordTaskFragment taskFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before super.onCreate and setContentView add content.
        this.requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        this.setProgressBarIndeterminate(true);

        super.onCreate(savedInstanceState);
        this.setContentView(LayoutRes.activity_change_password);

        saveButton = (Button) findViewById(ViewIds.change_pasword_bt_save);

        currentPasswordField = (EditText) findViewById(ViewIds.change_password_et_current_password);
        newPasswordField = (EditText) findViewById(ViewIds.change_password_et_new_password);
        confirmPasswordField = (EditText) findViewById(ViewIds.change_password_et_confirm_new_password);
        
        // The current password field has no watcher, so editing it does not re-run validation
        // until the new or confirmation field changes, gains focus or loses focus.
        newPasswordField.addTextChangedListener(this);
        confirmPasswordField.addTextChangedListener(this);

        newPasswordField.setOnFocusChangeListener(this);
        confirmPasswordField.setOnFocusChangeListener(this);

        // Any editor action on the confirmation field, whatever its actionId, hides the keyboard
        // and submits; returning true marks the action handled.
        confirmPasswordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView arg0, int actionId, KeyEvent arg2) {

                UiUtils.hideKeyboard(ChangePasswordActivity.this);

                ChangePasswordActivity.this.submitPasswordChange();

                return true;
            }
        });

        // The same view as saveButton, looked up again by the same id.
        Button btnSave = (Button) findViewById(ViewIds.change_pasword_bt_save);

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChangePasswordActivity.this.submitPasswordChange();
            }
        });

        // A fragment already under the tag means a change started before the activity was
        // recreated is still pending, so the busy state is restored until its callback arrives.
        taskFragment = this.findTaskFragment();

        if (taskFragment != null) {
            this.setProgressBarIndeterminateVisibility(true);
            saveButton.setEnabled(false);
        }
    }

    @Override
    protected String getScreenName() {
        return "ChangePassword";
    }

    @Override
    public void afterTextChanged(Editable arg0) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {

        // Runs both when a field gains and when it loses focus, checking the field's text against
        // the current password.
        if (view == newPasswordField) {
            validatePassword(newPasswordField.getText().toString());
        } else if (view == confirmPasswordField) {
            validatePassword(confirmPasswordField.getText().toString());
        }
    }

    @Override
    public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

        // One watcher serves both fields and its callback does not say which one changed, so the
        // focused view decides.
        View focusedView = this.getWindow().getDecorView().findViewById(android.R.id.content).findFocus();

        if (focusedView == newPasswordField) {
            validatePassword(arg0.toString());
        } else if (focusedView == confirmPasswordField) {
            // The confirmation field is only checked for equality with the new password; the
            // password rules are applied to the new field.
            boolean match = CredentialValidator.passwordsMatch(confirmPasswordField.getText().toString(), newPasswordField.getText()
                    .toString());

            if (!match) {
                ErrorMessages.showMessage(getWindow().findViewById(android.R.id.content), getString(StringResourceIds.passwords_dont_match), true);
            } else {
                ErrorMessages.showMessage(getWindow().findViewById(android.R.id.content), null, false);
            }
        }
    }

    /**
     * Validate password and update password error message
     * 
     * @param password the password to validate against the current password
     */
    private void validatePassword(String password) {

        String currentPassword = currentPasswordField.getText().toString();
        // A null or empty result means the password passed, which clears any message shown.
        StringBuilder errors = CredentialValidator.validatePassword(this.getApplicationContext(), password, currentPassword);

        if (errors != null && errors.length() > 0) {
            ErrorMessages.showMessage(getWindow().findViewById(android.R.id.content), errors.toString(), true);
        } else {
            ErrorMessages.showMessage(getWindow().findViewById(android.R.id.content), null, false);
        }
    }

    /**
     * Submit your password change if everything is right
     */
    private void submitPasswordChange() {
        String oldPassword = currentPasswordField.getText().toString();
        String newPass = newPasswordField.getText().toString();
        String confirmPass = confirmPasswordField.getText().toString();

        // Empty fields are reported before a mismatch, so with all three blank only the
        // please-enter message shows.
        if (oldPassword.isEmpty() || newPass.isEmpty() || confirmPass.isEmpty()) {
            ErrorMessages.showMessage(getWindow().findViewById(android.R.id.content), getString(StringResourceIds.please_enter_password), true);
            return;
        }

        // The live checks only show messages and block nothing, so the match is checked again here
        // before any request is made.
        if (!newPass.equals(confirmPass)) {
            ErrorMessages.showMessage(getWindow().findViewById(android.R.id.content), getString(StringResourceIds.passwords_dont_match), true);

        } else {
            ErrorMessages.showMessage(getWindow().findViewById(android.R.id.content), null, false);
            // Looking the fragment up again means a second submit while a change is running adds
            // nothing; only the old and new passwords go into its arguments.
            taskFragment = findTaskFragment();

            if (taskFragment == null) {
                taskFragment = new ChangePasswordTaskFragment();

                Bundle args = new Bundle();
                args.putString("old_pass", oldPassword);
                args.putString("new_pass", newPass);
                taskFragment.setArguments(args);

                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

                ft.add(taskFragment, "ChangePasswordTaskFragment");

                commitTransaction(ft);
            }
        }
    }

    private ChangePasswordTaskFragment findTaskFragment() {
        return (ChangePasswordTaskFragment) getSupportFragmentManager().findFragmentByTag("ChangePasswordTaskFragment");
    }


    /**
     * The save button stays disabled from here until showChangeResult enables it again.
     */
    @Override
    public void onTaskStarted() {
        setProgressBarIndeterminateVisibility(true);
        saveButton.setEnabled(false);
    }

    @Override
    public void onTaskFinished(int status) {
        showChangeResult(status);
    }

    @Override
    public void onTaskFailed(int error) {
        showChangeResult(error);
    }


    /**
     * Both finished and failed tasks end here, so the fragment is removed and its reference
     * cleared on every outcome, letting the next submit create a new one.
     */
    private void showChangeResult(int status) {
        setProgressBarIndeterminateVisibility(false);
        boolean isError = false;

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.remove(this.taskFragment);

        commitTransaction(ft);
        // we clear the reference in order to create a new one if it's the case
        taskFragment = null;

        // Status 0 shows the success toast and closes the screen; 1000, 100 and 101 each show
        // their own toast; any other status is read as an ErrorType ordinal.
        switch (status) {
            case 0:

                Toast.makeText(this.getApplicationContext(), getString(StringResourceIds.password_changed), Toast.LENGTH_LONG).show();
                this.finish();
                break;
            case 1000:
                Toast.makeText(this.getApplicationContext(), getString(StringResourceIds.error_password_required), Toast.LENGTH_LONG).show();
                break;

            case 100:
                Toast.makeText(this.getApplicationContext(), getString(StringResourceIds.no_network_connection), Toast.LENGTH_LONG).show();
                break;

            case 101:
                Toast.makeText(this.getApplicationContext(), getString(StringResourceIds.error_occurred), Toast.LENGTH_LONG).show();
                break;

            default:
                // Only the NA ordinal shows its message as not an error. A status beyond the
                // enum's range throws in the lookup below, which is caught, so error stays NA
                // while isError is true.
                isError = status != ErrorType.NA.ordinal();
                String errorMsg = null;
                ErrorType error = ErrorType.NA;

                try {
                    error = ErrorType.values()[status];
                } catch (Exception e) {
                    // empty block
                }

                int errorId = NetworkException.getErrorStringId(error);

                // An error type whose string id is zero or less shows an empty message.
                if (errorId > 0) {
                    errorMsg = this.getString(errorId);
                } else {
                    errorMsg = "";
                }

                ErrorMessages.showMessage(this.findViewById(android.R.id.content), errorMsg, isError);
        }

        // Runs after every status, including after finish() on success.
        saveButton.setEnabled(true);
    }
}
