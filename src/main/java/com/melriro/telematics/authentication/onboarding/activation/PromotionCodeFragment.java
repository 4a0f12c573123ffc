/*
 * Collects a promotion code and enables the sign-in button once the text is longer than two
 * characters. A click builds an AccountActivationInfo from the text and asks the provider to
 * validate it, with this fragment as callback. onSuccess attaches the validation result and
 * reports completion to the listener unless resultCode is -1, which instead shows the invalid-code
 * error; onError always shows that error. The sign-in text link forwards to onSignInRequested.
 */
package com.melriro.telematics.authentication.onboarding.activation;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.melriro.telematics.LayoutRes;
import com.melriro.telematics.setup.StringResourceIds;
import com.melriro.telematics.drawable.ViewIds;
import com.melriro.telematics.analytics.AnalyticsFragment;
import com.melriro.telematics.authentication.ActivationListener;
import com.melriro.telematics.authentication.onboarding.activation.provider.PromotionCodeProvider;
import com.melriro.telematics.base.provider.ProviderRequest;
import com.melriro.telematics.data.AccountActivationInfo;

/**
 * Fragment in which the user enters a promotion code to activate the account.
 */
public class PromotionCodeFragment extends AnalyticsFragment implements ProviderRequest.ProviderCallback<CredentialsValidation.Result>, TextWatcher {

  //Container of the activation code field.
  private TextInputLayout activationContainer;
  //Enter activation code edit text
  private EditText activationCodeField;
  //Button for sign in
  private Button signInButton;
  //Listener for callback listeners.
  private ActivationListener listener;
  private PromotionCodeProvider provider;
  //Activation info built from the entered code
  private AccountActivationInfo activationInfo;

  private void showError(String message) {
    activationContainer.setError(message);
  }

  /**
   * The threshold is strict: a two-character code keeps the button disabled and a three-character
   * code enables it.
   */
  private void updateSubmitState(CharSequence s) {
    if (s.length() > 2) {
      signInButton.setEnabled(true);
    } else {
      signInButton.setEnabled(false);
    }
  }

  @Override
  public void onSuccess(CredentialsValidation.Result credentialsInfo) {
    // The click handler disabled the button while the request ran, so the length check is re-run
    // here to re-enable it.
    if (activationCodeField.getText() != null)
      updateSubmitState(activationCodeField.getText());
    // Only -1 counts as a rejected code; any other value, including 0, is treated as success.
    if (credentialsInfo.resultCode != -1) {
      // activationInfo was built in the click handler just before validateCode, so it holds the
      // code that was submitted.
      activationInfo.setValidationResult(credentialsInfo);

      if (null != listener) {
        listener.onActivationComplete(activationInfo);
      }
    } else {
      showError(getString(StringResourceIds.invalid_activation_code));
    }
  }

  @Override
  public void onError(int responseCode, String errorMessage, String errorDescription) {
    // Same re-enabling as in onSuccess; the server's code and messages are not shown, only the
    // fixed invalid-code text.
    if (activationCodeField.getText() != null)
      updateSubmitState(activationCodeField.getText());
    showError(getString(StringResourceIds.invalid_activation_code));
  }

  public void setListener(ActivationListener listener) {
    this.listener = listener;

  }

  public void setProvider(PromotionCodeProvider provider) {
    this.provider = provider;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    View view = inflater.inflate(LayoutRes.fragment_onboarding_self_activate, container, false);

    TextView signInText;
    activationContainer = (TextInputLayout) view.findViewById(ViewIds.onboarding_et_activation_container);
    activationCodeField = (EditText) view.findViewById(ViewIds.onboarding_et_activation_code);
    signInText = (TextView) view.findViewById(ViewIds.onboarding_tv_sign_in);
    activationCodeField.addTextChangedListener(this);
    signInText.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        if (null != listener) {
          listener.onSignInRequested();
        }
      }
    });

    signInButton = (Button) view.findViewById(ViewIds.sign_in_btn);
    signInButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        try {
          // The catch absorbs the failure when nothing has focus, since getCurrentFocus then
          // returns null.
          InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
          imm.hideSoftInputFromWindow((getActivity().getCurrentFocus()).getWindowToken(), 0);
        } catch (Exception e) {
          //NPE. No soft keyboard currently shown.
        }
        // Disabling before the request blocks a second submission while one is pending.
        signInButton.setEnabled(false);
        // The text watcher only enables the button above two characters, so an empty code normally
        // cannot reach this branch.
        if (activationCodeField != null && activationCodeField.getText() != null) {
          activationInfo = new AccountActivationInfo(activationCodeField.getText().toString());
          provider.validateCode(activationCodeField.getText().toString(), PromotionCodeFragment.this);
        } else {
          showError(getString(StringResourceIds.invalid_activation_code));
        }
      }
    });

    return view;
  }

  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after) {
  }

  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count) {
    // Every edit re-evaluates the button state; the before and after hooks are left empty.
    updateSubmitState(s);
  }

  @Override
  public void afterTextChanged(Editable s) {
  }
}
