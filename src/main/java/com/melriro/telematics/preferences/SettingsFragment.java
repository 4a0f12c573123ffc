/*
 * Builds the settings screen from an XML preference resource, then prunes and rewires it using
 * AppConfig switches, feature flags and the stored user's enrollment type. onCreate does the
 * structural work: it uppercases category titles, removes entries the configuration hides and
 * attaches click handlers that open other activities. When mobile data collection is on, it also
 * shows a loading dialog while RemoteSettingsManager downloads remote values into this fragment's
 * preference manager. onResume rebinds change listeners and refreshes shown values on every
 * return; notification checkbox changes are uploaded through the same manager and reverted on
 * failure. The loading dialog is shared by the download callbacks and onDestroy, which dismisses
 * it if it is still showing.
 */
package com.melriro.telematics.preferences;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;
import android.preference.PreferenceScreen;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.widget.Toast;

import com.norsatia.mobile.devices.DeviceManager;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.melriro.telematics.AppConfig;
import com.melriro.telematics.ColorRes;
import com.melriro.telematics.FeatureFlag;
import com.melriro.telematics.FeatureFlags;
import com.melriro.telematics.setup.StringResourceIds;
import com.melriro.telematics.XmlResources;
import com.melriro.telematics.alerts.AlertsActivity;
import com.melriro.telematics.analytics.AnalyticsFactory;
import com.melriro.telematics.analytics.GoogleAnalyticsHelper;
import com.melriro.telematics.bluetoothsetup.BluetoothTutorialHelper;
import com.melriro.telematics.data.AccountHelper;
import com.melriro.telematics.data.activation.SessionManager;
import com.melriro.telematics.preferences.manager.LocalSettingsManager;
import com.melriro.telematics.preferences.manager.RemoteSettingsManager;
import com.melriro.telematics.profile.UserProfile;
import com.melriro.telematics.screens.ConfirmDialogBuilder;
import com.melriro.telematics.snooze.SnoozeActivity;
import com.melriro.telematics.tripdetection.TripManager;
import com.melriro.telematics.views.LoadingDialog;

import java.util.HashSet;
import java.util.Set;

/**
 * Fragment showing the app settings.
 */
public class SettingsFragment extends PreferenceFragment {


