package com.melriro.telematics.utils;

import android.content.Context;
import android.util.Log;

import com.melriro.telematics.uploadservice.TripUploadDirectory;

import java.io.File;

/**
 * Deletes what the app recorded on this device for the signed-in user: the trips waiting for
 * upload and the log files. Used at logout.
 */
public class TripLogCleaner {
    private final File tripDirectory;

    public TripLogCleaner(Context context) {
        tripDirectory = TripUploadDirectory.getDefaultDirectory(context);
    }

    public void deleteFiles(Context context) {
        deleteContents(tripDirectory);
        deleteContents(new File(context.getFilesDir(), "logs"));
    }

    /**
     * Empties the directory and its subdirectories; the directory itself stays.
     */
    private static void deleteContents(File directory) {
        File[] files = directory != null ? directory.listFiles() : null;
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                deleteContents(file);
            }
            if (!file.delete()) {
                Log.w("TripLogCleaner", "couldn't delete " + file);
            }
        }
    }
}
