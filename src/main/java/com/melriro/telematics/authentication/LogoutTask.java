/*
 * Signs the user out in the background. TicketClient.logout runs first. The static logout then
 * tears down the server session, push registration, trip detection, heartbeat, account, cookies,
 * caches and preferences. onPostExecute relaunches the app unless restartApp is false. Preferences
 * are wiped by clearUserData, which uses PreferenceSnapshot to read selected settings before the
 * clear and write them back after it, so paired devices, dashboard menu choices, first login time
 * and the last user id survive. deleteLogs, fixed in the constructor, also removes trip and log
 * files.
 */
package com.melriro.telematics.authentication;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.util.Log;

import com.norsatia.mobile.devices.DeviceManager;
import com.norsatia.mobile.devices.ExternalDevices;
import com.melriro.telematics.AppConfig;
import com.melriro.telematics.ArrayResourceIds;
import com.melriro.telematics.CoroutineAsync;
import com.melriro.telematics.setup.StringResourceIds;
import com.melriro.telematics.TelematicsActivity;
import com.melriro.telematics.bluetoothOBD.OBDManager;
import com.melriro.telematics.cards.BadgeReminderScheduler;
import com.melriro.telematics.data.AccountHelper;
import com.melriro.telematics.data.Automobiles;
import com.melriro.telematics.data.OBDDevice;
import com.melriro.telematics.data.activation.SessionManager;
import com.melriro.telematics.data.carriage.vehicle.VehicleRequest;
import com.melriro.telematics.network.ApiClient;
import com.melriro.telematics.network.ImageRequestManager;
import com.melriro.telematics.pushnotification.PushNotificationRegistrationJob;
import com.melriro.telematics.pushnotification.PushRegistrar;
import com.melriro.telematics.snooze.ServerTimeProvider;
import com.melriro.telematics.snooze.SnoozeScheduler;
import com.melriro.telematics.tripdetection.TripManager;
import com.melriro.telematics.utils.HeartbeatWorker;
import com.melriro.telematics.utils.NetworkException;
import com.melriro.telematics.utils.TripLogCleaner;
import com.melriro.utility.android.PreferenceHelper;
import shared.platform.device.BatteryOptimizationUtil;

import java.io.IOException;
import java.util.HashMap;

public class LogoutTask extends CoroutineAsync<String, Void, Integer> {
    protected Context context;
    /**
     * Public, and also settable through setRestartApp; false leaves the app where it is after
     * logout.
     */
    public boolean restartApp = true;
    private boolean deleteLogs = false;
    /**
     * Chooses the server logout path in logout(). False hands the call to LogoutJob.sharedJob;
     * true runs SyncLogout on this background thread.
     */
    private boolean serverLogout = false;

    public LogoutTask(Context context, boolean deleteLogs) {
        this.context = context.getApplicationContext();
        this.deleteLogs = deleteLogs;
    }

    public LogoutTask(Context context) {
        this.context = context.getApplicationContext();
    }

    @Deprecated
    private static void clearUserData(Context context, boolean deleteLogs) {
        PreferenceSnapshot snapshot = new PreferenceSnapshot();
        snapshot.loadFrom(context);

        PreferenceHelper.getDefaultPrefs(context).edit().clear().apply();

        snapshot.saveTo(context);

        if (deleteLogs) {
            try {
                new TripLogCleaner(context).deleteFiles(context);
            } catch (Exception e) {
                Log.e("logout", "Error removing trip and log files: ", e);
            }
            // The guest-driver flag is set after the clear, so it survives this logout.
            if (AppConfig.getInstance(context).isGuestDriverEnabled()) {
                PreferenceHelper.putBoolean(context, "showAccountInactiveMessage", true);
            }
        }
    }

    /**
     * Holds the preference values that survive a logout; loadFrom and saveTo must use the same
     * keys and the same index order.
     */
    private static class PreferenceSnapshot {
        private String userId;
        private long savedSetting;
        private long firstLoginTime;
        private boolean[] dashboardMenuFlags;
        private ExternalDevices devices;
        private HashMap<String, OBDDevice> obdDevices;
        private String appIdKey;
        boolean wifiUpload;

        private void loadFrom(Context context) {
            userId = PreferenceHelper.getString(context, "userId", "stubbedDEBUGUserId");
            // An unset rating prompt value reads as -2 and is written back as -2, so after logout
            // this key always holds a value.
            savedSetting = PreferenceHelper.getLong(context, AppConfig.getInstance(context).getCustomerRatingPromptKey(), -2L);
            firstLoginTime = PreferenceHelper.getLong(context, "firstLoginTime", 0L);

            // The resource array only sets how many menu flags there are; each flag is read by
            // index through getDashboardMenuPrefKey, with a default of true.
            String[] dashboardMenupreferenceKeys = context.getResources().getStringArray(ArrayResourceIds.dashboard_menu_pref_keys);
            dashboardMenuFlags = new boolean[dashboardMenupreferenceKeys.length];
            for (int i = 0; i < dashboardMenuFlags.length; i++) {
                dashboardMenuFlags[i] = PreferenceHelper.getBoolean(context, AppConfig.getInstance(context).getDashboardMenuPrefKey(i), true);
            }

            // Paired external and OBD devices are captured here so that saveTo stores them again
            // after the clear.
            devices = DeviceManager.getInstance().load(context);
            obdDevices = OBDManager.getDevices(context);
            appIdKey = PreferenceHelper.getString(context, "app.5.id.key");
            wifiUpload = PreferenceHelper.getBoolean(context, context.getString(StringResourceIds.key_settings_wifi_upload));
        }

