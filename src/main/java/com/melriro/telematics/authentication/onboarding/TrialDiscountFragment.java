/*
 * Shows the non-policy-owner activation screen for guest drivers and trials. It copies the trial
 * flag from its arguments into the inherited trialEligible. It sets the toolbar title from the
 * stored "IsTrial" preference and switches policy-owner mode off before the superclass builds the
 * view. After the view exists, it shows or hides the inherited find-codes help according to
 * AppConfig.
 */
package com.melriro.telematics.authentication.onboarding;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melriro.telematics.AppConfig;
import com.melriro.telematics.OnBoardingInterface;
import com.melriro.telematics.setup.StringResourceIds;
import com.melriro.telematics.view.utilities.UiUtils;
import com.melriro.utility.android.PreferenceHelper;

public class TrialDiscountFragment extends PolicyOwnerActivationFragment {

    public static final String TAG = TrialDiscountFragment.class.getSimpleName();

    OnBoardingInterface listener;
    String title;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host that does not implement OnBoardingInterface fails at attach time.
        if (!(activity instanceof OnBoardingInterface)) {
            throw new IllegalArgumentException("Containing activity must implement OnBoardingInterface");
        }
        listener = (OnBoardingInterface) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (args != null) {
            // With no arguments, trialEligible keeps whatever value the superclass holds.
            trialEligible = args.getBoolean("extra is trial discount", false);
        }
        if (listener != null) {
            // The title follows the stored "IsTrial" preference, not the trialEligible argument.
            if (!PreferenceHelper.getBoolean(getActivity(), "IsTrial")) {
                title = getString(StringResourceIds.guest_driver);
            } else {
                // When "IsTrial" is true the title is the try-and-buy label with the app name
                // filled in; otherwise it is the guest-driver string.
                title = getString(StringResourceIds.activate_try_and_buy_label, getString(StringResourceIds.app_name));
            } listener.updateToolbar(title, true);
        }
        UiUtils.toggleKeyboard(getActivity());
        // This is set before super.onCreateView, so the superclass builds the view with
        // policy-owner mode off.
        setPolicyOwner(false);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // findCodesHelp belongs to the superclass and is touched only after super.onViewCreated.
        if (AppConfig.getInstance(getContext()).isGuestDriverActivationDescriptionShown()) {
            // The help is shown only when AppConfig says the guest-driver activation description
            // should be shown, and hidden otherwise.
            findCodesHelp.setVisibility(View.VISIBLE);
        }
        else {
            findCodesHelp.setVisibility(View.GONE);
        }
    }
}
