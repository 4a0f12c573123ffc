/*
 * Stand-in for MPAndroidChart's com.github.mikephil.charting.components.YAxis.
 */
package com.github.mikephil.charting.components;

/** One of the chart's vertical axes. */
public class YAxis extends AxisBase {

    /** The side whose axis a setting or data set refers to. */
    public enum AxisDependency {
        LEFT
    }
}
