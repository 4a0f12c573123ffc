/*
 * Shows the policy-owner activation screen. It requires its host activity to implement
 * OnBoardingInterface and switches policy-owner mode on before the superclass builds the view. It
 * then sets the toolbar title according to whether guest drivers are enabled, and toggles the
 * keyboard.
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

public class ActivationFragment extends PolicyOwnerActivationFragment {

    public static final String TAG = ActivationFragment.class.getSimpleName();

    OnBoardingInterface listener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host that does not implement OnBoardingInterface fails at attach time, so later code
        // can rely on listener being set once the fragment is attached.
        if (!(activity instanceof OnBoardingInterface)) {
            throw new IllegalArgumentException("Containing activity must implement OnBoardingInterface");
        }
        listener = (OnBoardingInterface) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This is set before super.onCreateView, so anything the superclass reads while building
        // the view already sees policy-owner mode as true.
        setPolicyOwner(true);
        View view = super.onCreateView(inflater, container, savedInstanceState);
        if (listener != null) {
            AppConfig appConfig = AppConfig.getInstance(getContext());
            // When guest drivers are enabled the title is the contract-owner string; otherwise it
            // is the new-account heading.
            listener.updateToolbar(appConfig.isGuestDriverEnabled() ? getString(StringResourceIds.contract_owner)
                    : getResources().getString(StringResourceIds.active_new_account_button_heading), true);
        }
        UiUtils.toggleKeyboard(getActivity());
        return view;
    }

    @Override
    protected String getScreenName() {
        return "Activation";
    }
}
