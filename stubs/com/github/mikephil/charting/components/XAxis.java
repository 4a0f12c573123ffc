/*
 * Stand-in for MPAndroidChart's com.github.mikephil.charting.components.XAxis.
 */
package com.github.mikephil.charting.components;

/** The chart's horizontal axis. */
public class XAxis extends AxisBase {

    public void setPosition(XAxisPosition position) {
    }

    public void setLabelRotationAngle(float angle) {
    }

    /** Where the axis labels go. */
    public enum XAxisPosition {
        BOTTOM
    }
}
