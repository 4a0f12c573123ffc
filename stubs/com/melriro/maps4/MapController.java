package com.melriro.maps4;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;

import lib.common.geo.GeoBounds;
import lib.common.geo.GeoPoint;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Stand-in for the map library's controller. It renders no map: it keeps the targets, lines and
 * circles added to it and the camera's target and zoom, and answers from them. Attaching it to a
 * frame makes it ready; the listener then gets onMapReady and onMapLoaded on the main thread.
 * Lifecycle calls are accepted and change nothing. The app calls several operations by two or
 * three names; each name is here.
 */
public class MapController {
    /**
     * Gets a picture of the map once the camera has settled.
     */
    public interface CameraListener {
        void onCameraSnapshot(Bitmap snapshot);
    }

    public interface SnapshotCallback {
        void onSnapshotReady(Bitmap bitmap);
    }

    private static final float DEFAULT_ZOOM = 2f;
    /** Size assumed for a frame that has not been laid out yet. */
    private static final int DEFAULT_FRAME_PX = 512;
    /** Width in pixels of the whole world at zoom 0. */
    private static final double WORLD_PX = 256.0;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<MapTarget> targets = new ArrayList<>();
    private final List<MapMarker> lines = new ArrayList<>();
    private final List<LineOptions> circles = new ArrayList<>();
    private View frame;
    private MapListener listener;
    private boolean ready;
    private GeoPoint cameraTarget = new GeoPoint(0, 0);
    private float zoom = DEFAULT_ZOOM;
    private GeoPoint userLocation;

    public void attach(Activity activity, View frame, int paddingRes, float markerPadding, Bundle savedInstanceState,
                       MapListener listener) {
        setUp(frame, listener);
    }

    public void attach(Fragment fragment, View frame, int paddingRes, float markerPadding, Bundle savedInstanceState,
                       MapListener listener) {
        setUp(frame, listener);
    }

    public void initialize(Activity activity, View frame, int paddingRes, float markerPadding, Bundle savedInstanceState,
                           MapListener listener) {
        setUp(frame, listener);
    }

    public void initialize(Fragment fragment, View frame, int paddingRes, float markerPadding, Bundle savedInstanceState,
                           MapListener listener) {
        setUp(frame, listener);
    }

    private void setUp(View frame, final MapListener listener) {
        this.frame = frame;
        this.listener = listener;
        main.post(() -> {
            if (this.listener == listener) {
                ready = true;
                if (listener != null) {
                    listener.onMapReady();
                    listener.onMapLoaded();
                }
            }
        });
    }

    public boolean isMapReady() {
        return ready;
    }

    // Lifecycle: nothing to pause, resume or free.

    public void onPause(Context context) {
    }

    public void pause(Context context) {
    }

    public void onResume(Context context) {
    }

    public void resume(Context context) {
    }

    public void start(Context context) {
    }

    public void stop(Context context) {
    }

    public void onLowMemory() {
    }

    public void handleLowMemory() {
    }

    /**
     * Detaches from the frame and listener; a pending onMapReady is dropped.
     */
    public void onDestroy() {
        frame = null;
        listener = null;
        ready = false;
    }

    public void destroy() {
        onDestroy();
    }

    // Content

    public void addTarget(MapTarget target) {
        targets.add(target);
    }

    public void removeTarget(MapTarget target) {
        targets.remove(target);
    }

    public List<MapTarget> getTargets() {
        return targets;
    }

    public void addLine(MapMarker line) {
        lines.add(line);
    }

    public Collection<MapMarker> getLines() {
        return lines;
    }

    public void addCircle(LineOptions circle) {
        circles.add(circle);
    }

    public void clearMarkers() {
        targets.clear();
    }

    /**
     * Removes the lines and the circles.
     */
    public void clearLines() {
        lines.clear();
        circles.clear();
    }

    public void clearMap() {
        clearMarkers();
        clearLines();
    }

    public void refresh() {
    }

    // Nothing is drawn or touched, so labels, marker visibility and scrolling change nothing.

    public void setLabelsVisible(boolean visible) {
    }

    public void setMarkersVisible(boolean visible) {
    }

    public void setScrollEnabled(boolean enabled) {
    }

    // Camera

    public GeoPoint getCameraTarget() {
        return cameraTarget;
    }

    public void moveCamera(GeoPoint target, float zoom) {
        this.cameraTarget = target;
        this.zoom = zoom;
    }

    public void moveTo(GeoPoint target, float zoom) {
        moveCamera(target, zoom);
    }

    public void centerOn(GeoPoint target, float zoom) {
        moveCamera(target, zoom);
    }

    public float getZoom() {
        return zoom;
    }

    public void setZoom(float zoom) {
        this.zoom = zoom;
    }

    /**
     * Centers the camera on the bounds at the largest zoom that shows them whole.
     */
    public void showBounds(GeoBounds bounds) {
        double lonZoom = zoomForSpan(bounds.getLongitudeSpan(), frameWidth());
        double latZoom = zoomForSpan(bounds.getLatitudeSpan(), frameHeight());
        moveCamera(bounds.getCenter(), (float) Math.min(lonZoom, latZoom));
    }

    public void fitBounds(GeoBounds bounds) {
        showBounds(bounds);
    }

    /**
     * The box around the camera target that the frame shows at the current zoom.
     */
    public GeoBounds getVisibleBounds() {
        double degreesPerPx = 360.0 / (WORLD_PX * Math.pow(2, zoom));
        double halfLon = frameWidth() * degreesPerPx / 2;
        double halfLat = frameHeight() * degreesPerPx * Math.cos(Math.toRadians(cameraTarget.latitude)) / 2;
        return new GeoBounds(
                new GeoPoint(cameraTarget.latitude - halfLat, cameraTarget.longitude - halfLon),
                new GeoPoint(cameraTarget.latitude + halfLat, cameraTarget.longitude + halfLon));
    }

    // User location

    public void setUserLocation(GeoPoint location) {
        userLocation = location;
    }

    // The user's location dot is not drawn either.

    public void setShowUserLocation(boolean shown) {
    }

    public void setMyLocationEnabled(boolean enabled, Activity activity) {
    }

    /**
     * The last location given to setUserLocation, or null.
     */
    public Location getCurrentLocation(Activity activity) {
        return userLocation != null ? userLocation.toLocation() : null;
    }

    // Pictures

    /**
     * The listener gets one picture of the map frame, on the main thread.
     */
    public void setCameraListener(final CameraListener cameraListener) {
        if (cameraListener != null) {
            main.post(() -> cameraListener.onCameraSnapshot(snapshot()));
        }
    }

    public void takeSnapshot(final SnapshotCallback callback) {
        main.post(() -> callback.onSnapshotReady(snapshot()));
    }

    /**
     * The frame drawn into a bitmap of its size; null while no frame is attached.
     */
    private Bitmap snapshot() {
        if (frame == null) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, frame.getWidth()), Math.max(1, frame.getHeight()),
                Bitmap.Config.ARGB_8888);
        frame.draw(new Canvas(bitmap));
        return bitmap;
    }

    private int frameWidth() {
        return frame != null && frame.getWidth() > 0 ? frame.getWidth() : DEFAULT_FRAME_PX;
    }

    private int frameHeight() {
        return frame != null && frame.getHeight() > 0 ? frame.getHeight() : DEFAULT_FRAME_PX;
    }

    private static double zoomForSpan(double spanDegrees, int px) {
        if (spanDegrees <= 0) {
            return 21;
        }
        return Math.log(px * 360.0 / (WORLD_PX * spanDegrees)) / Math.log(2);
    }
}
