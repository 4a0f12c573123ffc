/*
 * Collects the email, password (with an optional confirmation), display name, policy number and
 * legal consent needed to finish an account activation. Every text or checkbox change runs through
 * updateSubmitState, which asks the presenter whether the whole form is valid and enables or
 * disables the activate button to match. Tapping the button trims the email and calls
 * presenter.submit. startActivation, part of the presenter's view interfaces, copies the field
 * values into the AccountActivationInfo read from the fragment arguments and runs an
 * AccountActivationTask. Password rules arrive asynchronously in onStart: a regex goes to the
 * presenter and a message replaces the helper text. The presenter is attached through
 * setPresenter, and most validation steps do nothing until it is set.
 */
package com.melriro.telematics.authentication.onboarding;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.melriro.telematics.R;
import com.melriro.telematics.authentication.AccountActivationCallback;
import com.melriro.telematics.authentication.AccountActivationTask;
import com.melriro.telematics.authentication.CredentialValidator;
import com.melriro.telematics.authentication.onboarding.activation.OnboardingCredentialsPresenter;
import com.melriro.telematics.AppConfig;
import com.melriro.telematics.analytics.AnalyticsFragment;
import com.melriro.telematics.data.AccountActivationInfo;
import com.melriro.telematics.Callback;
import com.melriro.telematics.OnBoardingInterface;
import com.melriro.telematics.utils.PasswordPolicy;
import com.melriro.telematics.utils.SmallAlertDialog;
import com.melriro.telematics.utils.ViewModelHelper;
import com.melriro.telematics.view.utilities.UiUtils;

/**
 * Fragment that collects the credentials used to complete the account activation.
 */
