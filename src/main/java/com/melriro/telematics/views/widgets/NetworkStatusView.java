/*
 * Shows a tappable banner that explains why the device cannot reach the network or, when location
 * is required, cannot provide location; the banner hides itself when nothing is wrong.
 * updateStatus checks conditions in a fixed priority and shows the first matching string resource
 * as HTML. Tapping the banner runs openSettings, which opens the settings screen for the first
 * problem in its own order. As a lifecycle observer, the view registers a connectivity receiver on
 * resume and unregisters it on pause, and each broadcast schedules a fresh updateStatus.
 */
package com.melriro.telematics.views.widgets;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.melriro.telematics.screens.ImsPermissionActivity;
import com.melriro.telematics.drawables.ActivityLayoutIds;
import com.melriro.telematics.setup.StringResourceIds;
import com.melriro.telematics.drawable.ViewIds;

import shared.platform.device.BatteryOptimizationUtil;
import core.geo.location.BackgroundLocationHelper;
import com.melriro.telematics.network.ApiClient;

public class NetworkStatusView extends FrameLayout implements LifecycleObserver {
    protected boolean isNetworkRequired = false;
    private boolean locationRequired = false;
    private final TextView statusText;

    private void setHtml(String html) {
        if (html != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                statusText.setText(Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY));
            } else {
                statusText.setText(Html.fromHtml(html));
            }
        }
    }

    protected void openSettings() {
        // The battery, permission, location and airplane-mode screens need an Activity. With any
        // other context those branches are skipped, and the wireless or general settings screen
        // opens instead.
        Activity activity = null;
        if (getContext() instanceof Activity) {
            activity = (Activity) getContext();
        }
        if (locationRequired && BatteryOptimizationUtil.isBatterySaverOn(getContext()) && activity != null) {
            BackgroundLocationHelper.openBatterySettings(activity);
        } else if (locationRequired && !BackgroundLocationHelper.hasLocationPermission(getContext()) && activity != null) {
            ImsPermissionActivity.requestLocationPermission(activity);
        } else if (locationRequired && !BackgroundLocationHelper.isLocationEnabled(getContext()) && activity != null) {
            BackgroundLocationHelper.openLocationSettings(activity);
        } else if (BatteryOptimizationUtil.isAirplaneModeOn(getContext()) && activity != null) {
            BackgroundLocationHelper.openAirplaneModeSettings(activity);
        } else if (!ApiClient.isNetworkConnected(getContext())) {
            getContext().startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
        } else {
            getContext().startActivity(new Intent(Settings.ACTION_SETTINGS));
        }
    }

    public NetworkStatusView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private final BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            scheduleStatusUpdate();
        }
    };

    public void scheduleStatusUpdate() {
        // Posts the update to the current thread's looper instead of running it inside onReceive.
        new Handler().post(
                new Runnable() {
                    @Override
                    public void run() {
                        updateStatus();
                    }
                }
        );
    }

    public void updateStatus() {
        if (isNetworkRequired) {
            // Airplane mode is checked first and takes priority over location problems; when
            // location is required it picks the combined airplane and location message.
            if (BatteryOptimizationUtil.isAirplaneModeOn(getContext())) {
                showStatus(locationRequired ? StringResourceIds.status_airplane_location : StringResourceIds.status_airplane_network);
            } else if (locationRequired && BatteryOptimizationUtil.isBatterySaverOn(getContext())) {
                showStatus(StringResourceIds.status_battery_location);
            } else if (locationRequired && !BackgroundLocationHelper.hasLocationPermission(getContext())) {
                showStatus(StringResourceIds.status_location_permission);
            } else if (locationRequired && !BackgroundLocationHelper.isLocationEnabled(getContext())) {
                showStatus(StringResourceIds.status_location_disabled);
            } else if (isInEditMode()) {
                setHtml(getContext().getString(StringResourceIds.status_no_network));
            } else {
                // A connected network maps to 0, which showStatus turns into a hidden banner.
                showStatus(ApiClient.isNetworkConnected(getContext()) ? 0 : StringResourceIds.status_no_network);
            }
        } else {
            // isNetworkRequired defaults to false, so the banner stays hidden unless the field is
            // set to true.
            setVisibility(GONE);
        }
    }

    public void showStatus(int statusResId) {
        showStatusText(statusResId != 0 ? getContext().getString(statusResId) : null);
    }

    public void showStatusText(String statusText) {
        setHtml(statusText);
        // A null text leaves the old text in place and only hides the view, because setHtml
        // ignores null.
        setVisibility(statusText != null ? VISIBLE : GONE);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void onPause() {
        // Registration happens only in onResume, so a pause must follow a resume; unregistering a
        // receiver that is not registered throws IllegalArgumentException.
        getContext().unregisterReceiver(networkReceiver);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onResume() {
        getContext().registerReceiver(networkReceiver, new IntentFilter(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
        updateStatus();
    }

    public void setLocationRequired(boolean locationRequired) {
        // Takes effect on the next updateStatus; the banner is not refreshed here.
        this.locationRequired = locationRequired;
    }

    public NetworkStatusView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, ActivityLayoutIds.network_status_view, this);
        statusText = this.findViewById(ViewIds.network_status_text_view);
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openSettings();
            }
        });
        // Runs before any subclass constructor body could set isNetworkRequired, so in this class
        // the field is still false and the view starts hidden until the next update.
        updateStatus();
    }
}
