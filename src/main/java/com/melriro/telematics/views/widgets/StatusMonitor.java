/*
 * Checks device conditions that can block the app and reports the first one found on an anchor
 * view. Those conditions are power saving, location permission and service, airplane mode,
 * network, Bluetooth permission and background allowance. refresh runs findBlockingStatus and,
 * unless the user dismissed that status, shows it through showDismissibleStatus, whose action
 * opens the matching settings via openStatusSettings; otherwise it hides the banner. A
 * StatusBannerView anchor is filled in and toggled in place, while any other anchor gets a
 * Snackbar. As a lifecycle observer it registers connectivityReceiver on resume, unregisters it on
 * pause and refreshes on each resume.
 */
package com.melriro.telematics.views.widgets;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.Settings;
import android.view.View;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.google.android.material.snackbar.Snackbar;
import com.melriro.telematics.screens.ImsPermissionActivity;
import com.melriro.telematics.screens.PermissionType;
import com.melriro.telematics.settings.IntentHelper;
import com.melriro.telematics.drawable.DrawableResources;
import com.melriro.telematics.setup.StringResourceIds;

import shared.platform.device.BatteryOptimizationUtil;
import core.geo.location.BackgroundLocationHelper;
import com.melriro.telematics.network.ApiClient;
import lib.permissions.core.android.PermissionManager;

import java.util.Set;

public class StatusMonitor implements LifecycleObserver {

    /**
     * Used for the checks and for starting settings screens; whether it is an Activity changes the
     * outcome of both.
     */
    protected Context context;
    private BroadcastReceiver connectivityReceiver;
    /**
     * These flags go to findBlockingStatus on each refresh and switch the location, Bluetooth and
     * background checks on or off.
     */
    private boolean requiresLocation;
    private boolean requiresBluetooth;
    private boolean requiresBackground;
    private View anchorView;
    /**
     * Statuses the user cancelled; refresh hides the banner rather than showing them again.
     */
    protected Set<StatusType> dismissedStatuses;
    /**
     * Set only when a StatusBannerView anchor is made visible, so hideBanner acts only on a banner
     * this monitor showed.
     */
    private boolean bannerShown;

    // Returns the first problem status in priority order, or null if there is none
    public static StatusType findBlockingStatus(Context context, boolean requiresLocation, boolean requiresBluetooth, boolean requiresBackground) {
        // Battery saver counts only when location is required, and it comes first, so it wins when
        // several problems exist at once.
        if (requiresLocation && BatteryOptimizationUtil.isPowerSaveMode(context)) {
            return StatusType.BATTERY_SAVER_MODE;
        } else if (requiresLocation && !BackgroundLocationHelper.hasLocationPermission(context) && context instanceof Activity) {
            return StatusType.LOCATION_PERMISSION;
        } else if (requiresLocation && !BackgroundLocationHelper.isLocationServiceEnabled(context) && context instanceof Activity) {
            return StatusType.LOCATION_SERVICE;
        } else if (BatteryOptimizationUtil.isAirplaneModeOn((context))) {
            return StatusType.AIRPLANE_LOCATION;
        } else if (!ApiClient.isNetworkConnected(context)) {
            return StatusType.NETWORK;
        } else if (requiresBluetooth && !PermissionManager.getInstance().isGranted(context, PermissionType.BLUETOOTH)) {
            return StatusType.BLUETOOTH;
        } else if (requiresBackground && !BatteryOptimizationUtil.isBackgroundAllowed((context))) {
            return StatusType.BACKGROUND;
        } else {
            // AIRPLANE_NETWORK, BATTERY_LOW, PLAY_REQUIRED, PLAY_VERSION and OTHER are never
            // returned here.
            return null;
        }
    }

