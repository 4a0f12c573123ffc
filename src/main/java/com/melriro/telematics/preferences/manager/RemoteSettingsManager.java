package com.melriro.telematics.preferences.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.util.Log;

import com.melriro.telematics.setup.StringResourceIds;
import com.melriro.telematics.analytics.AnalyticsFactory;
import com.melriro.telematics.analytics.AnalyticsLoggerBase;
import com.melriro.telematics.base.provider.ProviderRequest;
import com.melriro.telematics.data.activation.SessionManager;
import com.melriro.telematics.navigation.Navigator;
import com.melriro.telematics.preferences.model.Settings;
import com.melriro.telematics.preferences.provider.CapabilitiesProvider;
import com.melriro.telematics.preferences.provider.RemoteSettingsProvider;

import java.net.HttpURLConnection;
import java.util.Date;
import java.util.Map;

/**
 * Manager that knows the way to store and retrieve settings objects remotely.
 *
 */
public class RemoteSettingsManager {

    private static final String TAG = RemoteSettingsManager.class.getSimpleName();

    /** The analytics consent user level setting key. */
    public static final String ENABLE_ANALYTICS_USER = "ENABLE_ANALYTICS_USER";

    /** The analytics consent global level setting key. */
    public static final String ENABLE_ANALYTICS_GLOBAL = "ENABLE_ANALYTICS_GLOBAL";

    /** The global consent downloading date. */
    public static final String ENABLE_ANALYTICS_GLOBAL_DATE = "ENABLE_ANALYTICS_GLOBAL_DATE";

    /** The Mixpanel analytics customer identifier. */
    public static final String APP_NAME_ON_ANALYTICS = "MIXPANEL_CUSTOMER_IDENTIFIER";

    /** The Mixpanel analytics project token. */
    public static final String MIXPANEL_ANALYTICS_TOKEN = "MIXPANEL_TOKEN";

    private Context mContext;
    private RemoteSettingsProvider mRemoteSettingsProvider;

    public RemoteSettingsManager(Context context) {
        mContext = context;
        mRemoteSettingsProvider = new RemoteSettingsProvider(context);
    }

    /**
     * Callback interface that gets notified whether settings were downloaded and saved successfully.
     */
    public interface OnSettingsLoadFinished {

        /**
         * Method invoked when the settings load and store was finished successfully.
         */
        void onLoaded();

        /**
         * Method invoked when the setting download or store failed.
         */
        void onLoadFailed(int errorCode);
    }

    /**
     * Download the settings from the remote server and store them in the local preferences.
     *
     * @param pm The current {@link PreferenceManager} object. Can be null.
     * @param listener Fires specific event callbacks for handling setting download and storing.
     */
    public void downloadAndApplySettings(final PreferenceManager pm, final OnSettingsLoadFinished listener){
        // Settings are written to the per-user store under the same keys that LocalSettingsManager
        // reads.
        mRemoteSettingsProvider.fetch(new ProviderRequest.ProviderCallback<Settings>() {
            @Override
            public void onSuccess(Settings settings) {
                // An absent setting falls back to false, 0 or true (learning card); parseBoolean
                // reads anything but "true" in any case as false.
                boolean tripEnd = settings.getTripEndNotification() != null ? Boolean.parseBoolean(settings.getTripEndNotification().value) : false;
                boolean inactivity = settings.getInactivityNotification() != null ? Boolean.parseBoolean(settings.getInactivityNotification().value) : false;
                // Only the numeric code of the consent state is stored and passed on.
                int consent = settings.getUserAnalytics() != null ? AnalyticsLoggerBase.ConsentState.fromValue(settings.getUserAnalytics().value).getCode() : 0;
                boolean drivingLearningCard = settings.getDriverLearningPeriodCard() != null ? Boolean.parseBoolean(settings.getDriverLearningPeriodCard().value) : true;

                // All four values go through one editor and are applied together, asynchronously.
                SharedPreferences.Editor editor = mContext
                        .getSharedPreferences(SessionManager.loadUserId(mContext), Context.MODE_PRIVATE)
                        .edit();
                editor.putBoolean(mContext.getString(StringResourceIds.key_settings_trip_end_notification), tripEnd);
                editor.putBoolean(mContext.getString(StringResourceIds.key_settings_inactivity_notification), inactivity);
                editor.putInt(mContext.getString(StringResourceIds.key_app_usage_pref), consent);
                editor.putBoolean(mContext.getString(StringResourceIds.key_driver_learning_card_enable_pref), drivingLearningCard);
                editor.apply();

                // When a preference screen is given, its checkboxes are set too, so the shown
                // state matches the values just stored.
                if (pm != null) {
                    CheckBoxPreference cbTripEnd = (CheckBoxPreference) pm.findPreference(mContext.getString(StringResourceIds.key_settings_trip_end_notification));
                    CheckBoxPreference cbInactivity = (CheckBoxPreference) pm.findPreference(mContext.getString(StringResourceIds.key_settings_inactivity_notification));

                    // Either checkbox may be missing from the screen; a missing one is skipped.
                    if (cbTripEnd != null) {
                        cbTripEnd.setChecked(tripEnd);
                    }

                    if (cbInactivity != null) {
                        cbInactivity.setChecked(inactivity);
                    }
                }

                // Update the analytics consent state.
                AnalyticsFactory.create(mContext).selectItem(consent);

                // The listener is optional in every callback of this class.
                if (listener != null) {
                    listener.onLoaded();
                }
            }

            @Override
            public void onError(int i, String s, String s2) {
                Log.e(TAG, "Unable to download remote settings from server.");

                if (listener != null) {
                    // Only the first error argument, the code, reaches the listener.
                    listener.onLoadFailed(i);
                }
            }
        });
    }

