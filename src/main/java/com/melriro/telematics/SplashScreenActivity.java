/*
 * Shows the splash layout, then routes the user after a configured delay. Control runs from
 * onCreate, optionally through fetchPermissionStrings, onResult and cacheFirestoreMap, then into
 * proceedAfterSplash, checkRoot and routeToNextScreen. When a config flag is set, it first fetches
 * a permission_strings document from Firestore and caches its fields as JSON in preferences. The
 * next screen is login, promotion code entry, onboarding profile edit, or a restart of the main
 * app. Login returns through onActivityResult, which always restarts the main app, and onDestroy
 * cancels any pending route.
 */
package com.melriro.telematics;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.melriro.telematics.analytics.AnalyticsAppCompatActivity;
import com.melriro.telematics.authentication.LogonActivity;
import com.melriro.telematics.authentication.TicketClient;
import com.melriro.telematics.authentication.onboarding.OnBoardActivity;
import com.melriro.telematics.authentication.onboarding.OnboardingNavigator;
import com.melriro.telematics.authentication.onboarding.activation.PromotionCodeActivity;
import com.melriro.telematics.data.activation.SessionManager;
import com.melriro.telematics.profile.ProfileSettingsHelper;
import com.melriro.telematics.profile.UserProfile;
import com.melriro.utility.android.PreferenceHelper;

import java.util.Map;

import support.text.keys.util.KeyNormalizer;
import lib.common.util.log.Logger;

import org.json.JSONObject;

import shared.core.util.StringUtils;

/**
 * Implements ResultCallback so it can pass itself as the Firestore fetch callback.
 */
public class SplashScreenActivity extends AnalyticsAppCompatActivity implements TelematicsApplication.ResultCallback {

    private static final String TAG = SplashScreenActivity.class.getSimpleName();

    AppConfig settings;

    /**
     * Kept from onCreate and checked when choosing how to schedule the route.
     */
    Bundle savedState;

    /**
     * Holds the delayed route so onDestroy can cancel it.
     */
    private final Handler splashHandler = new Handler();

    /**
     * A null map stores nothing. The key was already removed in onCreate, so no earlier run's
     * strings remain.
     */
    private void cacheFirestoreMap(Map<String, Object> map) {
        if (map != null) {
            JSONObject object = new JSONObject(map);
            String json = object.toString();
            if (json != null && !json.isEmpty()) {
                PreferenceHelper.putString(this, "FirestoreMap", json);
            }
        }
        // Routing starts only after the map is stored, so the cached copy is in place before the
        // next screen opens. Without a map the app goes on with its own strings.
        proceedAfterSplash();
    }

    /**
     * finishAffinity closes the activities in this task after the restart is started.
     */
    private void finishToMain() {
        TelematicsActivity.restartApp(this);
        finishAffinity();
    }

    private interface RootCheckCallback {
        void onResult(boolean hide);
    }

