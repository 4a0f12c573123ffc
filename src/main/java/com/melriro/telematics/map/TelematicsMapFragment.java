/*
 * Hosts a trip map. The fragment takes or creates a MapController, inflates a layout holding the
 * map container, an event-filter spinner and a bottom bar with distance and duration, and builds a
 * TripMapLayers to draw the trip. A spinner selection goes through setEventFilter into
 * TripMapLayers.applyFilter, and the resulting filter ordinal goes to an optional
 * FilterChangeListener. showTrip loads one TripScore, after which later calls do nothing, and the
 * chainable hide and setter methods adjust the controller or views. The selected marker position
 * and the active filter are written to the saved-instance Bundle and read back in onCreate, and
 * map lifecycle events are forwarded to the controller.
 */
package com.melriro.telematics.map;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.melriro.maps4.ImsMapManager;
import com.melriro.maps4.MapController;
import com.melriro.maps4.MapListener;
import com.melriro.maps4.MapMarker;
import com.melriro.maps4.MapTarget;
import com.melriro.telematics.BaseFragment;
import com.melriro.telematics.DimenResources;
import com.melriro.telematics.LayoutRes;
import com.melriro.telematics.StringPluralResources;
import com.melriro.telematics.TripDetailsFragment;
import com.melriro.telematics.drawable.ViewIds;
import com.melriro.telematics.AppConfig;
import com.melriro.telematics.data.TripScore;
import com.melriro.telematics.view.utilities.FilterChangeListener;

import lib.common.geo.GeoPoint;

public class TelematicsMapFragment extends BaseFragment {
    public static final String TAG = TelematicsMapFragment.class.getSimpleName();

    /**
     * Passed in through the constructor, or created in onCreate when none was given.
     */
    private MapController mapController;
    /**
     * Position of the last clicked marker. It is stored under positionLat/positionLon only when
     * non-null.
     */
    private GeoPoint selectedPosition;
    /**
     * Handed to mapController.initialize in onCreateView and used for info windows, load
     * completion and marker clicks.
     */
    protected final MapListener mapCallbacks = new MapListener() {

        @Override
        public View getInfoContents(Context context, MapTarget markerTag, View placeholder) {
            return TripMapLayers.createInfoWindow(context, markerTag, placeholder);
        }

        @Override
        public void onMapLoaded() {
            // The container was made transparent in onCreateView, so the map only becomes visible
            // once it has loaded. A TripDetailsFragment parent is also told to hide its progress
            // indicator.
            mapContainer.setAlpha(1);
            final Fragment parent = getParentFragment();
            if (parent != null && parent instanceof TripDetailsFragment) {
                ((TripDetailsFragment) parent).hideMapProgress();
            }
        }

        @Override
        public boolean onMarkerClick(MapTarget markerTag) {
            // Records the clicked marker's position so onSaveInstanceState can keep it.
            selectedPosition = markerTag.getPosition();
            return true;
        }

        @Override
        public void onMapClick(GeoPoint point, float x, float y) {

        }

        @Override
        public boolean onLineClick(MapMarker polyMarker) {
            return true;
        }

        @Override
        public void onInfoWindowClick(MapTarget markerTag) {

        }
    };
    private TextView distanceText;
    private TextView timeText;
    private ViewGroup bottomBar;
    private ViewGroup mapContainer;
    private EventFilterSpinner filterSpinner;
    /**
     * Starts as ALL in onCreate, then is overridden by saved state or by the marker_filter
     * argument.
     */
    protected EventFilter eventFilter;
    private TripMapLayers tripLayers;
    private Resources resources;
    private FilterChangeListener filterChangeListener;
    /**
     * Set on the first showTrip call, so any later trip passed in is ignored.
     */
    private boolean scoreLoaded;

    public TelematicsMapFragment() {

    }

    public TelematicsMapFragment(MapController mapController) {
        this.mapController = mapController;
    }


    private void showDistance(double distance) {
        String distanceValue = AppConfig.getInstance(getContext()).getLengthUnits().formatDistance(getContext(), distance);
        distanceText.setText(distanceValue);
    }

    /**
     * Worked example: 3725 seconds gives hours = 1 and minutes = (3725 % 3600) / 60 = 2, so the
     * text is the hour string, a comma, then the minute string. 125 seconds gives only the minute
     * string, and leftover seconds are dropped.
     */
    private void showDuration(int seconds) {
        long hours = seconds / 3600;
        long minutes = (seconds % 3600) / 60;
        final int mins = (int) minutes;
        final int hrs = (int) hours;
        // The int copies choose the plural form, while the long values are the format arguments.
        String total = resources.getQuantityString(StringPluralResources.mins, mins, minutes);
        String hourText = resources.getQuantityString(StringPluralResources.hrs, hrs, hours);
        if (hours > 0) {
            timeText.setText(hourText + ", " + total);
        } else {
            timeText.setText(total);
        }
    }

    public TelematicsMapFragment hideMapLabels() {
        if (mapController != null) {
            mapController.setLabelsVisible(false);
        }
        return this;
    }

    public TelematicsMapFragment hideMapMarkers() {
        if (mapController != null) {
            mapController.setMarkersVisible(false);
        }
        return this;
    }

    public TelematicsMapFragment hideBottomBar() {
        if (bottomBar != null) {
            bottomBar.setVisibility(View.GONE);
        }
        return this;
    }

    public TelematicsMapFragment hideFilterSpinner() {
        if (filterSpinner != null) {
            filterSpinner.setVisible(false);
        }
        return this;
    }