    /**
     * Overload method for {@link #downloadAndApplySettings(PreferenceManager, OnSettingsLoadFinished)} method
     * that does not update any {@link PreferenceManager}.
     *
     * @param listener Fires specific event callbacks for handling setting download and storing.
     */
    public void downloadSettings(final OnSettingsLoadFinished listener){
        // A null manager stores the values without touching any checkbox.
        downloadAndApplySettings(null, listener);
    }

    /**
     * Download the analytics capabilities from the server and store them in the default preferences.
     *
     * @param listener interface gets notified whether analytics capabilities loading finished.
     */
    public void downloadAnalyticsCapabilities(final OnSettingsLoadFinished listener) {
        CapabilitiesProvider capabilitiesProvider = new CapabilitiesProvider(mContext);

        capabilitiesProvider.fetch(new ProviderRequest.ProviderCallback<Map<String, String>>() {
            @Override
            public void onSuccess(Map<String, String> map) {

                String customerId = map.get(APP_NAME_ON_ANALYTICS);

                // Capabilities go to the default preferences, not the per-user file, so they are
                // shared by every user on the device.
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(mContext).edit();
                // Each value is written only when the server sent it; otherwise the earlier stored
                // value stays.
                if (customerId != null) {
                    editor.putString(APP_NAME_ON_ANALYTICS, customerId);
                }

                String analyticsCustomerToken = map.get(MIXPANEL_ANALYTICS_TOKEN);
                if (analyticsCustomerToken != null) {
                    editor.putString(MIXPANEL_ANALYTICS_TOKEN, analyticsCustomerToken);
                }

                String analyticsGlobalEnabled = map.get(ENABLE_ANALYTICS_GLOBAL);
                if (analyticsGlobalEnabled != null) {
                    Navigator analyticsGlobal = AnalyticsFactory.create(mContext);
                    analyticsGlobal.openProfile(analyticsGlobalEnabled);

                    // The timestamp records when the global value was last received, and is
                    // written only when that value is present.
                    Date date = new Date(System.currentTimeMillis());
                    editor.putLong(ENABLE_ANALYTICS_GLOBAL_DATE, date.getTime());
                }
                editor.apply();

                if (listener != null) {
                    listener.onLoaded();
                }
            }

            @Override
            public void onError(int i, String s, String s2) {

                if (listener != null) {
                    listener.onLoadFailed(i);
                }
            }
        });
    }

    /** Method used for user analytics consent uploading. */
    public static void applyAnalyticsSettings(Context context, boolean consentChanged) {

        // Uploading the changes to Analytics service.
        Navigator analytics = AnalyticsFactory.create(context);
        analytics.setProfile(SessionManager.getInstance().loadUserProfile(context));
        analytics.setSwipeEnabled(false, consentChanged);
    }

    /**
     * Upload the new setting value to the remote server.
     *
     * @param key the setting key
     * @param value the setting value
     * @param listener Fires specific event callbacks for handling setting upload.
     */
    public void uploadSetting(final int key, final Object value, final OnSettingsLoadFinished listener) {
        // Ids without a server name map to null; see Settings.getSettingKey.
        String serverSettingKey = Settings.getSettingKey(key);
        mRemoteSettingsProvider.upload(serverSettingKey, String.valueOf(value), new ProviderRequest.ProviderCallback<Void>() {

            @Override
            public void onSuccess(Void aVoid) {

                // The usage consent is not stored locally after upload; every other key is
                // mirrored through putSetting.
                if (key != StringResourceIds.key_app_usage_pref) {
                    LocalSettingsManager.putSetting(mContext, key, value);
                }

                if (listener != null) {
                    listener.onLoaded();
                }
            }

            @Override
            public void onError(int i, String s, String s2) {

                // HTTP 204 No Content arrives through onError but is treated as success, storing
                // the value and calling onLoaded as onSuccess does.
                if (i == HttpURLConnection.HTTP_NO_CONTENT) {
                    if (key != StringResourceIds.key_app_usage_pref) {
                        LocalSettingsManager.putSetting(mContext, key, value);
                    }
                    if (listener != null) {
                        listener.onLoaded();
                    }
                } else {
                    // The log shows the numeric resource id, not the server key name.
                    Log.e(TAG, "Unable to upload " + key + " setting to server.");

                    if (listener != null) {
                        listener.onLoadFailed(i);
                    }
                }
            }
        });
    }

}
