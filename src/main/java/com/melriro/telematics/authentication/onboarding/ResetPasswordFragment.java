/*
 * Lets the user finish a password reset by entering a username, a reset code and a new password
 * twice. The username is prefilled from the launching intent or the fragment arguments. On start
 * it fetches a password regex and a requirements message in the background. Text watchers update
 * validity icons as the user types, using the regex once it has arrived. Submitting checks that
 * both entries match, sends a change request to the forgotPassword endpoint through ResetCodeTask
 * with a loading view shown, and goes to sign-in on success.
 */
package com.melriro.telematics.authentication.onboarding;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.textfield.TextInputLayout;
import com.melriro.telematics.BaseFragment;
import com.melriro.telematics.LayoutRes;
import com.melriro.telematics.OnBoardingInterface;
import com.melriro.telematics.setup.StringResourceIds;
import com.melriro.telematics.drawable.ViewIds;
import com.melriro.telematics.network.ApiClient;
import com.melriro.telematics.network.ResetCodeTask;
import com.melriro.telematics.utils.ErrorMessages;
import com.melriro.telematics.utils.PasswordPolicy;
import com.melriro.telematics.view.utilities.UiUtils;

public class ResetPasswordFragment extends BaseFragment {

    public final static String TAG = ResetPasswordFragment.class.getSimpleName();

    /**
     * This is the inflated root from onCreateView. getFieldText, setFieldText and submitReset look
     * up their views through it.
     */
    private View view;
    private EditText newPasswordField;
    private EditText confirmField;
    /**
     * Stays null until fetchPasswordRegex answers. While it is null, only matching of the two
     * entries is checked.
     */
    private String passwordPolicy = null;

    OnBoardingInterface listener;

    private OnboardingNavigator navigator;

    /**
     * The requirements view is looked up in the activity, not in this fragment's view. The text
     * goes there when that view is visible, and otherwise into the helper text of the new-password
     * container if that container exists.
     */
    private void showPasswordRequirements() {
        TextView requirementsView = (TextView) getActivity().findViewById(ViewIds.password_requirements_textview);

        PasswordPolicy.fetchPasswordPolicyMessage(getContext(), new PasswordPolicy.MessageCallback() {
            @Override
            public void onMessage(String message) {
                // The policy can arrive after the user has left this screen.
                if (!isAdded()) {
                    return;
                }
                Log.i(TAG, "Password message " + message);
                if (requirementsView.getVisibility() == View.VISIBLE) {
                    // The pattern matches a literal backslash followed by n, so escaped line
                    // breaks in the message become real newlines.
                    requirementsView.setText(message.replaceAll("\\\\n", "\n"));
                } else {
                    TextInputLayout textInputLayout = getActivity().findViewById(ViewIds.reset_password_new_container);
                    if (textInputLayout != null) {
                        textInputLayout.setHelperText(message.replaceAll("\\\\n", "\n"));
                    }
                }
            }
            @Override
            public void onFailure() {
                // This has the same guard as onMessage. On failure the built-in
                // password_requirements string is shown in the same place a fetched message would
                // go.
                if (!isAdded()) {
                    return;
                }
                if (requirementsView.getVisibility() == View.VISIBLE) {
                    requirementsView.setText(getString(StringResourceIds.password_requirements));
                } else {
                    TextInputLayout textInputLayout = getActivity().findViewById(ViewIds.reset_password_new_container);
                    if (textInputLayout != null) {
                        textInputLayout.setHelperText(getString(StringResourceIds.password_requirements));
                    }
                }
            }
        });
    }

    private void loadPasswordPolicy() {
        PasswordPolicy.fetchPasswordRegex(getContext(), new PasswordPolicy.RegexCallback() {
            @Override
            public void onRegex(String regex) {
                // Validation runs again only when the new password already has text, so an empty
                // form gets no icons just because the regex arrived.
                passwordPolicy = regex;
                if (!newPasswordField.getText().toString().isEmpty()) {
                    validateInputs();
                }
            }
        });
    }

    private boolean meetsPasswordPolicy() {
        return PasswordPolicy.matchesRegex(passwordPolicy, newPasswordField.getText().toString());
    }

    private boolean passwordsMatch() {
        return newPasswordField.getText().toString().equals(confirmField.getText().toString());
    }

    private String getFieldText(int viewId) {
        return ((EditText)view.findViewById(viewId)).getText().toString();
    }

    private void setFieldText(int viewId, String text) {
        ((EditText)view.findViewById(viewId)).setText(text);
    }

    /**
     * Despite the name, this only sets the icon on the confirm field. Valid means the entries
     * match and, once the regex is known, also meet it. For example, with no regex yet, "abc" and
     * "abc" count as valid.
     */
    private void updateSubmitState() {
        boolean valid = passwordsMatch();
        if (passwordPolicy != null) {
            valid = valid && meetsPasswordPolicy();
        }
        UiUtils.setPasswordIconOnField(valid, confirmField);
    }

