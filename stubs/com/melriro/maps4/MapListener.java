package com.melriro.maps4;

import android.content.Context;
import android.view.View;

import lib.common.geo.GeoPoint;

/**
 * Stand-in for the map library's event listener. The app's listeners override different names for
 * the same events, so every name they use is here, each doing nothing unless overridden. The
 * stand-in renderer calls onMapReady and then onMapLoaded once the map is set up; it has no
 * gestures, so the other events never come.
 */
public interface MapListener {
    default void onMapReady() {
    }

    default void onMapLoaded() {
    }

    default void onCameraChange(GeoPoint center, float zoom, float bearing) {
    }

    default void onCameraMove(GeoPoint center, float zoom, float bearing) {
    }

    default void onCameraMoved(GeoPoint center, float zoom, float bearing) {
    }

    default void onMapClick(GeoPoint point, float x, float y) {
    }

    default boolean onMarkerClick(MapMarker marker) {
        return false;
    }

    default boolean onMarkerClick(MapTarget target) {
        return false;
    }

    default boolean onLineClick(MapMarker line) {
        return false;
    }

    default boolean onTargetClick(MapTarget target) {
        return false;
    }

    default boolean onTargetLongClick(MapTarget target) {
        return false;
    }

    default void onInfoWindowClick(MapTarget target) {
    }

    default void onInfoViewClick(MapTarget target) {
    }

    default void onTargetInfoClick(MapTarget target) {
    }

    /**
     * The view shown for a target's info window; null keeps the default one.
     */
    default View getInfoView(Context context, MapTarget target, View defaultView) {
        return null;
    }

    default View getInfoContents(Context context, MapTarget target, View defaultView) {
        return null;
    }

    default View createInfoView(Context context, MapTarget target, View defaultView) {
        return null;
    }

    default View createMapView(Context context, MapTarget target, View defaultView) {
        return null;
    }
}
