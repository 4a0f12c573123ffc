/*
 * Manages the folder that holds trip files waiting to be uploaded and starts the upload job for
 * it. Files reach the folder through FileMover, either one trip at a time via uploadFile or by
 * sweeping another folder for stuck trips. startUpload enqueues UploadJob with this folder's
 * absolute path. A failed move is printed and reported as a message through the navigator.
 */
package com.melriro.telematics.uploadservice;

import android.content.Context;

import com.melriro.globaltrackingalgorithm.persistance.TripRecord;
import com.melriro.telematics.analytics.AnalyticsFactory;
import com.melriro.telematics.navigation.Navigator;

import shared.core.util.StringUtils;
import lib.common.util.log.Logger;

import java.io.File;

public class TripUploadDirectory {
    private Context appContext;
    private File directory;

    public TripUploadDirectory(Context context, String path) {
        this.appContext = context.getApplicationContext();
        // An empty path selects the default cache folder; mkdir creates only the last path level,
        // not missing parents.
        this.directory =  StringUtils.isEmpty(path) ? getDefaultDirectory(context) : new File(path);
        if (!this.directory.exists()) this.directory.mkdir();

    }

    public static File getDefaultDirectory(Context context) {
        return new File(context.getCacheDir(), "/to_be_uploaded");
    }

    private void reportMoveFailure() {
        final Navigator navigator = AnalyticsFactory.create(appContext);
        if (navigator != null) navigator.showFormattedMessage("Uploader failed to move files");
    }

    public int countFiles() {
        File[] files = directory.listFiles();
        // listFiles returns null when the path is not a readable directory, and that case counts
        // as 0.
        return (files != null && files.length > 0) ? files.length : 0;
    }

    public File getDirectory() {
        return directory;
    }

    public void uploadFile(TripRecord trip, final File file) {
        try {
            FileMover.getInstance().move(trip.getFilePath(),file);
        } catch (Exception ex) {
            ex.printStackTrace();
            reportMoveFailure();
        }
    }

    public void startUpload() {
        UploadJob.enqueue(appContext, directory.getAbsolutePath());
    }

    public void moveStuckTrips(Context context, File currentDirectory) {
        if (currentDirectory.listFiles() != null) {
            boolean filesMoved = false;
            for (File file : currentDirectory.listFiles()) {
                // Stuck trips go to the default directory, not to this instance's directory.
                // filesMoved is set even when the move throws, so one upload is enqueued whenever
                // any name matched.
                if (file.getName().endsWith("_3.csv")) {
                    Logger.log("Found a stuck trip, trying to move to upload directory");
                    try {
                        FileMover.getInstance().move(file.getAbsolutePath(), getDefaultDirectory(context));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        reportMoveFailure();
                    }
                    filesMoved = true;
                }
            }
            if (filesMoved) startUpload();
        }
    }
}
