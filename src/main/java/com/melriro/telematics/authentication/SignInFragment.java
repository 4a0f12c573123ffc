/*
 * Shows the email and password sign-in screen on top of LoginFragment. It inflates the login
 * layout, sets hints, hands the fields and button to bindFields, and routes the password field's
 * editor action to this fragment. Credentials passed in the arguments are filled in once the view
 * exists. When the app config reports a small screen, a spinner lists developer portal URLs, and
 * choosing a different one stores matching portal, gateway and trial URLs as overrides in
 * AccountHelper.Session. If the host activity implements OnBoardingInterface, it also receives the
 * toolbar title.
 */
package com.melriro.telematics.authentication;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.android.material.textfield.TextInputLayout;
import com.melriro.telematics.AppConfig;
import com.melriro.telematics.ArrayResourceIds;
import com.melriro.telematics.LayoutRes;
import com.melriro.telematics.OnBoardingInterface;
import com.melriro.telematics.setup.StringResourceIds;
import com.melriro.telematics.drawable.ViewIds;
import com.melriro.telematics.data.AccountHelper;
import com.melriro.telematics.authentication.onboarding.LoginFragment;
import com.melriro.telematics.view.utilities.UiUtils;
import shared.core.util.StringUtils;
import lib.common.util.log.Logger;

public class SignInFragment extends LoginFragment {

    /**
     * Null when the host activity does not implement OnBoardingInterface; onCreateView then leaves
     * the toolbar unchanged.
     */
    OnBoardingInterface listener;

    @Override
    protected String getScreenName() {
        return "SignIn";
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        if (activity instanceof OnBoardingInterface) {
            listener = (OnBoardingInterface) activity;
        } else {
            Logger.warn(TAG, "Containing activity must implement OnBoardingInterface");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getArguments();
        // anchorView, loginButton and forgotPasswordView are inherited from LoginFragment and are
        // assigned here before bindFields and setupClickListeners run.
        anchorView = inflater.inflate(LayoutRes.fragment_login, container, false);
        loginButton = (Button) anchorView.findViewById(ViewIds.sign_in_btn);

        if (listener != null) {
            listener.updateToolbar(getString(StringResourceIds.sign_in), true);
        }

        TextInputLayout tilEmail = (TextInputLayout) anchorView.findViewById(ViewIds.email_address_container);
        TextInputLayout tilPassword = (TextInputLayout) anchorView.findViewById(ViewIds.password_container);

        // Hints are set both on the TextInputLayout containers and on the EditTexts inside them.
        tilEmail.setHint(getString(StringResourceIds.email_address));
        tilPassword.setHint(getString(StringResourceIds.password));

        final EditText editTextEmail = (EditText) anchorView.findViewById(ViewIds.email_address_et);
        final EditText editTextPassword = (EditText) anchorView.findViewById(ViewIds.password_et);

        editTextEmail.setHint(getString(StringResourceIds.email_address));
        editTextPassword.setHint(getString(StringResourceIds.password));

        tilEmail.requestFocus();

        forgotPasswordView = anchorView.findViewById(ViewIds.forgotpassword);

        bindFields(editTextEmail, editTextPassword, loginButton);
        // The fragment itself listens for the password field's editor action.
        editTextPassword.setOnEditorActionListener(this);

        // The developer server spinner is set up only when the config reports a small screen;
        // otherwise it keeps the visibility given in the layout.
        if (AppConfig.getInstance(anchorView.getContext()).isSmallScreen()) {
            setupDeveloperServerSpinner(anchorView.getContext(), anchorView);
        }

        setupClickListeners();
        UiUtils.toggleKeyboard(getHostActivity());
        return anchorView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView, so the inputs already exist. Credentials stored under
        // c.i.t.lf.autofillcredentials fill both fields; missing arguments or credentials leave
        // them empty.
        if (getArguments() != null) {
            Credentials credentials = getArguments().getParcelable("c.i.t.lf.autofillcredentials");
            if (credentials != null) {
                usernameInput.setText(credentials.getUsername());
                passwordInput.setText(credentials.getPassword());
            }
        }
    }

    /**
     * Does nothing if the layout has no developer_server_url spinner.
     */
    private static void setupDeveloperServerSpinner(final Context context, View anchorView) {
        Spinner spinner = (Spinner) anchorView.findViewById(ViewIds.developer_server_url);
        if (spinner != null) {
            final String[] portalUrls = context.getResources().getStringArray(ArrayResourceIds.developer_portal_urls);
            ArrayAdapter<CharSequence> urlAdapter;
            // With no developer portal URLs, the spinner shows only the configured settings URL
            // and gets no selection listener, so it cannot change any override.
            if (portalUrls.length > 0) {
                urlAdapter = ArrayAdapter.createFromResource(context, ArrayResourceIds.developer_portal_urls, LayoutRes.developer_logon_spinner_item);
            } else {
                String settings = AppConfig.getInstance(context).getSettingsKeyB();
                urlAdapter = new ArrayAdapter<CharSequence>(context, LayoutRes.developer_logon_spinner_item, new String[]{settings});
            }
            urlAdapter.setDropDownViewResource(LayoutRes.developer_logon_spinner_dropdown_item);
            spinner.setAdapter(urlAdapter);
            spinner.setVisibility(View.VISIBLE);

            // Preselects the entry equal to the current portal URL; with no match, the spinner
            // stays on its first entry.
            String selectedPortalUrl = AccountHelper.Session.getPortalUrl(context);
            for (int i = 0; i < portalUrls.length; i++) {
                if (StringUtils.equals(portalUrls[i], selectedPortalUrl)) {
                    spinner.setSelection(i);
                    break;
                }
            }

            if (portalUrls.length > 0) {
                // A Spinner also reports its initial selection to this listener; the comparison
                // with the current portal URL below keeps that from writing overrides when the
                // entry already matches.
                spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }

                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        Logger.debug(TAG, "Selected " + portalUrls[position]);

                        String currentPortalUrl = AccountHelper.Session.getPortalUrl(context);
                        if (!StringUtils.equals(currentPortalUrl, portalUrls[position])) {
                            // The arrays are read again here and indexed by the chosen position,
                            // so each array's entries must line up with those of
                            // developer_portal_urls.
                            final String[] newPortalUrls = context.getResources().getStringArray(ArrayResourceIds.developer_portal_urls);
                            final String[] newGatewayUrls = context.getResources().getStringArray(ArrayResourceIds.developer_gateway_urls);

                            final String[] newTrialPortalUrls = context.getResources().getStringArray(ArrayResourceIds.developer_trial_portal_urls);
                            final String[] newTrialGatewayUrls = context.getResources().getStringArray(ArrayResourceIds.developer_trial_gateway_urls);

                            // Fall back to the regular URLs when the trial arrays don't match in length
                            final String[] trialPortalUrls = (newTrialPortalUrls.length != newPortalUrls.length) ? newPortalUrls : newTrialPortalUrls;
                            final String[] trialGatewayUrls = (newTrialGatewayUrls.length != newGatewayUrls.length) ? newGatewayUrls : newTrialGatewayUrls;
                            // Example: with three portal URLs and two trial portal URLs, choosing
                            // position 1 stores the second regular portal URL as the trial portal
                            // URL too.
                            AccountHelper.Session.setDevOverrides(context, newPortalUrls[position], newGatewayUrls[position], trialPortalUrls[position], trialGatewayUrls[position]);
                        }

                    }
                });
            }
        }
    }
}
