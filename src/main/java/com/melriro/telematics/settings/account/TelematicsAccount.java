/*
 * Holds account state: server URLs, the ticket granting ticket (TGT) and an IMEI. Gateway and
 * portal URLs come from AppConfig, chosen by the trial-server flag, unless a complete set of
 * developer overrides exists on small-screen configurations. The TGT and IMEI live in a
 * SecurePreferences store that is created lazily, moves older plain values into encrypted storage
 * on first use and falls back to plain preferences if that fails, and the TGT is also cached in
 * memory. The trial flag and expiry live in plain preferences.
 */
package com.melriro.telematics.settings.account;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKeys;

import com.melriro.telematics.AppConfig;
import com.melriro.telematics.config.ConfigKey;
import com.melriro.telematics.data.TicketGrantingTicket;
import com.melriro.utility.android.PreferenceHelper;

import lib.common.util.log.Logger;

import java.util.Date;

/**
 * <b>Details</b>:  This class is a convenience class that keeps track of the current setup.
 */
public class TelematicsAccount {
    private static final String logTag = "a";
    /**
     * Created on first use by getSecurePrefs and reused for the life of this object.
     */
    private SecurePreferences securePrefs;
    /**
     * In-memory copy of the stored TGT; null until first loaded or saved, and set back to null by
     * clearTgt.
     */
    private TicketGrantingTicket cachedTgt;
    /**
     * Null until set by setDevOverrides or loaded from preferences by useDevOverrides.
     */
    private DevOverrides devOverrides;

    public String getGatewayUrl(Context context) {
        if (useDevOverrides(context)) {
            return devOverrides.selectGatewayUrl(isTrialServer(context));
        } else {
            return AppConfig
                    .getInstance(context).getStringValue(
                            isTrialServer(context) ? ConfigKey.TRIAL_MOBILE_GATEWAY_URL : ConfigKey.MOBILE_GATEWAY_URL
                    );
        }
    }

    public String getPortalUrl(Context context) {
        if (useDevOverrides(context)) {
            return devOverrides.selectPortalUrl(isTrialServer(context));
        } else {
            return AppConfig
                    .getInstance(context).getStringValue(
                            isTrialServer(context) ? ConfigKey.TRIAL_PORTAL_URL : ConfigKey.PORTAL_URL
                    );
        }
    }


    public TicketGrantingTicket getTgt(Context context) {
        if (context != null) {
            // Reloads when nothing is cached or the cached id is an empty string; a cached ticket
            // with a null id is kept as it is.
            if (cachedTgt == null || (cachedTgt.getId() != null && cachedTgt.getId().isEmpty())) {
                Logger.info("TelematicsAccount", "getTgt: TGT null or empty, retrieving from secure preferences");
                // Missing entries default to "", so after a reload the result is a non-null ticket
                // even when nothing was ever saved; a null context skips this step and may return
                // null.
                cachedTgt = new TicketGrantingTicket(getSecurePrefs(context).getString("param ims tgt", ""), getSecurePrefs(context).getString("param ims tgt id", ""));
                Logger.info("TelematicsAccount", "getTgt: TGT is not empty or blank: " + (org.apache.commons.lang3.StringUtils.isNotEmpty(cachedTgt.getId()) || org.apache.commons.lang3.StringUtils.isNotBlank(cachedTgt.getId())));
            }
        }
        return cachedTgt;
    }

    public String getImei(Context context) {
        return getSecurePrefs(context).getString("key:imei for silent account", null);
    }

    public boolean isTrialServer(Context context) {
        return PreferenceHelper.getBoolean(context, "param trial server");
    }

    public boolean isTrialExpired(Context context) {
        return isTrialServer(context) &&
                new Date().getTime() > PreferenceHelper.getLong(context, "ExpiringDate");
    }

    /**
     * Drops only the in-memory copy while the stored values stay, so the next getTgt reloads them;
     * the context is unused.
     */
    public void clearTgt(Context context) {
        cachedTgt = null;
    }

    public void saveTgt(Context context, TicketGrantingTicket tgt) {
        Logger.info("TelematicsAccount", "saveTgt: Saving Tgt: is tgt null: " + (tgt == null));
        cachedTgt = tgt;
        // A null ticket is stored as two empty strings, so a later reload yields an empty ticket
        // rather than null.
        getSecurePrefs(context).putString2("param ims tgt", tgt != null ? tgt.ticket : "");
        getSecurePrefs(context).putString2("param ims tgt id", tgt != null ? tgt.getId() : "");
    }

    public void saveImei(Context context, String imei) {
        getSecurePrefs(context).putString2("key:imei for silent account", imei);
    }

    public void setDevOverrides(Context context,
                                String portalUrl, String gatewayUrl,
                                String trialPortalUrl, String trialGatewayUrl) {
        // Overrides are only accepted on small-screen configurations, the same check
        // useDevOverrides makes; elsewhere the call has no effect. Saving them lets a new instance
        // load them again.
        if (AppConfig.getInstance(context).isSmallScreen()) {
            devOverrides = new DevOverrides(portalUrl, gatewayUrl, trialPortalUrl, trialGatewayUrl);
            devOverrides.saveToPreferences(context);
        }
    }

