package com.melriro.maps;

import lib.common.geo.GeoPoint;

/**
 * Stand-in for the maker's map geometry helper. Distances and destinations are computed on a
 * sphere of the Earth's mean radius, which is within half a percent of the real distance.
 */
public final class GeoUtils {
    private static final double EARTH_RADIUS_METERS = 6371008.8;

    private GeoUtils() {
    }

    /**
     * Great-circle distance in meters.
     */
    public static double distanceMeters(GeoPoint from, GeoPoint to) {
        double lat1 = Math.toRadians(from.latitude);
        double lat2 = Math.toRadians(to.latitude);
        double dLat = lat2 - lat1;
        double dLon = Math.toRadians(to.longitude - from.longitude);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * EARTH_RADIUS_METERS * Math.asin(Math.min(1.0, Math.sqrt(a)));
    }

    public static float distance(GeoPoint from, GeoPoint to) {
        return (float) distanceMeters(from, to);
    }

    /**
     * The point reached by going the given meters from start on the given bearing (degrees
     * clockwise from north), e.g. 1000 m on bearing 90 goes 1 km east.
     */
    public static GeoPoint destinationPoint(GeoPoint start, double meters, double bearingDegrees) {
        double angular = meters / EARTH_RADIUS_METERS;
        double bearing = Math.toRadians(bearingDegrees);
        double lat1 = Math.toRadians(start.latitude);
        double lon1 = Math.toRadians(start.longitude);
        double lat2 = Math.asin(Math.sin(lat1) * Math.cos(angular)
                + Math.cos(lat1) * Math.sin(angular) * Math.cos(bearing));
        double lon2 = lon1 + Math.atan2(Math.sin(bearing) * Math.sin(angular) * Math.cos(lat1),
                Math.cos(angular) - Math.sin(lat1) * Math.sin(lat2));
        double lon = (Math.toDegrees(lon2) + 540) % 360 - 180;
        return new GeoPoint(Math.toDegrees(lat2), lon);
    }
}
