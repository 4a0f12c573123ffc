/*
 * Provides the credentials step of activation with a "next" button label. On submit it copies the
 * trimmed email and the password into the inherited activationInfo. When self-activation is
 * enabled, it first validates them through CredentialsValidationProvider and calls the superclass
 * submit only on a successful result. Otherwise it submits straight away.
 */
package com.melriro.telematics.authentication.onboarding;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.melriro.telematics.AppConfig;
import com.melriro.telematics.setup.StringResourceIds;
import com.melriro.telematics.drawable.ViewIds;
import com.melriro.telematics.authentication.onboarding.activation.CredentialsValidation.CredentialsValidationResult;
import com.melriro.telematics.authentication.onboarding.activation.CredentialsValidationProvider;
import com.melriro.telematics.base.provider.ProviderRequest;
import com.melriro.telematics.network.ApiClient;

public class NewCredentialsFragment extends CredentialsFragment implements CompoundButton.OnCheckedChangeListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The button lookup is null-checked, so a layout without complete_activate_btn keeps
        // working and only loses the relabel.
        Button btnNext = (Button) view.findViewById(ViewIds.complete_activate_btn);
        if (btnNext != null) {
            btnNext.setText(getString(StringResourceIds.next_button_title));
        }
        return view;
    }

    @Override
    protected void submitForm() {
        // The email is the login of a self-activated account.
        activationInfo.setEmail(emailField.getText().toString().trim());
        // Unlike the email, the password is stored exactly as entered, without trimming.
        activationInfo.setPassword(passwordField.getValue());
        if (AppConfig.getInstance(getContext()).isSelfActivationEnabled()) {
            new CredentialsValidationProvider(getContext()).validate(activationInfo, new ProviderRequest.ProviderCallback<CredentialsValidationResult>() {
                @Override
                public void onSuccess(CredentialsValidationResult credentialsValidationResult) {
                    // The answer can come after the user has left this screen.
                    if (!isAdded()) {
                        return;
                    }
                    // Only a non-null result with status 0 counts as valid. A null result or any
                    // other status shows the invalid-credentials dialog.
                    if (credentialsValidationResult != null && credentialsValidationResult.status == 0) {
                        // The qualified super call reaches CredentialsFragment's submitForm from
                        // inside the anonymous callback. A plain submitForm() here would call this
                        // override again and start another validation.
                        NewCredentialsFragment.super.submitForm();
                    } else {
                        showInvalidCredentialsDialog();
                    }
                }

                @Override
                public void onError(int code, String note, String exception) {
                    if (!isAdded()) {
                        return;
                    }
                    // The error code and note are not used. With a network connection the failure
                    // is shown as invalid credentials; without one, a long toast reports that
                    // there is no connection.
                    if (ApiClient.isNetworkConnected(getActivity())) {
                        showInvalidCredentialsDialog();
                    } else {
                        Toast.makeText(getContext(), getString(StringResourceIds.no_network_connection), Toast.LENGTH_LONG).show();
                    }
                }
            });
        } else {
            // With self-activation off, the form goes to the superclass without any server-side
            // check.
            super.submitForm();
        }
    }

    @Override
    protected String getScreenName() {
        return "NewCredentials";
    }

}
