package com.melriro.telematics.utils;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Finds the trip files the trip detector writes (".csv" files in the app's files directory and
 * its "logs" folder), for the developer screens.
 */
public class DebugFileFinder {
    private final File mFilesDir;

    public DebugFileFinder(Context context) {
        mFilesDir = context.getFilesDir();
    }

    /**
     * Oldest first (by last change), so the newest is the last; empty when there are none.
     */
    public File[] listTripFiles(Context context) {
        List<File> trips = new ArrayList<>();
        for (File dir : new File[]{mFilesDir, new File(mFilesDir, "logs")}) {
            File[] files = dir.listFiles((parent, name) -> name.endsWith(".csv"));
            if (files != null) {
                trips.addAll(Arrays.asList(files));
            }
        }
        Collections.sort(trips, Comparator.comparingLong(File::lastModified));
        return trips.toArray(new File[0]);
    }
}
