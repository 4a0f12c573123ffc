/*
 * Stand-in for MPAndroidChart's com.github.mikephil.charting.data.Entry.
 */
package com.github.mikephil.charting.data;

import android.graphics.drawable.Drawable;

/** One point of a data set, with an optional icon drawn at it. */
public class Entry {
    private final float x;
    private final float y;
    private final Drawable icon;

    public Entry(float x, float y) {
        this(x, y, null);
    }

    public Entry(float x, float y, Drawable icon) {
        this.x = x;
        this.y = y;
        this.icon = icon;
    }
}
