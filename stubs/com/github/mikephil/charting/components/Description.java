/*
 * Stand-in for MPAndroidChart's com.github.mikephil.charting.components.Description.
 */
package com.github.mikephil.charting.components;

/** The chart's description text. */
public class Description extends ComponentBase {
}
