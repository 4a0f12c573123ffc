/*
 * Routes the onboarding flow by swapping screens into the single content container. Most screens
 * are created once with the router and reused, so arguments and listeners set on them carry over
 * between visits. The constructor picks the credentials screen and its presenter from AppConfig.
 * setNavigator then passes the navigator to every held fragment except the EULA one, which
 * receives it in showAccountActivation. Each show method optionally sets arguments and then calls
 * showFragment, which replaces the content and pushes a back-stack entry. The EULA screen is
 * reused: on first use it gets a fresh bundle and is shown; later its existing bundle is updated
 * and it is either shown again or told to reload.
 */
package com.melriro.telematics.authentication.onboarding;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melriro.telematics.AppConfig;
import com.melriro.telematics.ConversionFromTrialFragment;
import com.melriro.telematics.TutorialFragment;
import com.melriro.telematics.drawable.ViewIds;
import com.melriro.telematics.authentication.SignInFragment;
import com.melriro.telematics.authentication.ReAuthenticationFragment;
import com.melriro.telematics.authentication.onboarding.activation.CredentialsOptions;
import com.melriro.telematics.authentication.onboarding.activation.OnboardingCredentialsPresenter;
import com.melriro.telematics.bluetoothOBD.BluetoothOBDWizardFragment;
import com.melriro.telematics.bluetoothOBD.BluetoothWizardSuccessFragment;
import com.melriro.telematics.data.AccountActivationInfo;
import com.melriro.telematics.eula.EulaFragment;

public class OnboardingRouter {

    /**
     * These instances live as long as the router. Every show call reuses the same object, so a
     * bundle set on one visit is still there on the next unless it is replaced.
     */
    private WelcomeFragment welcomeFragment =  new WelcomeFragment();
    private ActivationChoiceFragment signInFragment = new ActivationChoiceFragment();
    private ActivationFragment activationFragment = new ActivationFragment();
    private TrialDiscountFragment trialFragment = new TrialDiscountFragment();
    /**
     * This is assigned only in the constructor, because its type and presenter options depend on
     * AppConfig.
     */
    private CredentialsFragment credentialsFragment;
    private BluetoothOBDWizardFragment obdSetupFragment = new BluetoothOBDWizardFragment();
    private BluetoothWizardSuccessFragment obdPairFragment = new BluetoothWizardSuccessFragment();
    private AccountTypeFragment supportFragment = new AccountTypeFragment();
    private ForgotPasswordFragment settingsFragment = new ForgotPasswordFragment();
    private ResetPasswordFragment resetPasswordFragment = new ResetPasswordFragment();
    private EulaFragment accountTypeFragment = new EulaFragment();
    private ReAuthenticationFragment forgotPasswordFragment = new ReAuthenticationFragment();
    private RequestActivationCodeFragment policyOwnerFragment = new RequestActivationCodeFragment();
    private ConversionFromTrialFragment contactFragment = new ConversionFromTrialFragment();

    /**
     * Stays null until setNavigator is called. Fragments built on demand (account details, help
     * center) and the EULA flow listener read it at the time of their show call.
     */
    private OnboardingNavigator navigator;

    /**
     * With self-activation enabled, NewCredentialsFragment is used with options (true, user-input
     * activation id flag, location checkbox flag). Otherwise a plain CredentialsFragment is used
     * with all three options false. In both cases the same fragment instance is passed twice to
     * the presenter, with null last.
     */
    public OnboardingRouter(FragmentManager fragmentManager, Context context) {
        if (AppConfig.getInstance(context).isSelfActivationEnabled()) {
            credentialsFragment = new NewCredentialsFragment();
            credentialsFragment.setPresenter(new OnboardingCredentialsPresenter(new CredentialsOptions(true, AppConfig.getInstance(context).isUserInputActivationIdEnabled(), AppConfig.getInstance(context).isLocationCheckboxOnboardingEnabled()), credentialsFragment, credentialsFragment, null));
        } else {
            credentialsFragment = new CredentialsFragment();
            credentialsFragment.setPresenter(new OnboardingCredentialsPresenter(new CredentialsOptions(false, false, false), credentialsFragment, credentialsFragment, null));
        }
    }