    public void setTrialServer(Context context, boolean trialSet, long trialExpiryDate) {
        PreferenceHelper.putBoolean(context, "param trial server", trialSet);
        // The expiry is written when trial is turned off or a nonzero date is given:
        // setTrialServer(ctx, true, 0) keeps the previously stored date, while (ctx, false, 0)
        // writes 0. The cached TGT is dropped on every call.
        if (!trialSet || trialExpiryDate != 0) {
            PreferenceHelper.putLong(context, "ExpiringDate", trialExpiryDate);
        }
        clearTgt(context);
    }

    private boolean useDevOverrides(Context context) {
        if (AppConfig.getInstance(context).isSmallScreen()) {
            // Loaded lazily, and only once the portal key exists in plain preferences.
            if (devOverrides == null && PreferenceHelper.getString(context, "pref!dev!portal") != null) {
                devOverrides = new DevOverrides(context);
            }
            // All four URLs must be non-null; with, for example, only portal and gateway set, the
            // AppConfig values are used instead.
            return devOverrides != null && devOverrides.isComplete();
        } else {
            return false;
        }
    }

    private SecurePreferences getSecurePrefs(Context context) {
        if (securePrefs == null) {
            securePrefs = new SecurePreferences(context);
        }
        return securePrefs;
    }

    /**
     * Holds the four developer URLs; saveToPreferences writes them under the same keys that the
     * Context constructor reads back.
     */
    private static class DevOverrides {
        private final String devPortalUrl;
        private final String devGatewayUrl;
        private final String devTrialPortalUrl;
        private final String devTrialGatewayUrl;

        private String selectGatewayUrl(boolean useTrial) {
            return useTrial ? devTrialGatewayUrl : devGatewayUrl;
        }

        private String selectPortalUrl(boolean useTrial) {
            return useTrial ? devTrialPortalUrl : devPortalUrl;
        }

        private boolean isComplete() {
            return devPortalUrl != null && devGatewayUrl != null
                    && devTrialPortalUrl != null && devTrialGatewayUrl != null;
        }

        private void saveToPreferences(Context context) {
            PreferenceHelper.putString(context, "pref!dev!portal", devPortalUrl);
            PreferenceHelper.putString(context, "pref!dev!gateway", devGatewayUrl);
            PreferenceHelper.putString(context, "pref!dev!trial!portal", devTrialPortalUrl);
            PreferenceHelper.putString(context, "pref!dev!trial!gateway", devTrialGatewayUrl);
        }

        private DevOverrides(String portalUrl, String gatewayUrl,
                             String trialPortalUrl, String trialGatewayUrl) {
            this.devPortalUrl = portalUrl;
            this.devGatewayUrl = gatewayUrl;
            this.devTrialPortalUrl = trialPortalUrl;
            this.devTrialGatewayUrl = trialGatewayUrl;
        }

        private DevOverrides(Context context) {
            this.devPortalUrl = PreferenceHelper.getString(context, "pref!dev!portal");
            this.devGatewayUrl = PreferenceHelper.getString(context, "pref!dev!gateway");
            this.devTrialPortalUrl = PreferenceHelper.getString(context, "pref!dev!trial!portal");
            this.devTrialGatewayUrl = PreferenceHelper.getString(context, "pref!dev!trial!gateway");
        }
    }

    private class SecurePreferences {
        private final SharedPreferences preferences;

        public SecurePreferences(Context context) {
            SharedPreferences tempPreferences;
            try {
                tempPreferences = null;
                // Gets or creates the AES256-GCM master key in the Android Keystore that protects
                // the encrypted "secure_preferences" file.
                final String KEY = MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC);
                if (KEY != null && !KEY.isEmpty())
                    tempPreferences = EncryptedSharedPreferences.create(
                            "secure_preferences",
                            KEY,
                            context,
                            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM);

                // Move values kept in plain preferences into the encrypted store once
                if (PreferenceHelper.getString(context, "key:imei for silent account") != null) {
                    // Runs when the IMEI is still in plain preferences; after copying the three
                    // values it writes null for each of them there.
                    Logger.debug(logTag, "One time conversion");
                    tempPreferences.edit()
                            .putString("key:imei for silent account", PreferenceHelper.getString(context, "key:imei for silent account"))
                            .putString("param ims tgt", PreferenceHelper.getString(context, "param ims tgt"))
                            .putString("param ims tgt id", PreferenceHelper.getString(context, "param ims tgt id"))
                            .apply();
                    PreferenceHelper.putString(context, "key:imei for silent account", null);
                    PreferenceHelper.putString(context, "param ims tgt", null);
                    PreferenceHelper.putString(context, "param ims tgt id", null);
                }

            } catch (Exception e) {
                Logger.error(logTag, "Access encrypted preferences", e);
                // Any exception in the block, including one during the conversion, leaves this
                // object using PreferenceHelper's plain preferences instead.
                tempPreferences = PreferenceHelper.getPreferences(context);
            }

            preferences = tempPreferences;
        }

        public String getString(String key, String defaultValue) {
            try {
                // A read that throws, for example on a decryption failure, prints the stack trace
                // and returns defaultValue.
                return preferences.getString(key, defaultValue);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return defaultValue;
        }

        public void putString2(String key, String value) {
            // apply() writes in the background, and unlike getString, failures here are not
            // caught.
            preferences.edit()
                    .putString(key, value)
                    .apply();
        }
    }
}
