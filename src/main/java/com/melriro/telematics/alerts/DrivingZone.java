package com.melriro.telematics.alerts;

/**
 * One circular zone of a geofence: coordinates[0] is its center and coordinates[1] a point on its
 * edge, each as {latitude, longitude} text, and the map zoom it was drawn at.
 */
public class DrivingZone {
    private String[][] coordinates;
    private String zoomLevel;

    public String[][] getCoordinates() {
        return coordinates;
    }

    public String getZoomLevel() {
        return zoomLevel;
    }
}