    // Selecting the active filter again resets it to ALL
    public TelematicsMapFragment setEventFilter(EventFilter filter) {
        if (filter == eventFilter) {
            filter = EventFilter.ALL;
        }
        // A filter with no spinner entry, such as PSL, moves the spinner to position 0 while
        // eventFilter keeps the value passed in.
        eventFilter = filter;
        if (filterSpinner != null) {
            filterSpinner.setSelectedFilter(filter);
        }
        if (tripLayers != null) {
            tripLayers.applyFilter(eventFilter);
        }
        return this;
    }

    public TelematicsMapFragment showTrip(TripScore score) {
        // filterSpinner and tripLayers are used without null checks, so this needs onCreateView to
        // have run first. The score must also be non-null for the duration and distance reads,
        // even though updateEvents accepts null.
        if (!scoreLoaded) {
            scoreLoaded = true;
            filterSpinner.updateEvents(getContext(), score);
            tripLayers.showTrip(getContext(), score);
            showDuration(score.getDurationSeconds());
            showDistance(score.getKilometers());
        }
        return this;
    }

    public void clearTripLayers() {
        if (tripLayers != null) {
            tripLayers.resetHighlight();
        }
    }

    public TelematicsMapFragment setMapScrollEnabled(boolean enabled) {
        if (mapController != null) {
            mapController.setScrollEnabled(enabled);
        }
        return this;
    }

    public void setCameraListener(MapController.CameraListener listener) {
        if (mapController != null) {
            mapController.setCameraListener(listener);
        }
    }

    /**
     * Only the marker stored under an equal GeoPoint stays visible, and the camera then centres on
     * the position at zoom 14.
     */
    public void selectPosition(GeoPoint position) {
        if (tripLayers != null) {
            tripLayers.highlightMarker(position);
            tripLayers.focusMarker(position);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment recreated through the no-argument constructor arrives here without a
        // controller and gets one from ImsMapManager.
        if (mapController == null) {
            mapController = ImsMapManager.getInstance().createController();
        }
        eventFilter = EventFilter.ALL;
        if (savedInstanceState != null) {
            // The latitude key exists only if a position was saved, so its presence decides
            // between a restored GeoPoint and null.
            selectedPosition = (savedInstanceState.containsKey("positionLat") ?
                    new GeoPoint(savedInstanceState.getDouble("positionLat"), savedInstanceState.getDouble("positionLon")) :
                    null);
            // The stored int is used as an index into EventFilter.values(), so it must be a valid
            // ordinal. Saved state wins over the marker_filter argument, which is read only on a
            // fresh start.
            eventFilter = EventFilter.values()[savedInstanceState.getInt("com.melriro.telematics.KEY_EVENT_TYPE", 0)];
        } else {
            if (getArguments() != null) {
                eventFilter = EventFilter.values()[getArguments().getInt("marker_filter", 0)];
            }
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        Log.w(TAG, "MapFrag onCreateView");
        final View view = inflater.inflate(LayoutRes.fragment_map_view, container, false);
        // The container id comes before the spinner id. After setEventFilter runs, the listener
        // reports eventFilter's ordinal, which may already have been switched to ALL.
        filterSpinner = new EventFilterSpinner(getContext(), view, ViewIds.event_name_spinner2, ViewIds.event_name_spinner, new EventFilterSpinner.FilterListener() {
            @Override
            public void onFilterSelected(EventFilter eventType) {
                setEventFilter(eventType);
                if (filterChangeListener != null) {
                    filterChangeListener.onFilterChanged(eventFilter.ordinal());
                }
            }
        });
        mapContainer = view.findViewById(ViewIds.mapView);
        tripLayers = new TripMapLayers(mapController, getContext());
        bottomBar = view.findViewById(ViewIds.bottom_bar);
        distanceText = view.findViewById(ViewIds.distance_txt);
        timeText = view.findViewById(ViewIds.time_txt);
        resources = view.getResources();
        // With SQUARE_MAP set, the map height is changed in place to the display width, so a
        // 1080-pixel-wide screen gives a 1080-pixel-tall map.
        boolean squareMap = getHostActivity().getIntent().getBooleanExtra("SQUARE_MAP", false);
        if (squareMap) {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getHostActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            ViewGroup.LayoutParams params = mapContainer.getLayoutParams();
            params.height = displayMetrics.widthPixels;
        }
        // Kept invisible until onMapLoaded sets the alpha back to 1.
        mapContainer.setAlpha(0);
        // When the user-visible hint is false, the map is not initialised here and the container
        // stays transparent.
        if (mapController != null && getUserVisibleHint()) {
            mapController.initialize(this, mapContainer, DimenResources.map_padding, 0, savedInstanceState, mapCallbacks);
        }
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Each lifecycle callback below passes the matching event on to the controller when one
        // exists.
        if (mapController != null) {
            mapController.onDestroy();
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mapController != null) {
            mapController.onLowMemory();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mapController != null) {
            mapController.onPause(getContext());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mapController != null) {
            mapController.onResume(getContext());
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (selectedPosition != null) {
            outState.putDouble("positionLat", selectedPosition.latitude);
            outState.putDouble("positionLon", selectedPosition.longitude);
        }
        // Written as an ordinal, which onCreate turns back into a filter with
        // EventFilter.values().
        outState.putInt("com.melriro.telematics.KEY_EVENT_TYPE", eventFilter.ordinal());
    }

}
