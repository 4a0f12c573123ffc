/*
 * Shows the onboarding screen where the user picks the primary server or the trial server before
 * signing in. onAttach requires the host activity to implement OnBoardingInterface, and
 * onCreateView then sets the toolbar and action bar title and wires the two buttons. Each button
 * stores the server choice through AccountHelper and then asks the navigator for the SIGN_IN step.
 * setNavigator must be called before either button is tapped, because the click handlers use the
 * navigator without a null check.
 */
package com.melriro.telematics.authentication.onboarding;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.melriro.telematics.LayoutRes;
import com.melriro.telematics.OnBoardingInterface;
import com.melriro.telematics.setup.StringResourceIds;
import com.melriro.telematics.drawable.ViewIds;
import com.melriro.telematics.analytics.AnalyticsFragment;
import com.melriro.telematics.data.AccountHelper;
import com.melriro.telematics.view.utilities.UiUtils;

public class AccountTypeFragment extends AnalyticsFragment {

    public static final String TAG = AccountTypeFragment.class.getSimpleName();
    /**
     * Set in onAttach, which throws for any other kind of host, so it is non-null once the
     * fragment is attached.
     */
    OnBoardingInterface onBoardHost;
    private OnboardingNavigator navigator;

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
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(LayoutRes.fragment_onboarding_account_type, container, false);
        if (onBoardHost != null) {
            onBoardHost.updateToolbar(getString(StringResourceIds.account_type), Boolean.TRUE);
        }
        // The cast requires the host to be an AppCompatActivity, and the title is set directly
        // from the string resource id.
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setTitle(StringResourceIds.account_type);


        Button primaryServer = (Button) rootView.findViewById(ViewIds.primary_server_button);
        Button trialServer = (Button) rootView.findViewById(ViewIds.trial_server_button);

        primaryServer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The server choice is stored before navigating, so the sign-in step starts with
                // the setting already written.
                AccountHelper.disableTrialServer(getContext());
                navigator.navigate(OnboardingNavigator.ActivationAction.SIGN_IN,null);
            }
        });
        // Mirrors the primary button except that it enables the trial server instead of disabling
        // it.
        trialServer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AccountHelper.enableTrialServer(getContext());
                navigator.navigate(OnboardingNavigator.ActivationAction.SIGN_IN,null);
            }
        });

        UiUtils.hideKeyboard(getActivity());

        return rootView;
    }

    @Override
    protected String getScreenName() {
        // Screen name reported to the analytics base class.
        return "SelectAccountType";
    }
}
