/*
 * Holds the settings returned by the remote settings service, filled by Gson from the JSON names
 * in the @SerializedName annotations. It also maps local string resource ids to those same JSON
 * names for uploads. Each field wraps its value in a Setting, and a field is null when the
 * response lacks it, so callers check for null before reading value.
 */
package com.melriro.telematics.preferences.model;

import com.google.gson.annotations.SerializedName;
import com.melriro.telematics.setup.StringResourceIds;

public class Settings {

    @SerializedName("enableTripStartNotification")
    private Setting enableTripStartNotification;
    @SerializedName("enableTripEndNotification")
    private Setting enableTripEndNotification;
    @SerializedName("enableInactivityNotification")
    private Setting enableInactivityNotification;
    @SerializedName("enableUserAnalytics")
    private Setting enableUserAnalytics;
	@SerializedName("enableDriverLearningPeriodCard")
    private Setting enableDriverLearningPeriodCard;

    /**
     * Each value arrives as a string, so callers parse it themselves, for example with
     * Boolean.parseBoolean.
     */
    public class Setting {
        public String descriptionMessageCode;
        public String resolvedDescriptionText;
        public String value;
    }
    
    /**
     * Only four resource ids are mapped and any other id gives null; for example
     * key_app_usage_pref gives "enableUserAnalytics".
     */
    public static String getSettingKey(int key) {
        if (key == StringResourceIds.key_settings_trip_end_notification) {
            return KEY_END_TRIP;
        } else if (key == StringResourceIds.key_settings_inactivity_notification) {
            return KEY_INACTIVITY;
        } else if (key == StringResourceIds.key_app_usage_pref) {
            return KEY_USER_ANALYTICS;
        } else if (key == StringResourceIds.key_driver_learning_card_enable_pref) {
            return KEY_DRIVER_LEARNING_PERIOD_CARD;
        }
        
        return null;
    }
	
	public Setting getDriverLearningPeriodCard() {
        return enableDriverLearningPeriodCard;
    }

    /**
     * These names repeat the serialized names above, so a value uploaded under one of them reaches
     * the field that downloads read.
     */
    private static final String KEY_START_TRIP = "enableTripStartNotification";
    private static final String KEY_END_TRIP = "enableTripEndNotification";
    private static final String KEY_USER_ANALYTICS = "enableUserAnalytics";
    private static final String KEY_INACTIVITY = "enableInactivityNotification";
	private static final String KEY_DRIVER_LEARNING_PERIOD_CARD = "enableDriverLearningPeriodCard";

    public Setting getTripEndNotification() {
        return enableTripEndNotification;
    }
    
    public Setting getInactivityNotification() {
        return enableInactivityNotification;
    }
    
    public Setting getUserAnalytics() {
        return enableUserAnalytics;
    }
}
