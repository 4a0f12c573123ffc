/*
 * Every operation reads the whole JSON array from one preference key and writes the whole array
 * back. add and flush are synchronized on the instance so that two read-modify-write cycles cannot
 * interleave through it; separate instances do not share that lock, and count reads without it.
 * TripDetectionManager adds each trip whose recording ended and flushes right away when the user
 * is signed in.
 */
package com.melriro.telematics.tripdetection;

import android.content.Context;

import com.melriro.globaltrackingalgorithm.persistance.TripRecord;
import com.melriro.telematics.uploadservice.TripUploadDirectory;
import com.melriro.utility.android.PreferenceHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import lib.common.util.log.Logger;

/**
 * Recorded trips whose files still have to go to the upload folder, kept in the preferences so
 * they survive a restart. flush moves each trip's file there and starts one upload.
 */
public class PendingTripQueue {
    private static final String TAG = "PendingTripQueue";
    private static final String KEY_PENDING_TRIPS = "param pending trips";

    private final Context context;

    public PendingTripQueue(Context context) {
        // Holds the application context, so the queue can outlive the caller that created it.
        this.context = context.getApplicationContext();
    }

    public int count() {
        return load().size();
    }

    /**
     * Appends without checking for duplicates; adding the same trip twice queues it twice.
     */
    public synchronized void add(TripRecord trip) {
        List<TripRecord> trips = load();
        trips.add(trip);
        save(trips);
    }

    /**
     * A trip whose file is gone is dropped; one whose file could not be moved stays queued for the
     * next flush.
     */
    public synchronized void flush(Context context) {
        TripUploadDirectory directory = new TripUploadDirectory(context, null);
        List<TripRecord> left = new ArrayList<>();
        boolean moved = false;
        // After uploadFile, a trip counts as moved only if its file no longer exists at the
        // recorded path.
        for (TripRecord trip : load()) {
            if (trip.getFilePath() == null || !new File(trip.getFilePath()).exists()) {
                Logger.warn(TAG, "Trip file missing: " + trip.getTripId());
                continue;
            }
            directory.uploadFile(trip, directory.getDirectory());
            if (new File(trip.getFilePath()).exists()) {
                left.add(trip);
            } else {
                moved = true;
            }
        }
        // The survivors replace the stored list, and an empty list is stored as "[]". For example,
        // with three trips of which one has no file, one moves and one stays, one entry is kept
        // and an upload is started.
        save(left);
        if (moved) {
            directory.startUpload();
        }
    }

    private List<TripRecord> load() {
        List<TripRecord> trips = new ArrayList<>();
        try {
            // The "[]" default gives an empty list when nothing is stored yet. On a parse error,
            // the trips read before the failing entry are returned.
            JSONArray array = new JSONArray(PreferenceHelper.getString(context, KEY_PENDING_TRIPS, "[]"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject trip = array.getJSONObject(i);
                // Missing text fields come back as null and missing times as 0.
                trips.add(new TripRecord(trip.optString("tripId", null), trip.optString("vehicleId", null),
                        trip.optLong("start"), trip.optLong("end"), trip.optString("file", null)));
            }
        } catch (JSONException e) {
            Logger.warn(TAG, "Pending trips unreadable", e);
        }
        return trips;
    }

    private void save(List<TripRecord> trips) {
        JSONArray array = new JSONArray();
        try {
            for (TripRecord trip : trips) {
                // org.json drops a key whose value is null, so a null file path is saved without a
                // "file" entry and loads back as null.
                array.put(new JSONObject()
                        .put("tripId", trip.getTripId())
                        .put("vehicleId", trip.getVehicleId())
                        .put("start", trip.getStartTime())
                        .put("end", trip.getEndTime())
                        .put("file", trip.getFilePath()));
            }
        } catch (JSONException e) {
            Logger.warn(TAG, "Pending trips not saved", e);
        }
        // The string is written even after an error, and it holds the entries built up to that
        // point.
        PreferenceHelper.putString(context, KEY_PENDING_TRIPS, array.toString());
    }
}