        private void saveTo(Context context) {
            // The same user id goes into both c.i.t.a.last_user_id and userId. LoginTask compares
            // against the first key on the next login, so that comparison still sees the previous
            // user.
            PreferenceHelper.putString(context, "c.i.t.a.last_user_id", userId);
            PreferenceHelper.putString(context, "userId", userId);
            PreferenceHelper.putLong(context, AppConfig.getInstance(context).getCustomerRatingPromptKey(), savedSetting);

            // only restore a first login time that was set
            if (firstLoginTime != 0) {
                PreferenceHelper.putLong(context, "firstLoginTime", firstLoginTime);
            }

            for (int i = 0; i < dashboardMenuFlags.length; i++) {
                // defaults are true, so only false values are restored
                if (!dashboardMenuFlags[i])
                    PreferenceHelper.putBoolean(context, AppConfig.getInstance(context).getDashboardMenuPrefKey(i), dashboardMenuFlags[i]);
            }

            DeviceManager.getInstance().save(context, devices);
            OBDManager.storeDevices(context, obdDevices);
            PreferenceHelper.putString(context, "app.5.id.key", appIdKey);
            PreferenceHelper.putBoolean(context, context.getString(StringResourceIds.key_settings_wifi_upload), wifiUpload);
        }
    }

    /**
     * synchronizedLogout selects a blocking or a queued server logout. The local teardown after it
     * runs either way, because the SyncLogout and push errors are caught and logged.
     */
    private static void logout(Context context, boolean synchronizedLogout, boolean deleteLogs) {

        SessionManager.getInstance().clearUserProfile(context);
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        if (sharedPreferences != null) {
            String userId = AccountHelper.getUserId(context);
            // The ticket granting ticket lives at {portal}/cas/rest/v1/rbtickets/{its id}.
            String logoutUrl = AppConfig.getInstance(context).getSettingsKeyB() + "/cas/rest/v1/rbtickets/" + userId;

            //sending logout call to the server
            if (!synchronizedLogout) {
                LogoutJob.sharedJob.submit(context, userId, logoutUrl);
            } else {

                try {
                    new LogoutJob.SyncLogout(context).execute(userId, logoutUrl);
                } catch (IOException e) {
                    Log.e("logout", "failed to logout from the server", e);
                }
            }

            // The stored GCM token is passed to PushRegistrar.register with a false last argument
            // only when push notifications are enabled. A missing config resource or a network
            // error is logged, and logout continues.
            String registeredGcmToken = sharedPreferences.getString("c.i.t.GCM_TOKEN", null);
            try {
                boolean isPushEnabled = AppConfig.getInstance(context).isPushNotificationEnabled();

                if (registeredGcmToken != null && isPushEnabled) {
                    new PushRegistrar().register(context, registeredGcmToken, BatteryOptimizationUtil.getDeviceKey(context), false);
                }
            } catch (Resources.NotFoundException nfe) {
                Log.w("logout", "push_notification_enabled value not found");
            } catch (NetworkException netException) {
                netException.printStackTrace();
            }
        }

        TripManager.getInstance(context).stopTripDetection(context);
        HeartbeatWorker.stop(context);
        AccountHelper.saveImei(context.getApplicationContext(), null);
        AccountHelper.clearTrialSubscription(context);
        Automobiles.clear(context);
        // Deletes app files, the account and all cookies through the same helper LoginTask uses
        // when the username changes.
        LoginTask.clearSessionData(context);
        TelematicsActivity.setEulaAccepted(context, false);

        VehicleRequest.clearCache();

        // clearing cached images
        ImageRequestManager.getInstance(context).cancelAll();
        ImageRequestManager.getInstance(context).getRequestQueue().getCache().clear();

        clearUserData(context, deleteLogs);
        OBDManager.stopService(context);

        // Reset reminders and end any snooze state
        new BadgeReminderScheduler().resetReminder(context);
        new SnoozeScheduler(context).endSnoozeState(ServerTimeProvider.getInstance(context), false);
        PushNotificationRegistrationJob.schedule(context.getApplicationContext());
    }

    @Override
    public Integer doInBackground(String... params) {
        // The server logout goes first, while the session cookie is still kept. The value is
        // passed to onPostExecute, which does not read it.
        int code = TicketClient.logout(context);
        logout(context, serverLogout, deleteLogs);
        return code;
    }

    @Override
    public void onPostExecute(Integer result) {
        // Relaunches the package's launcher activity on a cleared task, so no screen of the
        // signed-out session stays on the back stack.
        if (restartApp) {
            Context context = LogoutTask.this.context;
            Intent i = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(i);
        }
    }

    /**
     * Returns this, so the flag can be set in a chain before the task is started.
     */
    public LogoutTask setRestartApp(boolean restartApp) {
        this.restartApp = restartApp;
        return this;
    }
}
