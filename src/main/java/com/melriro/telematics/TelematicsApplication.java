/*
 * Sets up process-wide services when the app process starts: onCreate initializes Firebase and
 * remote config, crash logging, the API client and SDK, preference defaults, notification channels
 * and analytics. It then either queues a reauthentication login or refreshes remote settings.
 * After that it installs a 1 MiB HTTP response cache, records whether the network is connected,
 * schedules the heartbeat worker, queues primary device work for a stored user when mobile data
 * collection is on, and restarts trip detection. PortalUrlListener, passed to each config fetch,
 * logs out without restarting the app when the portal URL key in use changes.
 */
package com.melriro.telematics;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.http.HttpResponseCache;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.work.Configuration;

import com.norsatia.mobile.devices.beacon.BluetoothBeaconMultiDexApplication;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.melriro.telematics.analytics.GoogleAnalyticsHelper;
import com.melriro.telematics.authentication.LoginCallback;
import com.melriro.telematics.authentication.LoginTask;
import com.melriro.telematics.authentication.LogoutTask;
import com.melriro.telematics.config.ConfigChanges;
import com.melriro.telematics.config.ConfigKey;
import com.melriro.telematics.data.AccountHelper;
import com.melriro.telematics.data.Automobiles;
import com.melriro.telematics.data.activation.SessionManager;
import com.melriro.telematics.debug.CrashReporter;
import com.melriro.telematics.network.ApiClient;
import com.melriro.telematics.network.ApiRequest;
import com.melriro.telematics.network.ApiRequestLoader;
import com.melriro.telematics.network.ImageRequestManager;
import com.melriro.telematics.network.RequestType;
import com.melriro.telematics.network.TelematicsRequestManager;
import com.melriro.telematics.preferences.manager.RemoteSettingsManager;
import com.melriro.telematics.navigation2.SidenavBuilder;
import com.melriro.telematics.tripdetection.TripManager;
import com.melriro.telematics.utils.HeartbeatWorker;
import com.melriro.telematics.utils.NetworkException;

import lib.common.util.log.Logger;
import shared.platform.device.BatteryOptimizationUtil;
import lib.common.sdk.setup.SdkInitializer;

import java.io.File;
import java.io.IOException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Android framework entry point. Instantiated at application launch.
 */
public class TelematicsApplication extends BluetoothBeaconMultiDexApplication implements Configuration.Provider {
  private static final String logTag = TelematicsApplication.class.getSimpleName();
  /**
   * Holds the cache returned by HttpResponseCache.install in onCreate; it stays null if install
   * threw IOException.
   */
  private HttpResponseCache httpCache;
  /**
   * Set once in onCreate from ApiClient.isNetworkConnected and not updated in this class
   * afterwards; false until onCreate reaches that step.
   */
  public static boolean networkReady = false;

  /**
   * Registers three channels on API 26 and later; earlier versions have no channels, so nothing
   * happens there. Each channel's importance is set again after construction, and the later value
   * wins: the user channel ends at LOW and the trip and score channel at HIGH.
   */
  private void createNotificationChannels() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      NotificationChannel channel =
          new NotificationChannel(
              "c.i.t.channelID",
              getString(R.string.user_channel),
              NotificationManager.IMPORTANCE_DEFAULT);
      channel.setDescription(getString(R.string.user_channel_description));
      channel.setImportance(NotificationManager.IMPORTANCE_LOW);

      // Defines scores channel and sets importance namely how intrusive and high priority
      //  notification is showed
      NotificationChannel scoreChannel =
          new NotificationChannel(
              "c.i.t.trip_notifications_channel",
              getString(R.string.trips_and_scores_channel),
              NotificationManager.IMPORTANCE_DEFAULT);
      scoreChannel.setDescription(getString(R.string.trip_and_scores_channel_description));
      scoreChannel.setImportance(NotificationManager.IMPORTANCE_HIGH);

      // Defines silent scores channel and sets importance namely how intrusive and high priority
      //  notification is showed
      NotificationChannel silentScoreChannel =
          new NotificationChannel(
              "c.i.t.silent_notification_channel",
              getString(R.string.trips_and_scores_low_priority_channel),
              NotificationManager.IMPORTANCE_MIN);
      silentScoreChannel.setDescription(
          getString(R.string.trip_and_scores_low_priority_channel_description));
      silentScoreChannel.setImportance(NotificationManager.IMPORTANCE_MIN);
      // On top of minimum importance, the silent channel turns off vibration and lights.
      silentScoreChannel.enableVibration(false);
      silentScoreChannel.enableLights(false);

