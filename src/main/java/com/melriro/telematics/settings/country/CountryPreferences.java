/*
 * Reads one boolean from the default SharedPreferences, under a key whose name comes from a string
 * resource, and returns false when nothing is stored.
 */
package com.melriro.telematics.settings.country;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.melriro.telematics.setup.StringResourceIds;

public class CountryPreferences {

	public static boolean isRsaCountryCheckEnabled(Context context) {
		String key = context.getString(StringResourceIds.key_rsa_country_check);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getBoolean(key, false);
	}
}
