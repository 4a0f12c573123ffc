/*
 * Keeps per-session state in a lazily created singleton: an in-memory user id and a cached
 * UserProfile. Static helpers read and write the primary-device flag and the stored user id in the
 * default SharedPreferences. Profiles are saved as Gson JSON and read back only while the cache is
 * empty, so after the first successful load the cache is the source. applyPrimaryDeviceState turns
 * the primary flag into starting or stopping trip detection.
 */
package com.melriro.telematics.data.activation;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.melriro.telematics.profile.UserProfile;
import com.melriro.telematics.settings.account.TelematicsAccount;
import com.melriro.telematics.tripdetection.TripManager;

import java.lang.reflect.Type;

import lib.common.util.log.Logger;

/**
 * The SessionManager manages shared preferences, including storing and retrieving a user id, device primary state and
 * the UserProfile for the session.
 */
public class SessionManager {
    private static final String TAG = SessionManager.class.getSimpleName();

    /**
     * One notifier object lives for the whole life of the singleton and is handed out by
     * getNotifier.
     */
    private final TelematicsAccount notifier = new TelematicsAccount();
	private UserProfile userProfile;
	private String userId;
	private static SessionManager instance;

    private SessionManager() {
	}

	/**
	 * The instance is created on the first call, and later calls return that same object.
	 */
	public static SessionManager getInstance() {
		if (instance == null) {
			instance = new SessionManager();
		}

		return instance;
	}

    public TelematicsAccount getNotifier() {
        return notifier;
    }

    /**
     * Returns true when the context is null or no value has been stored yet.
     */
    public static boolean isPrimaryDevice(Context context) {
		boolean result = true;
		if (context != null) {
			SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
			result = sharedPrefs.getBoolean("param is primary device", true);
		}

		return result;
	}

	/**
	 * Returns null when there is no context or no id has been stored.
	 */
	public static String loadUserId(Context context) {
		if (context != null) {
			SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
			return sharedPrefs.getString("userId", null);
		} else {
			return null;
		}
	}

	/**
	 * With a null context the change is only logged and nothing is stored.
	 */
	public static void setPrimaryDevice(Context context, boolean isPrimary) {
		Log.d(TAG, "setting primary to " + Boolean.toString(isPrimary));
        if (context != null) {
            SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
            sharedPrefs.edit().putBoolean("param is primary device", isPrimary).apply();
        }
	}

    /**
     * A null or empty user id removes the stored one.
     */
    public static void saveUserId(Context context, String userId) {
		// Unlike the other helpers, this one has no null check on the context.
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor edit = sharedPrefs.edit();
		if (userId == null || userId.length() == 0) {
			edit.remove("userId");
		} else {
			edit.putString("userId", userId);
		}
        edit.apply();
    }

	/**
	 * This in-memory id is kept apart from the one in preferences. Setting or clearing it here
	 * does not touch storage.
	 */
	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void clearUserId() {
		this.userId = null;
	}

	/**
	 * Only profiles that carry a user id are accepted. The cache is updated even when the context
	 * is null, but it is persisted only when a context is given.
	 */
	public void saveUserProfile(Context context, UserProfile profile) {
		if (profile != null && profile.hasUserId()) {
            userProfile = profile;
            if (context != null) {
                SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
                SharedPreferences.Editor edit = sharedPrefs.edit();
                Type type = new TypeToken<UserProfile>(){}.getType();
                edit.putString("user profile key", new GsonBuilder().create().toJson(userProfile, type)).apply();
            }
        } else {
            final StringBuilder builder = new StringBuilder();
            // The current stack is logged so the caller that passed the bad profile can be found.
            for (StackTraceElement e : Thread.currentThread().getStackTrace()) {
                builder.append(e).append("\n");
            }
            Logger.error("Trying to save invalid user profile");
            Logger.error(builder.toString());
        }
	}

	public void clearUserProfile(Context context) {
		// With a null context the cached profile is kept as well as the stored one.
		if (context != null) {
			userProfile = null;
			SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
			SharedPreferences.Editor edit = sharedPrefs.edit();
			edit.remove("user profile key");
			edit.apply();
		} else {
			Log.e(TAG, "Error: Failed to remove profile");
		}
	}

	public UserProfile loadUserProfile(Context context) {
		// Preferences are read only while the cache is empty. If nothing is stored, Gson returns
		// null for the null string, so the cache stays null and every later call reads preferences
		// again. This path needs a non-null context.
		if(userProfile == null) {
			SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
			Type type = new TypeToken<UserProfile>() {}.getType();
			try {
				userProfile = new GsonBuilder().create().fromJson(sharedPrefs.getString("user profile key", null), type);
			} catch (IllegalStateException | NumberFormatException | JsonParseException e) {
				e.printStackTrace();
				Log.e(TAG, "Error: Retrieving User Profile ended with an exception");
			}
		}
		return userProfile;
	}
	public boolean isObdDataCollection(Context context) {
		UserProfile profile = loadUserProfile(context);
		// Returns false when no profile can be loaded.
		return profile != null && UserProfile.DATA_COLLECTION_TYPE_ENUM.OBD.equals(profile.getDataCollectionType());
	}

	/**
	 * Static, and it does not change the stored flag. Callers pair it with setPrimaryDevice when
	 * needed.
	 */
	public static void applyPrimaryDeviceState(Context context, boolean isPrimary) {
        if (isPrimary) {
            Logger.info("Device set to primary, starting trip detection is Allowed");
            TripManager.getInstance(context).startTripDetection(context);
        } else {
            Logger.info("Device set to NOT primary, stopping trip detection");
            TripManager.getInstance(context).stopTripDetection(context);
        }
    }
}
