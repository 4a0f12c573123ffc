/*
 * Stand-in for MPAndroidChart's com.github.mikephil.charting.data.LineDataSet. It keeps the
 * entries; the look is accepted and not kept.
 */
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

public class LineDataSet {
    private final List<Entry> values;
    private final String label;

    public LineDataSet(List<Entry> values, String label) {
        this.values = new ArrayList<>(values);
        this.label = label;
    }

    /**
     * Ignored in this stub, unlike MPAndroidChart, which sets the line colour; the setters below
     * keep nothing either.
     */
    public void setColor(int color) {
    }

    public void setFillColor(int color) {
    }

    public void setDrawFilled(boolean filled) {
    }

    public void setDrawValues(boolean enabled) {
    }

    public void setDrawCircles(boolean enabled) {
    }

    public void setDrawCircleHole(boolean enabled) {
    }

    public void setDrawHighlightIndicators(boolean enabled) {
    }
}
