/*
 * Shows the first onboarding screen, with buttons to activate an account, to sign in and, when a
 * resource flag is on, to start a trial. It hides the action bar and fills its labels with the app
 * name. Each click picks a navigator action from resource flags and AppConfig. A static pending
 * flag, set through markPendingActivation, makes the next view creation press the activate button
 * automatically.
 */
package com.melriro.telematics.authentication.onboarding;

import android.app.Activity;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.melriro.telematics.AppConfig;
import com.melriro.telematics.FeatureFlags;
import com.melriro.telematics.LayoutRes;
import com.melriro.telematics.OnBoardingInterface;
import com.melriro.telematics.setup.StringResourceIds;
import com.melriro.telematics.drawable.ViewIds;
import com.melriro.telematics.analytics.AnalyticsFragment;
import com.melriro.telematics.data.AccountHelper;
import com.melriro.telematics.view.utilities.UiUtils;

public class WelcomeFragment extends AnalyticsFragment implements WelcomeActions {

    public static final String TAG = WelcomeFragment.class.getSimpleName();
    /**
     * Being static, this flag is shared by all instances and survives the fragment being
     * recreated. It is cleared after one automatic press.
     */
    private static boolean pendingActivation = false;
    OnBoardingInterface listener;
    /**
     * The click handlers call navigate on this field directly, so it must be set before the user
     * can tap anything.
     */
    private OnboardingNavigator navigator;

    public void setNavigator(OnboardingNavigator navigator) {
        this.navigator = navigator;
    }

    @Override
    public void markPendingActivation() {
        pendingActivation = true;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host that does not implement OnBoardingInterface fails at attach time.
        if (!(activity instanceof OnBoardingInterface)) {
            throw new IllegalArgumentException("Containing activity must implement OnBoardingInterface");
        }
        listener = (OnBoardingInterface) activity;
    }

    /**
     * Inflate the layout for this fragment
     */
    @SuppressWarnings("ConstantConditions")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view =  inflater.inflate(LayoutRes.fragment_onboarding_welcome, container, false);
        TextView welcomeMsgTextView = view.findViewById(ViewIds.welcome_msg);
        ImageView imageView = view.findViewById(ViewIds.onboarding_welcome_logo);
        if (listener != null) {
            listener.updateToolbar(null, false);
        }
        ((AppCompatActivity)getActivity()).getSupportActionBar().hide();

        welcomeMsgTextView.setText(getString(StringResourceIds.welcome_to, getString(StringResourceIds.app_name)));

        TextView try_90_days = view.findViewById(ViewIds.try_90_days_tv);
        // The trial row appears only when the trial_discount_version resource flag is true. OR-ing
        // the underline flag keeps the paint flags the text already had.
        if (getResources().getBoolean(FeatureFlags.trial_discount_version)) {
            try_90_days.setText(getString(StringResourceIds.activate_try_and_buy_label, getString(StringResourceIds.app_name)));
            try_90_days.setPaintFlags(try_90_days.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            LinearLayout accountTypeLayout = view.findViewById(ViewIds.try_90_days_lo);
            accountTypeLayout.setVisibility(View.VISIBLE);
            accountTypeLayout.setOnClickListener(click -> {
                // The trial server is enabled before moving to the tutorial.
                AccountHelper.enableTrialServer(getContext());
                navigator.navigate(OnboardingNavigator.ActivationAction.TUTORIAL, null);
            });
        } else {
            // Only the text view is hidden here; the try_90_days_lo layout keeps whatever
            // visibility the layout file gives it.
            try_90_days.setVisibility(View.GONE);
        }

        AppConfig appConfig = AppConfig.getInstance(getContext());
        Button activateButton = (Button) view.findViewById(ViewIds.activate_account_btn);
        activateButton.setText(getString(StringResourceIds.active_new_account_button_heading, getString(StringResourceIds.app_name)));
        // The checks run in order. The enable_self_activation_not_used flag wins and leads to the
        // tutorial; otherwise guest-driver mode leads to new-account activation; otherwise the
        // user goes to the policy-owner screen.
        activateButton.setOnClickListener(click -> {
            if (getResources().getBoolean(FeatureFlags.enable_self_activation_not_used)) {
                navigator.navigate(OnboardingNavigator.ActivationAction.TUTORIAL, null);
            } else if(appConfig.isGuestDriverEnabled()) {
                navigator.navigate(OnboardingNavigator.ActivationAction.ACTIVATE_NEW_ACCOUNT, null);
            } else {
                navigator.navigate(OnboardingNavigator.ActivationAction.POLICY_OWNER, null);
            }
        });

        Button signinButton = (Button) view.findViewById(ViewIds.sign_in_btn);
        signinButton.setOnClickListener(click -> {
            // When the trial server uses a different URL, sign-in goes through the account-type
            // screen first.
            if (AppConfig.getInstance(getContext()).isTrialServerDifferentUrl()) {
                navigator.navigate(OnboardingNavigator.ActivationAction.ACCOUNT_TYPE, null);
            } else {
                navigator.navigate(OnboardingNavigator.ActivationAction.SIGN_IN, null);
            }
        });

        if (pendingActivation) {
            // callOnClick runs the activate handler at once, inside view creation. The flag is
            // then reset so the press happens only once.
            activateButton.callOnClick();
            pendingActivation = false;
        }

        UiUtils.hideKeyboard(getActivity());
        return view;
    }

    @Override
    protected String getScreenName() {
        return "SignInOrActivate";
    }

}
