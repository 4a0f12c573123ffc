package com.melriro.maps4;

import lib.common.geo.GeoPoint;

/**
 * Stand-in for the map library's circle options, set in builder style: each setter returns the
 * options. The radius is in meters.
 */
public class LineOptions {
    private int fillColor;
    private int strokeColor;
    private float strokeWidth;
    private float radius;
    private GeoPoint center;

    public LineOptions fillColor(int color) {
        this.fillColor = color;
        return this;
    }

    public LineOptions strokeColor(int color) {
        this.strokeColor = color;
        return this;
    }

    public LineOptions strokeWidth(float width) {
        this.strokeWidth = width;
        return this;
    }

    public LineOptions radius(float meters) {
        this.radius = meters;
        return this;
    }

    public LineOptions center(GeoPoint center) {
        this.center = center;
        return this;
    }
}