public class CredentialsFragment extends AnalyticsFragment implements
        CompoundButton.OnCheckedChangeListener,
        OnboardingCredentialsPresenter.ActivationView,
        TextWatcher, OnboardingCredentialsPresenter.CredentialsView {

    public static final String TAG = CredentialsFragment.class.getSimpleName();

    /**
     * Read from the "account activation info" argument in onCreateView; buildActivationTask writes
     * the password, email and display name into this same object before every activation.
     */
    protected AccountActivationInfo activationInfo;
    protected EditText policyNumberField;
    protected OnboardingCredentialsPresenter presenter;
    protected Button activateButton;
    /**
     * Always created in onCreateView, with onPasswordChanged as its change listener.
     */
    protected ValidatedField passwordField;
    protected CheckBox legalCheckBox;
    /**
     * Field for managing the password confirmation when it is present.
     */
    private ValidatedField confirmPasswordField;
    protected TextInputLayout policyNumberContainer;
    protected OnboardingNavigator navigator;
    protected EditText emailField;
    protected EditText displayNameField;
    private TextInputLayout displayNameContainer;

    /**
     * Helper text shown under the password field; it starts as the bundled string resource and is
     * replaced by the fetched policy message if one arrives.
     */
    private String passwordRequirements;

    /**
     * Obtained through ViewModelHelper in onAttach and handed to each activation task.
     */
    Callback callback;

    OnBoardingInterface onBoardInterface;

    /**
     * The static fallback is assigned before the fetch starts, so passwordRequirements already has
     * text even if the fetch fails or never answers.
     */
    private void fetchPasswordRequirements() {
        passwordRequirements = getString(R.string.password_requirements);
        PasswordPolicy.fetchPasswordPolicyMessage(getContext(), new PasswordPolicy.MessageCallback() {
            @Override
            public void onMessage(String message) {
                // The pattern matches a literal backslash followed by n, so a message containing
                // the two characters \ and n, such as "8 chars\nOne digit", is shown as two lines.
                passwordRequirements = message.replaceAll("\\\\n", "\n");
                Log.w(TAG, "Obtained password complexity message: " + message);
                // The message can arrive before the view exists; in that case only the stored text
                // changes, and it is shown at the next validation.
                if (passwordField != null) {
                    passwordField.setHelperText(passwordRequirements);
                }
            }

            @Override
            public void onFailure() {
                // Do nothing, we use the static value 
            }
        });
    }

    /**
     * The lambda dereferences presenter when the regex arrives, so setPresenter must have been
     * called before onStart.
     */
    private void loadPasswordRegex() {
        PasswordPolicy.fetchPasswordRegex(
                getContext(),
                validationRegex -> presenter.setPasswordRegex(validationRegex)
        );
    }

    /**
     * The completion callback re-enables the activate button whatever result the activation
     * reports. The email is stored as it is in the field, which submitForm has already trimmed;
     * the display name is trimmed here.
     */
    protected AccountActivationTask buildActivationTask() {
        AccountActivationCallback fromCredentialActivation = result ->
                activateButton.setEnabled(true);
        activationInfo.setPassword(
                passwordField != null ? passwordField.getValue() : null
        );
        activationInfo.setEmail(emailField.getText().toString());
        activationInfo.setDisplayName(displayNameField.getText().toString().trim());
        return new AccountActivationTask(this, activationInfo, navigator, callback,
                fromCredentialActivation, getActivity());
    }


    protected void submitForm() {
        // Writing the trimmed email back makes the visible text match what is submitted. This
        // setText also fires the watcher, so the submit state is refreshed with the trimmed value.
        emailField.setText(emailField.getText().toString().trim());
        presenter.submit();
    }

    public void setNavigator(OnboardingNavigator navigator) {
        this.navigator = navigator;
    }

    /**
     * Removes any previous presenter from the lifecycle before adding the new one, so only one
     * presenter observes at a time. Passing the same object again removes it and then re-adds it.
     */
    public void setPresenter(OnboardingCredentialsPresenter presenter) {
        if (this.presenter != null) {
            getLifecycle().removeObserver(this.presenter);
        }

        this.presenter = presenter;
        getLifecycle().addObserver(presenter);
    }

    /**
     * Builds a one-button SmallAlertDialog whose title, message and positive label are passed as
     * arguments under the keys "title", "message" and "positive".
     */
    protected void showInvalidCredentialsDialog() {
        Bundle bundle = new Bundle();
        bundle.putString("title", getString(R.string.invalid_credentials_title));
        bundle.putString("message", getString(R.string.invalid_credentials_message));
        bundle.putString("positive", getString(R.string.OK));
        SmallAlertDialog dialog = new SmallAlertDialog();
        dialog.setArguments(bundle);
        dialog.show(getFragmentManager(), "SmallAlertDialog");
    }

    /**
     * Update the state of the submit button based on any field that may have changed.
     */
    protected void updateSubmitState() {
        // Without a presenter the button keeps its current state. When there is no confirmation
        // field, the password itself is passed as the confirmation value.
        if (presenter != null) {
            activateButton.setEnabled(
                    presenter.isFormValid(
                            policyNumberField.getText().toString(),
                            displayNameField.getText().toString(),
                            emailField.getText().toString(),
                            passwordField.getValue(),
                            confirmPasswordField != null ?
                                    confirmPasswordField.getValue() :
                                    passwordField.getValue(),
                            legalCheckBox.isChecked()
                    )
            );
        }
    }

    /**
     * Runs with the confirmation text on each edit and again from onPasswordChanged. The
     * confirmation is marked valid only when the main password passes presenter.isPasswordValid
     * and the two values match. For example, a valid "Abc12345" with a confirmation of "Abc1234"
     * is marked invalid, and any confirmation is marked invalid while the main password fails.
     */
    protected void validateConfirmPassword(String confirmPassword) {
        // If we have no confirm password field there is nothing to do
        if (confirmPasswordField == null) {
            return;
        }

        if (presenter.isPasswordValid(passwordField.getValue())) {
            boolean passwordsMatch = CredentialValidator.passwordsMatch(
                    passwordField.getValue(),
                    confirmPassword);
            confirmPasswordField.showValidation(passwordsMatch, null);
            updateSubmitState();
        } else {
            if (confirmPasswordField != null) {
                confirmPasswordField.showValidation(false, null);
                updateSubmitState();
            }
        }
    }

    /**
     * A password field watcher - invoked when a field changes. Validates the content of the field
     * and marks it valid or invalid as appropriate.  If there is a confirmation field then this
     * validates the confirmation content again as well.
     */
    protected void onPasswordChanged(String password) {
        if (null == presenter) {
            return;
        }
        // A null or empty password leaves the previous validation mark as it is, but the submit
        // state is still refreshed below.
        if (password != null && !password.isEmpty()) {
            boolean isValid = presenter.isPasswordValid(password);
            // The requirements text is shown as helper text whether the password passes or fails.
            passwordField.showValidation(isValid, passwordRequirements);
            // Only re-check the confirmation password when it already has some content.
            if (confirmPasswordField != null &&
                    confirmPasswordField.getValue() != null &&
                    !confirmPasswordField.getValue().isEmpty()
            ) {
                // Re-checking here keeps the confirmation mark correct when the main password
                // changes after the confirmation was typed.
                validateConfirmPassword(confirmPasswordField.getValue());
            }
        }
        updateSubmitState();
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void showPolicyNumberField() {
        policyNumberContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void showDisplayNameField() {
        // The display-name watcher is added only when the presenter shows this field, so typing
        // there affects the button only once the field is visible.
        displayNameContainer.setVisibility(View.VISIBLE);
        displayNameField.addTextChangedListener(this);
    }

    @Override
    public void hideKeyboard() {
        UiUtils.hideKeyboard(getActivity());
    }

    @Override
    public void showLegalCheckBox() {
        // The listener is attached only when the checkbox is shown, so ticking it refreshes the
        // submit state.
        legalCheckBox.setVisibility(View.VISIBLE);
        legalCheckBox.setOnCheckedChangeListener(this);
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        // Rejecting any other host means onBoardInterface is assigned whenever this fragment is
        // attached.
        if (!(activity instanceof OnBoardingInterface)) {
            throw new IllegalArgumentException(
                    "Containing activity must implement OnBoardingInterface"
            );
        }

        onBoardInterface = (OnBoardingInterface) activity;
        // Created at attach time so it already exists when an activation task is built.
        callback = new ViewModelHelper(CredentialsFragment.this).get(Callback.class);
    }

    @Override
    public void onCheckedChanged(final CompoundButton buttonView, final boolean checked) {
        updateSubmitState();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(
            final LayoutInflater inflater,
            final ViewGroup container,
            final Bundle savedInstanceState
    ) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_onboarding_credentials, container, false);

        // The key must match the one the caller uses. Missing arguments or a missing value throw,
        // so this screen cannot be shown without activation info.
        activationInfo = getArguments() != null ?
                getArguments().getParcelable("account activation info")
                : null;
        if (activationInfo == null) {
            throw new IllegalArgumentException("Missing required EXTRA_ACCOUNT_ACTIVATION_INFO");
        }
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(getString(R.string.credentials));
        }

        activateButton = (Button) view.findViewById(R.id.complete_activate_btn);
        // Setup the action buttons using a lambda expression
        activateButton.setOnClickListener(button -> submitForm());
        if(onBoardInterface != null){
            onBoardInterface.updateToolbar(getString(R.string.credentials), false);
        }
        emailField = view.findViewById(R.id.email_address_et);
        emailField.addTextChangedListener(this);

        // When validation marks are turned off, 0 is passed as the icon id, and ValidatedField
        // treats 0 as having no icon.
        boolean allowPasswordMarks = AppConfig.getInstance(getContext())
                                              .isPasswordValidationMarksShown();

        passwordField = new ValidatedField(
                view,
                R.id.create_password_container,
                R.id.create_password_et,
                allowPasswordMarks ? R.id.create_password_valid_icon : 0,
                this::onPasswordChanged
        );
        AppConfig appConfig = AppConfig.getInstance(view.getContext());
        boolean confirmPassword =
                appConfig.getBooleanResource(R.bool.show_confirm_password);
        // With confirmation enabled, the password keyboard offers Next so the user can move on to
        // the confirmation field. Otherwise confirmPasswordField stays null and every confirmation
        // step is skipped.
        if (confirmPassword) {
            passwordField.setImeOptions(EditorInfo.IME_ACTION_NEXT);
            confirmPasswordField = new ValidatedField(
                    view,
                    R.id.confirm_password_container,
                    R.id.confirm_password_et,
                    allowPasswordMarks ? R.id.confirm_password_valid_icon : 0,
                    this::validateConfirmPassword
            );
        }

        legalCheckBox = view.findViewById(R.id.onboarding_cb_legal_location);
        displayNameField = view.findViewById(R.id.onboarding_credentials_tv_display_name);
        displayNameContainer = view.findViewById(R.id.onboarding_credentials_til_display_name);
        policyNumberContainer = view.findViewById(R.id.onboarding_credentials_til_policy_number);
        policyNumberField = view.findViewById(R.id.onboarding_credentials_tv_policy_number);
        // The policy number has its own watcher that refreshes only in afterTextChanged, while the
        // email and display name go through this fragment's onTextChanged.
        policyNumberField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Do nothing
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Do nothing
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateSubmitState();
            }
        });


        // Toggles the soft keyboard as the form appears.
        UiUtils.toggleKeyboard(getActivity());

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Both fetches run on every start, so returning to the screen refreshes the regex and the
        // message.
        loadPasswordRegex();
        fetchPasswordRequirements();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        updateSubmitState();
    }

    @Override
    public void startActivation() {
        // A new task is built from the current field values each time activation starts.
        buildActivationTask().execute();
    }

    @Override
    public void onActivationModeChanged(boolean enabled) {

    }

    @Override
    public void refreshView() {

    }

    @Override
    protected String getScreenName() {
        // Screen name supplied to the AnalyticsFragment base class.
        return "Credentials";
    }

    /**
     * This class represents a model for a "Validated Field"
     */
    public static class ValidatedField {
        private final TextInputLayout inputLayout;
        private final TextInputEditText inputField;
        private final ImageView iconView;

        public interface ValueListener {
            void onValueChanged(String value);
        }

        /**
         * Looks up the layout, the input and the optional icon under parent. Any view that is not
         * found is left null, and each method skips it. The constructor makes the layout visible
         * and tints its end icon. On every edit the listener receives the whole current text
         * through getValue.
         */
        public ValidatedField(View parent, int layoutId, int inputId, int imageId,
                              ValueListener listener) {
            inputLayout = parent.findViewById(layoutId);
            inputField = parent.findViewById(inputId);
            // An imageId of 0 means the field has no validation icon.
            iconView = imageId != 0 ? parent.findViewById(imageId) : null;
            if (inputLayout != null) {
                inputLayout.setVisibility(View.VISIBLE);
                if (parent.getContext() != null) {
                    inputLayout.setEndIconTintList(
                            ColorStateList.valueOf(
                                    ContextCompat.getColor(
                                            parent.getContext(),
                                            R.color.password_icon_tint
                                    )
                            )
                    );
                }
            }
            if (inputField != null) {
                inputField.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(
                            CharSequence s,
                            int start,
                            int count,
                            int after
                    ) {
                        // Nothing to do here
                    }

                    @Override
                    public void onTextChanged(
                            CharSequence s,
                            int start,
                            int before,
                            int count
                    ) {
                        listener.onValueChanged(getValue());
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Nothing to do here
                    }
                });
            }
        }

        public String getValue() {
            // Returns null rather than an empty string when the input or its text is absent;
            // onPasswordChanged and validateConfirmPassword pass this value on.
            return inputField != null && inputField.getText() != null ?
                    inputField.getText().toString() : null;
        }

        public void setImeOptions(int options) {
            if (inputField != null) {
                inputField.setImeOptions(options);
            }
        }

        public void setHelperText(String text) {
            if (inputLayout != null) {
                inputLayout.setHelperText(text);
            }
        }

        /**
         * Once shown, the icon stays visible and only its image switches between valid and
         * invalid. The helper text is replaced by the given text, so passing null removes it.
         */
        public void showValidation(boolean isValid, String helperText) {
            if (iconView != null) {
                iconView.setVisibility(View.VISIBLE);
                UiUtils.setPasswordIconOnImage(isValid, iconView);
            }
            if (inputLayout != null) {
                inputLayout.setHelperText(helperText);
            }
        }
    }
}
