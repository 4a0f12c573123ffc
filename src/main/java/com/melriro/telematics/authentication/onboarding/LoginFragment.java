/*
 * Handles the login form. In onAttach it gets an AuthStore and a login Callback from
 * ViewModelHelper, and during onResume it listens for local "ACTION_LOGIN_FINISHED" broadcasts. A
 * tap on the login button or Done on the keyboard calls attemptLogin, which disables the button,
 * marks the host busy, notifies the listener and runs a new LoginTask with the form credentials.
 * The result reaches a LoginResultHandler that wraps this fragment's callback. That callback
 * re-enables the button and reads TicketClient's last error: an error opens a dialog, while
 * success fetches remote config and tells the navigator. cancelActivation stops an in-flight task
 * and restores the button.
 */
package com.melriro.telematics.authentication.onboarding;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.melriro.telematics.Callback;
import com.melriro.telematics.FeatureFlag;
import com.melriro.telematics.ForgotPasswordActivity;
import com.melriro.telematics.setup.StringResourceIds;
import com.melriro.telematics.TelematicsApplication;
import com.melriro.telematics.authentication.AuthStore;
import com.melriro.telematics.authentication.ActivationForm;
import com.melriro.telematics.authentication.LoginCallback;
import com.melriro.telematics.authentication.LoginResultHandler;
import com.melriro.telematics.authentication.LoginTask;
import com.melriro.telematics.authentication.SignInFragment;
import com.melriro.telematics.authentication.TicketClient;
import com.melriro.telematics.screens.ConfirmDialogBuilder;
import com.melriro.telematics.utils.ErrorMessages;
import com.melriro.telematics.utils.NetworkException;
import com.melriro.telematics.utils.TelematicsStatusReceiver;
import com.melriro.telematics.utils.ViewModelHelper;
import com.melriro.telematics.view.utilities.UiUtils;
import com.melriro.telematics.views.CredentialsForm;

import lib.common.util.log.Logger;

public class LoginFragment extends CredentialsForm implements TextView.OnEditorActionListener, TelematicsStatusReceiver.StatusListener, ActivationForm {

    public static final String TAG = LoginFragment.class.getSimpleName();
    /**
     * Passed to each LoginResultHandler as its navigator.
     */
    protected AuthStore authStore;
    protected Callback loginListener;
    protected TelematicsStatusReceiver statusReceiver;
    protected Button loginButton;
    protected View forgotPasswordView;
    protected View anchorView;
    private OnboardingNavigator navigationListener;
    /**
     * Holds the most recently started task, and only cancelActivation clears it.
     */
    private LoginTask loginTask;

    /**
     * Disabling the button and marking the host busy always happen together, and enableLoginButton
     * reverses both.
     */
    private void disableLoginButton(){
        loginButton.setEnabled(false);
        setHostBusy(true);
    }

    private void enableLoginButton(){
        loginButton.setEnabled( true );
        setHostBusy(false);
    }

    private void setHostBusy(boolean enable){
        FragmentActivity activity = getActivity();
        // Only an OnBoardActivity host gets a busy indicator, and any other host or a detached
        // fragment is ignored.
        if(activity != null && activity instanceof OnBoardActivity){
           ((OnBoardActivity) activity).setBusy(enable);
        }
    }

    @Override
    public void cancelActivation() {
        // Does nothing when no login has been started, so repeated calls are harmless.
        if(loginTask != null){
            loginTask.cancel();
            loginTask = null;
            enableLoginButton();
        }
    }

    protected void setupClickListeners() {
        if (forgotPasswordView != null) {
            forgotPasswordView.setOnClickListener(v -> {
                // Without a navigator, the fallback is to launch ForgotPasswordActivity directly.
                if(navigationListener != null){
                    navigationListener.navigate(OnboardingNavigator.ActivationAction.FORGOT_PASSWORD,null);
                }else{
                    Intent intent = new Intent( getActivity(), ForgotPasswordActivity.class );
                    startActivity(intent);
                }
            });
        }
        if (loginButton != null) {
            loginButton.setOnClickListener(v -> {
                // A click while the button is disabled shows the form's validation errors instead
                // of logging in.
                if (loginButton.isEnabled()) {
                    attemptLogin();
                } else {
                    showErrors(true);
                }
            });
        }
    }

    /**
     * The button is disabled before the task starts, and enabling it again is left to the result
     * callback or to cancelActivation.
     */
    protected void attemptLogin() {
        disableLoginButton();

        if (loginListener != null) {
            loginListener.onResult(LoginFragment.this);
        }

        UiUtils.hideKeyboard(getActivity());
        // Each attempt builds a new task and replaces the reference to any earlier one.
        loginTask = createLoginTask();
        loginTask.setCredentials(getCredentials());
        loginTask.execute();
    }

