/*
 * Shows the screen confirming a paired OBD dongle, with one button that moves on. The button goes
 * to the next onboarding step when an OnboardingNavigator was set, otherwise to the OBD screen of
 * the TelematicsActivity. onAttach requires the host to implement OnBoardingInterface, which
 * onCreateView uses to reset the toolbar.
 */
package com.melriro.telematics.bluetoothOBD;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.melriro.telematics.BaseFragment;
import com.melriro.telematics.LayoutRes;
import com.melriro.telematics.OnBoardingInterface;
import com.melriro.telematics.TelematicsActivity;
import com.melriro.telematics.drawable.ViewIds;
import com.melriro.telematics.authentication.onboarding.OnboardingNavigator;

public class BluetoothWizardSuccessFragment extends BaseFragment {
    public static final String TAG = BluetoothOBDWizardFragment.class.getSimpleName();

    private OnboardingNavigator onBoardingListener;
    OnBoardingInterface onBoardingInterface;

    public BluetoothWizardSuccessFragment() {
    }

    /**
     * The listener is read when the button is tapped, so it has to be set before then to take
     * effect.
     */
    public void setOnBoardingListener(OnboardingNavigator listener) {
        onBoardingListener = listener;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Failing here means onCreateView's toolbar update always has an interface to call.
        if (!(activity instanceof OnBoardingInterface)) {
            throw new IllegalArgumentException("Containing activity must implement OnBoardingInterface");
        }
        onBoardingInterface = (OnBoardingInterface) activity;
    }

    @Override
    protected String getScreenName() {
        return "BluetoothWizardSuccess";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(LayoutRes.fragment_obd_wizard_success, container, false);

        if (onBoardingInterface != null) {
            onBoardingInterface.updateToolbar(null, false);
        }

        Button success = (Button) view.findViewById(ViewIds.bt_obd_success_action);
        success.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener the host is cast to TelematicsActivity, so the fragment must
                // then live in that activity.
                if (onBoardingListener != null) {
                    onBoardingListener.continueOnboarding();
                } else {
                    ((TelematicsActivity) getHostActivity()).navigateToScreen(ViewIds.screen_obd);
                }
            }
        });
        return view;
    }

}
