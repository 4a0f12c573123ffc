/*
 * Manages everything one trip draws on a MapController: start and end circles, timed start and end
 * markers, driving-event markers, speeding and distraction polylines, alert circles, and the
 * recorded and reconstructed route lines. Markers are kept in a map keyed by GeoPoint, and
 * applyFilter, highlightMarker, resetHighlight, focusMarker and buildRoute all work from those
 * entries. showTrip clears the map and these collections and then rebuilds them, so the other
 * methods act on the last trip shown. MarkerFactory builds the markers and attaches the tags that
 * MarkerTag.fromMarker reads back to find each marker's filter type and time label.
 */
package com.melriro.telematics.map;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.ColorUtils;

import com.melriro.maps.GeoUtils;
import com.melriro.maps4.LineOptions;
import com.melriro.maps4.MapController;
import com.melriro.maps4.MapMarker;
import com.melriro.maps4.MapTarget;
import com.melriro.telematics.ColorRes;
import com.melriro.telematics.drawable.ViewIds;
import com.melriro.telematics.data.alerts.AlertSet;
import com.melriro.telematics.data.TripScore;
import com.melriro.telematics.LayoutRes;
import com.melriro.telematics.AppConfig;
import com.melriro.telematics.setup.StringResourceIds;
import com.melriro.telematics.DrivingEventType;
import com.melriro.telematics.trips.TransportMode;

