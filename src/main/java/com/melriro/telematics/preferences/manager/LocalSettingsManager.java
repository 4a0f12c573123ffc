package com.melriro.telematics.preferences.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.melriro.telematics.setup.StringResourceIds;
import com.melriro.telematics.data.activation.SessionManager;

/**
 * Manager that knows the way to store and retrieve settings objects locally.
 *
 */
public class LocalSettingsManager {

    /**
     * Get {@link Boolean} value of non recording notification setting.
     * If a settings option is not found in the local settings, then the default value is TRUE.
     * In case where a {@link Context} object is null, defaults to TRUE.
     * @param context required for finding the local preference store.
     * @return Boolean local value for Phone Non-Recording Notification option.
     */
    public static boolean isNonRecordingNotificationEnabled(Context context) {
        // A null context cannot reach the preference store, so this falls back to the same TRUE
        // used when the key is absent.
        if (context == null) {
            Log.e("LocalSettingsManager", "Context is null, defaulting to TRUE value for NonRecordingNotification");
            return true;
        }

        // Preferences live in a file named by the loaded user id, so each user keeps separate
        // settings.
        return context.getSharedPreferences(SessionManager.loadUserId(context), Context.MODE_PRIVATE)
                .getBoolean(context.getString(StringResourceIds.key_settings_non_recording_phone_notification), true);
    }

    /**
     * Get {@link Boolean} value for driver hide learning card option.
     * In case the option is not found, then the default value is FALSE.
     *
     * @param context required for finding the local preference store.
     * @return Boolean local value for hiding driver learning card in main activity.
     */
    public static boolean isDriverLearningCardDisabled(Context context) {
        // The store holds an "enable" flag that defaults to true, so an absent key reads as not
        // disabled (false).
        return !context.getSharedPreferences(SessionManager.loadUserId(context), Context.MODE_PRIVATE)
                .getBoolean(context.getString(StringResourceIds.key_driver_learning_card_enable_pref), true);
    }

    /**
     * Store new {@link Object} value for a particular setting to local preferences.
     *
     * @param context the caller {@link Context} object required for preference store.
     * @param key the key of the current settings option. The key is used to find local preference store keys.
     * @param value the value of the settings option
     */
    public static void putSetting(Context context, int key, Object value) {
        // The int key is a string resource id, resolved here to the actual preference key.
        SharedPreferences.Editor editor = context
                .getSharedPreferences(SessionManager.loadUserId(context), Context.MODE_PRIVATE)
                .edit();

        // Booleans and Integers keep their type; anything else is stored as a string, so a null
        // value is saved as "null".
        if (value instanceof Boolean) {
            editor.putBoolean(context.getString(key), (Boolean)value);
        } else if (value instanceof Integer) {
            editor.putInt(context.getString(key), (Integer)value);
        } else {
            editor.putString(context.getString(key), String.valueOf(value));
        }

        editor.apply();
    }

    /**
     * Sets the @param enabled value to local key-value store for notification option.
     * @param context required for local store access
     * @param enabled the value of the notification option from UI
     */
    public static void setNonRecordingNotification(Context context, Boolean enabled) {
        putSetting(context, StringResourceIds.key_settings_non_recording_phone_notification, enabled);
    }

}
