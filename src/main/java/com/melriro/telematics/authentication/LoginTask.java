/*
 * Runs a sign-in in the background and reports the outcome as an ErrorType ordinal, where 0 means
 * success. doInBackground either signs in with the given credentials or re-uses the stored ticket
 * granting ticket. Both paths go through authenticate, which gets a ticket pair from TicketClient
 * and validates the service ticket; on success it stores the account, user id, profile, vehicles
 * and trial subscription state. onPostExecute maps the ordinal back to an ErrorType, records it
 * and informs the listener, then either restarts the main activity or broadcasts
 * ACTION_LOGIN_FINISHED. The static helpers wipe files, account and cookies, and LogoutTask uses
 * them as well.
 */
package com.melriro.telematics.authentication;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.Pair;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.norsatia.mobile.devices.DeviceManager;
import com.melriro.telematics.AppConfig;
import com.melriro.telematics.CoroutineAsync;
import com.melriro.telematics.TelematicsActivity;
import com.melriro.telematics.cards.BadgeReminderScheduler;
import com.melriro.telematics.data.AccountHelper;
import com.melriro.telematics.data.ApiRequest;
import com.melriro.telematics.data.TicketGrantingTicket;
import com.melriro.telematics.data.activation.ProfileRequest;
import com.melriro.telematics.data.activation.SessionManager;
import com.melriro.telematics.data.carriage.vehicle.VehicleRequest;
import com.melriro.telematics.data.subscription.Subscription;
import com.melriro.telematics.data.subscription.SubscriptionRequest;
import com.melriro.telematics.devices.PrimaryDeviceWork;
import com.melriro.telematics.network.ApiClient;
import com.melriro.telematics.network.TelematicsRequestManager;
import com.melriro.telematics.profile.UserProfile;
import com.melriro.telematics.utils.DebugLogger;
import com.melriro.telematics.utils.HeartbeatWorker;
import com.melriro.telematics.utils.NetworkException;
import com.melriro.telematics.utils.NetworkException.ErrorType;
import com.melriro.utility.android.PreferenceHelper;
import shared.platform.device.BatteryOptimizationUtil;
import lib.common.util.log.Logger;

import java.io.File;
import java.io.IOException;
import java.net.ConnectException;
import java.net.CookieHandler;
import java.net.CookiePolicy;
import java.util.Calendar;

/**
 * The task takes no inputs and reports no progress; the Integer result is an ErrorType ordinal
 * that onPostExecute reads back with ErrorType.values()[result], so every returned value must be a
 * valid ordinal.
 */
public class LoginTask extends CoroutineAsync<Void, Void, Integer> {
    private static final String logTag = "o";
    private String tgt;
    private Credentials credentials;
    private LoginCallback listener;
    private Context context;
    /**
     * Created on the first successful validation in authenticate and kept for later calls on the
     * same task.
     */
    private ProfileRequest userStore;
    private UserProfile userProfile;
    /**
     * Set in doInBackground and read in onPostExecute. It is true when no session token is stored,
     * when the stored token matches ignoring case, or on the stored-ticket path; a true value
     * makes a successful login broadcast instead of restarting the main activity.
     */
    boolean tgtUnchanged;

    public LoginTask(Context context) {
        // Only the application context is kept, so the task does not hold on to an activity; this
        // is why startMainActivity needs FLAG_ACTIVITY_NEW_TASK.
        this.context = context.getApplicationContext();
    }

    /**
     * Returns this so setters can be chained. Non-empty credentials select the sign-in path in
     * doInBackground and, after a success, start the heartbeat in onPostExecute.
     */
    public LoginTask setCredentials(Credentials credentials) {
        this.credentials = credentials;
        return this;
    }

    public LoginTask setListener(LoginCallback listener) {
        this.listener = listener;
        return this;
    }

    public LoginTask(Context appContext, LoginCallback loginCallback) {
        this(appContext);
        setListener(loginCallback);
    }

