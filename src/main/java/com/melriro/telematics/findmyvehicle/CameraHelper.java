package com.melriro.telematics.findmyvehicle;

import android.util.Log;

import com.melriro.maps4.MapController;
import com.melriro.maps.GeoUtils;

import lib.common.geo.GeoBounds;
import lib.common.geo.GeoPoint;

/**
 *
 * Camera coordinate helpers for the find-my-vehicle map.
 *
 */
public class CameraHelper {
    private static final String TAG = "f";

    /**
     * Expand the given bounds by a percentage amount while maintaining the same center point.
     * @param src_ bounds to be expanded
     * @param marginPercentage_ percetage to expand each side (e.g. 0.2 for expanding 20% larger)
     * @return bounds
     */
    private static GeoBounds expandBounds(GeoBounds src_, float marginPercentage_) {
        // Each span is scaled by 1 + margin around the same center. For example, 0.01 degrees with
        // a margin of 0.2 gives 0.012, which is 0.006 on each side of the center.
        double differenceLatDegrees = src_.getLatitudeSpan() * (1 + marginPercentage_);
        double differenceLonDegrees = src_.getLongitudeSpan() * (1 + marginPercentage_);
        GeoPoint center = src_.getCenter();
        GeoPoint southwest = new GeoPoint(
            center.latitude - differenceLatDegrees / 2.0f,
            center.longitude - differenceLonDegrees / 2.0f);
        GeoPoint northeast = new GeoPoint(
            center.latitude + differenceLatDegrees / 2.0f,
            center.longitude + differenceLonDegrees / 2.0f);
        return new GeoBounds(southwest, northeast);
    }

    /**
     * Enforce the minimum dimension on the src_ bounds.
     * If the distance from the center to the edge is below the minimum, the bounds are
     * replaced by a box reaching the minimum distance from the same center in each direction.
     * @param src_ bounds
     * @param minimumDimensionMeters_ minimum distance from the center to the edge
     * @return adjusted bounds
     */
    private static GeoBounds ensureMinimumSpan(GeoBounds src_, float minimumDimensionMeters_) {
        GeoBounds adjusted = src_;
        Log.d(TAG, String.format("Center:(%f,%f)", src_.getCenter().latitude, src_.getCenter().longitude));
        // Only the east half-width at the center's latitude is measured. The north-south span is
        // not checked.
        double distance = GeoUtils.distanceMeters(
                src_.getCenter(), new GeoPoint(src_.getCenter().latitude, src_.getNorthEast().longitude));

        if (distance < minimumDimensionMeters_) {
            // The point at bearing 90 supplies the longitude offset and the point at bearing 0 the
            // latitude offset, despite the names top and right.
            GeoPoint top = GeoUtils.destinationPoint(src_.getCenter(), minimumDimensionMeters_, 90.0);
            GeoPoint right = GeoUtils.destinationPoint(src_.getCenter(), minimumDimensionMeters_, 0);
            double differenceLonDegrees = Math.abs(src_.getCenter().longitude - top.longitude);
            double differenceLatDegrees = Math.abs(src_.getCenter().latitude - right.latitude);

            // The replacement box reaches the minimum distance on every side, e.g. 500 m gives
            // about 1000 m across.
            GeoPoint southwest = new GeoPoint(
                    src_.getCenter().latitude - differenceLatDegrees,
                    src_.getCenter().longitude - differenceLonDegrees);
            GeoPoint northeast = new GeoPoint(
                    src_.getCenter().latitude + differenceLatDegrees,
                    src_.getCenter().longitude + differenceLonDegrees);
            adjusted = new GeoBounds(southwest, northeast);
        }
        return adjusted;
    }

    /**
     * Move the camera to the given bounds and point.
     * Apply a margin for aesthetics.
     * Apply a minimum distance to avoid zooming too far in.
     *
     * @param mapController map to modify with new bounds
     * @param vehicle point to include in the bounds (may be null)
     * @param user bounds to show (may be null)
     * @param minimumDimension_ minimum width and height to allow in bounds
     * @param marginPercentage_ marging percentage (0.2 = 20%)
     */
    public static void moveCamera(
            MapController mapController,
            GeoPoint vehicle,
            GeoBounds user,
            float minimumDimension_,
            float marginPercentage_) {

        // With both arguments null the camera is not moved.
        if ((vehicle != null) || (user != null)) {

            // When both are given, the point is added to the supplied bounds.
            GeoBounds latLngBounds =
                    user != null ? user : new GeoBounds(vehicle);
            if (vehicle != null) {
                latLngBounds.include(vehicle);
            }

            // First expand bounds by percentage for margin
            GeoBounds adjusted = expandBounds(latLngBounds, marginPercentage_);

            // Then apply minimum span
            adjusted = ensureMinimumSpan(adjusted, minimumDimension_);

            mapController.showBounds(adjusted);
        }
    }
}
