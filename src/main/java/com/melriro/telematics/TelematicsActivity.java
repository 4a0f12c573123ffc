/*
 * Hosts the app's main screen: a navigation drawer beside one fragment container, with the toolbar
 * and back button switching between drawer mode on primary screens and up-navigation on the rest.
 * onCreate checks for a stored ticket or saved state, then either starts the logon screen or loads
 * the user profile and vehicle list, and registers local broadcast receivers and a mock-location
 * settings observer that onDestroy removes. onResume routes users to the permissions screen if
 * needed, then reloads vehicles, refreshes trip notifications, flushes pending trips and handles
 * firmware work. Sub-screens report back through onActivityResult under fixed request codes, and
 * receivers can trigger user or vehicle reloads at any time.
 */
package com.melriro.telematics;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.Gravity;
import android.widget.ExpandableListView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.melriro.telematics.drawable.ViewIds;
import com.melriro.ble.wedge.WedgeManager;
import com.melriro.telematics.analytics.AnalyticsAppCompatActivity;
import com.melriro.telematics.analytics.AnalyticsFactory;
import com.melriro.telematics.annotations.RuntimeTypeMarker;
import com.melriro.telematics.authentication.EulaStatus;
import com.melriro.telematics.authentication.LogonActivity;
import com.melriro.telematics.authentication.LoginCallback;
import com.melriro.telematics.authentication.LoginTask;
import com.melriro.telematics.bluetoothOBD.OBDManager;
import com.melriro.telematics.bluetoothsetup.BluetoothTutorialHelper;
import com.melriro.telematics.data.AccountHelper;
import com.melriro.telematics.data.Automobiles;
import com.melriro.telematics.data.activation.SessionManager;
import com.melriro.telematics.data.carriage.vehicle.AutomobilesLoader;
import com.melriro.telematics.data.carriage.vehicle.VehicleRequest;
import com.melriro.telematics.data.carriage.vehicle.VehicleTimeZoneTask;
import com.melriro.telematics.data.permission.ActivityPermissions;
import com.melriro.telematics.eula.EulaActivity;
import com.melriro.telematics.eula.WelcomeActivity;
import com.melriro.telematics.incident.IncidentPhotoAdapter;
import com.melriro.telematics.incident.IncidentReportSectionFragment;
import com.melriro.telematics.navigation2.SidenavBuilder;
import com.melriro.telematics.network.ApiRequest;
import com.melriro.telematics.network.ApiRequestLoader;
import com.melriro.telematics.network.NetworkCallbacks;
import com.melriro.telematics.network.RequestType;
import com.melriro.telematics.network.TelematicsRequestManager;
import com.melriro.telematics.preferences.manager.RemoteSettingsManager;
import com.melriro.telematics.profile.UserProfile;
import com.melriro.telematics.profile.UserProfileLoader;
import com.melriro.telematics.profile.VehicleDataLoader;
import com.melriro.telematics.screens.ConfirmDialogBuilder;
import com.melriro.telematics.screens.PermissionsActivityNewUi;
import com.melriro.telematics.screens.sidenav.GroupFactory;
import com.melriro.telematics.screens.sidenav.GroupedExpandableAdapter;
import com.melriro.telematics.screens.sidenav.ScreenIntentFactory;
import com.melriro.telematics.screens.sidenav.SideNavItem;
import com.melriro.telematics.settings.IntentHelper;
import com.melriro.telematics.settings.LocationSettingsHelper;
import com.melriro.telematics.setup.StringResourceIds;
import com.melriro.telematics.tripdetection.PendingTripQueue;
import com.melriro.telematics.tripdetection.TripDetectionManager;
import com.melriro.telematics.tripdetection.TripManager;
import com.melriro.telematics.tripdetection.TripNotifications;
import com.melriro.telematics.utils.DebugLogger;
import com.melriro.telematics.utils.DownloadWedgeFirmwareWorker;
import com.melriro.telematics.utils.NetworkException;
import com.melriro.telematics.utils.SettingsObserver;
import com.melriro.telematics.utils.SmallAlertDialog;
import com.melriro.telematics.utils.TripNotification;
import com.melriro.utility.android.PreferenceHelper;

import shared.platform.device.BatteryOptimizationUtil;
import shared.core.util.StringUtils;
import lib.common.util.log.Logger;