import core.geo.location.ReverseGeocoder;
import lib.common.geo.GeoPoint;
import core.geo.location.GeoAddress;
import lib.common.geo.GeoBounds;
import core.geo.location.BackgroundLocationHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TripMapLayers {

    protected final MapController map;
    /**
     * Keyed by position. When a later marker is put at an equal point, it replaces the earlier
     * entry, and the earlier one then takes no part in filtering, highlighting or focusing.
     */
    protected final Map<GeoPoint, MapTarget> markers = new HashMap<>();
    /**
     * Polylines for SPEED and PSL events. applyFilter toggles them as a group.
     */
    protected final Collection<MapMarker> speedingLines = new ArrayList<>();
    /**
     * Polylines for DDR events. applyFilter toggles them separately from the speeding lines.
     */
    protected final Collection<MapMarker> distractionLines = new ArrayList<>();
    protected final MarkerFactory markerFactory = new MarkerFactory();
    protected TripScore trip;
    protected EventFilter currentFilter;
    /**
     * Bounds that were last fitted. refreshRoute moves the camera only when the newly built bounds
     * differ.
     */
    private GeoBounds routeCache = null;

    public TripMapLayers(MapController controller) {
        map = controller;
    }

    public TripMapLayers(MapController controller, Context context) {
        this(controller);
        // Uses the context to set the time format that the factory applies to marker labels.
        markerFactory.updateTimeFormat(context);
    }

    // Draws a circle for each alert, centred on its first point and reaching its second
    private void addTripRoute(Context context) {
        // A trip with no alerts, or with null or empty entries, draws no circles.
        if (trip.getAlerts() == null || trip.getAlerts().getEntries() == null || trip.getAlerts().getEntries().size() <= 0) {
            return;
        }
        for (AlertSet.Alert alert : trip.getAlerts().getEntries()) {
            final LineOptions options = new LineOptions();
            if (alert.coordinates != null) {
                // Each coordinate pair is read as [longitude, latitude], so index 1 becomes the
                // GeoPoint latitude. Only the first two points of the first ring are used, and the
                // radius is the distance between them.
                GeoPoint point1 = new GeoPoint(alert.coordinates[0][0][1], alert.coordinates[0][0][0]);
                GeoPoint point2 = new GeoPoint(alert.coordinates[0][1][1], alert.coordinates[0][1][0]);
                float length = GeoUtils.distance(point1, point2);
                // An alpha of 50 out of 255 makes the fill roughly 20% opaque.
                options.fillColor(ColorUtils.setAlphaComponent(ResourcesCompat.getColor(context.getResources(), ColorRes.trip_line, null), 50));
                options.strokeColor(ResourcesCompat.getColor(context.getResources(), ColorRes.alert_yellow, null));
                options.strokeWidth(10f);
                options.radius(length);
                options.center(point1);
                map.addCircle(options);
            }
        }
    }

    public static View createInfoWindow(final Context context, MapTarget markerTag, View defaultView) {
        View custom = LayoutInflater.from(context).inflate(LayoutRes.custom_info_window, null);
        TextView textView = custom.findViewById(ViewIds.info_title);
        TextView descriptionView = custom.findViewById(ViewIds.info_description);
        TextView timeView = custom.findViewById(ViewIds.info_time);
        if (markerTag != null) {
            textView.setText(markerTag.getTitle());
            descriptionView.setText(markerTag.getSnippet());
            // fromMarker returns null when no MarkerTag is attached, and in that case the time
            // field stays empty.
            if (MarkerFactory.MarkerTag.fromMarker(markerTag) != null) {
                timeView.setText(MarkerFactory.MarkerTag.fromMarker(markerTag).label);
            }
        }
        // Blank fields are hidden so the window shows only those with text. The inflated view is
        // set as the marker's info view only when all three fields are empty.
        if (hideEmptyViews(textView, descriptionView, timeView)) {
            if (markerTag != null) {
                markerTag.setInfoView(custom);
            }
        }
        return custom;
    }

    // Hides every view without text; returns true when all of them were empty
    private static boolean hideEmptyViews(TextView... targets) {
        int count = 0;
        for (TextView view : targets) {
            if (TextUtils.isEmpty(view.getText())) {
                view.setVisibility(View.GONE);
                count++;
            }
        }
        // Example: with three views and two of them empty, count is 2, which is not 3, so the
        // result is false.
        return count == targets.length;
    }

    protected void addEventMarkers(Context context, EventFilter filterType, List<TripScore.TripEvent> events) {
        // A null list adds nothing. Each event's marker is stored under its display point for this
        // filter type.
        if (events == null) {
            return;
        }
        for (TripScore.TripEvent event : events) {
            addEventMarker(context, filterType, event);
        }
    }

    protected void addSpeedingMarkers(Context context, EventFilter filterType, List<TripScore.TripEvent> events, int color, Collection<MapMarker> target) {
        if (events == null) {
            return;
        }
        // Each event adds a marker plus a polyline along its path with type 1. The line is kept in
        // target so applyFilter can show or hide it.
        for (TripScore.TripEvent event : events) {
            addEventMarker(context, filterType, event);
            MapMarker marker = new MapMarker(event.getPath(), null, context.getResources().getColor(color), 12, 1);
            map.addLine(marker);
            target.add(marker);
        }
    }

    public void refreshRoute() {
        // With no markers the camera is left alone, even when the trip has geometry.
        if (markers.size() <= 0) {
            return;
        }
        GeoBounds route = buildRoute();
        if (routeCache == null || !route.equals(routeCache)) {
            routeCache = route;
            map.fitBounds(route);
        }
    }

    protected MapTarget addTripEndMarker(final Context context, final EventFilter filterType, final TripScore.Coordinate coordinate, int namePattern, final int titlePattern, Date time) {
        // When the coordinate already has a label, the snippet is filled at once. Otherwise an
        // asynchronous reverse geocode fills it later, and the result is also cached on the
        // coordinate as its label.
        MapTarget marker = markerFactory.createTimedMarker(context, map, filterType, time, coordinate.toLatLng(), namePattern);
        if (coordinate.hasLabel()) {
            marker.setSnippet(context.getString(titlePattern, coordinate.getLabel()));
        }
        markers.put(coordinate.toLatLng(), marker);
        if (!coordinate.hasLabel()) {
            final MapTarget finalMarker = marker;
            BackgroundLocationHelper.reverseGeocode(context, coordinate.toLatLng(), new ReverseGeocoder.Callback() {
                @Override
                public void onResult(GeoAddress result) {
                    // A null geocode result leaves the marker without a snippet.
                    if (result != null) {
                        coordinate.setLabel(result.format(context, GeoAddress.Format.TRIP));

                        finalMarker.setSnippet(context.getString(titlePattern, coordinate.getLabel()));
                        // While the info window is open, it is shown again after the snippet
                        // changes.
                        if (finalMarker.isInfoWindowShown()) {
                            finalMarker.setInfoWindowShown(true);
                        }
                    }
                }
            });
        }
        return marker;
    }

    protected MapTarget addCircleMarker(Context context, EventFilter filterType, GeoPoint position) {
        float opacity = 1f;
        // Start and end circles are drawn at half opacity, and every other circle type is fully
        // opaque.
        if (filterType == EventFilter.TRIP_START_CIRCLE || filterType == EventFilter.TRIP_END_CIRCLE) {
            opacity = 0.5f;
        }
        MapTarget marker = markerFactory.createMarker(context, map, filterType, position, 0.5f, opacity);
        markers.put(position, marker);
        return marker;
    }

    protected MapTarget addEventMarker(Context context, EventFilter filterType, TripScore.TripEvent event) {
        MapTarget marker = markerFactory.createTripMarker(context, map, filterType, event);
        // The key is the event's display point for this filter type, which is also what
        // highlightMarker and focusMarker match against.
        markers.put(event.getDisplayPoint(filterType), marker);
        return marker;
    }

    protected void addTripMarkers(Context context) {
        // Nothing is added unless the trip has both a start point and an end time. Event markers
        // and lines are added only in DRIVER mode. Cornering markers are skipped when
        // isEventAbsShown is true, and DDR lines are skipped when isWtwScoringEnabled is true. PSL
        // lines go into speedingLines together with SPEED.
        if (trip.getStartPoint() != null && trip.getEndTime() != null) {
            addCircleMarker(context, EventFilter.TRIP_START_CIRCLE, trip.getStartPoint().toLatLng());
            addCircleMarker(context, EventFilter.TRIP_END_CIRCLE, trip.getLastRoutePoint().toLatLng());
            addTripEndMarker(context, EventFilter.TRIP_START, trip.getStartPoint(), StringResourceIds.start, StringResourceIds.start_format, trip.getStartTime());
            addTripEndMarker(context, EventFilter.TRIP_END, trip.getLastRoutePoint(), StringResourceIds.end, StringResourceIds.end_format, trip.getEndTime());
            if (trip.getTransportMode() == TransportMode.DRIVER) {
                addEventMarkers(context, EventFilter.ACCELERATION, trip.eventsOfType(context, DrivingEventType.ACCELERATION));
                addEventMarkers(context, EventFilter.BRAKING, trip.eventsOfType(context, DrivingEventType.BRAKING));
                if (!AppConfig.getInstance(context).isEventAbsShown()) {
                    addEventMarkers(context, EventFilter.CORNERING, trip.eventsOfType(context, DrivingEventType.CORNERING));
                }
                addSpeedingMarkers(context, EventFilter.SPEED, trip.eventsOfType(context, DrivingEventType.SPEED), ColorRes.speeding, speedingLines);
                addSpeedingMarkers(context, EventFilter.PSL, trip.eventsOfType(context, DrivingEventType.PSL), ColorRes.speeding, speedingLines);
                if (!AppConfig.getInstance(context).isWtwScoringEnabled()) {
                    addSpeedingMarkers(context, EventFilter.DDR, trip.eventsOfType(context, DrivingEventType.DISTRACTED), ColorRes.distracted_driving, distractionLines);
                }
            }
        }
    }

    /**
     * Builds the bounds from every non-null marker key and then every point of the trip geometry,
     * and returns null when both are empty. For example, two markers plus a three-point route give
     * a box around all five points.
     */
    public GeoBounds buildRoute() {
        GeoBounds route = null;
        for (GeoPoint point : markers.keySet()) {
            if (point != null) {
                if (route == null) {
                    route = new GeoBounds(point);
                } else {
                    route.include(point);
                }
            }
        }
        if (trip != null && trip.getGeometry() != null) {
            for (GeoPoint point : trip.getGeometry()) {
                if (route == null) {
                    route = new GeoBounds(point);
                } else {
                    route.include(point);
                }
            }
        }
        return route;
    }

    public void highlightMarker(GeoPoint position) {
        for (Map.Entry<GeoPoint, MapTarget> entry : markers.entrySet()) {
            // Shows only the marker whose key equals position, hides the rest and closes every
            // info window. resetHighlight undoes this.
            entry.getValue().setVisible(entry.getKey().equals(position));
            entry.getValue().setInfoWindowShown(false);
        }
    }

    public void showTrip(Context context, TripScore trip) {
        // Order of steps: clear the map and the local collections, add the markers and alert
        // circles, apply ALL, fit the camera, and then add the recorded route (type 10) and
        // reconstructed route (type 11). The trip must be non-null because its time zone is read
        // next.
        this.trip = trip;
        markerFactory.setTimeZone2(trip.getTimeZone());
        map.clearMarkers();
        map.clearLines();
        markers.clear();
        speedingLines.clear();
        distractionLines.clear();
        addTripMarkers(context);
        addTripRoute(context);
        applyFilter(EventFilter.ALL);
        refreshRoute();
        int color = context.getResources().getColor(ColorRes.trip_line);
        MapMarker marker = new MapMarker(this.trip.geometry, null, color, 5, 10);
        map.addLine(marker);
        MapMarker reconstructed = new MapMarker(this.trip.reconstructedGeometry, null, color, 5, 11);
        map.addLine(reconstructed);
        final Collection<MapMarker> lines = map.getLines();
        // When the flag is on, type-11 lines get the reconstruct colour. Every other line, and
        // every line when the flag is off, is made fully opaque and visible.
        boolean thick = AppConfig.getInstance(context).isReconstructedTripLineDistinguished();
        for (MapMarker polyMarker : lines) {
            if (thick && polyMarker.getType() == 11) {
                polyMarker.setColor(context.getColor(ColorRes.color_reconstruct));
            } else {
                polyMarker.setAlpha(1f);
                polyMarker.setVisible(true);
            }
        }
    }

    public void resetHighlight() {
        for (Map.Entry<GeoPoint, MapTarget> entry : markers.entrySet()) {
            entry.getValue().setVisible(true);
            entry.getValue().setInfoWindowShown(false);
        }
        refreshRoute();
    }

    public void applyFilter(EventFilter filterType) {
        currentFilter = filterType;
        for (MapTarget marker : markers.values()) {
            // Example: BRAKING shows only braking markers, while SPEED also shows PSL markers.
            // Start, end and circle markers stay visible only under ALL.
            marker.setVisible(currentFilter == EventFilter.ALL || currentFilter == MarkerFactory.MarkerTag.fromMarker(marker).markerType || (currentFilter == EventFilter.SPEED && MarkerFactory.MarkerTag.fromMarker(marker).markerType == EventFilter.PSL));
        }
        // Speeding lines appear under ALL, SPEED or PSL, and distraction lines appear under ALL or
        // DDR. Every other filter hides both groups.
        boolean visible = currentFilter == EventFilter.ALL || currentFilter == EventFilter.SPEED || currentFilter == EventFilter.PSL;
        for (MapMarker line : speedingLines) {
            line.setVisible(visible);
        }
        visible = currentFilter == EventFilter.ALL || currentFilter == EventFilter.DDR;
        for (MapMarker line : distractionLines) {
            line.setVisible(visible);
        }
    }

    public void focusMarker(GeoPoint position) {
        // The info window opens only when a marker sits at an equal point, but the camera moves to
        // the position at zoom 14 either way.
        final MapTarget marker = markers.get(position);
        if (marker != null) {
            marker.setInfoWindowShown(true);
        }
        map.moveCamera(position, 14);
    }
}
