/*
 * Lists the configuration keys, each paired with the string name that config sources use to look
 * it up: a string resource name in ContextConfigSource and a parameter name in RemoteConfigSource.
 * Because toString returns that name, string concatenation shows the lookup name, not the constant
 * name.
 */
package com.melriro.telematics.config;

public enum ConfigKey {
	PORTAL_URL("PortalUrl"),
	MOBILE_GATEWAY_URL("GatewayUrl"),
	ODB_GATEWAY_URL("OdbGatewayUrl"),
	TRIAL_PORTAL_URL("TrialPortalURL"),
	TRIAL_MOBILE_GATEWAY_URL("TrialGatewayURL"),
	FEEDBACK_EMAIL_TO("feedback_email_to"),
	FEEDBACK_PHONE_NUM("feedback_phone_num"),
	TD_USE_ACTIVITY_MONITOR("use_activity_monitor"),
	SHOW_TD_DEBUG_INFO("show_TD_debug_info"),
	MAGNETOMETER_FREQUENCY("magnetometer_frequency"),
	GYROSCOPE_FREQUENCY("gyroscope_frequency"),
	ACCELEROMETER_FREQUENCY("accelerometer_frequency"),
	MIN_SUPPORTED_VERSION_ANDROID("minimumSupportedVersionAndroid"),
	REWARDS_URL("rewards_url"),
	DISCARDED_TRIP_VALUES("discardedTripValues"),
	WEDGE_LOW_BATTERY_LEVEL("wedgeLowBatteryLevel"),
	WEDGE_FIRMWARE_VERSION("wedgeFirmwareVersion"),
	WEDGE_FIRMWARE_FILENAME("wedgeFirmwareFilename"),
	WEDGE_FIRMWARE_URL("wedgeFirmwareUrl")
	;

	private final String value;

	ConfigKey(String value) {
		this.value = value;
	}

	/**
	 * Scans every constant and compares names exactly, so case matters; a null or unknown name
	 * matches nothing and throws IllegalArgumentException instead of returning null.
	 */
	public static ConfigKey fromValue(String value) {
		for (ConfigKey e : values()) {
			if (e.value.equals(value)) {
				return e;
			}
		}
		throw new IllegalArgumentException(String.format("resource key %s is not used by any instance", value));
	}

	public String getValue() {
		return value;
	}

	@Override
	public String toString() {
		return getValue();
	}
}