import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class TelematicsActivity extends AnalyticsAppCompatActivity
    implements LoaderManager.LoaderCallbacks<UserProfile>,
      GroupFactory.ItemClickListener, OnBoardingInterface, ReloadCallback {
  /**
   * Log tag shared by this class and its inner callbacks.
   */
  private static final String TAG = TelematicsActivity.class.getSimpleName();
  /**
   * Read from the launching intent's extras by readIntentExtras; keeps its previous value when an
   * intent has no extras.
   */
  public boolean openLocationServicesWithoutPrompt;
  /**
   * Fetched once at construction; the drawer adapter, toolbar logic and item clicks all route
   * screens through this same object.
   */
  private final SidenavBuilder screenNavigator;
  DrawerLayout drawerLayout;
  private ExpandableListView navigationList;
  private GroupedExpandableAdapter drawerAdapter;
  /**
   * Screen id of the fragment last shown by navigateToFragment; drives the back-button and toolbar
   * up/drawer decisions.
   */
  private int currentScreenId;
  /**
   * Set when the permissions screen (request 303) returns without permissions on a small screen;
   * lets the next onResume run its body without calling ensurePermissions again. onPause clears
   * it.
   */
  private boolean awaitingAuthResult;
  /**
   * Captured once in handleInitialLogon from the mobile data collection setting; gates the trip
   * notification block in onResume.
   */
  private boolean tripDetectionActive = false;
  private AppConfig appSettings;

  /**
   * Saved and restored across recreation under the "location_dialog" key.
   */
  public boolean locationDialogShown = false;
  private UserProfile userProfile;
  private Automobiles.Vehicle[] vehicles;
  /**
   * Last state reported by the drawer listener, compared with the new state to detect a drawer
   * leaving idle.
   */
  private int drawerState = DrawerLayout.STATE_IDLE;
  private boolean pendingRefresh = false;

  /**
   * Request code returned by IntentHelper.checkPlayServices; onActivityResult compares results
   * against it.
   */
  private int bluetoothRequestCode;
  /**
   * Set by onConfigurationChanged when a locale change reattached a fragment while the back stack
   * was non-empty; onResume then shows the up arrow and clears it.
   */
  private boolean actionBarNeedsUp = false;
  /**
   * Locale seen at the last create or configuration change, so a change of default locale can be
   * detected.
   */
  private Locale lastLocale;
  protected TermsAndConditionAcceptanceReceiver termsReceiver;
  private ReloadUserDataReceiver reloadUserDataReceiver;
  private ReloadVehicleDataReceiver reloadVehicleDataReceiver;
  SettingsObserver mockLocationObserver;


  public TelematicsActivity() {
    screenNavigator = AppConfig.getInstance(this).getScreenRouter();
  }

  /**
   * Swaps the container's fragment with a fade. Fragments carrying RuntimeTypeMarker get a fresh
   * Bundle holding only the current userProfile, which may still be null before the profile loader
   * finishes; this replaces any arguments given at instantiation. Arguments are set only while the
   * fragment is not yet added. With clearStack the transaction is committed without a back stack
   * entry, allowing state loss; otherwise it goes on the back stack. A titleId of zero or less
   * leaves the action bar title as it was.
   */
  private void showFragment(Fragment fragment, int titleId, boolean clearStack) {
    if (fragment.getClass().isAnnotationPresent(RuntimeTypeMarker.class)) {
      if (!fragment.isAdded()) {
        Bundle args = new Bundle();
        args.putSerializable(UserProfile.EXTRA_PROFILE, userProfile);
        fragment.setArguments(args);
      }
    }
    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
    ft.setCustomAnimations(AnimRes.fade_in, AnimRes.fade_out);
    ft.replace(ViewIds.fragment_container, fragment);
    if (clearStack) {
      ft.commitAllowingStateLoss();
    } else {
      addToBackStackAndCommit(ft);
    }

    if (titleId > 0) {
      if (getSupportActionBar() != null) getSupportActionBar().setTitle(titleId);
    }
  }

  /**
   * Static helpers delegate to EulaStatus so other screens can read and write acceptance without
   * an instance.
   */
  public static boolean isEulaAccepted(Context context) {
    return new EulaStatus().isAccepted(context);
  }

  private void closeDrawer() {
    drawerLayout.closeDrawer(navigationList);
  }

  /**
   * Shows the "trip detection disabled" dialog at most once per ten minutes, and never when
   * battery optimization is already ignored for the app. Example: a warning stored at t and a call
   * at t plus 5 minutes gives elapsed 300000 ms, below 600000, so nothing shows; at t plus 11
   * minutes it shows. The new timestamp is stored before the dialog appears.
   */
  @Deprecated
  private void showLowBatteryWarning() {
    boolean whitelisted = TripManager.getInstance(this).isBatteryOptimizationIgnored(this);
    if (whitelisted) return;

    long lastWarning = PreferenceHelper.getLong(this, "cit.last_battery");
    long elapsed = System.currentTimeMillis() - lastWarning;
    if (elapsed > 10 * DateUtils.MINUTE_IN_MILLIS) {
      PreferenceHelper.putLong(
          this, "cit.last_battery", System.currentTimeMillis());

      ConfirmDialogBuilder dialog = new ConfirmDialogBuilder(this);
      dialog.setTitleRes(StringResourceIds.trip_detection_disabled_title);
      dialog.setMessageRes(StringResourceIds.battery_is_low_message);
      dialog.setOkButton().show();
    }
  }

  /**
   * Must run after setContentView, since it looks up the drawer list and layout in the inflated
   * view.
   */
  private void setupDrawer() {
    drawerAdapter = new GroupedExpandableAdapter(this, screenNavigator, this);
    navigationList = (ExpandableListView) findViewById(ViewIds.left_drawer);
    navigationList.setAdapter(drawerAdapter);
    drawerLayout = (DrawerLayout) findViewById(ViewIds.drawer_layout);
    if (drawerLayout != null) {
      drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
      drawerLayout.addDrawerListener(
          new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerStateChanged(int newState) {
              // Example: idle to dragging with the drawer closed rebuilds the menu; dragging to
              // settling does not, because the previous state was not idle, so one open gesture
              // rebuilds once.
              super.onDrawerStateChanged(newState);
              // Rebuild the menu when the drawer starts moving from an idle, closed state.
              if ((newState == DrawerLayout.STATE_SETTLING
                      || newState == DrawerLayout.STATE_DRAGGING)
                  && drawerState == DrawerLayout.STATE_IDLE
                  && !drawerLayout.isDrawerOpen(Gravity.START)) {
                drawerAdapter.setupView(TelematicsActivity.this, navigationList);
              }
              // Stored on every change so the next call compares against the latest state.
              drawerState = newState;
            }
          });
    }
  }

  /**
   * A missing key reads as false through Bundle.getBoolean's default; with no extras at all the
   * field is left unchanged.
   */
  private void readIntentExtras(Intent intent) {
    Bundle extras = intent.getExtras();
    if (extras != null) {
      openLocationServicesWithoutPrompt =
          extras.getBoolean("com.melriro.telematics.open_location_services_without_prompt");
    }
  }

  /**
   * Continues with the user profile when there is saved state (a recreation) or a non-empty stored
   * ticket; otherwise starts the logon screen for request 101, whose result onActivityResult
   * handles. Loader id 88192 uses this activity's callbacks, so onCreateLoader builds a
   * UserProfileLoader and onLoadFinished receives the profile. The OBD service check runs only on
   * the signed-in path.
   */
  private void handleInitialLogon(Bundle args) {
    String auth = AccountHelper.getAccount(this).ticket;
    tripDetectionActive = AppConfig.getInstance(this).isMobileDataCollection();

    if (args != null || !(auth == null || auth.isEmpty())) {
      showWelcomeIfNeeded(args);
      getSupportLoaderManager().initLoader(88192, null, this);

      OBDManager.checkAndStartService(this);
    } else {
      startActivityForResult(new Intent(this, LogonActivity.class), 101);
    }
    // Runs on both paths, so the intent flag is read even while the logon screen is pending.
    readIntentExtras(getIntent());
  }

  /**
   * Called from onCreate with the saved state and again with null after a successful logon, when
   * there is no flag to restore.
   */
  private void loadInitialData(Bundle args) {
    if (args != null) {
      locationDialogShown = args.getBoolean("com.melriro.telematics.location_dialog");
    }

    // Loads the vehicles, then sends the selected one's time zone.
    NetworkCallbacks.CallbacksFactory.create(new AutomobilesLoaderCallbacks(), this)
        .initLoader(getSupportLoaderManager(), 0);
    // Runs after the vehicle loader is started on loader id 0.
    Automobiles.initialize(getApplicationContext());
  }

  public static void restartApp(Activity activity) {
    // Build the intent that's used to restart the
    // application.
    Intent restartIntent =
        new Intent(activity, TelematicsActivity.class);
    // setFlags first replaces any flags, then NEW_TASK with CLEAR_TASK removes the existing task
    // so this activity starts as the sole root.
    restartIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
    restartIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    activity.startActivity(restartIntent);
  }

  /**
   * The logon result data is not read; a successful logon only triggers the initial data load.
   */
  private void onLogonResult(Intent data) {
    loadInitialData(null);
  }

  /**
   * Queues a login through the shared request manager. Its result is only logged: ErrorType.NA
   * counts as success, and any other type leaves the user to sign in manually.
   */
  private void reauthenticate() {
    LoginTask task =
        new LoginTask(
            this,
            new LoginCallback() {
              @Override
              public void onLoginResult(LoginTask task, NetworkException.ErrorType type) {
                if (type == NetworkException.ErrorType.NA) {
                  Logger.info(TAG, "Reauthentication request succeeded");
                } else {
                  Logger.warn(TAG, "Reauthentication request is failed. Need to authenticate manually.");
                }
              }
            });

    TelematicsRequestManager.INSTANCE.addRequest(new ApiRequestLoader(this, task, RequestType.AsyncTask, null));
  }

  /**
   * Listens on the local broadcast manager only, so only broadcasts sent through it within the app
   * arrive. Both actions reach the receiver, but it reacts only to the terms-not-accepted action.
   */
  private void registerTermsReceiver() {
    termsReceiver = new TermsAndConditionAcceptanceReceiver();
    IntentFilter filter = new IntentFilter();
    filter.addAction("action:c.i.t.eula.rejected");
    filter.addAction("com.melriro.telematics.ACTION_TERMS_AND_CONDITIONS_NOT_ACCEPTED");
    LocalBroadcastManager.getInstance(this).registerReceiver(termsReceiver, filter);
  }

  /**
   * The reload receivers are unregistered in onDestroy together with the terms receiver.
   */
  private void registerReloadUserDataReceiver() {
    reloadUserDataReceiver = new ReloadUserDataReceiver();
    IntentFilter filter = new IntentFilter();
    filter.addAction("com.melriro.telematics.RELOAD_USER_DATA_ACTION");
    LocalBroadcastManager.getInstance(this).registerReceiver(reloadUserDataReceiver, filter);
  }

  private void registerReloadVehicleDataReceiver() {
    reloadVehicleDataReceiver = new ReloadVehicleDataReceiver();
    IntentFilter filter = new IntentFilter();
    filter.addAction("com.melriro.telematics.RELOAD_VEHICLE_DATA_ACTION");
    LocalBroadcastManager.getInstance(this).registerReceiver(reloadVehicleDataReceiver, filter);
  }

  /** Requests the vehicle list again. */
  private void reloadVehicles() {
    // listen for request to complete
    NetworkCallbacks callbacks =
        NetworkCallbacks.CallbacksFactory.create(new AutomobilesLoader(this, new VehicleRefreshCallback()), this);
    // create associated request
    ApiRequest request = new ApiRequest(callbacks, String.valueOf(9002822), null, null);

    ApiRequestLoader loader = new ApiRequestLoader(this, getSupportLoaderManager(), RequestType.Loader, request);
    TelematicsRequestManager.INSTANCE.addRequest(loader);
  }

  private void reloadUserData() {
    // The key 88192 matches the user-profile loader id used in handleInitialLogon, and this
    // activity is passed as the callbacks object.
    ApiRequest request = new ApiRequest(this, String.valueOf(88192), null, null);
    ApiRequestLoader loader = new ApiRequestLoader(this, getSupportLoaderManager(), RequestType.Loader, request);

    TelematicsRequestManager.INSTANCE.addRequest(loader);
  }

  public static void setEulaAccepted(Context context, boolean isAccepted) {
    new EulaStatus().setAccepted(context, isAccepted);
  }

  /**
   * The locked-feature message format takes the app name for two placeholders, so the same string
   * is passed twice.
   */
  public static void showLockedFeatureDialog(AppCompatActivity activity) {
    ConfirmDialogBuilder dialog = new ConfirmDialogBuilder(activity);
    dialog.setTitleRes(StringResourceIds.locked_feature_title);

    String msg =
        activity.getString(
            StringResourceIds.locked_feature_msg,
            activity.getString(StringResourceIds.app_name),
            activity.getString(StringResourceIds.app_name));
    dialog.setMessage(msg);
    dialog.setOkButton();
    dialog.show(activity.getSupportFragmentManager(), "LockedFeatureDialog");
  }

  /**
   * If mobile data collection is enabled and at least one permission is missing, starts the
   * {@code PermissionsActivityNewUi} screen for a result.
   *
   * @param activity activity context to check permissions and start permissions screen. Note that
   *     you will then receive the results of this activity on {@code onActivityResult} on the same
   *     activity.
   * @param requestCode request code to use to start new activity for a result.
   * @return <code>true</code> if the permissions screen was started.
   */
  public static boolean ensurePermissions(Activity activity, int requestCode) {
    // Returns false, and starts nothing, when mobile data collection is off or all permissions are
    // granted.
    if (AppConfig.getInstance(activity).isMobileDataCollection() && !ActivityPermissions.hasPermissions(activity)) {
      Intent intent = new Intent(activity, PermissionsActivityNewUi.class);
      activity.startActivityForResult(intent, requestCode);
      return true;
    }
    return false;
  }

  /**
   * Stores the Play Services check's request code so a later result for it can show the install
   * toast.
   */
  public void refreshTripSettings() {
    bluetoothRequestCode = IntentHelper.checkPlayServices(this);
  }

  @Override
  public Loader<UserProfile> onCreateLoader(int id, Bundle args) {
    return new UserProfileLoader(this);
  }

  /**
   * Queues a primary-device request keyed by the device id only when this device is not primary,
   * OBD data collection is off and the migration flag is false. The request carries no callbacks
   * and no loader manager. This method only reads the "hasMigratedToUUID" flag and never sets it,
   * so the request is queued on each call while those conditions hold.
   */
  protected void migrateToUuidIfNeeded() {
    DebugLogger.getInstance(this).log(TAG, "Running method: migrateToUUIDCheck()");
    if (!SessionManager.isPrimaryDevice(this)) {
      DebugLogger.getInstance(this).log(TAG, "Device is not primary");
      SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
      AppConfig instance = AppConfig.getInstance(this.getApplicationContext());
      if (!instance.isObdDataCollection()) {
        DebugLogger.getInstance(this).log(TAG, "isObdDataCollectionEnabled is false");
        if (!sharedPreferences.getBoolean("c.i.t.d.hasMigratedToUUID", false)) {
          DebugLogger.getInstance(this).log(TAG, "PREF_KEY_MIGRATION is false");
          ApiRequest request =
              new ApiRequest(
                  null,
                  BatteryOptimizationUtil.getDeviceId(getApplicationContext()),
                  null,
                  null);
          ApiRequestLoader loader =
              new ApiRequestLoader(
                  getApplicationContext(), null, RequestType.PrimaryDeviceWork, request);
          TelematicsRequestManager.INSTANCE.addRequest(loader);
        }
      }
    }
  }

  @Override
  public void onLoadFinished(Loader<UserProfile> loader, UserProfile profile) {
    // A null profile keeps any previously loaded profile.
    if (profile != null) {
      this.userProfile = profile;
      SessionManager.getInstance().saveUserProfile(getApplicationContext(), profile);

      // An inactive account with a status message sends the user back to logon under request 101,
      // whose cancellation finishes this activity.
      if (!StringUtils.isNullOrEmpty(profile.getStatusMessage()) && !profile.isActive()) {
        startActivityForResult(new Intent(this, LogonActivity.class), 101);
      }
    }
    // The loader is reset after each delivery, whether or not a profile arrived.
    if (loader != null) loader.reset();
  }

  @Override
  public void onLoaderReset(Loader<UserProfile> loader) {}

  @Override
  public void updateToolbar(String title, Boolean showBackButton) {}

  /**
   * An unknown id yields a null factory, which navigateToFragment ignores without changing
   * currentScreenId.
   */
  public void navigateToScreen(int screenId) {
    ScreenIntentFactory screen = screenNavigator.getScreen(screenId);
    navigateToFragment(screen, null);
  }

  /**
   * Does nothing when the factory or its fragment class is missing. The bluetooth success screen
   * clears the stack so back does not return into the setup flow; every other screen is pushed
   * onto the back stack. currentScreenId changes only after a fragment is created.
   */
  public void navigateToFragment(ScreenIntentFactory intentFactory, Bundle args) {
    if (intentFactory != null && intentFactory.fragmentClass != null) {
      Fragment fragment = Fragment.instantiate(this, intentFactory.fragmentClass.getName(), args);

      if (fragment != null) {
        if (intentFactory.screenId == ViewIds.screen_bt_success) {
          showFragment(fragment, intentFactory.titleRes, true);
        } else {
          showFragment(fragment, intentFactory.titleRes, false);
        }

        currentScreenId = intentFactory.screenId;
      }
    }
  }

  /**
   * A non-null Bundle means the activity is being recreated, so the welcome screen is not shown
   * again.
   */
  public void showWelcomeIfNeeded(Bundle args) {
    // Shown to the signed-in user on a fresh start while the EULA is not accepted. Any result other
    // than RESULT_OK for request 202 finishes the activity.
    if (!isEulaAccepted(this) && args == null) {
      startActivityForResult(new Intent(this, WelcomeActivity.class), 202);
    }
  }

  @Override
  public void onItemClick(SideNavItem item) {
    // Items without a screen or locked items only show the locked-feature dialog.
    if (item.screenId == 0 || item.disabled) {
      showLockedFeatureDialog(this);
      return;
    }

    // The drawer closes and the analytics screen event is recorded before navigation starts.
    closeDrawer();
    AnalyticsFactory.create(this).startScreen(item.screenId, item.getExtras());
    screenNavigator.navigateToScreen(this, item.screenId, item.getExtras());
  }

  /**
   * Clears the vehicle request cache first so the reload cannot be answered from the old guest
   * list.
   */
  protected void refreshGuestList() {
    VehicleRequest.clearCache();
    reloadVehicles();
  }

  /**
   * Each call adds a new drawer toggle listener when a drawer exists. Primary screens show the
   * hamburger and keep the drawer unlocked; other screens show the up arrow and lock the drawer
   * closed, so it cannot be swiped open there.
   */
  @Override
  public void setSupportActionBar(Toolbar toolbar) {
    super.setSupportActionBar(toolbar);
    if (drawerLayout != null) {
      final ActionBarDrawerToggle toggle =
          new ActionBarDrawerToggle(
              this,
              drawerLayout, /* DrawerLayout object */
              toolbar,
              StringResourceIds.accessibility_nav_drawer_open, /* "open drawer" description for accessibility */
              StringResourceIds.accessibility_nav_drawer_close /* "close drawer" description for accessibility */);

      drawerLayout.addDrawerListener(toggle);
      toggle.syncState();
    }
    ActionBar bar = getSupportActionBar();
    if (bar != null) {
      if (screenNavigator.isPrimaryScreen(currentScreenId)) {
        bar.setDisplayHomeAsUpEnabled(false);
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
      } else {
        bar.setDisplayHomeAsUpEnabled(true);
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
      }
    }

    // The same navigation button opens the drawer on primary screens and acts as back elsewhere,
    // matching the arrow chosen above.
    toolbar.setNavigationOnClickListener(
        v -> {
          if (screenNavigator.isPrimaryScreen(currentScreenId)) {
            drawerLayout.openDrawer(Gravity.START);
          } else {
            onBackPressed();
          }
        });
  }

  @Override
  protected void onResumeFragments() {
    super.onResumeFragments();

    // Starts trip detection once fine location is granted, covering the return from the
    // permissions screen; the started check avoids starting it twice.
    if (androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
            == PackageManager.PERMISSION_GRANTED
        && !(TripManager.getInstance(this).isTripDetectionStarted())) {
      TripManager.getInstance(this).startTripDetection(this);
    }
  }

  @Override
  public void onReload(boolean guestDriversAction) {
    // true refreshes the guest list, clearing the vehicle cache first; false only reloads
    // vehicles.
    if (guestDriversAction) {
      Log.d(TAG, "onNewResult: update guest list");
      refreshGuestList();
    } else {
      Log.d(TAG, "onNewResult: update vehicle list");
      reloadVehicles();
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // Codes: 101 logon, 202 welcome, the Play Services code, photo pick and view, 303 permissions,
    // 404 EULA. The branches are checked in that order, so the first match wins.
    if (requestCode == 101) {
      if (resultCode == Activity.RESULT_OK) {
        onLogonResult(data);
      } else {
        // The user aborted logon
        finish();
      }
    } else if (requestCode == 202) {
      if (resultCode != RESULT_OK) {
        // the user did not accept the EULA
        finish();
      }
    } else if (requestCode == bluetoothRequestCode) {
      if (resultCode != RESULT_OK) {
        Toast.makeText(this, getString(StringResourceIds.google_play_service_must_be_installed), Toast.LENGTH_SHORT).show();
      }
    } else if (requestCode == IncidentPhotoAdapter.REQUEST_PICK_PHOTO) {
      // -1 is Activity.RESULT_OK; only a picked photo is forwarded, with the whole result intent
      // under "data".
      if (resultCode == -1) {
        Intent intent = new Intent(IncidentPhotoAdapter.ACTION_PHOTO_ADDED);
        intent.putExtra("data", data);
        this.sendBroadcast(intent);
      }
    } else if (requestCode == IncidentPhotoAdapter.REQUEST_VIEW_IMAGE) {
      // Every view-image result, including cancel, is broadcast with its result code.
      int actionCode = resultCode;
      Intent intent = new Intent(IncidentPhotoAdapter.ACTION_VIEW_IMAGE);
      intent.putExtra("resultCode", actionCode);
      this.sendBroadcast(intent);
    } else if (requestCode == 303) {
      // Clears the new-login flag so later resumes are not treated as a fresh login.
      PreferenceHelper.putBoolean(this, "isNewLogin", false);
      if (!ActivityPermissions.hasPermissions(this)) {
        // Without permissions, small screens stay open and mark awaitingAuthResult, while others
        // close the activity.
        if (appSettings.isSmallScreen()) {
          awaitingAuthResult = true;
        } else {
          finish();
        }
      }
    } else if (requestCode == 404 && resultCode != RESULT_OK) {
      // the user did not accept the EULA
      finish();
    }
  }

  @Override
  public void onBackPressed() {
    // Back first closes an open drawer, then pops an incident report section, then returns to the
    // dashboard from any other screen; only on the dashboard does it leave the activity.
    if (drawerLayout.isDrawerOpen(navigationList)) {
      drawerLayout.closeDrawer(navigationList);
    } else if (getSupportFragmentManager().findFragmentById(ViewIds.fragment_container)
        instanceof IncidentReportSectionFragment) {
      getSupportFragmentManager().popBackStackImmediate();
    } else {
      if (currentScreenId != ViewIds.screen_dashboard) {
        navigateToScreen(ViewIds.screen_dashboard);
      } else {
        super.onBackPressed();
      }
    }
  }

  @Override
  public void onConfigurationChanged(Configuration configuration) {
    super.onConfigurationChanged(configuration);

    // Only a change of default locale reloads a fragment; other configuration changes just record
    // the locale.
    Locale current = Locale.getDefault();
    if (!current.equals(lastLocale)) {
      FragmentManager supportFragmentManager = getSupportFragmentManager();
      List<Fragment> fragments = supportFragmentManager.getFragments();
      if (fragments != null) {
        for (Fragment fragment : fragments) {
          if (fragment != null && fragment.isVisible()) {

            // Detaching and reattaching the first visible fragment rebuilds its view so it picks
            // up strings in the new locale; the loop stops after that one fragment.
            FragmentTransaction ft = supportFragmentManager.beginTransaction();
            ft.detach(fragment);
            ft.attach(fragment);
            ft.commitAllowingStateLoss();
            // Recorded here and applied in onResume, which restores the up arrow after the
            // reattach.
            actionBarNeedsUp = supportFragmentManager.getBackStackEntryCount() > 0 && getSupportActionBar() != null;
            break;
          }
        }
      }
    }
    this.lastLocale = Locale.getDefault();
  }

  @Override
  public void onCreate(Bundle args) {
    super.onCreate(args);

    setContentView(LayoutRes.activity_main);
    setupDrawer();

    // Watches the system's mock location setting; the observer is removed in onDestroy.
    mockLocationObserver = new SettingsObserver(null, getApplicationContext());
    getContentResolver()
        .registerContentObserver(
            Settings.Secure.getUriFor(Settings.Secure.ALLOW_MOCK_LOCATION),
            false,
            mockLocationObserver);

    appSettings = AppConfig.getInstance(this);

    // Must precede loadInitialData, which reuses the same saved state; a missing ticket starts
    // logon here while the vehicle load below still starts.
    handleInitialLogon(args);
    // Snapshot of the vehicles Automobiles already holds; VehicleRefreshCallback replaces it after
    // each reload.
    vehicles = Automobiles.getInstance().getVehicles();

    loadInitialData(args);

    // A linked account opens the signup screen and any other opens the dashboard; a screen_id
    // extra handled at the end of onCreate can override this.
    navigateToScreen(AccountHelper.isAccountLinked(this) ? ViewIds.screen_signup : ViewIds.screen_dashboard);

    registerTermsReceiver();
    registerReloadUserDataReceiver();
    registerReloadVehicleDataReceiver();
    // Shown only below API 23 when the update card setting is on; the first-time flag is written
    // before the dialog appears, so it shows at most once per install.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M && AppConfig.getInstance(getBaseContext()).isUpdateVersionCardShown()) {
      SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
      boolean isFirstTime = prefs.getBoolean("firstVersionReminder", true);
      if (isFirstTime) {
        prefs.edit().putBoolean("firstVersionReminder", false).apply();
        Bundle bundle = new Bundle();
        bundle.putString("title", getString(StringResourceIds.update_version_pop_up_title));
        bundle.putString("message", getString(StringResourceIds.update_version_pop_up_message));
        bundle.putString("positive", getString(StringResourceIds.learn_more));
        bundle.putString("negative", getString(StringResourceIds.understand));
        SmallAlertDialog dialog =
            new TelematicsInfoFragment();
        dialog.setArguments(bundle);
        dialog.show(getSupportFragmentManager(), "Update Version");
      }
    }
    // No listener is passed, so the download result is not observed here.
    new RemoteSettingsManager(this).downloadSettings(null);
    lastLocale = Locale.getDefault();
    // The locale is recorded before the migration check; onConfigurationChanged compares against
    // it.
    migrateToUuidIfNeeded();

    // Handled last so a screen_id passed in the intent (a fragment screen opened from outside this
    // activity) overrides the default screen chosen above.
    Bundle extras = getIntent().getExtras();
    if (extras != null && extras.containsKey("screen_id")) {
      screenNavigator.navigateToScreen(this, extras.getInt("screen_id"), extras);
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // The three receivers are unregistered together; an exception from any of them is logged so
    // the observer removal below still runs.
    try {
      LocalBroadcastManager.getInstance(this).unregisterReceiver(termsReceiver);
      LocalBroadcastManager.getInstance(this).unregisterReceiver(reloadUserDataReceiver);
      LocalBroadcastManager.getInstance(this).unregisterReceiver(reloadVehicleDataReceiver);
    } catch (Exception ex) {
      Log.e(TAG, "onDestroy error", ex);
    }

    if (mockLocationObserver != null) getContentResolver().unregisterContentObserver(mockLocationObserver);
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    // Only the location-services flag is taken from a new intent; the screen_id extra is read in
    // onCreate alone.
    readIntentExtras(intent);
  }

  @Override
  public void onPause() {
    // Clearing this here means only the resume directly after a permissions result can skip the
    // permissions check.
    awaitingAuthResult = false;

    if (appSettings.shouldUpdateFirmware())
      WedgeManager.onAppPaused(getApplicationContext());

    super.onPause();
  }

  @Override
  protected void onResume() {
    super.onResume();
    // New or active users missing permissions are sent to the permissions screen first.
    if (awaitingAuthResult || (!AccountHelper.isAccountActive(this) && !PreferenceHelper.getBoolean(this,
            "isNewLogin")) || !ensurePermissions(this, 303)) {
      PreferenceHelper.putBoolean(this, "isNewLogin", false);
      Intent intent = getIntent();

      // Without the rewards extra the bluetooth tutorial may appear; with it the app goes to
      // rewards instead.
      if(!intent.hasExtra("rewardsNotifcationClicked")) {
        BluetoothTutorialHelper.showTutorialIfEligible(this);
      }

      if (intent != null && intent.hasExtra("rewardsNotifcationClicked")
          && intent.getBooleanExtra("rewardsNotifcationClicked", false)) {
        navigateToScreen(ViewIds.screen_rewards);
        // The extra is removed so later resumes do not open rewards again.
        getIntent().removeExtra("rewardsNotifcationClicked");
      }

      if (actionBarNeedsUp) {
        if (getSupportActionBar() != null) getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        actionBarNeedsUp = false;
      }
      // Reauthentication, if needed, is queued before the vehicle reload.
      if (TelematicsRequestManager.INSTANCE.needsAuthCall()) {
        reauthenticate();
      }
      reloadVehicles();

      // Guest driver changes are signalled through the "GuestChange" flag in the
      // "RemoveGuestDriver" preferences; this method only reads it.
      SharedPreferences sharedPref = getApplicationContext().getSharedPreferences("RemoveGuestDriver", 0);
      if (sharedPref != null && sharedPref.getBoolean("GuestChange", false)) {
        refreshGuestList();
      }
      if (pendingRefresh) {
        pendingRefresh = false;
      }

      // Picks one notification state: a recording trip shows "started"; else a consumed
      // not-verified flag shows "completed"; else the paused check, location settings and Play
      // Services check run.
      if (tripDetectionActive) {
        TripManager manager = TripManager.getInstance(this);
        if (manager.isRecording(this)) {
          TripNotifications.showTripNotification(this, TripNotification.NotificationState.RECORDING_STARTED);
        } else if (TripDetectionManager.consumeTripNotVerifiedFlag(this)) {
          TripNotifications.showTripNotification(this, TripNotification.NotificationState.RECORDING_COMPLETED);
        } else {
          if (manager.isTripDetectionPaused(this)) {
            showLowBatteryWarning();
          }

          LocationSettingsHelper.checkLocationSettings3(this);
          refreshTripSettings();
        }
      }

      // Any queued trips are sent on each resume.
      PendingTripQueue queue = new PendingTripQueue(this);
      if (queue.count() > 0) queue.flush(this);

      // Firmware download and wedge resume happen together when an update is wanted, pairing with
      // the onPause call.
      if (appSettings.shouldUpdateFirmware()) {
        DownloadWedgeFirmwareWorker.Companion.enqueueDownload(getApplicationContext());
        WedgeManager.onAppResumed(getApplicationContext());
      }
    }
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);

    // Clearing after super removes everything the superclass saved, so only the location-dialog
    // flag survives recreation.
    outState.clear();
    outState.putBoolean("com.melriro.telematics.location_dialog", locationDialogShown);
  }

  /**
   * The EULA screen opens for request 404, whose non-OK result finishes this activity; the
   * eula-rejected action registered for this receiver is ignored here.
   */
  protected class TermsAndConditionAcceptanceReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
      if (intent.getAction().equals("com.melriro.telematics.ACTION_TERMS_AND_CONDITIONS_NOT_ACCEPTED")) {
        Log.e("EULA", "Need to accept the EULA");
        Intent newIntent = new Intent(getApplicationContext(), EulaActivity.class);
        newIntent.putExtra("barebone", true);
        newIntent.putExtra("extra:c.i.t.show_text_only", false);
        newIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivityForResult(newIntent, 404);
      }
    }
  }

  /**
   * Any broadcast delivered here reloads the user data; the intent is not read.
   */
  public class ReloadUserDataReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
      reloadUserData();
    }
  }

  /**
   * Any broadcast delivered here reloads the vehicle list; the intent is not read.
   */
  public class ReloadVehicleDataReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
      reloadVehicles();
    }
  }

  /**
   * Loads the vehicles for the stored user id, then starts the time zone task for the selected
   * vehicle.
   */
  protected class AutomobilesLoaderCallbacks implements LoaderManager.LoaderCallbacks<Automobiles> {
    @Override
    public Loader<Automobiles> onCreateLoader(int id, Bundle args) {
      // The user id is read from SessionManager when the loader is created.
      return new VehicleDataLoader(TelematicsActivity.this, SessionManager.loadUserId(TelematicsActivity.this));
    }

    @Override
    public void onLoadFinished(Loader<Automobiles> loader, Automobiles vehicles) {
      // The selected vehicle comes from the Automobiles singleton, not the delivered object; a
      // null result starts no time zone task.
      if (vehicles != null) {
        // start the time zone download
        Automobiles automobiles = Automobiles.getInstance();
        Automobiles.Vehicle vehicle = automobiles.getSelectedVehicle();

        VehicleTimeZoneTask task = createTimeZoneTask(loader);
        task.execute(new Automobiles.Vehicle[] {vehicle});
      }
    }

    @Override
    public void onLoaderReset(Loader<Automobiles> loader) {}

    /**
     * The task is built with the device's default time zone; the loader is reset only when the
     * task reports ErrorType.NA, and other outcomes leave it as is.
     */
    protected VehicleTimeZoneTask createTimeZoneTask(final Loader<?> loader) {
      return new VehicleTimeZoneTask(
          TimeZone.getDefault(),
          TelematicsActivity.this) {
        @Override
        public void onPostExecute(NetworkException.ErrorType status) {
          super.onPostExecute(status);

          // make sure the loader is released
          if (status == NetworkException.ErrorType.NA) loader.reset();
        }
      };
    }
  }

  /**
   * Receives the results of reloadVehicles: success replaces the activity's vehicle array, and a
   * network error leaves it unchanged and is only logged.
   */
  protected class VehicleRefreshCallback implements AutomobilesLoader.Listener {

    @Override
    public void onAutomobilesLoaded(Automobiles result) {
      TelematicsActivity.this.vehicles = result.getVehicles();
    }

    @Override
    public void onNetworkError(NetworkException.ErrorType type) {
      Log.w(TAG, "unable to refresh vehicles: " + type);
    }
  }
}
