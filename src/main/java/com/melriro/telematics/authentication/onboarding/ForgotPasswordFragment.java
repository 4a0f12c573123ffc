/*
 * Handles the forgot-password screen: the user enters a username and either asks for a reset code
 * or jumps straight to code entry. requestPasswordReset sends the username with the action
 * "sendCode" through a ResetCodeTask and shows a loading view while it runs. Three callbacks
 * handle the result: success opens code entry prefilled with the username, finish hides the
 * loader, and the dialog callback shows the task's message on the form. Every callback first
 * checks isAdded, so a response that arrives after the fragment has left its activity does
 * nothing.
 */
package com.melriro.telematics.authentication.onboarding;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.melriro.telematics.BaseFragment;
import com.melriro.telematics.LayoutRes;
import com.melriro.telematics.OnBoardingInterface;
import com.melriro.telematics.setup.StringResourceIds;
import com.melriro.telematics.drawable.ViewIds;
import com.melriro.telematics.network.ApiClient;
import com.melriro.telematics.network.ResetCodeTask;
import com.melriro.telematics.utils.ErrorMessages;
import com.melriro.telematics.view.utilities.UiUtils;

public class ForgotPasswordFragment extends BaseFragment {

    public static final String TAG = ForgotPasswordFragment.class.getSimpleName();
    OnBoardingInterface onBoardHost;
    OnboardingNavigator navigator;
    /**
     * Set in onCreateView, so getFieldText and requestPasswordReset work only after the view has
     * been created.
     */
    private View rootView;

    private String getFieldText(int viewId) {
        EditText textView = (EditText) rootView.findViewById(viewId);
        return textView.getText().toString();
    }

    /**
     * Opens code entry with no username, because none has been confirmed by a request.
     */
    private void onHaveCodeClicked() {
        UiUtils.hideKeyboard(getActivity());
        if (this.navigator != null) {
            navigator.showCodeEntry(null);
        }
    }

    private void requestPasswordReset() {
        UiUtils.hideKeyboard(getActivity());
        final String username = getFieldText(ViewIds.forgot_password_username);
        // The request carries two form parameters: the username as typed and the fixed action
        // "sendCode".
        final Pair[] params = {
                new Pair<>("username", username),
                new Pair<>("action", "sendCode")
        };
        final View loadingView = rootView.findViewById(ViewIds.forgot_password_loading);
        final View form = rootView.findViewById(ViewIds.forgot_password);
        loadingView.setVisibility(View.VISIBLE);
        final ResetCodeTask request = new ResetCodeTask();
        request.params = params;
        // The path is appended without a separator, so the base URL has to end with one.
        request.url = ApiClient.getBaseUrl(getContext()) + "api/forgotPassword";
        request.successMessage = getString(StringResourceIds.forgot_password_reset_request_success);
        request.failureMessage = getString(StringResourceIds.forgot_password_reset_request_failure);
        request.successCallback = new Runnable() {
            @Override
            public void run() {
                // These callbacks can run after the fragment is detached, and navigating from a
                // detached fragment would fail, so they return early instead.
                if (!isAdded()) {
                    return;
                }
                // The username captured before the request is passed on, so code entry can be
                // prefilled.
                navigator.showCodeEntry(username);
            }
        };
        request.finishCallback = new Runnable() {
            @Override
            public void run() {
                if (!isAdded()) {
                    return;
                }
                loadingView.setVisibility(View.GONE);
            }
        };
        request.dialogCallback = new ResetCodeTask.MessageRunnable() {
            @Override
            public void run() {
                if (!isAdded()) {
                    return;
                }
                // Reads the message from this same runnable instance, which the task fills in
                // before running it.
                ErrorMessages.showMessage(form, request.dialogCallback.message, true);

            }
        };
        // Clears any earlier no-connection notice on the form before the new request starts.
        ErrorMessages.hideNoConnection(form);
        request.execute(this.getActivity());
    }

    public void setNavigator(OnboardingNavigator navigator) {
        this.navigator = navigator;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof OnBoardingInterface) {
            onBoardHost = ((OnBoardingInterface) activity);
        } else {
            throw new IllegalArgumentException("Containing activity must implement OnBoardingInterface");
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(LayoutRes.activity_forgot_password, container, false);
        if (onBoardHost != null) {
            onBoardHost.updateToolbar(getString(StringResourceIds.forgot_password_header), Boolean.TRUE);
        }

        final EditText emailView = (EditText) rootView.findViewById(ViewIds.forgot_password_username);
        final Button submit = (Button) rootView.findViewById(ViewIds.forgot_password_submit);
        final Button haveCode = (Button) rootView.findViewById(ViewIds.forgot_password_have_code);

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestPasswordReset();
            }
        });

        haveCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onHaveCodeClicked();
            }
        });

        emailView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // Done is always consumed here, even when the button is disabled, so the
                // keyboard's default action does not run.
                if (id == EditorInfo.IME_ACTION_DONE) {
                    // Done on the keyboard goes through the submit button's click handler when enabled.
                    if (submit.isEnabled()) {
                        submit.performClick();
                    }
                    return true;
                }
                return false;
            }
        });

        emailView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The field is read back from the view rather than from the CharSequence argument,
                // and only a fully empty value disables submit, so a value of only spaces still
                // enables it.
                String value = getFieldText(ViewIds.forgot_password_username);
                if (value.equals(""))
                    submit.setEnabled(false);
                else
                    submit.setEnabled(true);
            }

            @Override
            public void afterTextChanged(Editable editable) {}
        });

        // Toggles the soft keyboard as the form appears so the user can type the username right
        // away.
        UiUtils.toggleKeyboard(getActivity());

        return rootView;
    }

    @Override
    protected String getScreenName() {
        return "ForgotPassword";
    }
}
