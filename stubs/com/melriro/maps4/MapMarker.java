package com.melriro.maps4;

import lib.common.geo.GeoPoint;

import java.util.List;

/**
 * Stand-in for the map library's line: its points, label, color, width in pixels and an app
 * chosen type number. The stand-in renderer only keeps it.
 */
public class MapMarker {
    private final List<GeoPoint> points;
    private final String label;
    private int color;
    private final int width;
    private final int type;
    private float alpha = 1f;
    private boolean visible = true;

    public MapMarker(List<GeoPoint> points, String label, int color, int width, int type) {
        this.points = points;
        this.label = label;
        this.color = color;
        this.width = width;
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
