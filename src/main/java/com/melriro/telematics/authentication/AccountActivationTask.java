/*
 * Activates an account and then moves onboarding to its next step based on the outcome.
 * doInBackground sends an activation request built with action 1, using the device id and the
 * activation info. It returns any NetworkException instead of throwing it. onPostExecute first
 * tells the AccountActivationCallback that the work has ended, then either shows an error message
 * or signs in with the same login and password. The login result picks the route: back to sign-in
 * with the credentials prefilled, straight to completion, the Bluetooth OBD wizard, or the
 * tutorial.
 */
package com.melriro.telematics.authentication;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.melriro.telematics.AppConfig;
import com.melriro.telematics.Callback;
import com.melriro.telematics.CoroutineAsync;
import com.melriro.telematics.FeatureFlags;
import com.melriro.telematics.setup.StringResourceIds;
import com.melriro.telematics.authentication.onboarding.OnboardingNavigator;
import com.melriro.telematics.bluetoothOBD.OBDManager;
import com.melriro.telematics.data.AccountActivationInfo;
import com.melriro.telematics.data.AccountHelper;
import com.melriro.telematics.data.Automobiles;
import com.melriro.telematics.data.activation.ActivationRequest;
import com.melriro.telematics.utils.ErrorMessages;
import com.melriro.telematics.utils.NetworkException;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountActivationTask extends
        CoroutineAsync<Void, Void, NetworkException> {

    private static String TAG = "c";

    private Fragment fragment;
    private AccountActivationInfo activationInfo;
    private OnboardingNavigator navigator;
    /**
     * Receives onError when activation fails, and is also handed to the LoginResultHandler for the
     * follow-up login.
     */
    private Callback listener;
    /**
     * Told that the work has ended before any error or login handling, whatever the result.
     */
    private AccountActivationCallback callback;
    /**
     * Holds the application context so this object keeps no reference to an Activity context. It
     * stays null when none is passed, and then the automatic login is skipped.
     */
    private Context appContext;

    public AccountActivationTask(Fragment fragment,
                                 AccountActivationInfo activationInfo,
                                 OnboardingNavigator navigator,
                                 Callback listener,
                                 AccountActivationCallback callback,
                                 Context appContext) {
        super();
        this.fragment = fragment;
        this.activationInfo = activationInfo;
        this.navigator = navigator;
        this.listener = listener;
        this.callback = callback;
        if (appContext != null) {
            this.appContext = appContext.getApplicationContext();
        }
    }

    /**
     * Returns null when the request went through, or the NetworkException it raised so
     * onPostExecute can choose a message. If the fragment or its activity is already gone, no
     * request is sent and null is returned as well.
     */
    @Override
    public NetworkException doInBackground(Void... context) {
        try {
            if (fragment != null) {
                FragmentActivity activity = fragment.getActivity();
                if (activity != null) {
                    ActivationRequest.Builder builder = new ActivationRequest.Builder();
                    // Uses action 1 here, where the validation request in ActivateAccountFragment
                    // uses action 0.
                    builder.setAction(1);
                    builder.build(activity)
                            .activate(fragment.getActivity(), shared.platform.device.BatteryOptimizationUtil.getDeviceId(activity), activationInfo);
                }
            }
            return null;
        } catch (NetworkException e) {
            Log.e(TAG, "couldn't activate account", e);
            return e;
        }
    }

    @Override
    public void onPostExecute(@Nullable NetworkException error) {
        if (callback != null) {
            callback.onActivationFinished(this);
        }
        // An error of type NA counts as no error, so it falls through to the login branch just
        // like null does.
        if (error != null && error.getErrorType() != NetworkException.ErrorType.NA) {
            if (listener != null) {
                listener.onError(this);
            }

            // Network-level failures get the standard no-connection message, which needs the
            // activity as well as the view.
            if (error.getErrorType() == NetworkException.ErrorType.NO_INTERNET_CONNECTION ||
                    error.getErrorType() == NetworkException.ErrorType.SOCKET_TIME_OUT_EXCEPTION) {
                if (fragment != null) {
                    FragmentActivity activity = fragment.getActivity();
                    if (activity != null) {
                        ErrorMessages.showNoConnection(activity, fragment.getView(), true);
                    }
                }
            } else if (error.getErrorType() == NetworkException.ErrorType.LOGIN_AUTH_FAIL) {
                if (fragment != null) {
                    View view = fragment.getView();
                    if (view != null) {
                        ErrorMessages.showMessage(view,
                                fragment.getString(StringResourceIds.username_already_exists), true);
                    }
                }
            } else {
                // For any other error, the exception message is read as JSON and its errorMessage
                // field is shown. A message that is not JSON, or that lacks the field, falls back
                // to the account-not-created text.
                try {
                    String errorJson = error.getMessage();
                    JSONObject jsonObj = new JSONObject(errorJson);
                    ErrorMessages.showMessage(fragment.getView(), jsonObj.getString("errorMessage"), true);
                } catch (JSONException unintelligible) {
                    Log.e(TAG, "unintelligible server response", unintelligible);
                    if (fragment != null && fragment.getView() != null) {
                        ErrorMessages.showMessage(fragment.getView(),
                                fragment.getString(StringResourceIds.error_account_not_created), true);
                    }
                }
            }
        } else {
            // Decides where onboarding goes once the automatic sign-in with the new credentials
            // has finished.
            LoginCallback callback = new LoginCallback() {
                @Override
                public void onLoginResult(LoginTask task, NetworkException.ErrorType error) {
                    // If login failed, the user goes to the sign-in screen with the login and
                    // password passed as autofill credentials, so they need not retype them.
                    if (error != NetworkException.ErrorType.NA) {
                        Bundle args = new Bundle();
                        args.putParcelable("c.i.t.lf.autofillcredentials",
                                new Credentials(activationInfo.getLogin(), activationInfo.getPassword()));
                        navigator.navigate(OnboardingNavigator.ActivationAction.SIGN_IN, args);
                    } else {
                        if (fragment != null) {
                            Context context = fragment.getContext();
                            if (context != null) {
                                // Onboarding ends at once if the account is already active, the
                                // feature flag is on, or the tutorial-after-activation flag is not
                                // set. Only otherwise is the device setup path taken.
                                if (AccountHelper.isAccountActive(context) ||
                                        context.getResources().getBoolean(FeatureFlags.enable_self_activation_not_used) ||
                                        !AppConfig.getInstance(appContext).isTutorialAfterActivationShown()) {
                                    navigator.completeOnboarding();
                                } else {
                                    OBDManager.clearDevices(context);
                                    Automobiles.Vehicle[] vehicles = Automobiles.getInstance().getVehicles();
                                    // The wizard is shown only when at least one vehicle qualifies
                                    // for OBD, and it is passed the full vehicle array, not just
                                    // the OBD vehicles. A null array or no OBD vehicle leads to
                                    // the tutorial.
                                    if (vehicles != null &&
                                            Automobiles.getObdVehicles(context, vehicles).length > 0) {
                                        Bundle args = new Bundle();
                                        args.putParcelableArray("c.i.t.BluetoothOBDWizardFragment.Vehicles", vehicles);
                                        navigator.navigate(OnboardingNavigator.ActivationAction.BLUETOOTH_OBD_WIZARD, args);
                                    } else {
                                        navigator.navigate(OnboardingNavigator.ActivationAction.TUTORIAL, null);
                                    }
                                }
                            }
                        }
                    }
                }
            };
            // Here callback is the local LoginCallback above, which hides the field of the same
            // name. Without a fragment or an application context, no login starts and the
            // navigator is never called.
            if (fragment != null && appContext != null) {
                LoginResultHandler loginResultHandler = new LoginResultHandler(
                        fragment, callback);
                loginResultHandler.setListener(listener);
                LoginTask task = new LoginTask(appContext,
                        loginResultHandler);
                task.setCredentials(new Credentials(activationInfo.getLogin(),
                        activationInfo.getPassword()));
                task.execute();
            }
        }
    }
}
