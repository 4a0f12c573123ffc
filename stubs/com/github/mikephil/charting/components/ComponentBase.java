/*
 * Stand-in for MPAndroidChart's com.github.mikephil.charting.components.ComponentBase. The chart
 * stand-in draws nothing, so the look set here is accepted and not kept.
 */
package com.github.mikephil.charting.components;

/** A part of a chart (axis, legend, description) that can be switched on or off. */
public abstract class ComponentBase {
    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setTextColor(int color) {
    }

    public void setTextSize(float size) {
    }

    public void setXOffset(float offset) {
    }

    public void setYOffset(float offset) {
    }
}