    private void validateInputs() {
        if (passwordPolicy != null) {
            // The policy icon goes on the new-password field only after the regex has arrived, and
            // the confirm icon is then updated in every case.
            UiUtils.setPasswordIconOnField(meetsPasswordPolicy(), newPasswordField);
        }
        updateSubmitState();
    }

    private void submitReset() {
        UiUtils.hideKeyboard(getActivity());
        String password = newPasswordField.getText().toString();
        String confirm = confirmField.getText().toString();
        // Only equality is checked before sending. On a mismatch the user gets a toast and no
        // request is made.
        if (! password.equals(confirm)) {
            Toast.makeText(getActivity(), getString(StringResourceIds.reset_password_mismatch), Toast.LENGTH_LONG).show();
            return;
        }

        // Username and code are read from their fields at submit time, so user edits to the
        // prefilled username are sent.
        final Pair<String,String>[] params = new Pair[] {
                new Pair<>("username", getFieldText(ViewIds.reset_password_username)),
                new Pair<>("code", getFieldText(ViewIds.reset_password_code)),
                new Pair<>("newPassword", password),
                new Pair<>("action", "change")
        };
        final View loadingView = view.findViewById(ViewIds.reset_password_loading);
        final View formView = view.findViewById(ViewIds.reset_password);
        // The loading view is hidden again in finishCallback.
        loadingView.setVisibility(View.VISIBLE);

        ResetCodeTask resetCodeTask = new ResetCodeTask();
        resetCodeTask.params = params;
        // The endpoint is the configured base URL followed by "api/forgotPassword".
        resetCodeTask.url = ApiClient.getBaseUrl(getActivity()) + "api/forgotPassword";
        resetCodeTask.successMessage = getString(StringResourceIds.reset_password_success);
        resetCodeTask.failureMessage = getString(StringResourceIds.reset_password_failure);
        resetCodeTask.successCallback = new Runnable() {
            public void run() {
                // On success the user is sent to sign-in, but only when a navigator has been set.
                if (navigator != null) {
                    navigator.navigate(OnboardingNavigator.ActivationAction.SIGN_IN, null);
                }
            }
        };
        resetCodeTask.dialogCallback = new ResetCodeTask.MessageRunnable() {
            public void run() {
                // message is the field ResetCodeTask.MessageRunnable carries, shown on the form
                // view.
                ErrorMessages.showMessage(formView, message, true);
            }
        };
        resetCodeTask.finishCallback = new Runnable() {
            public void run() {
                loadingView.setVisibility(View.GONE);
            }
        };

        // Any earlier no-connection notice on the form is cleared before the new request starts.
        ErrorMessages.hideNoConnection(formView);
        // The activity is passed as the task's only Context parameter.
        resetCodeTask.execute(new Context[] { getActivity() });
    }

    public void setNavigator(OnboardingNavigator navigator) {
        this.navigator = navigator;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Attaching to a host without OnBoardingInterface throws, so listener is non-null after
        // attach.
        if (!(activity instanceof OnBoardingInterface)) {
            throw new IllegalArgumentException("Containing activity must implement OnBoardingInterface");
        }
        listener = (OnBoardingInterface) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        view =  inflater.inflate(LayoutRes.fragment_reset_password, container, false);
        // The "username" query parameter of the intent data is applied first. A "username" extra,
        // when present, overrides it, and a "username" argument (from the forgot password screen)
        // overrides both.
        Intent intent = getActivity().getIntent();
        Uri data = intent.getData();
        // With a data URI but no "username" query parameter, the field is set to null text.
        if (data != null) {
            setFieldText(ViewIds.reset_password_username, data.getQueryParameter("username"));
        }
        String username = intent.getStringExtra("username");
        if (getArguments() != null && getArguments().getString("username") != null) {
            username = getArguments().getString("username");
        }
        if (username != null) {
            setFieldText(ViewIds.reset_password_username, username);
        }
        if (listener != null) {
            listener.updateToolbar(getString(StringResourceIds.new_password), true);
        }

        newPasswordField = view.findViewById(ViewIds.reset_password_new);
        confirmField = view.findViewById(ViewIds.reset_password_confirm);

        // The Done action on the confirm field clicks this same button, so the keyboard and the
        // button share one submit path.
        final Button submitButton = view.findViewById(ViewIds.reset_password_submit);
        submitButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                submitReset();
            }
        });
        confirmField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView view, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    submitButton.performClick();
                    return true;
                }
                return false;
            }
        });
        // A change to the new password can change both icons, so it runs the full validation.
        newPasswordField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                validateInputs();
            }
        });
        // A change to the confirmation only affects matching, so only the confirm icon is updated.
        confirmField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                updateSubmitState();
            }
        });
        UiUtils.toggleKeyboard(getActivity());
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Both fetches run again on every start, after onCreateView has set the fields they use.
        loadPasswordPolicy();
        showPasswordRequirements();
    }

    @Override
    public String getScreenName() {
        return "ResetPassword";
    }
}
