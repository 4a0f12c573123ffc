package com.melriro.utility.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Stand-in for the maker's preference helper: reads and writes the app's default
 * SharedPreferences, the same file the app's own code reads with PreferenceManager. A key may be
 * given as text or as a string resource id. Missing values read as null, false or 0 unless a
 * default is given.
 */
public final class PreferenceHelper {
    private PreferenceHelper() {
    }

    public static SharedPreferences getDefaultPrefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static SharedPreferences getPreferences(Context context) {
        return getDefaultPrefs(context);
    }

    public static String getString(Context context, String key) {
        return getString(context, key, null);
    }

    public static String getString(Context context, String key, String defaultValue) {
        return getDefaultPrefs(context).getString(key, defaultValue);
    }

    public static String getString(Context context, int keyRes, String defaultValue) {
        return getString(context, context.getString(keyRes), defaultValue);
    }

    /**
     * A null value removes the key.
     */
    public static void putString(Context context, String key, String value) {
        getDefaultPrefs(context).edit().putString(key, value).apply();
    }

    public static void putString(Context context, int keyRes, String value) {
        putString(context, context.getString(keyRes), value);
    }

    public static boolean getBoolean(Context context, String key) {
        return getBoolean(context, key, false);
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return getDefaultPrefs(context).getBoolean(key, defaultValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        getDefaultPrefs(context).edit().putBoolean(key, value).apply();
    }

    public static long getLong(Context context, String key) {
        return getLong(context, key, 0L);
    }

    public static long getLong(Context context, String key, long defaultValue) {
        return getDefaultPrefs(context).getLong(key, defaultValue);
    }

    public static void putLong(Context context, String key, long value) {
        getDefaultPrefs(context).edit().putLong(key, value).apply();
    }

    public static int getInt(Context context, String key) {
        return getDefaultPrefs(context).getInt(key, 0);
    }

    public static void remove(Context context, String key) {
        getDefaultPrefs(context).edit().remove(key).apply();
    }
}
