/*
 * Shows the screen where the user picks how to activate an account. Tapping the policy-owner
 * button sends the navigator a POLICY_OWNER action with no extra data, and tapping the
 * guest-driver button asks the navigator to show the activation form with false. onAttach requires
 * the host activity to implement OnBoardingInterface, which onCreateView then uses to set the
 * toolbar heading. The navigator is only read inside the click listeners, so setNavigator must be
 * called before the first tap.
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

import com.melriro.telematics.R;
import com.melriro.telematics.OnBoardingInterface;
import com.melriro.telematics.analytics.AnalyticsFragment;
import com.melriro.telematics.view.utilities.UiUtils;

/**
 * Fragment that hosts the buttons that let the user choose between a guest driver or policyowner
 * account
 */
public class ActivationChoiceFragment extends AnalyticsFragment {
    public static final String TAG = ActivationChoiceFragment.class.getSimpleName();

    /**
     * Set from outside through setNavigator and dereferenced only at click time, so it may arrive
     * after the view is built but not after a tap.
     */
    private OnboardingNavigator navigator;

    OnBoardingInterface onBoardInterface;

    public void setNavigator(OnboardingNavigator navigator) {
        this.navigator = navigator;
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
    }

    @Override
    public View onCreateView(
            final LayoutInflater inflater,
            final ViewGroup container,
            final Bundle savedInstanceState
    ) {
        super.onCreateView(inflater, container, savedInstanceState);
        int resource = R.layout.fragment_onboarding_activate;
        View view = inflater.inflate(resource, container, false);
        // The heading is set twice: once on the support action bar, and once on the onboarding
        // toolbar through the host interface, where app_name is passed as a format argument to the
        // heading string.
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setTitle(R.string.active_new_account_button_heading);
        if(onBoardInterface != null) {
            onBoardInterface.updateToolbar(getString(R.string.active_new_account_button_heading,
                                           getString(R.string.app_name)), true);
        }
        Button policyOwnerButton = (Button) view.findViewById(R.id.policy_owner_btn);
        Button guestDriverButton = (Button) view.findViewById(R.id.guest_driver_btn);

        // Set up the buttons to delegate to the navigator
        policyOwnerButton.setOnClickListener(button ->
                navigator.navigate(OnboardingNavigator.ActivationAction.POLICY_OWNER, null));

        // The guest path goes straight to the activation form with false, instead of sending an
        // ActivationAction the way the policy-owner button does.
        guestDriverButton.setOnClickListener(button ->
                navigator.showActivationForm(false));

        // Hides the soft keyboard once the screen's view is built.
        UiUtils.setSoftInputHidden(getActivity());


        return view;
    }

    @Override
    protected String getScreenName() {
        // Screen name supplied to the AnalyticsFragment base class.
        return "Activation";
    }
}
