/*
 * Stand-in for Play Services' com.google.android.gms.analytics.GoogleAnalytics (Google Analytics
 * v4). Nothing is reported anywhere, so there is nothing to opt out of.
 */
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {
    private static GoogleAnalytics instance;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public void setAppOptOut(boolean optOut) {
    }

    /** A tracker for the configuration in the given XML resource, which is not read. */
    public Tracker newTracker(int configResId) {
        return new Tracker();
    }
}
