package com.melriro.telematics.snooze;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.melriro.telematics.base.provider.ProviderRequest;
import com.melriro.telematics.network.ResponseParser;
import com.melriro.utility.android.PreferenceHelper;

import org.json.JSONException;
import org.json.JSONObject;

import lib.common.util.log.Logger;

/**
 * The stored snooze (start and duration, scheduled or active) and the clock it is measured
 * against: the portal's time, so that changing the phone's clock does not shorten or lengthen a
 * snooze. All times are in seconds since the epoch. The portal's time is asked for once per run;
 * until it answers, the phone's clock is used.
 */
public class ServerTimeProvider {
    private static final String TAG = "ServerTimeProvider";
    private static final String KEY_START = "param snooze start";
    private static final String KEY_DURATION = "param snooze duration";
    private static final String KEY_ACTIVE = "param snooze active";
    private static final String KEY_SCHEDULED = "param snooze scheduled";
    /** Portal time minus phone time, in milliseconds. */
    private static final String KEY_OFFSET = "param server time offset";

    private static boolean serverTimeRequested;
    private final Context context;

    private ServerTimeProvider(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * The snooze lives in the preferences, so each call may give a new provider.
     */
    public static synchronized ServerTimeProvider getInstance(Context context) {
        ServerTimeProvider provider = new ServerTimeProvider(context);
        if (!serverTimeRequested) {
            serverTimeRequested = true;
            provider.requestServerTime();
        }
        return provider;
    }

    private void requestServerTime() {
        final long sent = System.currentTimeMillis();
        TimeRequest request = new TimeRequest(context);
        request.sendRequest(Request.Method.GET, ProviderRequest.getBaseUrl(context) + "/system/time",
                new ProviderRequest.ProviderCallback<Long>() {
                    @Override
                    public void onSuccess(Long serverTime) {
                        if (serverTime != null) {
                            // The answer is taken as given halfway through the round trip.
                            long local = (sent + System.currentTimeMillis()) / 2;
                            PreferenceHelper.putLong(context, KEY_OFFSET, serverTime - local);
                        }
                    }

                    @Override
                    public void onError(int statusCode, String errorCode, String errorMessage) {
                        Logger.warn(TAG, "No server time (" + statusCode + "), the phone's clock is used");
                    }
                }, false);
    }

    public long getCurrentTime() {
        return (System.currentTimeMillis() + PreferenceHelper.getLong(context, KEY_OFFSET, 0L)) / 1000;
    }

    /**
     * Stores a snooze that starts at startSeconds and lasts durationSeconds, as scheduled; the
     * SnoozeScheduler makes it active when it starts.
     */
    public void setSnooze(long startSeconds, long durationSeconds) {
        PreferenceHelper.putLong(context, KEY_START, startSeconds);
        PreferenceHelper.putLong(context, KEY_DURATION, durationSeconds);
        setScheduled(true);
        setActive(false);
    }

    public long getStartTime() {
        return PreferenceHelper.getLong(context, KEY_START, 0L);
    }

    public long getDuration() {
        return PreferenceHelper.getLong(context, KEY_DURATION, 0L);
    }

    /**
     * Seconds until the snooze ends, 0 once it has.
     */
    public long getRemainingSeconds() {
        return Math.max(0, getStartTime() + getDuration() - getCurrentTime());
    }

    public boolean isActive() {
        return PreferenceHelper.getBoolean(context, KEY_ACTIVE, false);
    }

    public void setActive(boolean active) {
        PreferenceHelper.putBoolean(context, KEY_ACTIVE, active);
    }

    public boolean isScheduled() {
        return PreferenceHelper.getBoolean(context, KEY_SCHEDULED, false);
    }

    public void setScheduled(boolean scheduled) {
        PreferenceHelper.putBoolean(context, KEY_SCHEDULED, scheduled);
    }

    /**
     * Forgets the snooze; the clock offset stays.
     */
    public void clear() {
        PreferenceHelper.remove(context, KEY_START);
        PreferenceHelper.remove(context, KEY_DURATION);
        PreferenceHelper.remove(context, KEY_ACTIVE);
        PreferenceHelper.remove(context, KEY_SCHEDULED);
    }

    /**
     * The portal's time (api/v2/system/time), in milliseconds; null when unreadable.
     */
    private static class TimeRequest extends ProviderRequest<Long> {
        TimeRequest(Context context) {
            super(context);
        }

        @Override
        protected Long parseResponse(NetworkResponse response) {
            try {
                return new JSONObject(ResponseParser.getBody(response)).getLong("serverTime");
            } catch (JSONException e) {
                return null;
            }
        }
    }
}
