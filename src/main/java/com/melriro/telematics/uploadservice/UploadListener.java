package com.melriro.telematics.uploadservice;

/**
 * Hears one run of a SimpleUploader: its start, and its end with whether files are left that a
 * later run should try again.
 */
public interface UploadListener {
    void onUploadStarted();

    void onUploadFinished(boolean needsReschedule);
}
