/*
 * Lets a policy owner or a guest driver enter an identifier (login, email or phone number, chosen
 * from isPolicyOwner and the configured activation method) together with an activation code, and
 * then starts an ActivateAccountTask. Text watchers and an optional consent checkbox feed
 * updateSubmitState, which enables the button only when both fields are non-blank and the checkbox
 * is ticked or hidden. A click disables the button, builds the policy number from the field and
 * any prefix, and runs the task. cancelActivation stops that task and re-enables the button.
 * setPolicyOwner must be called before onCreateView, which reads it.
 */
package com.melriro.telematics.authentication.onboarding;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatTextView;

import com.google.android.material.textfield.TextInputLayout;
import com.melriro.telematics.R;
import com.melriro.telematics.Callback;
import com.melriro.telematics.AppConfig;
import com.melriro.telematics.authentication.ActivateAccountTask;
import com.melriro.telematics.authentication.ActivationForm;
import com.melriro.telematics.analytics.AnalyticsFragment;
import com.melriro.telematics.data.AccountActivationInfo;
import com.melriro.telematics.utils.ViewModelHelper;
import com.melriro.telematics.view.utilities.UiUtils;

public class PolicyOwnerActivationFragment extends AnalyticsFragment
        implements TextWatcher, ActivationForm {
    private Button activateButton;
    private EditText policyNumberField;
    private TextInputLayout policyNumberContainer;
    private EditText activationCodeField;
    /**
     * Chooses the field label, keyboard type, help link and button text, and is also passed to the
     * task's execute.
     */
    private boolean isPolicyOwner;
    private TextInputLayout activationCodeContainer;
    public AppCompatTextView findCodesHelp;
    private AppCompatCheckBox policyOwnerCheckBox;
    /**
     * Read from AppConfig; when false, the checkbox is hidden and updateSubmitState ignores it.
     */
    private boolean hasPolicyOwnerCheckbox;

    private OnboardingNavigator navigator;

    Callback callback;

    /**
     * The running task, kept so cancelActivation can cancel it; null when no activation is in
     * progress.
     */
    ActivateAccountTask activateTask;

    /**
     * False by default; only a non-owner with this set to true sees the start_trial button text.
     * The value is also passed to the task.
     */
    protected boolean trialEligible = false;

    private String extractDigits(String phoneNumber) {
        // Keeps only the characters Character.isDigit accepts, so "(555) 123-4567" becomes
        // "5551234567"; input with no digits gives an empty result.
        String digitOnlyPhone = "";
        // keep only the digits in the phone number field
        for (int index = 0; index < phoneNumber.length(); index++) {
            if (Character.isDigit(phoneNumber.charAt(index))) {
                digitOnlyPhone = digitOnlyPhone + phoneNumber.charAt(index);
            }
        }

        return digitOnlyPhone;

    }


    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        updateSubmitState();
    }

    private void updateSubmitState() {
        // Trimming means whitespace-only input counts as empty. For example, policy "ABC" with
        // code " " keeps the button disabled.
        String policyNumber = policyNumberField.getText().toString().trim();
        String activationCode = activationCodeField.getText().toString().trim();
        if (policyOwnerCheckBox.isChecked()|| !hasPolicyOwnerCheckbox ){
            if (activationCode.isEmpty()|| policyNumber.isEmpty()) {
                activateButton.setEnabled(false);
            }
            else {
                activateButton.setEnabled(true);
            }
        }
        else{
            activateButton.setEnabled(false);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    private void setupActivateButton() {


        // Owners and anyone not trial eligible see activate_account; only non-owners eligible for
        // a trial see start_trial.
        if (isPolicyOwner || !trialEligible) {
            activateButton.setText(getString(R.string.activate_account));
        } else {
            activateButton.setText(getString(R.string.start_trial));
        }

        activateButton.setOnClickListener(button -> {
            // Disabling the button at once stops repeated taps from starting a second task; in
            // this class only cancelActivation re-enables it.
            activateButton.setEnabled(false);
            UiUtils.hideKeyboard(getActivity());

            String policyNumber;

            AccountActivationInfo accountActivationInfo;
            // The hint is the label chosen in onCreateView, so a phone-number label means only the
            // digits are sent. Otherwise a prefix has its dashes removed and is placed in front of
            // the typed text; for example, prefix "AB-" with input "123" gives "AB123".
            if(policyNumberField.getHint().equals(getString(R.string.phone_number)) ){
                policyNumber = extractDigits(policyNumberField.getText().toString().trim());

            }
            else if(policyNumberContainer.getPrefixText() != null ){
                 policyNumber = policyNumberContainer.getPrefixText().toString().replace("-","") +
                                policyNumberField.getText().toString().trim();
            }
            else {
                 policyNumber =  policyNumberField.getText().toString().trim();
            }

                accountActivationInfo = new AccountActivationInfo(
                        policyNumber,
                        activationCodeField.getText().toString().trim(),
                        isPolicyOwner);


            // Kick off the activation process
           if(callback!=null){ callback.onResult(this);}
            // The task receives the navigator and callback, and execute receives whether the user
            // is a policy owner.
            activateTask = new ActivateAccountTask(this, accountActivationInfo,
                         trialEligible, navigator, callback);
            activateTask.execute(isPolicyOwner);
        });
    }

    /**
     * The callback for triggering the cancel action.
     */
    @Override
    public void cancelActivation() {
        // Does nothing when no task is running; otherwise it cancels the task, forgets it and
        // restores the button.
        if(activateTask != null){
            activateTask.cancel();
            activateTask = null;
            activateButton.setEnabled(true);
        }
    }

    public void setPolicyOwner(boolean isPolicyOwner) {
        this.isPolicyOwner = isPolicyOwner;
    }

    public void setNavigator(OnboardingNavigator navigator) {
        this.navigator = navigator;
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        // Scoped to this fragment through ViewModelHelper and passed to the activation task.
        callback = new ViewModelHelper(PolicyOwnerActivationFragment.this).get(Callback.class);
    }

    @Override
    public View onCreateView(
            final LayoutInflater inflater, final ViewGroup group, final Bundle state
    ) {
        super.onCreateView(inflater, group, state);
        View view = inflater.inflate(R.layout.fragment_onboarding_policy_owner, group, false);

        activateButton = view.findViewById(R.id.activate_account_btn);
        String policyNumberLabelText;

        AppConfig appConfig = AppConfig.getInstance(getContext());
        AppConfig.ActivationMethod activationMethod = appConfig.getActivationMethod();

        // Owners get the email label under the EMAIL method and the login label under any other
        // non-phone method. Non-owners, and owners under PHONE_NUMBER, get the phone-number label.
        // This label also becomes the field hint that the click handler checks.
        if (isPolicyOwner && activationMethod!= AppConfig.ActivationMethod.PHONE_NUMBER) {
            if ( activationMethod == AppConfig.ActivationMethod.EMAIL) {
                policyNumberLabelText = getString(R.string.email_address);
            }
            else {
                policyNumberLabelText = getString(R.string.activate_account_login);
            }
        } else if(isPolicyOwner){
            policyNumberLabelText = getString(R.string.phone_number);
        }
        else {
            policyNumberLabelText = getString(R.string.phone_number);
        }

        policyNumberContainer = view.findViewById(R.id.policy_number_container);
        policyNumberField = view.findViewById(R.id.policy_number);
        findCodesHelp = view.findViewById(R.id.where_you_can_find_codes);
        // Owners under EMAIL get an email keyboard; non-owners and PHONE_NUMBER get a phone
        // keyboard. Owners under any other method keep the input type set in the layout.
        if (isPolicyOwner && appConfig.getActivationMethod() != AppConfig.ActivationMethod.PHONE_NUMBER) {
            if (appConfig.getActivationMethod() == AppConfig.ActivationMethod.EMAIL) {
                policyNumberField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            }
        } else {
            policyNumberField.setInputType(InputType.TYPE_CLASS_PHONE);
        }
        policyNumberField.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        if(appConfig.isFindCodesHelpShown() && isPolicyOwner){
            findCodesHelp.setVisibility(View.VISIBLE);
        }
        activationCodeContainer = view.findViewById(R.id.activation_code_container);
        activationCodeField = view.findViewById(R.id.activation_code);
        activationCodeField.setImeOptions(EditorInfo.IME_ACTION_DONE);
        policyNumberContainer.setHint(policyNumberLabelText);
        activationCodeContainer.setHint(getString(R.string.activate_account_code));
        policyNumberField.setHint(policyNumberLabelText);
        activationCodeField.setHint(getString(R.string.activate_account_code));

        policyNumberContainer.requestFocus();
        policyNumberField.addTextChangedListener(this);
        activationCodeField.addTextChangedListener(this);

        policyOwnerCheckBox = view.findViewById(R.id.policy_owner_checkBox);
        if(policyOwnerCheckBox != null) {
            policyOwnerCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                updateSubmitState();
            });
        }
        // When the config hides the checkbox, it is checked and gone. When it is shown, it ends up
        // unchecked, so the user must tick it. Each setChecked call also fires the listener
        // registered above.
        hasPolicyOwnerCheckbox = AppConfig.getInstance(getContext()).isAccessMyLocationCheckboxShown();
        policyOwnerCheckBox.setChecked(hasPolicyOwnerCheckbox);
        if(!hasPolicyOwnerCheckbox) {
            policyOwnerCheckBox.setVisibility(View.GONE);
        }else{
            policyOwnerCheckBox.setChecked(false);
        }
        // For non-owners any prefix set in the layout is cleared. For owners, the Material prefix
        // view, found by the library's textinput_prefix_text id, is stretched to full height and
        // centred.
        if( policyNumberContainer.getPrefixText() != null &&
        policyNumberContainer.getPrefixText().length() > 0){

            if(!isPolicyOwner){
                policyNumberContainer.setPrefixText("");
            }
            else{
                AppCompatTextView prefixText = policyNumberContainer.findViewById(
                        com.google.android.material.R.id.textinput_prefix_text);
                prefixText.setLayoutParams( new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.MATCH_PARENT));
                prefixText.setGravity(Gravity.CENTER);
            }
        }
        // Runs last because it reads isPolicyOwner, trialEligible and the fields assigned above.
        setupActivateButton();

        return view;
    }
}
