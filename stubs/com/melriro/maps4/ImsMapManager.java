package com.melriro.maps4;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;

/**
 * Stand-in for the map library's entry point. createMap and createController make a new
 * controller; getMapController gives one controller shared by its callers.
 */
public final class ImsMapManager {
    private static ImsMapManager instance;
    private MapController shared;

    private ImsMapManager() {
    }

    public static synchronized ImsMapManager getInstance() {
        if (instance == null) {
            instance = new ImsMapManager();
        }
        return instance;
    }

    public MapController createMap() {
        return new MapController();
    }

    public MapController createController() {
        return new MapController();
    }

    public synchronized MapController getMapController() {
        if (shared == null) {
            shared = new MapController();
        }
        return shared;
    }

    /**
     * A new controller already attached to the frame.
     */
    public MapController createMapController(Activity activity, ViewGroup frame, int paddingRes, int markerPaddingRes,
                                             Bundle savedInstanceState, MapListener listener) {
        MapController controller = new MapController();
        controller.attach(activity, frame, paddingRes, markerPaddingRes, savedInstanceState, listener);
        return controller;
    }
}