    /**
     * Empties the cache directory, except entries named config.properties. It then deletes
     * top-level entries of the files directory whose names don't end in ".db", keeping the
     * injected settings (config.properties); File.delete removes a subdirectory only if it is
     * already empty.
     */
    public static void clearAppFiles(Context context) {
        deleteRecursively(context.getCacheDir());
        //delete all files under /data/data/APP_PACKAGE/files except databases
        File[] flist = context.getFilesDir().listFiles();
        for (File f : flist) {
            if (!f.getName().endsWith(".db") && !f.getName().equals("config.properties"))
                f.delete();
        }
    }

    /**
     * Wipes local session state in three steps: app files, the stored account through
     * AccountHelper.logout, then cookies. doInBackground calls it when the username differs from
     * the stored token, and LogoutTask calls it on sign-out.
     */
    public static void clearSessionData(Context context) {
        clearAppFiles(context);
        AccountHelper.logout(context);

        // createInstance must run before the CookieSyncManager.getInstance call at the end, which
        // would otherwise throw; the final sync flushes the cookie removals.
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeSessionCookie();
        cookieManager.removeAllCookie();
        CookieSyncManager.getInstance().sync();
        // Replaces the java.net default cookie handler with a fresh in-memory store (null selects
        // the default store) that accepts all cookies, so connections made through java.net start
        // without the previous session's cookies.
        CookieHandler.setDefault(new java.net.CookieManager(null, CookiePolicy.ACCEPT_ALL));
    }

    /**
     * Delete a file or directory recursively. If a file path is provided, the file is deleted.
     * If a directory path is provided, the directory and all children are recursively deleted.
     * Files named config.properties are kept.
     * @param dir
     * the file or directory to delete
     * @return {@code true} if the file or directory and all children were successfully deleted.
     */
    private static boolean deleteRecursively(File dir) {
        // Treat null file as successful
        if (dir == null) {
            return true;
        }

        // Returning true lets the parent loop continue, but the parent's own delete then fails
        // because the directory is not empty. For example, cache/a/config.properties keeps cache/a
        // and cache in place, and entries listed after a in cache are skipped.
        if (dir.getName().equals("config.properties")) {
            return true;
        }
        // Recursively delete all children for a directory.
        if (dir.isDirectory()) {
            String[] fileList = dir.list();

            // Skip directory if it could not be listed
            if (fileList == null) {
                return true;
            }

            for (String child : fileList) {
                // Stops at the first failure, so entries listed after a failing child stay on
                // disk.
                if (!deleteRecursively(new File(dir, child))) {
                    // Return early if fail to remove a file in directory.
                    return false;
                }
            }
        }

        Log.i("TAG", "**************** File /data/data/APP_PACKAGE/" + dir.getName() + " DELETED *******************");
        // Deletes the file, or the directory once its children are gone; File.delete returns false
        // for a directory that still has entries.
        return dir.delete();
    }

   /**
    * Yields false only when a non-empty stored token differs from tgt; an empty store counts as
    * unchanged.
    */
   private boolean isTgtUnchanged() {
        String oldTgt = AccountHelper.getSessionToken(context);
        return org.apache.commons.lang3.StringUtils.isEmpty(oldTgt) || org.apache.commons.lang3.StringUtils.equalsIgnoreCase(tgt, oldTgt);
    }

