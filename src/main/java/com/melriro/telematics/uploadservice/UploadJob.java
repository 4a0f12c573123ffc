/*
 * Runs trip uploads as a Firebase JobDispatcher job. The static enqueue schedules a one-off job
 * that carries the upload directory under the "DIR" extra. onStartJob builds a credential from the
 * account user ID, device ID, session user ID and a settings key, wraps it in an HttpUploader, and
 * hands that with the directory to a SimpleUploader. On a background thread it first activates the
 * device for data collection when needed, then starts the upload. The listener ends the job
 * through jobFinished, and an exception on that thread ends it with a retry request.
 */
package com.melriro.telematics.uploadservice;

import android.content.Context;
import android.os.Bundle;

import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.Job;
import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;
import com.firebase.jobdispatcher.RetryStrategy;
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

import org.jetbrains.anko.AsyncKt;

import java.io.File;

public final class UploadJob extends JobService {
    public static final Companion Companion = new Companion();
    private static final String TAG = UploadJob.class.getSimpleName();
    private SimpleUploader simpleUploader;

    /**
     * Static entry point used by TripUploadDirectory; it delegates to the companion.
     */
    public static final void enqueue(Context context, String directory) {
        Companion.enqueue(context, directory);
    }

    @Override
    public boolean onStartJob(final JobParameters job) {
        final Context context = getApplicationContext();
        AppConfig instance = AppConfig.getInstance(context);
        String settingsKeyA = instance.getSettingsKeyA();
        String tgt = AccountHelper.getUserId(context);
        // An empty or blank account user ID stops the job before any upload. Returning false tells
        // the dispatcher that no work continues in the background, so jobFinished is not called
        // for this run.
        boolean emptyTgt = tgt.length() == 0;
        if (emptyTgt || kotlin.text.StringsKt.isBlank(tgt)) {
            Logger.error("UploadJob", job.getTag() + " retrying: TGT is EMPTY");
            DebugLogger.getInstance(context).log("UploadJob: " + job.getTag() + " retrying: TGT is EMPTY");
            return false;
        }
        Credential credential = new Credential(tgt, BatteryOptimizationUtil.getDeviceId(context), SessionManager.loadUserId(context), settingsKeyA);
        HttpUploader httpUploader = new HttpUploader(context, new UploadResponse(), credential);
        final Bundle extras = job.getExtras();
        if (extras != null) {
            // A bundle without "DIR" yields an empty path, which the uploader still receives as a
            // File.
            String directory = extras.getString("DIR", "");
            File file = new File(directory);

            simpleUploader =  new SimpleUploader(context, file, httpUploader, new UploadListener() {
                @Override
                public void onUploadStarted() {
                    Logger.log("Upload job " + job.getTag() + " started");
                }

                @Override
                public void onUploadFinished(boolean needsReschedule) {
                    Logger.log("Upload job " + job.getTag() + " finished");
                    // This is the only call that ends a normal run, so the job stays open until
                    // the uploader reports back; needsReschedule true asks the dispatcher to run
                    // it again.
                    UploadJob.this.jobFinished(job, needsReschedule);
                }
            });

            // Runs in the background: activates the device for data collection if needed, then starts the upload
            AsyncKt.doAsync(this, null, new kotlin.jvm.functions.Function1() {
                @Override
                public Object invoke(Object receiver) {
                    try {
                    // Once the request returns, the device is marked primary, so later runs skip
                    // activation. If the request throws, neither the flag nor the upload happens,
                    // and the catch below finishes the job.
                    if (!SessionManager.isPrimaryDevice(context)) {
                        AppConfig config = AppConfig.getInstance(context);
                        if (config.isMobileDataCollection()) {
                            ApiRequest.ApiRequestBuilder builder = new DeviceRequest.DeviceRequestBuilder();
                            builder.setUserId(SessionManager.loadUserId(context));
                            DeviceRequest.DeviceRequestBuilder deviceBuilder = (DeviceRequest.DeviceRequestBuilder) builder;
                            deviceBuilder.setDeviceId(BatteryOptimizationUtil.getDeviceId(context));
                            deviceBuilder.build(UploadJob.this.getApplicationContext())
                                    .sendRequest(UploadJob.this.getApplicationContext(),
                                            DeviceRequest.Action.ACTIVATE_FOR_DATA_COLLECTION);
                            SessionManager.setPrimaryDevice(UploadJob.this.getApplicationContext(), true);
                        }
                    }
                    simpleUploader.start();
                    } catch (Exception e) {
                        Logger.error(TAG, "Upload job " + job.getTag() + " failed: " + e.getMessage());
                        // Finishing with true asks for a retry, so a failed activation or upload
                        // start is tried again under the retry strategy set in enqueue.
                        UploadJob.this.jobFinished(job, true);
                    }
                    return kotlin.Unit.INSTANCE;
                }
            });
            // True keeps the job open while the background work runs, until jobFinished closes it.
            return true;
        }
        Logger.warn(TAG, "Uploader not started, upload directory not provided");
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters job) {
        // Returning true asks the dispatcher to reschedule the job when it is stopped before
        // finishing.
        return true;
    }

    public static final class Companion {
        private Companion() {
        }

        public final void enqueue(Context context, String directory) {
            FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(context));
            Bundle bundle = new Bundle();
            bundle.putString("DIR", directory);
            Job.Builder builder = dispatcher.newJobBuilder();
            builder.setService(UploadJob.class);
            builder.setTag("tripupload-tag");
            // A one-off job under a fixed tag. With replace-current set, enqueueing again while
            // one is pending replaces it instead of adding a second upload.
            builder.setRecurring(false);
            builder.setLifetime(1);
            builder.setReplaceCurrent(true);
            builder.setRetryStrategy(RetryStrategy.DEFAULT_EXPONENTIAL);
            builder.setExtras(bundle);
            // The network constraint depends on the Wi-Fi only upload setting
            if (new NetworkStateChecker(context).isWifiUploadEnabled()) {
                builder.setConstraints(1);
            } else {
                builder.setConstraints(2);
            }
            dispatcher.schedule(builder.build());
        }
    }
}
