package com.melriro.telematics.pushnotification;

import android.content.Context;
import android.preference.PreferenceManager;
import android.util.Log;

import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.Job;
import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;
import com.firebase.jobdispatcher.RetryStrategy;
import com.melriro.telematics.AppConfig;
import com.melriro.telematics.data.activation.SessionManager;
import com.melriro.telematics.utils.NetworkException;

import shared.platform.device.BatteryOptimizationUtil;

/**
 * Firebase JobDispatcher service that registers the stored push token ("c.i.t.GCM_TOKEN" in the
 * default preferences) for the signed-in user, once a network is available. With no token, no
 * signed-in user or push notifications turned off, the job ends without a request.
 */
public final class PushNotificationRegistrationJob extends JobService {

    private static final String TAG = PushNotificationRegistrationJob.class.getSimpleName();

    /**
     * Every call uses the tag "push-registration-tag" and replaces a pending registration.
     */
    public static void schedule(Context context) {
        FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(context));
        Job.Builder builder = dispatcher.newJobBuilder();
        builder.setService(PushNotificationRegistrationJob.class);
        builder.setTag("push-registration-tag");
        builder.setRecurring(false);
        builder.setLifetime(1);
        builder.setReplaceCurrent(true);
        builder.setRetryStrategy(RetryStrategy.DEFAULT_EXPONENTIAL);
        builder.setConstraints(2);
        dispatcher.schedule(builder.build());
    }

    /**
     * The request runs on its own thread; a network failure asks for the job to run again.
     */
    @Override
    public boolean onStartJob(final JobParameters job) {
        final Context context = getApplicationContext();
        final String token = PreferenceManager.getDefaultSharedPreferences(context).getString("c.i.t.GCM_TOKEN", null);
        if (token == null || SessionManager.loadUserId(context) == null
                || !AppConfig.getInstance(context).isPushNotificationEnabled()) {
            return false;
        }
        new Thread(() -> {
            boolean retry = false;
            try {
                new PushRegistrar().register(context, token, BatteryOptimizationUtil.getDeviceKey(context), true);
            } catch (NetworkException e) {
                Log.w(TAG, "Push token registration failed: " + e.getErrorType());
                retry = true;
            }
            jobFinished(job, retry);
        }).start();
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters job) {
        return true;
    }
}
