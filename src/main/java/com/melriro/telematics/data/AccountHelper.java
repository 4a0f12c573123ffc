/*
 * Stores and reads the account's ticket-granting ticket, IMEI, trial-server flag and trial expiry
 * through static calls. Most calls check for a null context and then forward to the nested
 * Session. Session sends every read and write to one shared TelematicsAccount instance. The
 * deprecated IMEI lookup and the trial subscription id skip Session and use PreferenceHelper
 * directly. Login and trial state are derived from those stored values on each call.
 */
package com.melriro.telematics.data;

import android.content.Context;

import com.melriro.telematics.authentication.TicketClient;
import com.melriro.telematics.settings.account.TelematicsAccount;
import org.apache.commons.lang3.StringUtils;
import com.melriro.utility.android.PreferenceHelper;

import shared.platform.device.BatteryOptimizationUtil;

public class AccountHelper {

    /**
     * Session layer to hide telematics-account dependencies
     */
    public static class Session {
        /**
         * Every Session method uses this one instance, so all callers in the process read and
         * write the same ticket, IMEI and trial state through it.
         */
        private static TelematicsAccount manager = new TelematicsAccount();

        public static String getPortalUrl(Context context) {
            return manager.getPortalUrl(context);
        }

        public static TicketGrantingTicket getTgt(Context context) {
            return manager.getTgt(context);
        }

        public static String getImei(Context context) {
            return manager.getImei(context);
        }

        public static boolean isTrialServer(Context context) {
            return manager.isTrialServer(context);
        }

        public static boolean isTrialExpired(Context context) {
            return manager.isTrialExpired(context);
        }

        public static void saveTgt(Context context, TicketGrantingTicket tgt) {
            manager.saveTgt(context, tgt);
        }

        public static void saveImei(Context context, String imei) {
            manager.saveImei(context, imei);
        }

        /**
         * Passes the four endpoint overrides through unchanged, in the order portal, auth,
         * sentinel auth and data.
         */
        public static void setDevOverrides(Context context,
                                           String portalUrl,
                                           String authUrl,
                                           String sentinelAuthUrl,
                                           String dataUrl) {
            manager.setDevOverrides(context, portalUrl, authUrl, sentinelAuthUrl, dataUrl);
        }

        public static void setTrialServer(Context context, boolean trialServer, long expirationDate) {
            manager.setTrialServer(context, trialServer, expirationDate);
        }
    }

    @Deprecated
    public static void logout(Context context) {
        // Clears the stored ticket by saving null through Session; with a null context nothing is
        // cleared.
        if (context != null) {
            Session.saveTgt(context, null);
        }
    }

    @Deprecated
    public static String getImei(Context context) {
        // Returns "" for a null context. Otherwise it returns the IMEI kept under the "param IMEI"
        // preference, and only when that is empty does it read the device IMEI through
        // BatteryOptimizationUtil.
        String imei = "";

        if (context != null) {
            imei = PreferenceHelper.getString(context, "param IMEI", "");
            if (StringUtils.isEmpty(imei)) {
                imei = BatteryOptimizationUtil.getImei(context);
            }
        }

        return imei;
    }

    public static TicketGrantingTicket getAccount(Context context) {
        // With a null context the result is a ticket built from two empty strings. With a context
        // the session's ticket is returned as it is, which isLoggedIn allows to be null.
        TicketGrantingTicket tgt = new TicketGrantingTicket("", "");

        if (context != null) {
            tgt = Session.getTgt(context);
        }

        return tgt;
    }

    public static String getUserId(Context context) {
        return getAccount(context).getId();
    }

    public static String getSessionToken(Context context) {
        String token = null;

        if (context != null) {
            // The session token is the IMEI held by the account layer, not the ticket; it is null
            // when no context is given.
            token = Session.getImei(context);
        }

        return token;
    }

    public static boolean isLoggedIn(Context context) {
        // Logged in when a ticket exists whose ticket string is not empty, or else when
        // TicketClient reports a stored username. With a null context the first part sees the
        // empty default ticket, so the answer rests on TicketClient alone.
        return (getAccount(context) != null && getAccount(context).ticket != null && !getAccount(context).ticket.isEmpty())
                || TicketClient.hasStoredUsername(context);
    }

    public static boolean isAccountActive(Context context) {
        // True only with a context and when the session reports a trial server. isAccountLinked
        // below likewise returns the trial-expired state.
        return (context != null && Session.isTrialServer(context));
    }

    public static boolean isAccountLinked(Context context) {
        return (context != null && Session.isTrialExpired(context));
    }

    public static void saveAccount(Context context, TicketGrantingTicket tgt) {
        if (context != null) {
            Session.saveTgt(context, tgt);
        }
    }

    public static void saveImei(Context context, String imei) {
        if (context != null) {
            Session.saveImei(context, imei);
        }
    }

    public static void disableTrialServer(Context context) {
        if (context != null) {
            Session.setTrialServer(context, false, 0);
        }
    }

    public static void enableTrialServer(Context context) {
        // Passes 0 as the expiration date to the same Session call that disableTrialServer uses;
        // the two differ only in the flag.
        enableTrialServer(context, 0);
    }

    public static void enableTrialServer(Context context, long expirationDate) {
        if (context != null) {
            Session.setTrialServer(context, true, expirationDate);
        }
    }

    /**
     * Keeps the id of the user's active trial subscription, as fetched at login.
     */
    public static void setTrialSubscription(Context context, String subscriptionId) {
        if (context != null) {
            // Writes under "param trial subscription" through PreferenceHelper, outside Session; a
            // null context writes nothing.
            PreferenceHelper.putString(context, "param trial subscription", subscriptionId);
        }
    }

    /**
     * Drops the stored trial subscription id; the trial-server flag and expiry stay as they are.
     */
    public static void clearTrialSubscription(Context context) {
        setTrialSubscription(context, null);
    }

}
