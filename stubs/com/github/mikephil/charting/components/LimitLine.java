/*
 * Stand-in for MPAndroidChart's com.github.mikephil.charting.components.LimitLine.
 */
package com.github.mikephil.charting.components;

/** A line across the chart at a value of an axis; its look is accepted and not kept. */
public class LimitLine {
    private final float limit;

    public LimitLine(float limit) {
        this.limit = limit;
    }

    public void setLineColor(int color) {
    }

    public void setLineWidth(float width) {
    }

    public void enableDashedLine(float lineLength, float spaceLength, float phase) {
    }
}