      // Create channel
      NotificationManager manager = getSystemService(NotificationManager.class);
      // All three channels are registered in one call; passing an ID that already exists does not
      // add a duplicate, so this runs safely on every launch.
      List<NotificationChannel> notificationChannels = new ArrayList<>();
      notificationChannels.add(channel);
      notificationChannels.add(scoreChannel);
      notificationChannels.add(silentScoreChannel);
      manager.createNotificationChannels(notificationChannels);
    }
  }

  /**
   * Queues the login through TelematicsRequestManager rather than running it here, so the call
   * returns at once. On success it downloads analytics capabilities, the same step onCreate takes
   * when no auth call is needed. On failure it only logs, and the user must sign in again.
   */
  private void reauthenticate() {
    LoginTask loginTask =
        new LoginTask(
            this,
            new LoginCallback() {
              @Override
              public void onLoginResult(LoginTask task, NetworkException.ErrorType error) {
                if (error == NetworkException.ErrorType.NA) {
                  Logger.info(logTag, "Reauthentication request succeeded");
                  final RemoteSettingsManager remoteSettingsManager =
                      new RemoteSettingsManager(TelematicsApplication.this);
                  remoteSettingsManager.downloadAnalyticsCapabilities(null);
                } else {
                  Log.e(logTag, "Reauthentication request is failed. Need to authenticate manually.");
                }
              }
            });

    // Only the task is given, with no ApiRequest, which is the reverse of the primary device work
    // queued in onCreate.
    ApiRequestLoader loader = new ApiRequestLoader(this, loginTask, RequestType.AsyncTask, null);
    TelematicsRequestManager.INSTANCE.addRequest(loader);
  }

  /** Call to initialize firebase */
  protected void initFirebase() {
    com.google.firebase.FirebaseApp.initializeApp(this);
  }

  /** Call to fetch configs from Firebase Remote Config */
  public void fetchRemoteConfig(boolean isEnabled) {
    // Turns remote config on or off in AppConfig. Once that task completes, whether or not it
    // succeeded, config is fetched again with a new PortalUrlListener.
    AppConfig.getInstance(this)
        .setRemoteConfigActivated(
            isEnabled,
            new OnCompleteListener<Void>() {
              @Override
              public void onComplete(Task task) {
                AppConfig.getInstance(TelematicsApplication.this)
                    .fetchConfig(new PortalUrlListener());
              }
            });
  }

  @Override
  public void onCreate() {
    super.onCreate();
    // Initialize Firebase
    initFirebase();
    // Fetch configs from Firebase
    fetchRemoteConfig(FeatureFlag.ID_1543_FIREBASE_REMOTE_CONFIG.isEnabled());
    // Marks this device as the user's primary device on every start.
    SessionManager.setPrimaryDevice(this, true);

    CrashReporter.initLogging(this);
    // This fetch runs at once, while the one started by fetchRemoteConfig waits for its task, so
    // config may load twice and PortalUrlListener may run for each load.
    AppConfig.getInstance(this).fetchConfig(new PortalUrlListener());

    AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

    ApiClient.installSecurityProvider(this);
    ApiClient.configure();

    // Initialize the SDK
    SdkInitializer.initialize(this, new ImageRequestManager.SdkInitializerHandle(this));

    // Initialize preference's default values if (and only if) they have yet to be initialized.
    PreferenceManager.setDefaultValues(this, R.xml.settings, false);
    AppConfig.getInstance(this).setScreenRouter(new SidenavBuilder(this));
    // Initialize automobiles
    Automobiles.initialize(this);

    // Create the notification channels if needed
    createNotificationChannels();
    // Set up analytics
    if (PreferenceManager.getDefaultSharedPreferences(this)
        .getBoolean(getString(R.string.analytics_settings), true)) {
      // The analytics preference counts as true when unset, so tracking stays on until the user
      // turns it off.
      GoogleAnalyticsHelper.enableTracking(this);
    } else {
      GoogleAnalyticsHelper.disableTracking(this);
    }

    // Reauthenticate if required, otherwise only refresh the remote settings
    if (TelematicsRequestManager.INSTANCE.needsAuthCall()) {
      // Both branches end in downloadAnalyticsCapabilities: here only after the queued login
      // succeeds, below straight away.
      reauthenticate();
    } else {
      final RemoteSettingsManager remoteSettingsManager = new RemoteSettingsManager(this);
      remoteSettingsManager.downloadAnalyticsCapabilities(null);
    }

    // Log the hashes of the signing keys
    try {
      // Logs the Base64 SHA-1 digest of each signing signature of the package. Any exception, such
      // as an unknown package name, is caught and ignored so start-up continues.
      final String TAG = "KeyHash:";
      PackageInfo info =
          getPackageManager().getPackageInfo("com.melriro.telematics", PackageManager.GET_SIGNATURES);
      for (Signature signature : info.signatures) {
        // A new digest for each signature keeps each logged hash to one certificate.
        MessageDigest md = MessageDigest.getInstance("SHA");
        md.update(signature.toByteArray());
        Logger.info(TAG, Base64.encodeToString(md.digest(), Base64.DEFAULT));
      }
    } catch (Exception e) {
    }

    // Install an HTTP cache in the application cache directory.
    File cacheDir = new File(getCacheDir(), "https");
    try {
      // 1024 * 1024 = 1,048,576 bytes, a 1 MiB cache stored under the https folder of the cache
      // directory.
      final int HTTP_CACHE_SIZE = 1024 * 1024;
      // Installing makes this the default response cache for HttpURLConnection in the process; on
      // IOException requests simply go uncached.
      httpCache = HttpResponseCache.install(cacheDir, HTTP_CACHE_SIZE);
    } catch (IOException e) {
      Logger.warn(logTag, "couldn't set up HTTP cache", e);
    }
    networkReady = ApiClient.isNetworkConnected(getApplicationContext());

    // Schedule the heartbeat job
    HeartbeatWorker.start(this);
    // Run this only if the mobileDataCollection setting is enabled
    if (AppConfig.getInstance(this).isMobileDataCollection()
        && SessionManager.loadUserId(this) != null
        && !SessionManager.loadUserId(this).isEmpty()) {
      // Reached only when mobile data collection is on and a non-empty user ID is stored; the null
      // check must come first so isEmpty cannot throw.
      ApiRequest request = new ApiRequest(null, BatteryOptimizationUtil.getDeviceId(this), "30", null);
      ApiRequestLoader loader =
          new ApiRequestLoader(this, null, RequestType.PrimaryDeviceWork, request);
      // Queue the primary device work
      TelematicsRequestManager.INSTANCE.addRequest(loader);
    }

    // Stops any current trip, tagged "AppStart", before detection starts again, so detection
    // always begins with no trip open.
    TripManager.getInstance(this).stopTrip(this, "AppStart");
    TripManager.getInstance(this).startTripDetection(this);

    Logger.log("Application started");
    Logger.log("GTA version 1.9.4");
    Logger.log("DDR version 1.9.4");
    Logger.log("Uploader version 1.9.4");
    FirebaseAnalytics.getInstance(this);
  }

  /**
   * WorkManager starts on first use with its default configuration, so onCreate can queue the
   * heartbeat and the primary device work whether or not the start-up provider has run yet.
   */
  @Override
  public Configuration getWorkManagerConfiguration() {
    return new Configuration.Builder().build();
  }

  @Override
  public void onTerminate() {
    // Shuts the SDK down before the superclass teardown. Android calls onTerminate only in
    // emulated process environments, so on real devices this is usually never reached.
    SdkInitializer.shutdown();

    super.onTerminate();
  }

  /** Logs out when the portal URL in use has changed. */
  private class PortalUrlListener implements AppConfig.ConfigCallback {

    @Override
    public void onConfigLoaded(ConfigChanges changes) {
      // Watches TRIAL_PORTAL_URL when the account is active and PORTAL_URL otherwise; a change to
      // the other key does not log out.
      if (changes.hasChange(
          AccountHelper.isAccountActive(TelematicsApplication.this)
              ? ConfigKey.TRIAL_PORTAL_URL
              : ConfigKey.PORTAL_URL)) {
        LogoutTask logoutTask = new LogoutTask(TelematicsApplication.this);
        // Keeps the logout from restarting the app. This matters because the listener can fire
        // while onCreate is still running.
        logoutTask.setRestartApp(false);
        logoutTask.execute(new String[0]);
      }
    }
  }

  public interface ResultCallback {
    void onResult(Map<String, Object> extraInfo);
  }
}