    /**
     * Created in onCreate and reused by the checkbox listeners set in onResume, which relies on
     * onCreate having run first.
     */
    private RemoteSettingsManager mRemoteSettingsManager;
    /**
     * Loading dialog shown during the remote settings download; it is created in onCreate even
     * when no download starts.
     */
    private Dialog mProgressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Becomes true only when the feature flag checked below is on and the stored profile is
        // MOBILE_FLEXIBLE. It then forces the Bluetooth assist entry out, whatever the other
        // config checks say.
        boolean isLockedForHideFeature = false;
        super.onCreate(savedInstanceState);
        // Must run before any findPreference call, because every lookup below reads the tree this
        // inflates.
        addPreferencesFromResource(XmlResources.settings);
        AppConfig appConfig = AppConfig.getInstance(getActivity());
        mRemoteSettingsManager = new RemoteSettingsManager(getActivity());
        mProgressDialog = new LoadingDialog(getActivity());
        // Cancelling the loading dialog finishes the host activity, so the user leaves rather than
        // staying on a screen whose remote values are still loading.
        mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                getActivity().finish();
            }
        });
        // Gates everything tied to remote settings. When false, the snooze and Wi-Fi upload
        // entries are removed and no download is started.
        boolean showRemoteSettings = appConfig.isMobileDataCollection();

        // Category titles are uppercased at runtime from their XML text. Each lookup is
        // null-checked because a key may be missing from the resource.
        PreferenceGroup notificationsCategory = (PreferenceGroup) findPreference(getString(StringResourceIds.key_settings_notifications_category));
        if (notificationsCategory != null) {
            notificationsCategory.setTitle(notificationsCategory.getTitle().toString().toUpperCase());
        }

        PreferenceGroup tripRecordCategory = (PreferenceGroup) findPreference(getString(StringResourceIds.key_settings_tripRecord_category));
        if (tripRecordCategory != null) {
            tripRecordCategory.setTitle(tripRecordCategory.getTitle().toString().toUpperCase());
        }

        PreferenceGroup generalCategory = (PreferenceGroup) findPreference(getString(StringResourceIds.key_settings_general_category));
        if (generalCategory != null) {
            generalCategory.setTitle(generalCategory.getTitle().toString().toUpperCase());
        }
        // The profile is loaded twice here; the first load is null-checked before
        // getEnrollmentType is called on the second.
        if(FeatureFlag.CCRD_9060_HIDE_BLUETOOTHASSIST_FOR_MOBILEFLEX.isEnabled() && getActivity() != null && SessionManager.getInstance().loadUserProfile(getActivity()) != null  && SessionManager.getInstance().loadUserProfile(getActivity()).getEnrollmentType() == UserProfile.ENROLLMENT_TYPE_ENUM.MOBILE_FLEXIBLE){
            isLockedForHideFeature = true;
        }
        final Preference bluetoothPreference = findPreference(getString(StringResourceIds.key_settings_preferenceScreen_bluetoothAssist));
        // Bluetooth assist is kept only when the screen is small or assist is enabled, remote
        // settings are on, beacon assist is on and the hide flag has not locked it; otherwise it
        // is removed from the trip record category. Example: small screen, remote on, beacon on
        // and not locked keeps it even when isBluetoothAssistEnabled is false.
        if ((appConfig.isSmallScreen() || appConfig.isBluetoothAssistEnabled()) && showRemoteSettings && appConfig.isBeaconAssistEnabled() && !isLockedForHideFeature) {
            if (bluetoothPreference != null) {
                // Assist is allowed only while the account is not active. For an active account,
                // the title is tinted with the line color and a click shows the locked-feature
                // dialog instead of the Bluetooth screen.
                final boolean isBtAssistAllowed = !AccountHelper.isAccountActive(getActivity());
                if (!isBtAssistAllowed) {
                    Spannable spannable = new SpannableString(getString(StringResourceIds.bluetooth_assist));
                    spannable.setSpan(new ForegroundColorSpan(getResources().getColor(ColorRes.line)), 0, spannable.length(), 0);
                    bluetoothPreference.setTitle(spannable);
                }
                bluetoothPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        if (!isBtAssistAllowed) {
                            showLockedFeatureDialog();
                        } else {
                            // The last argument is true when DeviceManager lists no devices; for
                            // example, a size of 0 gives true.
                            BluetoothTutorialHelper.openBluetoothScreen(getActivity(), null,
                                    DeviceManager.getInstance().getDevices(getActivity()).size() == 0);
                        }
                        // Returning false lets the framework continue its click handling, which
                        // includes this fragment's onPreferenceTreeClick.
                        return false;
                    }
                });
            }
        } else {
            if (tripRecordCategory != null && bluetoothPreference != null) {
                tripRecordCategory.removePreference(bluetoothPreference);
            }
        }

        Preference snoozePreference = getPreferenceScreen().findPreference(getString(StringResourceIds.key_settings_snooze));
        // Snooze is removed when config disables it, or when remote settings are off and the entry
        // exists.
        if (!appConfig.isSnoozeEnabled() || (!showRemoteSettings && snoozePreference != null)) {
            if (tripRecordCategory != null) {
                tripRecordCategory.removePreference(snoozePreference);
            }
        }

        if (!showRemoteSettings) {
            if (tripRecordCategory != null) {
                tripRecordCategory.removePreference(findPreference(getString(StringResourceIds.key_settings_wifi_upload)));
            }
        } else {
            // With remote settings on, a snooze click records an analytics event and then opens
            // SnoozeActivity.
            if (snoozePreference != null) {
                snoozePreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        AnalyticsFactory.create(getActivity().getApplicationContext()).trackSnoozeClicked();
                        Intent intent = new Intent(getActivity(), SnoozeActivity.class);
                        startActivity(intent);
                        return true;
                    }
                });
            }

            // The dialog is shown only while the activity exists and is not destroyed.
            if (getActivity() != null && !getActivity().isDestroyed()) {
                mProgressDialog.show();
            }
            // Remote values are written into this fragment's preference manager. On success the
            // dialog closes. On failure it also closes and a long toast shows
            // settings_download_error; the errorMessage argument is not used.
            mRemoteSettingsManager.downloadAndApplySettings(getPreferenceManager(), new RemoteSettingsManager.OnSettingsLoadFinished() {
                @Override
                public void onLoaded() {
                    if (mProgressDialog != null && mProgressDialog.isShowing() && !getActivity().isDestroyed()) {
                        mProgressDialog.dismiss();
                    }
                }

                @Override
                public void onLoadFailed(int errorMessage) {
                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), StringResourceIds.settings_download_error, Toast.LENGTH_LONG).show();
                    }
                }
            });
        }
        // Empties the trip record category when its options are hidden; removeEmptyCategories then
        // drops the empty category itself.
        if(!appConfig.isTripRecordingOptionShown()){
            if(tripRecordCategory!=null)
            tripRecordCategory.removeAll();
        }

        // Driving alerts opens AlertsActivity, but the block below may remove the entry again
        // depending on enrollment.
        Preference drivingAlertsPref = getPreferenceScreen().findPreference(getString(StringResourceIds.key_settings_drivingAlerts));
        if (drivingAlertsPref != null) {
            drivingAlertsPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Intent intent = new Intent(getActivity(), AlertsActivity.class);
                    startActivity(intent);
                    return true;
                }
            });
        }

        if (notificationsCategory != null && drivingAlertsPref != null) {
            UserProfile userProfile = SessionManager.getInstance().loadUserProfile(getActivity());
            // A null profile keeps the entry, and so does OBD. MOBILE_FLEXIBLE and
            // MOBILE_WITH_VEHICLE_IDENTIFIER keep it only when the family function is shown for
            // all enrollments. Every other enrollment type loses it. Example: MOBILE_FLEXIBLE with
            // that switch off removes it.
            if (userProfile != null && userProfile.getEnrollmentType() != UserProfile.ENROLLMENT_TYPE_ENUM.OBD
                    && (userProfile.getEnrollmentType() != UserProfile.ENROLLMENT_TYPE_ENUM.MOBILE_FLEXIBLE || !AppConfig.getInstance(getContext()).isFamilyFunctionForAllEnrollmentsShown())
                    && (userProfile.getEnrollmentType() != UserProfile.ENROLLMENT_TYPE_ENUM.MOBILE_WITH_VEHICLE_IDENTIFIER || !AppConfig.getInstance(getContext()).isFamilyFunctionForAllEnrollmentsShown())) {
                notificationsCategory.removePreference(drivingAlertsPref);
            }
        }


        // Log upload is removed from the root screen unless debug file upload is enabled.
        Preference uploadFileRef = findPreference(getString(StringResourceIds.key_settings_uploadLogFiles));
        if (uploadFileRef != null) {
            if (!appConfig.isDebugFileUploadEnabled()) {
                getPreferenceScreen().removePreference(uploadFileRef);
            }
        }

        final PreferenceGroup radioNetworksPreferences = (PreferenceGroup) findPreference(getString(StringResourceIds.key_settings_services));
        if (radioNetworksPreferences != null) {
            radioNetworksPreferences.setTitle(radioNetworksPreferences.getTitle().toString().toUpperCase());
        }
        // Must run after all the removals above, so that categories they emptied disappear too.
        removeEmptyCategories();

        PreferenceGroup appUsageCategory = (PreferenceGroup) findPreference(getString(StringResourceIds.key_app_usage_category));
        if (appUsageCategory != null) {
            appUsageCategory.setTitle(appUsageCategory.getTitle().toString().toUpperCase());
        }
        // The app usage category is removed when analytics is not signed in or the
        // show_app_usage_in_settings resource flag is false. Its children are cleared first, then
        // the category is removed from the root.
        if (appUsageCategory != null && (!AnalyticsFactory.create(getActivity().getApplicationContext()).isSignedIn() || !getResources().getBoolean(FeatureFlags.show_app_usage_in_settings))){
            appUsageCategory.removeAll();
            getPreferenceScreen().removePreference(appUsageCategory);
        }
    }

    @Override
    public void onDestroy() {
        // Dismisses the loading dialog if the fragment is destroyed before the download callback
        // arrives.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Removes every direct PreferenceCategory child of the root that has no children; nested
     * categories are not inspected. Candidates are collected first and removed afterwards, because
     * removing by index during the loop would shift later children and skip one. Example: if
     * children 1 and 2 are both empty, removing 1 at i=1 would move 2 into slot 1, and the loop
     * would pass over it.
     */
    private void removeEmptyCategories() {
        Set<PreferenceGroup> emptyCategories = new HashSet<>();
        for (int i = 0; i < getPreferenceScreen().getPreferenceCount(); i++) {
            Preference pref = getPreferenceScreen().getPreference(i);
            if (pref instanceof PreferenceCategory) {
                if (((PreferenceCategory) pref).getPreferenceCount() < 1) {
                    emptyCategories.add((PreferenceCategory) pref);
                }
            }
        }
        for (Preference p : emptyCategories) {
            getPreferenceScreen().removePreference(p);
        }
    }

    /**
     * The locked-feature message format receives the app name for both of its arguments; the
     * dialog has only an OK button.
     */
    private void showLockedFeatureDialog() {
        ConfirmDialogBuilder dialog = new ConfirmDialogBuilder(getActivity());
        dialog.setTitleRes(StringResourceIds.locked_feature_title);
        dialog.setMessage(getString(StringResourceIds.locked_feature_msg,
                getString(StringResourceIds.app_name),
                getString(StringResourceIds.app_name)));
        dialog.setOkButton();
        dialog.show();
    }

    /**
     * A nested PreferenceScreen opens in its own dialog. After super has handled the click, that
     * dialog's background is painted with primary_background. The super result is ignored and
     * false is returned in every case.
     */
    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        super.onPreferenceTreeClick(preferenceScreen, preference);
        if (preference != null && preference instanceof PreferenceScreen) {
            if (((PreferenceScreen) preference).getDialog() != null) {
                ((PreferenceScreen) preference).getDialog().getWindow().getDecorView()
                        .setBackgroundColor(getResources().getColor(ColorRes.primary_background));
            }
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume re-sets every listener and refreshes shown values each time the fragment
        // returns, so values changed in other screens appear here.
        FirebaseAnalytics.getInstance(getContext())
                .setCurrentScreen(getActivity(), "Settings", null);

        // Turning auto activity recognition on or off starts or stops trip detection. If the
        // fragment is not added, false is returned, so the change is rejected and not saved.
        final Preference autoActivityRecognitionPreference = findPreference(getString(StringResourceIds.key_settings_autoActivityRecognition));
        if (autoActivityRecognitionPreference != null) {
            autoActivityRecognitionPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    if (isAdded()) {
                        if (Boolean.TRUE.equals(newValue)) {
                            TripManager.getInstance(getActivity()).startTripDetection(getActivity());
                        } else {
                            TripManager.getInstance(getActivity()).stopTripDetection(getActivity());
                        }
                        return true;
                    }
                    return false;
                }
            });
        }

        final String keyTripEndNotification = getString(StringResourceIds.key_settings_trip_end_notification);
        final String keyInactivityNotification = getString(StringResourceIds.key_settings_inactivity_notification);
        final String keyNonRecPhoneNotification = getString(StringResourceIds.key_settings_non_recording_phone_notification);
        final CheckBoxPreference tripEndCheckBox = (CheckBoxPreference) findPreference(keyTripEndNotification);
        final CheckBoxPreference inactivityCheckBox = (CheckBoxPreference) findPreference(keyInactivityNotification);
        final CheckBoxPreference nonRecPhoneCheckBox = (CheckBoxPreference) findPreference(keyNonRecPhoneNotification);

        // The checkbox state is read from a SharedPreferences file named by the user id; a missing
        // key counts as checked.
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences(SessionManager.loadUserId(getActivity()), Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            if (tripEndCheckBox != null) {
                tripEndCheckBox.setChecked(sharedPreferences.getBoolean(keyTripEndNotification, true));
                tripEndCheckBox.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, final Object newValue) {
                        // The change is accepted at once and then uploaded. On failure, the
                        // checkbox is set to the opposite of newValue, which is its old state, and
                        // an error toast shows. Example: the user checks it, so newValue is true;
                        // if the upload fails, setChecked(false) runs.
                        mRemoteSettingsManager.uploadSetting(StringResourceIds.key_settings_trip_end_notification, newValue, new RemoteSettingsManager.OnSettingsLoadFinished() {
                            @Override
                            public void onLoaded() {
                            }

                            @Override
                            public void onLoadFailed(int errorMessage) {
                                if (getActivity() != null && isAdded()) {
                                    ((CheckBoxPreference) findPreference(getString(StringResourceIds.key_settings_trip_end_notification))).setChecked(!(Boolean) newValue);
                                    Toast.makeText(getActivity(), StringResourceIds.settings_upload_error, Toast.LENGTH_LONG).show();
                                }
                            }
                        });
                        return true;
                    }
                });
            }
            if (inactivityCheckBox != null) {
                inactivityCheckBox.setChecked(sharedPreferences.getBoolean(keyInactivityNotification, true));
                inactivityCheckBox.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, final Object newValue) {
                        // Same upload-then-revert flow as the trip end checkbox, for the
                        // inactivity notification key.
                        mRemoteSettingsManager.uploadSetting(StringResourceIds.key_settings_inactivity_notification, newValue, new RemoteSettingsManager.OnSettingsLoadFinished() {
                            @Override
                            public void onLoaded() {
                            }

                            @Override
                            public void onLoadFailed(int errorMessage) {
                                if (getActivity() != null && isAdded()) {
                                    ((CheckBoxPreference) findPreference(getString(StringResourceIds.key_settings_inactivity_notification))).setChecked(!(Boolean) newValue);
                                    Toast.makeText(getActivity(), StringResourceIds.settings_upload_error, Toast.LENGTH_LONG).show();
                                }
                            }
                        });
                        return true;
                    }
                });
            }
            if (nonRecPhoneCheckBox != null) {
                // On the primary device, the non-recording notification is forced off and
                // disabled, with no listener. On other devices, it reads and writes
                // LocalSettingsManager only and nothing is uploaded.
                if (SessionManager.isPrimaryDevice(getActivity())) {
                    nonRecPhoneCheckBox.setChecked(false);
                    nonRecPhoneCheckBox.setEnabled(false);
                } else {
                    nonRecPhoneCheckBox.setEnabled(true);
                    nonRecPhoneCheckBox.setChecked(LocalSettingsManager.isNonRecordingNotificationEnabled(getActivity()));
                    nonRecPhoneCheckBox.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                        @Override
                        public boolean onPreferenceChange(Preference preference, Object newValue) {
                            LocalSettingsManager.setNonRecordingNotification(getActivity(), (Boolean) newValue);
                            return true;
                        }
                    });
                }
            }
        }

        final Preference lengthUnitsPreference = findPreference(getString(StringResourceIds.key_settings_lengthUnits));
        if (lengthUnitsPreference != null) {
            // The summary shows the display name of the current length units.
            lengthUnitsPreference.setSummary(AppConfig.getInstance(getActivity()).getLengthUnits().getDisplayName(getActivity()));
        }

        Preference analyticsPreference = findPreference(getString(StringResourceIds.analytics_settings));
        if (analyticsPreference != null) {
            analyticsPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // Tracking is enabled only when newValue is the Boolean.TRUE instance; any
                    // other value disables it.
                    if (newValue == Boolean.TRUE) {
                        GoogleAnalyticsHelper.enableTracking(getActivity());
                    } else {
                        GoogleAnalyticsHelper.disableTracking(getActivity());
                    }
                    return true;
                }
            });
        }

        PreferenceGroup appUsageCategory = (PreferenceGroup) findPreference(getString(StringResourceIds.key_app_usage_category));
        if (appUsageCategory != null) {
            Preference appUsagePref = appUsageCategory.findPreference(getString(StringResourceIds.key_app_usage_pref));
            if (appUsagePref != null) {
                // The app usage title and summary come from AppUsagePicker and are refreshed on
                // each resume.
                appUsagePref.setTitle(AppUsagePicker.getAppUsageName(getActivity()));
                appUsagePref.setSummary(AppUsagePicker.getAppUsageDescription(getActivity()));
            }
        }

    }
}