    /**
     * The broadcast goes through LocalBroadcastManager, so only receivers registered with it
     * inside this app process get ACTION_LOGIN_FINISHED.
     */
    private Intent sendLoginFinished(ErrorType resultCode) {
        Intent loginFinished = new Intent("ACTION_LOGIN_FINISHED");
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context).sendBroadcast(loginFinished);
        return loginFinished;
    }

    @Override
    public Integer doInBackground(Void... params) {
        // Without a network the task stops at once with NO_INTERNET_CONNECTION and makes no
        // request; onPostExecute then broadcasts the failure to receivers and the listener.
        if (!ApiClient.isNetworkConnected(context)) {
            return ErrorType.NO_INTERNET_CONNECTION.ordinal();
        }
        // Marks an auth call as running in the request manager; onPostExecute calls onAuthCallDone
        // for every result.
        TelematicsRequestManager.INSTANCE.onAuthCallStarted();
        if (credentials != null && !credentials.isEmpty()) {
            String username = credentials.getUsername();
            String password = credentials.getPassword();
            // The username is kept in tgt and compared with the stored session token. A non-blank
            // value that differs from a non-empty stored token wipes all session data before
            // authenticating.
            tgt = credentials.getUsername();
            tgtUnchanged = isTgtUnchanged();
            if (tgt != null && org.apache.commons.lang3.StringUtils.isNotEmpty(tgt) && org.apache.commons.lang3.StringUtils.isNotBlank(tgt) && !tgtUnchanged) {
                clearSessionData(context);
            }
            int result = authenticate(username, password, null);
            // Only a result of 0 schedules the badge reminder.
            if (result == 0){
                new BadgeReminderScheduler().scheduleReminder(context);

            }
            return result;
        }

        // no credentials: try to reuse the stored ticket granting ticket
        TicketGrantingTicket storedTgt = context != null ? AccountHelper.getAccount(context) : null;
        // The stored-ticket path counts as unchanged, so a success here broadcasts
        // ACTION_LOGIN_FINISHED instead of restarting the main activity.
        tgtUnchanged = true;
        if (storedTgt != null) {
            String storedTicket = storedTgt.ticket;
            if (storedTicket != null && org.apache.commons.lang3.StringUtils.isNotEmpty(storedTicket) && org.apache.commons.lang3.StringUtils.isNotBlank(storedTgt.ticket)) {
                DebugLogger.getInstance(context).log("App needs authentication, trying to re-use TGT");
                try {
                    // Empty username and password make authenticate skip saveImei, which needs a
                    // non-empty username.
                    return authenticate("", "", storedTgt);
                } catch (IllegalStateException e) {
                    Logger.error(logTag, e.getMessage());
                    DebugLogger.getInstance(context).log("Re-using TGT failed: Error: " + e.getMessage());
                    e.printStackTrace();
                    return ErrorType.OTHER.ordinal();
                }
            }
        }
        if (context != null) {
            String logMessage = "App needs authentication, TGT is EMPTY -- CANNOT AUTOMATICALLY RE-AUTHENTICATE";
            DebugLogger.getInstance(context).log(logMessage);
        }

        Log.w(logTag, "Trying to reuse empty the TGT, returning a LOGIN_AUTH_FAIL instead of doing the request");
        // A missing or blank stored ticket ends with LOGIN_AUTH_FAIL without any request, and
        // onPostExecute then logs the account out.
        return ErrorType.LOGIN_AUTH_FAIL.ordinal();
    }

    Credentials getCredentials() {
        return credentials;
    }

    /**
     * Returns an ErrorType ordinal. It returns 0 only after the service ticket validates and the
     * account, user id, profile, vehicles and subscription state are stored. doInBackground passes
     * null for prevTgt on a sign-in with credentials and the stored ticket otherwise.
     */
    public int authenticate(String username, String password, TicketGrantingTicket prevTgt) {
        try {
            Pair<TicketGrantingTicket, String> result = TicketClient.authenticate(username, password, prevTgt, context);
            TicketGrantingTicket newTgt = result.first;
            String st = result.second;
            // A null ticket becomes empty, so the checks below need no null test.
            if (st == null) st = "";
            st = st.trim();

            Log.d(logTag, "login: ticket: " + st);
            // A blank service ticket is read as no connection. Other server answers arrive as
            // fixed strings that map to their own error types, for example "badCredentials"
            // becomes BAD_CREDENTIALS.
            if (st.isEmpty() || org.apache.commons.lang3.StringUtils.isBlank(st)) return ErrorType.NO_INTERNET_CONNECTION.ordinal();
            else if (st.equals("badLocation")) return ErrorType.SERVER_MAINTENANCE_IN_PROGRESS.ordinal();
            else if (st.equals("badTicket")) return ErrorType.SERVICE_TICKET_EXPIRED.ordinal();
            else if (st.equals("badCredentials")) return ErrorType.BAD_CREDENTIALS.ordinal();
            else if (st.equals("inactiveAccount")) return ErrorType.ACCOUNT_EXPIRED.ordinal();
            else {
                // Any non-zero rc from validation is returned as is, and nothing below is stored.
                int rc = TicketClient.validateServiceTicket(st, context);

                if (rc == 0) {
                    // The account is saved before the later fetches, so it stays stored even when
                    // a following request throws.
                    AccountHelper.saveAccount(context, newTgt);

                    if (userStore == null) userStore = new ProfileRequest();

                    String newUserId = userStore.fetchUserId(context);
                    // Without a user id nothing else is stored and the result is OTHER.
                    if (newUserId == null) {
                        Log.d(logTag, "userId = null");
                        return ErrorType.OTHER.ordinal();
                    }
                    String lastUserId = PreferenceHelper.getString(context, "c.i.t.a.last_user_id", "");
                    // A user id that differs from the last one, including a first login with no
                    // stored id, clears the saved device list and sets isNewLogin. LogoutTask
                    // writes the user id back to this key after sign-out, so the same user signing
                    // in again keeps their devices.
                    if (!newUserId.equals(lastUserId)) {
                        DeviceManager.getInstance().save(context, null);
                        PreferenceHelper.putBoolean(context, "isNewLogin", true);
                    }

                    PreferenceHelper.putString(context, "c.i.t.a.last_user_id", newUserId);

                    SessionManager.getInstance().clearUserId();
                    SessionManager.saveUserId(context, newUserId);

                    // Builds a profile request for the new user, marked activated, then fetches it
                    // and stores the result in userProfile and in SessionManager.
                    ProfileRequest.ProfileEditor profileEditor = new ProfileRequest.ProfileEditor();
                    profileEditor.setUserId(newUserId);
                    profileEditor.setActivated(true);
                    userProfile = profileEditor.build(context).fetch(context);

                    SessionManager.getInstance().saveUserProfile(context, userProfile);

                    // Only the sign-in path has a non-empty username, which is saved as the IMEI;
                    // the stored-ticket path passes "" and skips this step.
                    if (username.length() > 0) {
                        AccountHelper.saveImei(context, username);
                    }

                    try {
                        ApiRequest.ApiRequestBuilder b = new VehicleRequest.Builder();
                        b.setUserId(newUserId);
                        VehicleRequest vr = (VehicleRequest) b.build(context);
                        vr.loadVehicles(context);
                    } catch (NetworkException e) {
                        // OTHER from the vehicle request is tolerated. Any other NetworkException
                        // leaves this method through the outer catch and is returned as its own
                        // ordinal.
                        if (e.getErrorType() == ErrorType.OTHER) //no vehicles
                        {
                            Log.e(logTag, "No vehicles, no problem. ", e);
                        } else {
                            throw e;
                        }
                    }

                    try {
                        ApiRequest.ApiRequestBuilder builder = new SubscriptionRequest.Builder();
                        builder.setUserId(newUserId);
                        SubscriptionRequest request = (SubscriptionRequest) builder.build(context);

                        Subscription subscription = request.fetch(context);
                        // An active subscription stores its id as the trial subscription. An
                        // inactive one, no subscription at all, or OTHER from the request clears
                        // it.
                        if (subscription != null) {
                            if (subscription.isActive()) {
                                AccountHelper.setTrialSubscription(context, subscription.getId());
                            } else {
                                AccountHelper.clearTrialSubscription(context);
                            }
                        } else {
                            Log.d(logTag, "No subscriptions, not a trial user");
                            AccountHelper.clearTrialSubscription(context);
                        }
                    } catch (NetworkException e) {
                        if (e.getErrorType() == ErrorType.OTHER) //no subscriptions
                        {
                            Log.e(logTag, "No subscriptions, not a trial user", e);
                            AccountHelper.clearTrialSubscription(context);
                        } else {
                            throw e;
                        }
                    }
                }
                return rc;
            }
        } catch (ConnectException e) {
            return ErrorType.NO_INTERNET_CONNECTION.ordinal();
        } catch (NetworkException e) {
            ErrorType eCode = e.getErrorType();
            // These two error types also call AccountHelper.logout; the other error types keep the
            // stored account.
            if (eCode == ErrorType.SERVICE_TICKET_EXPIRED || eCode == ErrorType.LOGIN_AUTH_FAIL) {
                Log.d(logTag, "LogonActivity. SERVICE_TICKET_EXPIRED");
                AccountHelper.logout(context);
                DebugLogger.getInstance(context).log("App could not authenticate, removing TGT");
            }
            return eCode.ordinal();
        } catch (IOException ex) {
            // Other I/O failures are only logged and fall through to LOGIN_AUTH_FAIL below.
            Log.e("LoginActivity", "Failed to authenticate", ex);
        }
        return ErrorType.LOGIN_AUTH_FAIL.ordinal();
    }

    @Override
    public void onPostExecute(final Integer result) {
        Log.d(logTag, "onPostExecute: Result: " + result);
        // The result is mapped back to its ErrorType and stored with TicketClient.setLastError for
        // every outcome, success included.
        ErrorType errorType = ErrorType.values()[result];
        TicketClient.setLastError(errorType);

        boolean success = (result == 0);
        if (success) {
            TelematicsRequestManager.INSTANCE.setLastAuthTime(Calendar.getInstance());
            DebugLogger.getInstance(context).log("LoginWithTicketTask.onPostExecute() -- Login success");

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            // firstLoginTime is written only at the first successful login; LogoutTask keeps it
            // across sign-out.
            if (prefs.getLong("firstLoginTime", 0L) == 0L) {
                prefs.edit().putLong("firstLoginTime", System.currentTimeMillis()).apply();
            }

            if (credentials != null && !credentials.isEmpty()) {
                // Credentials were provided,
                // expect a new TGT to be provided
                // and start or restart the heartbeat logic.
                HeartbeatWorker.start(context);
            }

            if (listener != null) {
                listener.onLoginResult(this, errorType);
            }

            // A sign-in whose username differs from a non-empty stored token restarts
            // TelematicsActivity on a fresh task. A re-used ticket, or a first sign-in with no
            // stored token, only broadcasts ACTION_LOGIN_FINISHED.
            if (!tgtUnchanged) {
                LoginTask.this.startMainActivity();
            } else {
                sendLoginFinished(ErrorType.NA);
            }
            // With mobile data collection on, work for the primary device is queued under this
            // device's key.
            if (AppConfig.getInstance(context.getApplicationContext()).isMobileDataCollection()) {
                PrimaryDeviceWork.enqueue(context.getApplicationContext(),
                        BatteryOptimizationUtil.getDeviceKey(context.getApplicationContext()));
            }
        } else {
            // LOGIN_AUTH_FAIL also logs the account out; every failure is broadcast and passed to
            // the listener.
            if (result == ErrorType.LOGIN_AUTH_FAIL.ordinal()) {
                AccountHelper.logout(context.getApplicationContext());
            }
            // broadcast whatever the result is
            sendLoginFinished(errorType);
            if (listener != null) {
                listener.onLoginResult(this, errorType);
            }
        }
        TelematicsRequestManager.INSTANCE.onAuthCallDone();
    }

    void startMainActivity() {
        Intent i = new Intent(context, TelematicsActivity.class);
        // NEW_TASK is needed to start an activity from the application context, and CLEAR_TASK
        // removes the existing activities so TelematicsActivity becomes the only one.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(i);
    }
}
