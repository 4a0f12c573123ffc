/*
 * Stand-in for Play Services' com.google.android.gms.location.LocationRequest, with the members
 * this app calls.
 */
package com.google.android.gms.location;

/** How often and how precisely location is wanted; intervals in milliseconds. */
public class LocationRequest {
    /** Wants the most precise location, which needs the GPS provider. */
    public static final int PRIORITY_HIGH_ACCURACY = 100;

    private long interval;
    private long fastestInterval;
    private int priority;

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public long getInterval() {
        return interval;
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    public long getFastestInterval() {
        return fastestInterval;
    }

    public void setFastestInterval(long fastestInterval) {
        this.fastestInterval = fastestInterval;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }
}
