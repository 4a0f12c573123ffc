package com.melriro.telematics.authentication.onboarding;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.FragmentManager;

import com.melriro.telematics.AppConfig;
import com.melriro.telematics.Callback;
import com.melriro.telematics.LayoutRes;
import com.melriro.telematics.OnBoardingInterface;
import com.melriro.telematics.TelematicsLauncher;
import com.melriro.telematics.ToolbarAppCompatActivity;
import com.melriro.telematics.authentication.EulaStatus;
import com.melriro.telematics.data.AccountActivationInfo;
import com.melriro.telematics.data.activation.SessionManager;
import com.melriro.telematics.drawable.ViewIds;
import com.melriro.telematics.eula.EulaListener;
import com.melriro.telematics.profile.EditProfileActivity;
import com.melriro.telematics.profile.UserProfile;
import com.melriro.telematics.utils.ErrorMessages;
import com.melriro.telematics.utils.NetworkException;

/**
 * The onboarding screens: welcome, sign-in, activation with a code, the terms, the credentials of
 * a new account, password reset and the optional set-up steps, shown one at a time by an
 * OnboardingRouter. It opens on the step named by the PARAM_REAUTHENTICATE extra (an
 * ActivationAction ordinal), else on the welcome screen, and finishes with RESULT_OK once the
 * user is signed in, RESULT_CANCELED when the user leaves.
 */