    /**
     * Replaces whatever is in ViewIds.content and records the transaction on the back stack under
     * the same tag, so Back returns to the previous screen. commitAllowingStateLoss does not throw
     * if this runs after the activity has saved its state, but then the change may be lost on
     * restore.
     */
    private void showFragment(Fragment fragment, String tag, FragmentManager fragmentManager) {
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(ViewIds.content, fragment, tag);
        fragmentTransaction.addToBackStack(tag);
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * This must run before any screen is shown, or the held fragments keep a null navigator. The
     * OBD fragments and forgotPasswordFragment take it through differently named setters.
     */
    public void setNavigator(OnboardingNavigator navigator) {
        this.navigator = navigator;
        welcomeFragment.setNavigator(navigator);
        signInFragment.setNavigator(navigator);
        activationFragment.setNavigator(navigator);
        trialFragment.setNavigator(navigator);
        credentialsFragment.setNavigator(navigator);
        obdSetupFragment.setOnBoardingListener(navigator);
        obdPairFragment.setOnBoardingListener(navigator);
        supportFragment.setNavigator(navigator);
        settingsFragment.setNavigator(navigator);
        resetPasswordFragment.setNavigator(navigator);
        forgotPasswordFragment.setNavigationListener(navigator);
        policyOwnerFragment.setNavigator(navigator);
        contactFragment.setNavigator(navigator);
    }

    public void showActivationSteps(FragmentManager fragmentManager, boolean activationSteps) {
        // A null callback is used as the sign of first use. This method never sets a callback, so
        // until showAccountActivation has run, every call takes this branch and replaces the
        // bundle.
        if (accountTypeFragment.getCallback() == null) {
            Bundle  args = new Bundle();
            args.putBoolean("com.melriro.telematics.EXTRA_ACTIVATION_STEPS", activationSteps);
            args.putBoolean("extra:c.i.t.show_text_only", true);
            accountTypeFragment.setArguments(args);
            showFragment(accountTypeFragment, EulaFragment.TAG, fragmentManager);
        }
        else {
            // The existing bundle is changed in place, which relies on arguments having been set
            // in the same call that set the callback.
            accountTypeFragment.getArguments().putBoolean("com.melriro.telematics.EXTRA_ACTIVATION_STEPS", activationSteps);
            accountTypeFragment.getArguments().putBoolean("extra:c.i.t.show_text_only", true);
            // With activationSteps false the screen is pushed again as a new back-stack entry.
            // With true, loadContent refreshes it where it is, without a transaction.
            if (!activationSteps) {
                showFragment(accountTypeFragment, EulaFragment.TAG, fragmentManager);
            }
            else
                accountTypeFragment.loadContent();
        }
    }

    public void showSupport(FragmentManager fragmentManager) {
        showFragment(supportFragment, AccountTypeFragment.TAG, fragmentManager);
    }

    /**
     * Vehicle state from the saved bundle is restored on the fragment before it is shown.
     */
    public void showObdSetup(FragmentManager fragmentManager, Bundle savedInstanceState) {
        obdSetupFragment.restoreVehicles(savedInstanceState);
        showFragment(obdSetupFragment, BluetoothOBDWizardFragment.TAG, fragmentManager);
    }

    public void showObdPair(FragmentManager fragmentManager) {
        showFragment(obdPairFragment, BluetoothWizardSuccessFragment.TAG, fragmentManager);
    }

    /**
     * Each call replaces the credentials fragment's bundle, so only the latest info is passed.
     */
    public void showActivationInfo(FragmentManager fragmentManager, AccountActivationInfo info) {
        Bundle args = new Bundle();
        args.putParcelable("account activation info", info);
        credentialsFragment.setArguments(args);
        showFragment(credentialsFragment, CredentialsFragment.TAG, fragmentManager);
    }

    public void showPolicyOwnerActivation(FragmentManager fragmentManager, EulaFragment.ActivationCallback actions, boolean activationSteps, AccountActivationInfo info, boolean isPolicyOwnerFlow) {
        // The policy-owner variant is account activation with no user id.
        showAccountActivation(fragmentManager, actions, activationSteps, info, isPolicyOwnerFlow, null);
    }

    public void showAccountActivation(FragmentManager fragmentManager, EulaFragment.ActivationCallback actions, boolean activationSteps, AccountActivationInfo info, boolean isPolicyOwnerFlow, String userId) {
        if (accountTypeFragment.getCallback() == null)
        {
            Bundle args = new Bundle();
            args.putBoolean("com.melriro.telematics.EXTRA_ACTIVATION_STEPS", activationSteps);
            args.putBoolean("com.melriro.telematics.authentication.onboarding.EXTRA_IS_POLICY_OWNER", isPolicyOwnerFlow);
            args.putParcelable("com.melriro.telematics.authentication.onboarding.EXTRA_ACCOUNT_ACTIOVATION_INFO", info);
            args.putString("com.melriro.telematics.authentication.onboarding.EXTRA_USER_ID", userId);
            accountTypeFragment.setArguments(args);
            accountTypeFragment.setCallback(actions);
            // The flow listener is set on both paths, so the EULA screen always holds the
            // navigator current at this call.
            accountTypeFragment.flowListener = navigator;
            showFragment(accountTypeFragment, EulaFragment.TAG, fragmentManager);
        }
        else
        {
            accountTypeFragment.getArguments().putBoolean("com.melriro.telematics.EXTRA_ACTIVATION_STEPS", activationSteps);
            accountTypeFragment.getArguments().putBoolean("com.melriro.telematics.authentication.onboarding.EXTRA_IS_POLICY_OWNER", isPolicyOwnerFlow);
            accountTypeFragment.getArguments().putParcelable("com.melriro.telematics.authentication.onboarding.EXTRA_ACCOUNT_ACTIOVATION_INFO", info);
            accountTypeFragment.getArguments().putString("com.melriro.telematics.authentication.onboarding.EXTRA_USER_ID", userId);
            accountTypeFragment.flowListener = navigator;
            // Same choice as in showActivationSteps: push the screen again when activationSteps is
            // false, or reload in place when it is true.
            if (!activationSteps) {
                showFragment(accountTypeFragment, EulaFragment.TAG, fragmentManager);
            }
            else
                accountTypeFragment.loadContent();
        }
    }

    /**
     * The screen shown here is the ForgotPasswordFragment held in settingsFragment.
     */
    public void showSettings(FragmentManager fragmentManager) {
        showFragment(settingsFragment, ForgotPasswordFragment.TAG, fragmentManager);
    }

    /**
     * A new SignInFragment is built on every call, so its args and navigator come fresh from this
     * call. It is tagged with LoginFragment.TAG.
     */
    public void showAccountDetails(FragmentManager fragmentManager, Bundle args) {
        SignInFragment loginFragment = new SignInFragment();
        loginFragment.setArguments(args);
        loginFragment.setNavigationListener(navigator);
        showFragment(loginFragment, LoginFragment.TAG, fragmentManager);
    }

    public void showSignIn(FragmentManager fragmentManager) {
        showFragment(signInFragment, ActivationChoiceFragment.TAG, fragmentManager);
    }

    public void showTrialDiscount(FragmentManager fragmentManager, boolean isTrialDiscount) {
        Bundle args = new Bundle();
        args.putBoolean("extra is trial discount", isTrialDiscount);
        trialFragment.setArguments(args);
        showFragment(trialFragment, TrialDiscountFragment.TAG, fragmentManager);
    }

    public void showActivation(FragmentManager fragmentManager) {
        showFragment(activationFragment, ActivationFragment.TAG, fragmentManager);
    }

    public void showWelcome(FragmentManager fragmentManager) {
        showFragment(welcomeFragment, WelcomeFragment.TAG, fragmentManager);
    }

    public void showForgotPassword(FragmentManager fragmentManager) {
        // The ReAuthenticationFragment is shown under LoginFragment.TAG, the same tag that
        // showAccountDetails uses.
        showFragment(forgotPasswordFragment, LoginFragment.TAG, fragmentManager);
    }

    public void showPolicyOwner(FragmentManager fragmentManager) {
        showFragment(policyOwnerFragment, RequestActivationCodeFragment.TAG, fragmentManager);
    }

    public void showResetPassword(FragmentManager fragmentManager, String username) {
        // A null or empty username leaves the bundle unchanged. Because the fragment is reused, a
        // username from an earlier call stays in place.
        if (username != null && !username.isEmpty()) {
            Bundle args = new Bundle();
            args.putString("username", username);
            resetPasswordFragment.setArguments(args);
        }
        showFragment(resetPasswordFragment, ResetPasswordFragment.TAG, fragmentManager);
    }

    public void showContact(FragmentManager fragmentManager) {
        showFragment(contactFragment, ConversionFromTrialFragment.TAG, fragmentManager);
    }

    public void showHelpCenter(FragmentManager fragmentManager) {

        // A new TutorialFragment is created each time and gets the navigator as its listener.
        TutorialFragment tutorialFragment = new TutorialFragment();
        tutorialFragment.setListener(navigator);
        showFragment(tutorialFragment, TutorialFragment.TAG, fragmentManager);
    }
}
