/*
 * Stand-in for Play Services' com.google.android.gms.analytics.Tracker. Hits are dropped.
 */
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {
    Tracker() {
    }

    public void setAppVersion(String version) {
    }

    public void setScreenName(String screenName) {
    }

    /** Takes a hit made by a HitBuilders builder and drops it. */
    public void send(Map<String, String> hit) {
    }
}
