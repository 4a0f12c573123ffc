/*
 * Stand-in for MPAndroidChart's com.github.mikephil.charting.formatter.ValueFormatter.
 */
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.AxisBase;

/** Turns an axis value into its label. */
public abstract class ValueFormatter {
    public abstract String getAxisLabel(float value, AxisBase axis);
}
