/*
 * Shows a login screen for re-entering a password, reusing LoginFragment's field binding and click
 * handling with its own layout, and offers a sign-out link that runs a LogoutTask. onAttach must
 * come first, because it stores the host as OnBoardingInterface, which onCreateView then uses to
 * update the toolbar. onCreateView fills the inherited anchorView, loginButton and
 * forgotPasswordView fields, along with signOutView, which SignOutTask reads to swap the link for
 * a progress indicator while signing out.
 */
package com.melriro.telematics.authentication;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.melriro.telematics.LayoutRes;
import com.melriro.telematics.OnBoardingInterface;
import com.melriro.telematics.setup.StringResourceIds;
import com.melriro.telematics.drawable.ViewIds;
import com.melriro.telematics.authentication.onboarding.LoginFragment;
import com.melriro.telematics.cards.BadgeReminderScheduler;
import com.melriro.telematics.data.AccountHelper;
import com.melriro.telematics.view.utilities.UiUtils;

public class ReAuthenticationFragment extends LoginFragment {

    OnBoardingInterface onBoardingListener;

    /**
     * As an inner class it reaches the fragment's signOutView; the parent's work runs first in
     * both callbacks.
     */
    protected class SignOutTask extends LogoutTask {
        private View progressView;
        public SignOutTask(Context context) {
            super(context);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            final View view = getView();
            // Without a view, progressView stays null and onPostExecute skips it.
            if (view != null) {
                progressView = view.findViewById(ViewIds.reauthentication_pb_sign_out);
                if (progressView != null) {
                    progressView.setVisibility(View.VISIBLE);
                }
                if (signOutView != null) {
                    signOutView.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void onPostExecute(Integer status) {
            super.onPostExecute(status);
            if (progressView != null) {
                progressView.setVisibility(View.GONE);
            }
            if (signOutView != null) {
                signOutView.setVisibility(View.VISIBLE);
            }
        }
    }

    private View signOutView;

    /**
     * Protected factory, so a subclass can return a different SignOutTask.
     */
    protected SignOutTask createSignOutTask(Context context) {
        return new SignOutTask(context);
    }

    @Override
    public void onAttach(Activity host) {
        super.onAttach(host);
        if (host instanceof  OnBoardingInterface) {
            onBoardingListener = (OnBoardingInterface)host;
        }
        else {
            // Failing fast here keeps onBoardingListener non-null for onCreateView under normal
            // attachment.
            throw new IllegalArgumentException("Containing activity must implement OnBoardingInterface");
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        anchorView = inflater.inflate(LayoutRes.fragment_reauthentication, container, false);
        loginButton = anchorView.findViewById(ViewIds.reauthentication_btn_authenticate);

        // Null only if onAttach did not run, in which case the toolbar is left alone.
        if (onBoardingListener != null) {
            onBoardingListener.updateToolbar(null, false);
        }

        EditText loginEditText = anchorView.findViewById(ViewIds.reauthentication_tv_login);
        EditText passwordEditText = anchorView.findViewById(ViewIds.reauthentication_tv_password);
        forgotPasswordView = anchorView.findViewById(ViewIds.reauthentication_tv_forgotpassword);
        // Auto-fill the login with the last registered login when available
        final String lastSessionToken = AccountHelper.getSessionToken(getActivity());
        if (lastSessionToken != null) {
            // The field is locked so only the password can be entered; when no token is stored the
            // login stays editable.
            loginEditText.setText(lastSessionToken);
            loginEditText.setEnabled(false);
        }

        passwordEditText.setOnEditorActionListener(this);

        // Hands the fields and button to the inherited LoginFragment logic.
        bindFields(loginEditText, passwordEditText, loginButton);

        TextView smallSubTitle = anchorView.findViewById(ViewIds.reauthentication_tv_small_subtext);
        smallSubTitle.setText(getString(StringResourceIds.authenticate_msg_content, getString(StringResourceIds.app_name)));

        signOutView = anchorView.findViewById(ViewIds.reauthentication_tv_sign_out);

        signOutView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SignOutTask signOutTask = createSignOutTask(getActivity().getApplicationContext());
                signOutTask.execute();
            }
        });

        setupClickListeners();

        BadgeReminderScheduler scheduler = new BadgeReminderScheduler();
        // Opening this screen resets the badge reminder schedule.
        scheduler.resetReminder(getContext());

        UiUtils.toggleKeyboard(getActivity());

        return anchorView;
    }

    @Override
    protected String getScreenName() {
        return "ReAuthentication";
    }
}