    public static void openStatusSettings(Context context, StatusType status) {
        // A null status does nothing, and so do BATTERY_LOW, PLAY_REQUIRED and PLAY_VERSION, which
        // have no case.
        if (status != null) {
            switch (status) {
                case LOCATION_SERVICE:
                    // An Activity uses the in-app request flow; any other context opens the system
                    // settings screen.
                    if (context instanceof Activity) {
                        BackgroundLocationHelper.requestLocationService((Activity) context);
                    } else {
                        IntentHelper.openLocationSettings(context);
                    }
                    break;
                case LOCATION_PERMISSION:
                    if (context instanceof Activity) {
                        ImsPermissionActivity.requestLocationPermission((Activity) context);
                    } else {
                        IntentHelper.openAppSettings(context);
                    }
                    break;
                case BATTERY_SAVER_MODE:
                    BackgroundLocationHelper.openBatterySaverSettings(context);
                    break;
                case AIRPLANE_LOCATION:
                case AIRPLANE_NETWORK:
                    BackgroundLocationHelper.openAirplaneModeSettings(context);
                    break;
                case BACKGROUND:
                    BatteryOptimizationUtil.openBackgroundSettings(context);
                    break;
                case NETWORK:
                    // Starting an activity from a non-Activity context needs
                    // FLAG_ACTIVITY_NEW_TASK; from an Activity no flag is added.
                    context.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS).addFlags(context instanceof Activity ? 0 : Intent.FLAG_ACTIVITY_NEW_TASK));
                    break;
                case BLUETOOTH:
                    context.startActivity(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS).addFlags(context instanceof Activity ? 0 : Intent.FLAG_ACTIVITY_NEW_TASK));
                    break;
                case OTHER:
                    context.startActivity(new Intent(Settings.ACTION_SETTINGS).addFlags(context instanceof Activity ? 0 : Intent.FLAG_ACTIVITY_NEW_TASK));
                    break;
            }
        }
    }

    public void hideBanner() {
        // Snackbars are not hidden here; they dismiss themselves after their duration.
        if (anchorView instanceof StatusBannerView && bannerShown) {
            anchorView.setVisibility(View.GONE);
            bannerShown = false;
        }
    }

    public StatusMonitor showBanner(int textRes, int imageRes, int actionRes, final Runnable onClick, final Runnable onCancel) {
        if (anchorView instanceof StatusBannerView) {
            StatusBannerView view = (StatusBannerView) anchorView;
            // Text, icon and cancel are set on every call, so a zero text id hides the whole
            // banner and a null onCancel hides the cancel button.
            view.setTextRes(textRes).setIconRes(imageRes)
                    .setCancelAction(onCancel);
            // The action is replaced only when a click handler is given.
            if (onClick != null) {
                view.setActionRes(actionRes, onClick);
            }
            anchorView.setVisibility(View.VISIBLE);
            bannerShown = true;
        } else {
            // Duration 0 is Snackbar.LENGTH_LONG; the icon and onCancel are not used on this path.
            Snackbar snackbar = Snackbar.make(anchorView, textRes, 0);
            if (onClick != null) {
                snackbar.setAction(actionRes, new View.OnClickListener() {
                    public void onClick(View v) {
                        onClick.run();
                    }
                });
            }
            snackbar.show();
        }
        return this;
    }

    public StatusMonitor showStatus(final StatusType status, final Runnable onClick, final Runnable onCancel) {
        showBanner(status.messageRes, status.iconRes, status.actionRes, onClick, onCancel);
        return this;
    }

    public StatusMonitor showDismissibleStatus(final StatusType status, final Runnable onClick) {
        showStatus(status, onClick, new Runnable() {
            public void run() {
                // Cancelling records the status, so later refresh calls keep it hidden while it
                // stays in the set.
                dismissedStatuses.add(status);
            }
        });
        return this;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void onPause() {
        // Pairs with the registration in onResume on the same application context; unregistering a
        // receiver that is not registered throws IllegalArgumentException.
        this.context.getApplicationContext().unregisterReceiver(this.connectivityReceiver);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onResume() {
        this.context.getApplicationContext().registerReceiver(this.connectivityReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
        // Re-checks at once, because conditions may have changed while paused, for example after
        // returning from a settings screen.
        refresh();
    }

    public void refresh() {
        final StatusType status = StatusMonitor.findBlockingStatus(this.context, this.requiresLocation, this.requiresBluetooth, this.requiresBackground);
        if (status != null && !dismissedStatuses.contains(status)) {
            showDismissibleStatus(status, new Runnable() {
                @Override
                public void run() {
                    openStatusSettings(context, status);
                }
            });
        } else {
            hideBanner();
        }
    }

    /**
     * Each status holds the message, icon and button-label resources shown for it, with 0 meaning
     * none.
     */
    public enum StatusType {
        LOCATION_PERMISSION(StringResourceIds.status_location_permission, DrawableResources.status_location, StringResourceIds.button_location_permission),
        LOCATION_SERVICE(StringResourceIds.status_location_disabled, DrawableResources.status_location, StringResourceIds.button_location_disabled),
        AIRPLANE_NETWORK(StringResourceIds.status_airplane_network, DrawableResources.status_airplane, StringResourceIds.button_airplane_network),
        AIRPLANE_LOCATION(StringResourceIds.status_airplane_location, DrawableResources.status_airplane, StringResourceIds.button_airplane_location),
        BATTERY_SAVER_MODE(StringResourceIds.status_battery_location, DrawableResources.status_battery, StringResourceIds.button_battery_location),
        BATTERY_LOW(StringResourceIds.status_battery_low, DrawableResources.status_battery, 0),
        NETWORK(StringResourceIds.status_no_network, DrawableResources.status_network, StringResourceIds.button_no_network),
        BLUETOOTH(StringResourceIds.status_bluetooth, DrawableResources.status_bluetooth, StringResourceIds.button_bluetooth),
        BACKGROUND(StringResourceIds.status_background, DrawableResources.status_background, StringResourceIds.button_background),
        PLAY_REQUIRED(StringResourceIds.status_playrequired, DrawableResources.status_googleplay, StringResourceIds.button_playrequired),
        PLAY_VERSION(StringResourceIds.status_playversion, DrawableResources.status_googleplay, StringResourceIds.button_playversion),
        /**
         * With a zero message, showing OTHER on a banner hides the banner through setTextRes.
         */
        OTHER(0, 0, 0);

        public final int iconRes;
        public final int messageRes;
        public final int actionRes;

        /**
         * Parameters come in message, icon, action order, unlike the field order above.
         */
        StatusType(int messageRes, int iconRes, int actionRes) {
            this.messageRes = messageRes;
            this.iconRes = iconRes;
            this.actionRes = actionRes;
        }
    }
}
