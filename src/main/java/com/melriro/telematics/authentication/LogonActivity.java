/*
 * Hosts the sign-in, activation and EULA flow, and decides which screen to start with. onCreate
 * restores or creates the fragments, shows a message for any result code in the launch extras,
 * then picks a screen from extra_fragment_to_show. The choices are reauthentication or onboarding
 * in OnBoardActivity, the activation form, the sign-in form, the EULA screen, or a direct
 * LoginTask. Fragments report back through AuthStore and Callback. activationInProgress, set when
 * an activation is verified, decides whether accepting the EULA leads to account creation and
 * whether rejecting it logs out. Most paths end in retryAuthentication, which hands control to
 * TelematicsLauncher.
 */
package com.melriro.telematics.authentication;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.analytics.HitBuilders;
import com.melriro.telematics.Callback;
import com.melriro.telematics.FeatureFlags;
import com.melriro.telematics.LayoutRes;
import com.melriro.telematics.setup.StringResourceIds;
import com.melriro.telematics.TelematicsActivity;
import com.melriro.telematics.TelematicsLauncher;
import com.melriro.telematics.ToolbarAppCompatActivity;
import com.melriro.telematics.drawable.ViewIds;
import com.melriro.telematics.analytics.GoogleAnalyticsHelper;
import com.melriro.telematics.authentication.onboarding.OnBoardActivity;
import com.melriro.telematics.authentication.onboarding.OnboardingNavigator;
import com.melriro.telematics.data.AccountActivationInfo;
import com.melriro.telematics.data.AccountHelper;
import com.melriro.telematics.eula.EulaFragment;
import com.melriro.telematics.eula.EulaListener;
import com.melriro.telematics.utils.DebugLogger;
import com.melriro.telematics.utils.NetworkException;
import com.melriro.telematics.utils.ToastMaker;

public class LogonActivity extends ToolbarAppCompatActivity implements AuthStore, Callback {

    private static final String TAG = LogonActivity.class.getSimpleName();
    /**
     * Ordinal of NA, used as the no-result default when reading PARAM_RESULT.
     */
    private static final int NA_ERROR_CODE = NetworkException.ErrorType.NA.ordinal();
    private View progressView;
    private SignInFragment logonFragment;
    /**
     * The form whose request is running. It is set in onResult and cleared in onError, and while
     * it is set, back presses cancel it.
     */
    private ActivationForm currentFragment;
    /**
     * True from a verified activation until a login completes. It is passed to TelematicsLauncher
     * and checked by the EULA callback.
     */
    private boolean activationInProgress = false;
    private ActivateAccountFragment activateAccountFragment;
    private AccountActivationInfo activationInfo;

    /**
     * Reuses fragments the FragmentManager kept across recreation, found by their tags, and
     * creates any that are missing. The Bundle passed here is the launch extras, which become the
     * arguments of a new SignInFragment. A restored EULA fragment gets a fresh EulaCallback only
     * if it has none, and the activation form gets this activity as its AuthStore again every
     * time.
     */
    private void restoreFragments(Bundle savedInstanceState) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        logonFragment = (SignInFragment) fragmentManager.findFragmentByTag("logonfragment");
        EulaFragment welcomeFragment = (EulaFragment) fragmentManager.findFragmentByTag("welcomefragment");
        activateAccountFragment = (ActivateAccountFragment) fragmentManager.findFragmentByTag(ActivateAccountFragment.TAG);

