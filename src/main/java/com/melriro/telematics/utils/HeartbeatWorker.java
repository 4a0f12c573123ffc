/*
 * Schedules a unique periodic WorkManager job whose each run calls ApiClient.sendHeartBeat with
 * the application context. start enqueues it under WORK_NAME, and stop cancels that same name, so
 * the two always act on one job.
 */
package com.melriro.telematics.utils;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.melriro.telematics.network.ApiClient;

import java.util.concurrent.TimeUnit;

/**
 * Sends the heartbeat to the gateway every 15 minutes (the shortest period WorkManager allows)
 * while a network is available.
 */
public class HeartbeatWorker extends Worker {
    /**
     * The unique-work name that start and stop share; a job enqueued under any other name would
     * not be cancelled by stop.
     */
    private static final String WORK_NAME = "heartbeat";

    public HeartbeatWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork() {
        ApiClient.sendHeartBeat(getApplicationContext());
        // Success is returned once sendHeartBeat returns, so WorkManager waits for the next period
        // instead of retrying.
        return Result.success();
    }

    /**
     * Starts the heartbeat, or restarts it when it already runs.
     */
    public static void start(Context context) {
        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build();
        PeriodicWorkRequest request = new PeriodicWorkRequest.Builder(HeartbeatWorker.class, 15, TimeUnit.MINUTES)
                .setConstraints(constraints)
                .build();
        // REPLACE cancels a queued or running heartbeat before enqueuing the new request, so
        // repeated calls to start still leave a single job.
        WorkManager.getInstance(context)
                .enqueueUniquePeriodicWork(WORK_NAME, ExistingPeriodicWorkPolicy.REPLACE, request);
    }

    public static void stop(Context context) {
        WorkManager.getInstance(context).cancelUniqueWork(WORK_NAME);
    }
}
