package com.melriro.telematics.uploadservice;

import android.content.Context;

import com.melriro.telematics.AppConfig;

import java.io.File;

import lib.common.util.log.Logger;
import shared.core.upload.HttpUploader;

/**
 * Uploads the files of one folder to the gateway's trip upload ({GatewayUrl}/upload), one after
 * another on the calling thread. Only plain files are sent, not subfolders. A file the gateway
 * took is deleted; a file it did not take stays, and the listener hears that a later run is
 * needed.
 */
public class SimpleUploader {
    private static final String TAG = "SimpleUploader";

    private final Context context;
    private final File directory;
    private final HttpUploader uploader;
    private final UploadListener listener;

    public SimpleUploader(Context context, File directory, HttpUploader uploader, UploadListener listener) {
        this.context = context.getApplicationContext();
        this.directory = directory;
        this.uploader = uploader;
        this.listener = listener;
    }

    public void start() {
        listener.onUploadStarted();
        String url = AppConfig.getInstance(context).getSettingsKeyA() + "/upload";
        boolean needsReschedule = false;
        File[] files = directory.listFiles();
        if (files != null) {
            for (File file : files) {
                if (!file.isFile()) {
                    continue;
                }
                if (uploader.upload(url, file)) {
                    Logger.info(TAG, "Uploaded " + file.getName());
                    if (!file.delete()) {
                        Logger.warn(TAG, "Uploaded file not deleted: " + file.getName());
                    }
                } else {
                    Logger.warn(TAG, "Upload of " + file.getName() + " failed: " + uploader.getResponse().getCode());
                    needsReschedule = true;
                }
            }
        }
        listener.onUploadFinished(needsReschedule);
    }
}
