/*
 * Holds R.plurals ids under one class. Pass one to Resources.getQuantityString with a count, and
 * Android picks the plural form for that count under the current locale's rules, so one id covers
 * every form.
 */
package com.melriro.telematics;

public final class StringPluralResources {
    public static final int drive_more_for_current_discount = R.plurals.drive_more_for_current_discount;
    public static final int drive_more_for_projected_discount = R.plurals.drive_more_for_projected_discount;
    public static final int higherThanAverage = R.plurals.higherThanAverage;
    public static final int hrs = R.plurals.hrs;
    public static final int lowerThanAverage = R.plurals.lowerThanAverage;
    public static final int mins = R.plurals.mins;
    public static final int minutes = R.plurals.minutes;
    public static final int mtrl_badge_content_description = R.plurals.mtrl_badge_content_description;
    public static final int point_n = R.plurals.point_n;
    public static final int seconds = R.plurals.seconds;
    public static final int secs = R.plurals.secs;
}
