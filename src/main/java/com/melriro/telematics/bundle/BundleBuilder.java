/*
 * Wraps one android Bundle in a fluent builder: each put method writes into it and returns the
 * same builder, so calls chain before getBundle hands the Bundle out.
 */
package com.melriro.telematics.bundle;

import android.os.Bundle;

public class BundleBuilder {

	private static final String prefix = "a";

	public static final String KEY_VEHICLE_ID = prefix + ".VEHICLE_ID";
	private static final String KEY_USER_ID = prefix + ".USER_ID";

	private final Bundle bundle = new Bundle();

	public Bundle getBundle() {
		return bundle;
	}

	public BundleBuilder putString(String key, String value) {
		bundle.putString(key, value);
		return this;
	}

	public BundleBuilder putBoolean(String key, boolean value) {
		bundle.putBoolean(key, value);
		return this;
	}
}
