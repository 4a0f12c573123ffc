/*
 * Hosts the promotion-code screen. onCreate installs a PromotionCodeFragment wired to a provider
 * and to this activity as its listener, and both listener callbacks open OnBoardActivity. Each
 * callback passes the requested action as the ordinal of an ActivationAction under the same extra
 * key, and completion also attaches the activation info as a parcelable.
 */
package com.melriro.telematics.authentication.onboarding.activation;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.melriro.telematics.drawable.ViewIds;
import com.melriro.telematics.LayoutRes;
import com.melriro.telematics.analytics.AnalyticsAppCompatActivity;
import com.melriro.telematics.authentication.ActivationListener;
import com.melriro.telematics.authentication.onboarding.OnBoardActivity;
import com.melriro.telematics.authentication.onboarding.OnboardingNavigator;
import com.melriro.telematics.authentication.onboarding.activation.provider.PromotionCodeProvider;
import com.melriro.telematics.data.AccountActivationInfo;

/**
 * Screen where the user activates an account with a promotion code.
 */

public class PromotionCodeActivity extends AnalyticsAppCompatActivity implements ActivationListener {


  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(LayoutRes.activity_login);

    //Initial fragment - Where you attempt to login with a code.
    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
    PromotionCodeFragment fragment = new PromotionCodeFragment();
    // Both setters must run before the fragment's sign-in button can be pressed, because its click
    // handler calls the provider without a null check.
    fragment.setProvider(new PromotionCodeProvider(this.getBaseContext()));
    fragment.setListener(this);
    transaction.replace(ViewIds.content, fragment, "PromotionCodeFragment");
    transaction.commit();
  }

  @Override
  public void onActivationComplete(AccountActivationInfo activationInfo) {
    Intent intent = new Intent(this, OnBoardActivity.class);
    Bundle b = new Bundle();
    // Only the ordinal is stored, so the receiver must map the int back through
    // ActivationAction.values(), and reordering the enum constants changes what this extra means.
    b.putInt("com.melriro.telematics.authentication.onboarding.PARAM_REAUTHENTICATE", OnboardingNavigator.ActivationAction.COMPLETE_ACCOUNT_ACTIVATION.ordinal());
    b.putParcelable("c.i.t.authentication.onboarding.activation_info", activationInfo);
    intent.putExtras(b);
    startActivity(intent);


  }

  @Override
  public void onSignInRequested() {
    // This path sends only the action code, with no activation info.
    Intent intent = new Intent(this, OnBoardActivity.class);
    Bundle b = new Bundle();
    b.putInt("com.melriro.telematics.authentication.onboarding.PARAM_REAUTHENTICATE", OnboardingNavigator.ActivationAction.SIGN_IN.ordinal());
    intent.putExtras(b);
    startActivity(intent);
  }

  @Override
  protected String getScreenName() {
    return "PromotionCode";
  }
}