public class OnBoardActivity extends ToolbarAppCompatActivity implements OnBoardingInterface, Callback,
        OnboardingNavigator {

    public static final String PARAM_REAUTHENTICATE = "com.melriro.telematics.authentication.onboarding.PARAM_REAUTHENTICATE";
    /**
     * The activation info of COMPLETE_ACCOUNT_ACTIVATION, for example a validated promotion code.
     */
    public static final String EXTRA_ACTIVATION_INFO = "c.i.t.authentication.onboarding.activation_info";

    private OnboardingRouter router;
    private View progressView;
    /**
     * The activation under way, or null when the user is signing in.
     */
    private AccountActivationInfo activationInfo;

    /**
     * The user's answer on the terms screen. During an activation the terms screen itself moves
     * on (credentials) or back (welcome); after a sign-in, accepting ends onboarding and turning
     * them down leaves it.
     */
    private class EulaAnswer extends EulaListener {
        @Override
        public void onEulaAccepted(Context context) {
            super.onEulaAccepted(context);
            if (activationInfo == null) {
                completeOnboarding();
            }
        }

        @Override
        public void onEulaRejected(Context context) {
            super.onEulaRejected(context);
            if (activationInfo == null) {
                setResult(RESULT_CANCELED);
                finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_login);
        progressView = findViewById(ViewIds.logon_frame_pb);

        router = new OnboardingRouter(getSupportFragmentManager(), this);
        router.setNavigator(this);

        Intent intent = getIntent();
        activationInfo = intent.getParcelableExtra(EXTRA_ACTIVATION_INFO);
        if (savedInstanceState == null) {
            int action = intent.getIntExtra(PARAM_REAUTHENTICATE, -1);
            if (action >= 0 && action < ActivationAction.values().length) {
                navigate(ActivationAction.values()[action], null);
            } else {
                router.showWelcome(getSupportFragmentManager());
            }
        }
    }

    public void setBusy(boolean busy) {
        if (progressView != null) {
            progressView.bringToFront();
            progressView.setVisibility(busy ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onResult(Object form) {
        setBusy(true);
    }

    @Override
    public void onError(Object form) {
        setBusy(false);
    }

    /**
     * A null or empty title hides the bar; withBack shows the Up arrow, which goes one step back.
     */
    @Override
    public void updateToolbar(String title, Boolean withBack) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar == null) {
            return;
        }
        if (title == null || title.isEmpty()) {
            actionBar.hide();
        } else {
            actionBar.setTitle(title);
            actionBar.setDisplayHomeAsUpEnabled(Boolean.TRUE.equals(withBack));
            actionBar.show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Back goes to the previous step; on the first one it leaves onboarding.
     */
    @Override
    public void onBackPressed() {
        if (getSupportFragmentManager().getBackStackEntryCount() <= 1) {
            setResult(RESULT_CANCELED);
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void navigate(ActivationAction action, Bundle args) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        switch (action) {
            case SIGN_IN:
                router.showAccountDetails(fragmentManager, args);
                break;
            case TUTORIAL:
                router.showHelpCenter(fragmentManager);
                break;
            case POLICY_OWNER:
                showActivationForm(true);
                break;
            case ACCOUNT_TYPE:
                router.showSupport(fragmentManager);
                break;
            case ACTIVATE_NEW_ACCOUNT:
                // The choice between the policy owner's and the guest driver's activation
                router.showSignIn(fragmentManager);
                break;
            case FORGOT_PASSWORD:
                router.showSettings(fragmentManager);
                break;
            case REAUTHENTICATE:
                router.showForgotPassword(fragmentManager);
                break;
            case COMPLETE_ACCOUNT_ACTIVATION:
                router.showActivationInfo(fragmentManager, activationInfo);
                break;
            case BLUETOOTH_OBD_WIZARD:
                router.showObdSetup(fragmentManager, args);
                break;
            case BLUETOOTH_OBD_WIZARD_SUCCESS:
                router.showObdPair(fragmentManager);
                break;
            case EDIT_PROFILE:
                editProfile();
                break;
            case REQUEST_ACTIVATION_CODE:
                router.showPolicyOwner(fragmentManager);
                break;
        }
    }

    /**
     * The profile of a signed-in user misses required fields: the profile editor takes over.
     */
    private void editProfile() {
        UserProfile userProfile = SessionManager.getInstance().loadUserProfile(this);
        if (userProfile != null) {
            Intent intent = new Intent(this, EditProfileActivity.class);
            intent.putExtra("USER_PROFILE", userProfile);
            intent.putExtra("FIRST_TIME", true);
            startActivity(intent);
        }
        finish();
    }

    @Override
    public void showActivationForm(boolean isPolicyOwner) {
        if (isPolicyOwner) {
            router.showActivation(getSupportFragmentManager());
        } else {
            router.showTrialDiscount(getSupportFragmentManager(), false);
        }
    }

    @Override
    public void showCodeEntry(String username) {
        router.showResetPassword(getSupportFragmentManager(), username);
    }

    @Override
    public void showHaveCodeScreen(boolean isTrial) {
        router.showTrialDiscount(getSupportFragmentManager(), isTrial);
    }

    @Override
    public void onActivationCodeSent(boolean isTrial) {
        router.showTrialDiscount(getSupportFragmentManager(), isTrial);
    }

    /**
     * Step 2 of 3: the terms. Accepting them leads to the credentials of the new account.
     */
    @Override
    public void onActivationCodeValidated(AccountActivationInfo info, boolean isPolicyOwner, String userId) {
        activationInfo = info;
        router.showAccountActivation(getSupportFragmentManager(), new EulaAnswer(), true, info, isPolicyOwner, userId);
    }

    /**
     * Ends onboarding signed in. The sign-in screen that opened this one goes on with the app's
     * start; without one (opened from the promotion code screen) this starts it.
     */
    @Override
    public void completeOnboarding() {
        setResult(RESULT_OK);
        if (getCallingActivity() == null) {
            new TelematicsLauncher().launchTelematics(this, false);
        }
        finish();
    }

    /**
     * Terms not yet accepted on this device are shown before onboarding ends.
     */
    @Override
    public void onLoginSuccess(NetworkException.ErrorType result) {
        activationInfo = null;
        if (new EulaStatus().isAccepted(this)) {
            completeOnboarding();
        } else {
            router.showAccountActivation(getSupportFragmentManager(), new EulaAnswer(), false, null, false, null);
        }
    }

    @Override
    public void cancelActivation(boolean backToWelcome) {
        activationInfo = null;
        if (isFinishing()) {
            return;
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        if (backToWelcome) {
            router.showWelcome(fragmentManager);
        }
    }

    @Override
    public void continueOnboarding() {
        if (AppConfig.getInstance(this).isTutorialAfterActivationShown()) {
            navigate(ActivationAction.TUTORIAL, null);
        } else {
            completeOnboarding();
        }
    }

    @Override
    public void showProgress() {
        setBusy(true);
    }

    /**
     * A self-activated account signs in next; a failure is shown on the current screen.
     */
    @Override
    public void onActivationFinished(NetworkException error) {
        setBusy(false);
        if (error == null) {
            navigate(ActivationAction.SIGN_IN, null);
        } else {
            ErrorMessages.showMessage(findViewById(ViewIds.content), error.getDescription(), true);
        }
    }

    @Override
    protected String getScreenName() {
        return "Onboarding";
    }
}