        if (logonFragment == null) {
            logonFragment = new SignInFragment();
            if (savedInstanceState != null) {
                logonFragment.setArguments(savedInstanceState);
            }
        }
        if (welcomeFragment != null && welcomeFragment.getCallback() == null) {
            welcomeFragment.setCallback(new EulaCallback());
        }
        if (activateAccountFragment == null) {
            activateAccountFragment = new ActivateAccountFragment();
        }
        activateAccountFragment.setNavigationListener(this);
    }

    /**
     * PARAM_RESULT carries a NetworkException ordinal. Without extras it stays NA, so no message
     * is shown.
     */
    private void handleLaunchExtras(Bundle restoreState) {
        boolean fromTryAndBuy = false;
        int result = NA_ERROR_CODE;
        if (restoreState != null) {
            result = restoreState.getInt("PARAM_RESULT", NA_ERROR_CODE);
            fromTryAndBuy = restoreState.getBoolean("com.melriro.telematics.TRY_AND_BUY_UBI", false);
        }

        // in case of returning from tryandbuy tracking and do nothing
        if (fromTryAndBuy) {
            GoogleAnalyticsHelper.getTracker(this).send(new HitBuilders.EventBuilder()
                    .setCategory("TryAndBuy")
                    .setAction("Switching to UBI version")
                    .setLabel(LogonActivity.class.getSimpleName())
                    .build());
        } else {
            String ticket = AccountHelper.getAccount(this).ticket;
            showErrorMessage(result, this);
            // With a stored ticket, a no-connection result retries authentication right away. With
            // no ticket, only a log line is written. Any other result just shows its message.
            if (ticket == null || ticket.isEmpty()) {
                DebugLogger.getInstance(this).log("App needs authentication, login procedure called with TGT Empty");
            } else if (result == NetworkException.ErrorType.NO_INTERNET_CONNECTION.ordinal()) {
                retryAuthentication();
            }
        }
    }

    private void logout() {
        LogoutTask logoutTask = new LogoutTask(this.getApplicationContext());
        logoutTask.restartApp = false;
        logoutTask.execute();
    }

    /**
     * True only when a username is stored and the ticket is null or empty.
     */
    private boolean needsReauthentication(Context context) {
        String ticket = AccountHelper.getAccount(this).ticket;
        boolean wasPreviouslyLoggedIn = ticket != null && !ticket.isEmpty();
        return TicketClient.hasStoredUsername(context) &&
                !wasPreviouslyLoggedIn;
    }

    private void showActivateAccountFragment() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(ViewIds.content, activateAccountFragment,
                ActivateAccountFragment.TAG);
        // commitAllowingStateLoss lets the change go through even after the activity state was
        // saved, at the cost of it not being restored. This screen is not added to the back stack.
        transaction.commitAllowingStateLoss();
    }

    private void showCreateUserFragment(AccountActivationInfo activationInfo) {
        Fragment fragment = new CreateUserFragment();
        Bundle args = new Bundle();
        // The verified activation info reaches CreateUserFragment as a Parcelable argument.
        args.putParcelable("c.i.t.a.cuf.acct_creation_info", activationInfo);
        fragment.setArguments(args);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(ViewIds.content, fragment,
                "CreateUserFragment");
        transaction.addToBackStack(null);
        transaction.commitAllowingStateLoss();
    }

    /**
     * Turns an ErrorType ordinal back into the enum. An out-of-range index such as -1 throws, is
     * logged and leaves NA, so nothing is shown. Only the three listed types get message text, and
     * a toast appears only for a non-NA type with a context.
     */
    public static void showErrorMessage(int errorCode, Context context) {
        NetworkException.ErrorType errorType = NetworkException.ErrorType.NA;
        String errorMessage = "";

        try {
            errorType = NetworkException.ErrorType.values()[errorCode];
        } catch (Exception e) {
            Log.e(TAG, "error converting to enum error " + errorCode, e);
        }

        switch (errorType) {
            case NO_INTERNET_CONNECTION:
                if (context != null) {
                    errorMessage = context.getString(StringResourceIds.no_network_connection);
                }
                break;
            case SERVICE_TICKET_EXPIRED:
                if (context != null) {
                    errorMessage = context.getString(StringResourceIds.error_server_ticket_expired);
                }
                break;
            case SERVER_MAINTENANCE_IN_PROGRESS:
                if (context != null) {
                    // The maintenance text is a format string filled in with the app name.
                    errorMessage = String.format(
                            context.getString(StringResourceIds.server_maintenance_in_progress),
                            context.getString(StringResourceIds.app_name));
                }
                break;
            default:
                break;
        }
        if (errorType != NetworkException.ErrorType.NA && context != null) {
            ToastMaker.makeText(context, errorMessage, Toast.LENGTH_LONG).show();
        }
    }

    private void showLogonFragment() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(ViewIds.content, logonFragment, "logonfragment");
        transaction.addToBackStack(null);
        transaction.commitAllowingStateLoss();
    }

    /**
     * Opens onboarding in reauthentication mode by passing the REAUTHENTICATE ordinal; its result
     * comes back in onActivityResult.
     */
    private void showOnBoardingForReauth() {
        Intent intent = new Intent(this, OnBoardActivity.class);
        Bundle args = new Bundle();
        args.putInt("com.melriro.telematics.authentication.onboarding.PARAM_REAUTHENTICATE",
                OnboardingNavigator.ActivationAction.REAUTHENTICATE.ordinal());
        intent.putExtras(args);
        startActivityForResult(intent, 0);
    }

    /**
     * displayProgressBar adds the activation-steps argument and is set only after a verified
     * activation. addToBackStack is false only when the EULA is the first screen shown at
     * creation.
     */
    private void showWelcomeFragment(boolean displayProgressBar, boolean addToBackStack) {
        EulaFragment welcomeFragment = new EulaFragment();
        welcomeFragment.setCallback(new EulaCallback());
        if (displayProgressBar) {
            Bundle args = new Bundle();
            args.putBoolean("com.melriro.telematics.EXTRA_ACTIVATION_STEPS", true);
            welcomeFragment.setArguments(args);
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(ViewIds.content, welcomeFragment, "welcomefragment");
        if (addToBackStack) {
            transaction.addToBackStack(null);
        }
        transaction.commitAllowingStateLoss();
    }

    /**
     * Always passes fragment 100, so onCreate opens reauthentication onboarding, and
     * handleLaunchExtras shows the result code as a message.
     */
    public static void launch(Activity activity, int result, Bundle data) {
        Intent intent = new Intent(activity, LogonActivity.class);
        intent.putExtra("PARAM_RESULT", result);
        intent.putExtra("extra_fragment_to_show", 100);
        activity.startActivityForResult(intent, 1001);
    }

    public void retryAuthentication() {
        new TelematicsLauncher().launchTelematics(this, activationInProgress);
    }

    @Override
    public void onSignInRequested() {
        showLogonFragment();
    }

    @Override
    public void onResult(Object form) {
        if (form instanceof ActivationForm) {
            currentFragment = (ActivationForm) form;
        }
        if (progressView != null) {
            progressView.bringToFront();
            progressView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onActivationVerified(AccountActivationInfo activationInfo) {
        activationInProgress = true;
        this.activationInfo = activationInfo;
        showWelcomeFragment(true, true);
    }

    @Override
    public void onLoginCompleted() {
        activationInProgress = false;
        if (!TelematicsActivity.isEulaAccepted(this)) {
            showWelcomeFragment(false, true);
        } else {
            retryAuthentication();
        }
    }

    @Override public void onAuthenticated() {
        retryAuthentication();
    }

    @Override
    protected String getScreenName() {
        return "SignIn";
    }

    private class EulaCallback extends EulaListener {
        @Override
        public void onEulaRejected(Context context) {
            super.onEulaRejected(context);
            if (activationInProgress) {
                logout();
            }
            LogonActivity.this.setResult(Activity.RESULT_CANCELED);
            Intent intent = new Intent("action:c.i.t.eula.rejected");
            intent.putExtra("extra:c.i.t.eula.accepted", false);
            androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(LogonActivity.this)
                    .sendBroadcast(intent);
            LogonActivity.this.finish();
        }

        @Override
        public void onEulaAccepted(Context context) {
            super.onEulaAccepted(context);
            if (activationInProgress) {
                showCreateUserFragment(activationInfo);
            } else {
                retryAuthentication();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_CANCELED) {
            finish();
        } else if (resultCode == RESULT_OK) {
            retryAuthentication();
        }
    }

    @Override
    public void onError(Object form) {
        currentFragment = null;
        if (progressView != null) {
            progressView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        Log.d(TAG, "Onbackpressed");
        if (currentFragment != null) {
            // Back stops the running request; the form can then be sent again.
            currentFragment.cancelActivation();
            onError(currentFragment);
        } else {
            // With no request running, back reports RESULT_CANCELED. With at most one back-stack
            // entry, popping would leave no screen, so the activity finishes instead.
            setResult(RESULT_CANCELED, getIntent());
            if (getSupportFragmentManager().getBackStackEntryCount() <= 1) {
                finish();
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_login);

        progressView = findViewById(ViewIds.logon_frame_pb);
        // The launch extras, not savedInstanceState, are passed to both calls.
        restoreFragments(getIntent().getExtras());
        handleLaunchExtras(getIntent().getExtras());

        Intent intent = getIntent();
        int fragmentToShow;

        // 100: reauthenticate, 1: activate account, 0: sign in, 10: welcome, otherwise log in directly
        if (needsReauthentication(this)) {
            DebugLogger.getInstance(this).log("App needs reauthentication because the TGT is gone");
            fragmentToShow = 100;
        } else {
            fragmentToShow = 1;
        }
        // An explicit extra overrides the computed default. For example, launch passes 100, so
        // reauthentication is chosen even when a ticket exists.
        if (intent != null) {
            fragmentToShow = intent.getIntExtra("extra_fragment_to_show", fragmentToShow);
        }

        // A screen is chosen only on first creation; after recreation, the FragmentManager
        // restores the one that was shown.
        if (savedInstanceState == null) {
            if (fragmentToShow == 100) {
                showOnBoardingForReauth();
            } else if (fragmentToShow == 1) {
                // With onboarding enabled, activation runs in OnBoardActivity instead of the form
                // in this activity.
                if (getResources().getBoolean(FeatureFlags.enable_on_boarding)) {
                    startActivityForResult(new Intent(this, OnBoardActivity.class),
                            0);
                } else {
                    showActivateAccountFragment();
                }
            } else if (fragmentToShow == 0) {
                showLogonFragment();
            } else if (fragmentToShow == 10) {
                showWelcomeFragment(false, false);
            } else {
                // Any other value signs in directly and, whatever the login result, goes on as
                // after a completed login.
                findViewById(ViewIds.login_pb).setVisibility(View.VISIBLE);
                LoginTask loginTask = new LoginTask(this, new LoginCallback() {
                    @Override
                    public void onLoginResult(LoginTask task, NetworkException.ErrorType error) {
                        findViewById(ViewIds.login_pb).setVisibility(View.GONE);
                        onLoginCompleted();
                    }
                });
                loginTask.execute();
            }
        }
    }

    @Override protected void onResume() {
        super.onResume();
    }
}
