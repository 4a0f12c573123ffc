/*
 * Handles the screen where a new user requests an activation code by entering an email address and
 * a phone number. Each field is checked as the user types: the phone against a regular expression
 * from a string resource and the email against Android's EMAIL_ADDRESS pattern. Each field shows a
 * valid or invalid icon, and the request button is enabled only when both fields pass. The request
 * button runs a RequestActivationCodeTask with the email and phone and re-enables itself once the
 * task posts its result. The Activity overload of onAttach requires an OnBoardingInterface host,
 * and the Context overload gets the Callback that the task receives.
 */
package com.melriro.telematics.authentication.onboarding;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.melriro.telematics.BaseFragment;
import com.melriro.telematics.Callback;
import com.melriro.telematics.FeatureFlags;
import com.melriro.telematics.LayoutRes;
import com.melriro.telematics.OnBoardingInterface;
import com.melriro.telematics.setup.StringResourceIds;
import com.melriro.telematics.drawable.ViewIds;
import com.melriro.telematics.authentication.RequestActivationCodeTask;
import com.melriro.telematics.data.AccountActivationInfo;
import com.melriro.telematics.profile.UserProfile;
import com.melriro.telematics.utils.NetworkException;
import com.melriro.telematics.utils.ViewModelHelper;
import com.melriro.telematics.view.utilities.UiUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RequestActivationCodeFragment extends BaseFragment {

    public static final String TAG = RequestActivationCodeFragment.class.getSimpleName();
    OnBoardingInterface onBoardHost;
    private EditText phoneField;
    private EditText emailField;
    private Button requestButton;
    private OnboardingNavigator navigator;
    private ImageView phoneValidIcon;
    private ImageView emailValidIcon;
    /**
     * Updated by the phone watcher on every change and read by updateRequestButton.
     */
    private boolean phoneValid = false;
    /**
     * Drives only the email icon, because updateRequestButton checks the email again with
     * isValidEmail.
     */
    private boolean emailValid = false;
    private Callback authStore;


    public static final boolean isValidEmail(CharSequence target) {
        if (TextUtils.isEmpty(target)) {
            return false;
        } else {
            return android.util.Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }

    /**
     * All four conditions must hold: both fields non-empty, the email valid and the phone valid.
     * The button's alpha shows the state, 1 when enabled and 0.5 when disabled.
     */
    private void updateRequestButton() {
        Editable phoneEditText = phoneField.getText();
        Editable emailEditText = emailField.getText();

        if (emailEditText != null &&
                phoneEditText != null &&
                emailEditText.length() > 0 &&
                phoneEditText.length() > 0
                && isValidEmail(emailEditText) &&
                phoneValid) {
            requestButton.setAlpha(1f);
            requestButton.setEnabled(true);
        } else {
            requestButton.setAlpha(0.5f);
            requestButton.setEnabled(false);
        }
    }

    public void setNavigator(OnboardingNavigator navigator) {
        this.navigator = navigator;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof OnBoardingInterface) {
            onBoardHost = (OnBoardingInterface) activity;
        } else {
            throw new IllegalArgumentException("Containing activity must implement OnBoardingInterface");
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(LayoutRes.fragment_onboarding_reguest_activation_code, container, false);
        phoneField = (EditText) rootView.findViewById(ViewIds.phone_number_et);
        emailField = (EditText) rootView.findViewById(ViewIds.email_address_et);
        phoneValidIcon = (ImageView) rootView.findViewById(ViewIds.phone_valid_icon);
        emailValidIcon = (ImageView) rootView.findViewById(ViewIds.email_valid_icon);
        if (onBoardHost != null) {
            // A boolean resource chooses the header: the self-activation title, or the try-app
            // title formatted with the app name.
            String headerTitle = getResources().getBoolean(FeatureFlags.enable_self_activation_not_used)
                    ? getString(StringResourceIds.self_activation)
                    : getString(StringResourceIds.try_app, getString((StringResourceIds.app_name)));
            onBoardHost.updateToolbar(headerTitle, Boolean.TRUE);
        }
        phoneField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // The icon becomes visible on the first change, so an invalid entry shows the
                // invalid state at once.
                phoneValidIcon.setVisibility(View.VISIBLE);
                // The pattern is compiled from the string resource on every change, which needs
                // the fragment to still be attached to an activity.
                Pattern pattern = Pattern.compile(getActivity().getString(StringResourceIds.phone_regexp));
                Matcher matcher = pattern.matcher(s);
                // matches() requires the whole input to fit the pattern, so a valid number
                // followed by extra characters fails.
                phoneValid = matcher.matches();
                UiUtils.setPasswordIconOnImage(phoneValid, phoneValidIcon);
            }


            @Override
            public void afterTextChanged(Editable s) {
                // Runs after onTextChanged has updated phoneValid, so the button state uses the
                // latest result.
                updateRequestButton();
            }
        });

        emailField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                emailValidIcon.setVisibility(View.VISIBLE);
                emailValid = android.util.Patterns.EMAIL_ADDRESS.matcher(s).matches();
                UiUtils.setPasswordIconOnImage(emailValid, emailValidIcon);
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateRequestButton();
            }
        });

        requestButton = (Button) rootView.findViewById(ViewIds.request_activ_code_btn);
        Button haveCodebutton = (Button) rootView.findViewById(ViewIds.have_activ_code_btn);

        requestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled for as long as the task runs to block double submission, and the
                // override re-enables it after the base onPostExecute finishes.
                requestButton.setEnabled(false);
                // Each request gets a new AccountActivationInfo, along with this fragment, the
                // navigator and the Callback held in authStore.
                RequestActivationCodeTask actTask = new RequestActivationCodeTask(new AccountActivationInfo(), RequestActivationCodeFragment.this, navigator, authStore) {
                    @Override
                    public void onPostExecute(Pair<UserProfile, NetworkException> result) {
                        super.onPostExecute(result);
                        requestButton.setEnabled(true);
                    }
                };
                // Arguments are passed email first, then phone, as typed and without trimming.
                actTask.execute(emailField.getText().toString(), phoneField.getText().toString());
            }
        });

        haveCodebutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigator.showHaveCodeScreen(true);
            }
        });

        UiUtils.toggleKeyboard(getActivity());
        // Sets the starting state: with both fields empty the button begins disabled at half
        // opacity.
        updateRequestButton();

        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The Callback obtained here is what RequestActivationCodeTask receives as authStore.
        authStore = new ViewModelHelper(this).get(Callback.class);
    }

    @Override
    protected String getScreenName() {
        // Screen name reported by BaseFragment.
        return "RequestActivationCode";
    }
}