    public LoginTask createLoginTask() {
        LoginCallback callback = (task, result) -> {
            if (!isAdded()) {
                return;
            }
            enableLoginButton();
            // Both NA and EULA_NOT_ACCEPTED count as no error. For example, with EULA_NOT_ACCEPTED
            // the dialog is skipped and the success branch runs if a navigator is set.
            boolean error = TicketClient.getLastError() != NetworkException.ErrorType.NA
                    && TicketClient.getLastError() != NetworkException.ErrorType.EULA_NOT_ACCEPTED;
            if (error) {
                Logger.log(TAG, "Error: " + TicketClient.getLastError());
                String errorTitle = getString(StringResourceIds.account_error);
                String errMessage;
                // The title defaults to the account error. Maintenance, no internet and socket
                // time-out switch it to the network error title, and any error type not listed
                // gets the deactivated-account message.
                switch (TicketClient.getLastError()) {
                    case SERVER_MAINTENANCE_IN_PROGRESS:
                        // The maintenance text is a format string with the app name placed in it.
                        errMessage = String.format(getString(StringResourceIds.server_maintenance_in_progress), getString(StringResourceIds.app_name));
                        errorTitle = getString(StringResourceIds.str_network_error);
                        break;
                    case ACCOUNT_EXPIRED:
                        errMessage = getString(StringResourceIds.inactive_account_error);
                        break;
                    case NO_INTERNET_CONNECTION:
                        errMessage = getString(StringResourceIds.no_connection_to_server);
                        errorTitle = getString(StringResourceIds.str_network_error);
                        break;
                    case SOCKET_TIME_OUT_EXCEPTION:
                        errMessage = getString(StringResourceIds.no_connection_to_server);
                        errorTitle = getString(StringResourceIds.str_network_error);
                        break;
                    case BAD_CREDENTIALS:
                        errMessage = getString(StringResourceIds.common_login_error);
                        break;
                    default:
                        errMessage = getString(StringResourceIds.account_deactivated_message);
                }
                ConfirmDialogBuilder builder = new ConfirmDialogBuilder(getContext());
                builder.setTitle(errorTitle);
                builder.setMessage(errMessage);
                builder.setOkButton();
                builder.show();
            } else if (navigationListener != null) {
                // Remote config is fetched only when the application object is a
                // TelematicsApplication, and the feature flag's state is passed along.
                if(getActivity() != null && getActivity().getApplication() != null && getActivity().getApplication() instanceof TelematicsApplication) {
                    TelematicsApplication application = (TelematicsApplication) getActivity().getApplication();
                    application.fetchRemoteConfig(FeatureFlag.ID_1543_FIREBASE_REMOTE_CONFIG.isEnabled());
                }
                // Without a navigationListener, a successful login ends here after the button is
                // re-enabled, with no navigation.
                navigationListener.onLoginSuccess(result);
            }
        };
        // The handler receives this form, the callback, the AuthStore as navigator and the login
        // listener, so one handler carries all the result routing.
        LoginResultHandler resultHandler = new LoginResultHandler(this, callback);
        resultHandler.setNavigator(authStore);
        resultHandler.setListener(loginListener);

        return new LoginTask(getActivity(), resultHandler);
    }

    public void setAuthStore(AuthStore authStore) {
        this.authStore = authStore;
    }

    public void setLoginListener(Callback loginListener) {
        this.loginListener = loginListener;
    }

    public void setNavigationListener(OnboardingNavigator navigationListener) {
        this.navigationListener = navigationListener;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Both dependencies come from ViewModelHelper scoped to this fragment, replacing any that
        // were set earlier through the setters.
        ViewModelHelper viewModelHelper = new ViewModelHelper(this);
        setAuthStore( viewModelHelper.get(AuthStore.class) );
        setLoginListener( viewModelHelper.get(Callback.class) );
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created once per onCreate and then registered and unregistered on each resume and pause.
        statusReceiver = new TelematicsStatusReceiver(this);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Returns true only when Done is pressed with the button enabled; otherwise it returns
        // false so the editor keeps its default handling.
        if (loginButton.isEnabled() && actionId == EditorInfo.IME_ACTION_DONE) {
            UiUtils.hideKeyboard(getActivity());
            attemptLogin();
            return true;
        }
        if (!loginButton.isEnabled() ) {
            showErrors(true);
        }
        return false;
    }

    @Override
    public void onLoginFinished() {
    }

    @Override
    public void onPause() {
        super.onPause();
        if (statusReceiver != null) {
            // Unregistering here balances the registration in onResume.
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(statusReceiver);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_LOGIN_FINISHED");
        FragmentActivity activity = getActivity();
        if (activity != null) {
            // Registered only while an activity is attached, and only for the single
            // login-finished action.
            LocalBroadcastManager.getInstance(activity).registerReceiver(statusReceiver, filter);

            ErrorMessages.showNoConnectionIfOffline( activity ,getView());
        }
    }

    @Override
    public void onConnectionChanged(boolean connected) {
        FragmentActivity activity = getActivity();
        if(activity != null){
            // Runs the same offline check as onResume whenever the receiver reports a connectivity
            // change.
            ErrorMessages.showNoConnectionIfOffline( activity ,getView());
        }
    }
}
