package com.melriro.telematics.analytics;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.preference.PreferenceManager;

import com.melriro.telematics.logbook.filter.model.LogbookFilter;
import com.melriro.telematics.preferences.manager.RemoteSettingsManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * Gathers the details the analytics events carry: the phone's battery state, a logbook filter,
 * and whether the portal's analytics switch must be read again before an event is sent.
 */
public class TripDataCollector {
    /**
     * How long the portal's analytics switch is trusted after it was read.
     */
    private static final long REMOTE_SETTINGS_MAX_AGE_MS = 24L * 60 * 60 * 1000;

    /**
     * The battery level in percent, -1 when the phone does not say.
     */
    public int getBatteryLevel(Context context) {
        Intent status = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (status == null) {
            return -1;
        }
        int level = status.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = status.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        return level < 0 || scale <= 0 ? -1 : level * 100 / scale;
    }

    public boolean isChargerPluggedIn(Context context) {
        Intent status = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        return status != null && status.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0;
    }

    /**
     * The filter's choices: sort order, alerts only, the date range (epoch ms) and how many
     * drivers, vehicles and purposes are selected. Null for no filter.
     */
    public JSONObject toJson(LogbookFilter filter) {
        if (filter == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject();
            json.put("sort_order", String.valueOf(filter.getSortOrder()));
            json.put("alerts_only", filter.isAlert());
            if (filter.getStartDate() != null) {
                json.put("start_date", filter.getStartDate().getTime());
            }
            if (filter.getEndDate() != null) {
                json.put("end_date", filter.getEndDate().getTime());
            }
            json.put("drivers", countSelected(filter.getSelectedProfiles()));
            json.put("vehicles", countSelected(filter.getVehicles()));
            json.put("purposes", countSelected(filter.getPurposes()));
            return json;
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * True when the portal's analytics switch was never read, or was read more than a day ago.
     */
    public boolean shouldLoadRemoteSettings(Context context) {
        long readAt = PreferenceManager.getDefaultSharedPreferences(context)
                .getLong(RemoteSettingsManager.ENABLE_ANALYTICS_GLOBAL_DATE, 0L);
        return System.currentTimeMillis() - readAt > REMOTE_SETTINGS_MAX_AGE_MS;
    }

    private static int countSelected(Map<?, Boolean> selections) {
        int count = 0;
        if (selections != null) {
            for (Boolean selected : selections.values()) {
                if (Boolean.TRUE.equals(selected)) {
                    count++;
                }
            }
        }
        return count;
    }
}
