/*
 * Stand-in for MPAndroidChart's com.github.mikephil.charting.components.Legend.
 */
package com.github.mikephil.charting.components;

/** The chart's legend. */
public class Legend extends ComponentBase {
}