    /**
     * Skipped, reporting false, when the resource flag is off or the screen is small. Otherwise it
     * uses RootBeer, and a positive result shows a dialog before reporting true.
     */
    private void checkRoot(RootCheckCallback callback) {
        boolean checkForRoot = getResources().getBoolean(R.bool.check_for_root);
        boolean isSmallScreen = AppConfig.getInstance(this).isSmallScreen();
        if (!checkForRoot || isSmallScreen) {
            callback.onResult(false);
            return;
        }
        com.scottyab.rootbeer.RootBeer rootBeer = new com.scottyab.rootbeer.RootBeer(this);
        if (rootBeer.isRooted()) {
            // The full check counts for any device. On devices whose Build.DEVICE or Build.MODEL
            // matches one of the listed names, only the check without BusyBox is reported.
            if (rootBeer.isRootedWithoutBusyBoxCheck() ||
                    (!StringUtils.matches(Build.DEVICE, "ONEPLUS") &&
                            !StringUtils.matches(Build.MODEL, "ONEPLUS") &&
                            !StringUtils.matches(Build.DEVICE, "MOTO E") &&
                            !StringUtils.matches(Build.MODEL, "MOTO E"))
            ) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.root_detected_title);
                builder.setMessage(R.string.root_detected_message);
                // Both OK and cancelling report true, so once the dialog shows, the splash always
                // finishes.
                builder.setPositiveButton(R.string.button_OK, (dialog, which) -> callback.onResult(true));
                builder.setOnCancelListener(dialog -> callback.onResult(true));
                builder.show();
            } else {
                callback.onResult(false);
            }
        } else {
            callback.onResult(false);
        }
    }

    /**
     * Any result, including a cancelled login, leads to finishToMain; the request code is not
     * checked.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        finishToMain();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        savedState = savedInstanceState;

        setContentView(R.layout.splash_screen_fragment);
        settings = AppConfig.getInstance(this);

        ProgressBar progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        if (progressBar != null) {
            progressBar.setVisibility(!AppConfig.getInstance(this).getBooleanResource(R.bool.show_splash_progress_bar) ? View.GONE : View.VISIBLE);
        }

        // Removed on every launch, so only a fetch in this run can supply the cached map.
        PreferenceHelper.remove(this, "FirestoreMap");

        if (settings.isUsingFirestoreInGerman()) {
            fetchPermissionStrings(this);
        } else {
            proceedAfterSplash();
        }
    }

    /**
     * A root warning ends the splash with no routing at all.
     */
    void proceedAfterSplash() {
        checkRoot((rootDetected) -> {
            if (rootDetected)
                finish();
            else {
                // The delay comes from an integer resource.
                long splashDuration = AppConfig.getInstance(this).getIntegerAsLong(R.integer.show_splash_duration_millis);
                if (savedState == null && splashDuration > 0L)
                    splashHandler.postDelayed(this::routeToNextScreen, splashDuration);
                else
                    splashHandler.postDelayed(this::routeToNextScreen, splashDuration);
            }
        });
    }

    /**
     * Reads the permission_strings document from the collection named by a string resource.
     */
    void fetchPermissionStrings(TelematicsApplication.ResultCallback callback) {
        String key = getResources().getString(R.string.collection_key);
        DocumentReference permission_strings =
                FirebaseFirestore.getInstance().collection(key).document("permission_strings");

        // The callback gets the document's fields, or null when the fetch fails or finds no
        // document.
        if (permission_strings != null)
            permission_strings.get().addOnCompleteListener(task -> {
                // Stays null when the task fails or returns no snapshot, so the callback receives
                // null.
                Map<String, Object> data = null;
                if (task.isSuccessful()) {
                    Logger.info(TAG, "Succesfully got data from firestore");
                    DocumentSnapshot snapshot = task.getResult();
                    if (snapshot != null) {
                        data = snapshot.getData();
                    }
                }
                if (callback != null) {
                    callback.onResult(data);
                }
            });
        else if (callback != null)
            callback.onResult(null);
    }

    @Override
    public void onResult(Map<String, Object> data) {
        cacheFirestoreMap(data);
    }

    protected void routeToNextScreen() {
        final Intent intent;
        final UserProfile userProfile = SessionManager.getInstance().loadUserProfile(this);
        // true means a login is needed; the logon screen is started for a result instead of
        // finishing.
        boolean token = TicketClient.isLoginRequired(this);
        if (token) {
            Logger.info(TAG, "Session is expired and redirecting to login");
            startActivityForResult(new Intent(this, LogonActivity.class), 101);
        } else if (!TicketClient.hasStoredUsername(this)) {
            Logger.info(TAG, "hasExistingUser is: false");
            boolean hasSelfActivate = AppConfig.getInstance(this).isSelfActivationEnabled();
            if (hasSelfActivate) {
                intent = new Intent(this, PromotionCodeActivity.class);
                startActivity(intent);
                finish();
            } else {
                Logger.info(TAG, "hasExistingUser is: false and redirecting to login");
                startActivityForResult(new Intent(this, LogonActivity.class), 101);
            }

        } else {
            // Onboarding opens only when telematics is disabled, a profile exists, and its first
            // name, last name or email is empty.
            boolean isTelematicsDisabled = ProfileSettingsHelper.getInstance().isTelematicsDisabled(this);

            if (isTelematicsDisabled && null != userProfile && (KeyNormalizer.isEmpty(userProfile.getFirstName()) || KeyNormalizer.isEmpty(userProfile.getLastName()) ||
                    KeyNormalizer.isEmpty(userProfile.getEmail()))) {
                intent = new Intent(this, OnBoardActivity.class);
                // The action is passed as its ordinal int.
                intent.putExtra("com.melriro.telematics.authentication.onboarding.PARAM_REAUTHENTICATE", OnboardingNavigator.ActivationAction.EDIT_PROFILE.ordinal());
                startActivity(intent);
                finish();
            } else {
                finishToMain();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Drops the pending route so it cannot start a screen after the activity is destroyed.
        splashHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected String getScreenName() {
        return "SplashScreen";
    }
}
