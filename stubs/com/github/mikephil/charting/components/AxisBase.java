/*
 * Stand-in for MPAndroidChart's com.github.mikephil.charting.components.AxisBase, with the members
 * this app calls. It keeps the limit lines; the look and label settings are accepted and not kept.
 */
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.ArrayList;
import java.util.List;

public abstract class AxisBase extends ComponentBase {
    private final List<LimitLine> limitLines = new ArrayList<>();

    public void addLimitLine(LimitLine line) {
        limitLines.add(line);
    }

    public void removeAllLimitLines() {
        limitLines.clear();
    }

    /**
     * The value is dropped in this stub, unlike MPAndroidChart, which fixes the axis minimum there
     * instead of fitting the data.
     */
    public void setAxisMinimum(float min) {
    }

    public void setAxisMaximum(float max) {
    }

    public void setSpaceMin(float space) {
    }

    public void setGranularity(float granularity) {
    }

    public void setGranularityEnabled(boolean enabled) {
    }

    public void setLabelCount(int count, boolean force) {
    }

    public void setValueFormatter(ValueFormatter formatter) {
    }

    public void setDrawAxisLine(boolean enabled) {
    }

    public void setDrawGridLines(boolean enabled) {
    }

    public void setDrawLabels(boolean enabled) {
    }

    public void setAxisLineWidth(float width) {
    }

    public void setGridColor(int color) {
    }

    public void setGridLineWidth(float width) {
    }

    public void enableGridDashedLine(float lineLength, float spaceLength, float phase) {
    }
}
