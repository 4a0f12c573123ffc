/*
 * Runs a chain of remote downloads before handing the user to the analytics screens.
 * launchTelematics builds two RemoteSettingsManager instances and two listeners, then runSetupTask
 * queues one network request and starts the chain through awaitSettings. The
 * analytics-capabilities download fires the setup listener, which starts the settings download,
 * and that download's listener calls enableAnalyticsAndFinish. Each listener moves on after
 * success and failure alike, so a failed download never stops the chain.
 */
package com.melriro.telematics;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.melriro.telematics.analytics.AnalyticsFactory;
import com.melriro.telematics.data.activation.SessionManager;
import com.melriro.telematics.data.devices.DeviceAssociationTask;
import com.melriro.telematics.data.devices.DeviceRequest;
import com.melriro.telematics.navigation.Navigator;
import com.melriro.telematics.network.ApiRequest;
import com.melriro.telematics.network.ApiRequestLoader;
import com.melriro.telematics.network.RequestType;
import com.melriro.telematics.network.TelematicsRequestManager;
import com.melriro.telematics.preferences.manager.RemoteSettingsManager;

import shared.platform.device.BatteryOptimizationUtil;

public class TelematicsLauncher {
    private final static String TAG = "u0";

    /**
     * Set by runSetupTask to the application context, which outlives the activity; the queued
     * requests and the device id lookup use it.
     */
    private Context appContext;

    // Starts the first settings download; its listener chains the next download.
    private void awaitSettings(final RemoteSettingsManager.OnSettingsLoadFinished afterDownloadBattTask,
                                    final RemoteSettingsManager remoteSettingsBattMgr,
                                    final RemoteSettingsManager.OnSettingsLoadFinished afterDownloadSettingsTask,
                                    final RemoteSettingsManager remoteSettingsMgr, final Activity finalParent) {
        remoteSettingsBattMgr.downloadAnalyticsCapabilities(afterDownloadBattTask);
    }

    /**
     * Ends the chain: it restarts the app through closeTelematicsActivity, builds the Navigator
     * from AnalyticsFactory with the stored user profile and swipe flags, and then finishes the
     * activity.
     */
    private void enableAnalyticsAndFinish(Activity activity) {

        closeTelematicsActivity(activity);
        Navigator launchStrategy = AnalyticsFactory.create(activity);
        launchStrategy.setProfile(SessionManager.getInstance().loadUserProfile(activity));
        launchStrategy.setSwipeEnabled(true, false);
        activity.finish();

    }

    void closeTelematicsActivity(Activity parent) {
        if(parent!=null)
            TelematicsActivity.restartApp(parent);
    }

    public void launchTelematics(final Activity activity, boolean forOnBoarding) {

        final RemoteSettingsManager settingsManager = new RemoteSettingsManager(activity);

        // Last step of the chain: success and failure both end in enableAnalyticsAndFinish, and
        // failure only adds a log line.
        final RemoteSettingsManager.OnSettingsLoadFinished finishListener = new RemoteSettingsManager.OnSettingsLoadFinished() {
            @Override
            public void onLoaded() {
                enableAnalyticsAndFinish(activity);
            }

            @Override
            public void onLoadFailed(int httpStatus) {
                Log.i("ENABLE_ANALYTICS_USER", "onError: Not found");
                enableAnalyticsAndFinish(activity);
            }
        };

        // Passed into runSetupTask's settingsManager parameter, so this instance, not
        // settingsManager, performs the first download, the analytics capabilities.
        final RemoteSettingsManager finishSettingsManager = new RemoteSettingsManager(activity);
        // The second download runs whether or not the first one succeeded
        RemoteSettingsManager.OnSettingsLoadFinished setupListener = new RemoteSettingsManager.OnSettingsLoadFinished() {
            @Override
            public void onLoaded() {
                settingsManager.downloadSettings(finishListener);
            }

            @Override
            public void onLoadFailed(int httpStatus) {
                Log.i("ENABLE_ANALYTICS_GLOBAL", "onError: Not found");
                settingsManager.downloadSettings(finishListener);
            }
        };
        // The arguments are in a different order from the parameter names: finishSettingsManager
        // fills settingsManager, and settingsManager fills finishSettingsManager. Traced through
        // awaitSettings, finishSettingsManager downloads the capabilities and settingsManager
        // downloads the settings.
        runSetupTask(
                setupListener,
                finishSettingsManager,
                finishListener,
                settingsManager,
                activity,
                forOnBoarding
        );


    }

    protected void runSetupTask(RemoteSettingsManager.OnSettingsLoadFinished setupListener,
                                RemoteSettingsManager settingsManager,
                                RemoteSettingsManager.OnSettingsLoadFinished finishListener,
                                RemoteSettingsManager finishSettingsManager,
                                Activity context,
                                boolean forOnBoarding) {
        // With no activity, the method returns before any request or download, so no listener
        // fires and no activity is finished.
        if (context == null) {
            // Nothing more to do.
            Log.e(TAG, "No context provided to openTelematicsActivity, cannot complete task");
            return;
        }

        appContext = context.getApplicationContext();

        boolean collectMobileData = AppConfig.getInstance(context.getApplicationContext()).isMobileDataCollection();
        AppConfig.getInstance(context.getApplicationContext()).isObdDataCollection();
        AppConfig.getInstance(context).getDataCollectionMode();

        // When forOnBoarding is true, the else branch only logs, and nothing is queued or
        // downloaded.
        if (!forOnBoarding) {

            if (collectMobileData) {
                // With mobile data collection on, this queues a PrimaryDeviceWork request built
                // around the device id on the shared TelematicsRequestManager.INSTANCE, then
                // starts the chain once addRequest returns.
                ApiRequest batteryUpdateRequest = new ApiRequest(null,
                        BatteryOptimizationUtil.getDeviceId(appContext),
                        null,
                        null);

                ApiRequestLoader dataBattRequest = new ApiRequestLoader(appContext,
                        null,
                        RequestType.PrimaryDeviceWork,
                        batteryUpdateRequest);
                TelematicsRequestManager.INSTANCE.addRequest(dataBattRequest);

                awaitSettings(setupListener, settingsManager, finishListener, finishSettingsManager, context);

            } else {
                // With mobile data collection off, this queues an association check as an
                // AsyncTask-type request instead, then starts the same chain.
                DeviceAssociationTask deviceAssociationTask = new DeviceAssociationTask(
                        context,
                        DeviceRequest.Action.CHECK_FOR_ASSOCIATION);

                ApiRequestLoader loader = new ApiRequestLoader(appContext,
                        deviceAssociationTask,
                        RequestType.AsyncTask,
                        null);

                TelematicsRequestManager.INSTANCE.addRequest(loader);

                awaitSettings(setupListener, settingsManager, finishListener, finishSettingsManager, context);
            }

        } else {
            Log.e(TAG, "openTelematicsActivity but the user requires activation... Nothing to do???");
        }
    }


}
