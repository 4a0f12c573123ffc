/*
 * Keeps one lazily built Google Analytics Tracker for the whole process, and every read and reset
 * of it happens under one lock. enableTracking and disableTracking set the app-wide opt-out flag
 * and clear the cached tracker, so the next getTracker call builds a new one. The tracker's app
 * version is the package version name with "-UBI" appended.
 */
package com.melriro.telematics.analytics;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.melriro.telematics.XmlResources;

public final class GoogleAnalyticsHelper {
    private final static Object lock = new Object();

    public static void disableTracking(Context context) {
        synchronized (lock) {
            GoogleAnalytics instance = GoogleAnalytics.getInstance(context.getApplicationContext());
            instance.setAppOptOut(true);

            // Clearing the cache forces getTracker to rebuild after any opt-out change.
            tracker = null;
        }
    }

    public static void enableTracking(Context context) {
        synchronized (lock) {
            GoogleAnalytics instance = GoogleAnalytics.getInstance(context.getApplicationContext());
            instance.setAppOptOut(false);

            tracker = null;
        }
    }

    public static Tracker getTracker(Context context) {
        // A null context returns null without taking the lock or touching the cache.
        if (context == null)
            return null;

        synchronized (lock) {
            if (tracker == null) {
                GoogleAnalytics instance = GoogleAnalytics.getInstance(context.getApplicationContext());
                tracker = instance.newTracker(XmlResources.google_analytics);

                StringBuilder versionBuilder = new StringBuilder();
                try {
                    PackageManager pm = context.getPackageManager();
                    PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);

                    // Version name "4.2" gives "4.2-UBI". If the lookup fails, only "-UBI" is set,
                    // and a null versionName is appended as the text "null".
                    versionBuilder.append(pi.versionName);
                }
                catch (PackageManager.NameNotFoundException ex) {
                    Log.e("GoogleAnalytics", "couldn't find package name", ex);
                }

                versionBuilder.append("-").append("UBI");
                tracker.setAppVersion(versionBuilder.toString());
            }

            return tracker;
        }
    }

    /**
     * Cached tracker, where null means the next getTracker call must build one; it is read and
     * written only in blocks synchronized on lock.
     */
    private static Tracker tracker;
}
