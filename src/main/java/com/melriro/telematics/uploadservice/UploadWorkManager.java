/*
 * Runs trip uploads as a WorkManager worker. The companion enqueues a one-time request that
 * carries the directory under "DIR", after cancelling any pending "upload" work. doWork checks the
 * account user ID, builds the credential and HttpUploader, and activates the device for data
 * collection if needed. It then runs a SimpleUploader and maps the uploader's reschedule flag to a
 * retry or success result.
 */
package com.melriro.telematics.uploadservice;

import android.content.Context;

import androidx.work.BackoffPolicy;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.melriro.telematics.AppConfig;
import com.melriro.telematics.data.ApiRequest;
import com.melriro.telematics.data.AccountHelper;
import com.melriro.telematics.data.activation.SessionManager;
import com.melriro.telematics.data.devices.DeviceRequest;
import com.melriro.telematics.utils.DebugLogger;

import shared.platform.device.BatteryOptimizationUtil;
import shared.core.upload.Credential;
import shared.core.upload.HttpUploader;
import shared.core.upload.UploadResponse;
import lib.common.util.log.Logger;

import java.io.File;
import java.util.concurrent.TimeUnit;

public final class UploadWorkManager extends Worker {
    public static final Companion Companion = new Companion();
    /**
     * Kept in a field but used only within the doWork call that assigns it.
     */
    private SimpleUploader simpleUploader;

    public UploadWorkManager(Context context, WorkerParameters params) {
        super(context, params);
    }

    @Override
    public ListenableWorker.Result doWork() {
        Context context = getApplicationContext();
        AppConfig instance = AppConfig.getInstance(context);
        String settingsKeyA = instance.getSettingsKeyA();
        String tgt = AccountHelper.getUserId(context);
        boolean emptyTgt = tgt.length() == 0;
        // A blank account user ID returns retry, so WorkManager runs the work again after the
        // backoff set at enqueue; nothing is uploaded on this run.
        if (emptyTgt || kotlin.text.StringsKt.isBlank(tgt)) {
            Logger.error("UploadWorkManager: ", getId().toString() + " retrying: TGT is EMPTY");
            DebugLogger.getInstance(context).log("UploadWorkManager: " + getId() + " retrying: TGT is EMPTY");
            ListenableWorker.Result retry = ListenableWorker.Result.retry();
            return retry;
        }
        Credential credential = new Credential(tgt, BatteryOptimizationUtil.getDeviceId(context), SessionManager.loadUserId(context), settingsKeyA);
        HttpUploader httpUploader = new HttpUploader(context, new UploadResponse(), credential);
        // Activation runs before the "DIR" check, so it happens even when no directory is given.
        // The device is then marked primary, so later runs skip the request.
        if (!SessionManager.isPrimaryDevice(context)) {
            AppConfig instance1 = AppConfig.getInstance(context);
            if (instance1.isMobileDataCollection()) {
                ApiRequest.ApiRequestBuilder builder = new DeviceRequest.DeviceRequestBuilder();
                builder.setUserId(SessionManager.loadUserId(context));
                DeviceRequest.DeviceRequestBuilder deviceBuilder = (DeviceRequest.DeviceRequestBuilder) builder;
                deviceBuilder.setDeviceId(BatteryOptimizationUtil.getDeviceId(context));
                deviceBuilder.build(getApplicationContext()).sendRequest(getApplicationContext(), DeviceRequest.Action.ACTIVATE_FOR_DATA_COLLECTION);
                SessionManager.setPrimaryDevice(context, true);
            }
        }
        String directory = getInputData().getString("DIR");
        // Without "DIR" the result is failure, so WorkManager does not run this request again.
        if (directory != null) {
            File file = new File(getInputData().getString("DIR"));
            // start() uploads on this thread, so the listener has heard the end when it returns.
            final boolean[] reschedule = {false};
            simpleUploader =  new SimpleUploader(context, file, httpUploader, new UploadListener() {
                @Override
                public void onUploadStarted() {
                    Logger.log("Upload work " + getId() + " started");
                }

                @Override
                public void onUploadFinished(boolean needsReschedule) {
                    Logger.log("Upload work " + getId() + " finished");
                    reschedule[0] = needsReschedule;
                }
            });
            simpleUploader.start();
            // For example, a listener call with true returns retry, while a listener that never
            // fires leaves the flag false and reports success.
            return reschedule[0] ? ListenableWorker.Result.retry() : ListenableWorker.Result.success();
        }
        ListenableWorker.Result failure = ListenableWorker.Result.failure();
        return failure;
    }

    public static final class Companion {
        private Companion() {
        }

        private final void enqueueDelayed(Context context, String directory, long delaySeconds) {
            // Any connected network satisfies the request. The Wi-Fi-only setting is not consulted
            // here, and battery and charging state do not hold the work back.
            Constraints constraints = new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).setRequiresBatteryNotLow(false).setRequiresCharging(false).build();
            Data inputData = new Data.Builder().putString("DIR", directory).build();
            // Work starts after the given delay. On retry it backs off exponentially from 30,000
            // ms, so WorkManager waits about 30 s, then 60 s, then 120 s, doubling each attempt.
            WorkRequest request = new OneTimeWorkRequest.Builder(UploadWorkManager.class).setConstraints(constraints).setInitialDelay(delaySeconds, TimeUnit.SECONDS).setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 30000, TimeUnit.MILLISECONDS).addTag("upload").setInputData(inputData).build();
            OneTimeWorkRequest oneTimeRequest = (OneTimeWorkRequest) request;
            // Replaces any pending upload work with the new request
            WorkManager.getInstance(context).cancelAllWorkByTag("upload");
            WorkManager.getInstance(context).enqueue(oneTimeRequest);
        }

        public final void enqueue(Context context, String directory) {
            // Public callers always get a 30-second initial delay.
            enqueueDelayed(context, directory, 30);
        }
    }
}
