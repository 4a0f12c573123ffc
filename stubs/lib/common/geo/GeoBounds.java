package lib.common.geo;

/**
 * Stand-in for the maker's bounding box (also used in the app as RoutePath). It grows to include
 * each point added. Boxes crossing the 180th meridian are not handled.
 */
public final class GeoBounds {
    private double south;
    private double west;
    private double north;
    private double east;

    public GeoBounds(GeoPoint point) {
        this(point, point);
    }

    public GeoBounds(GeoPoint southWest, GeoPoint northEast) {
        south = southWest.latitude;
        west = southWest.longitude;
        north = northEast.latitude;
        east = northEast.longitude;
    }

    /**
     * The smallest box holding every given point; there must be at least one.
     */
    public static GeoBounds fromPoints(GeoPoint... points) {
        GeoBounds bounds = new GeoBounds(points[0]);
        for (GeoPoint point : points) {
            bounds.include(point);
        }
        return bounds;
    }

    /**
     * Grows this box so that it holds the point.
     */
    public void include(GeoPoint point) {
        south = Math.min(south, point.latitude);
        north = Math.max(north, point.latitude);
        west = Math.min(west, point.longitude);
        east = Math.max(east, point.longitude);
    }

    public GeoPoint getCenter() {
        return new GeoPoint((south + north) / 2.0, (west + east) / 2.0);
    }

    public GeoPoint getNorthEast() {
        return new GeoPoint(north, east);
    }

    public GeoPoint getSouthWest() {
        return new GeoPoint(south, west);
    }

    public double getLatitudeSpan() {
        return north - south;
    }

    public double getLongitudeSpan() {
        return east - west;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof GeoBounds)) {
            return false;
        }
        GeoBounds bounds = (GeoBounds) other;
        return getSouthWest().equals(bounds.getSouthWest()) && getNorthEast().equals(bounds.getNorthEast());
    }

    @Override
    public int hashCode() {
        return getSouthWest().hashCode() * 31 + getNorthEast().hashCode();
    }
}
