package com.melriro.telematics.screens.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.melriro.maps4.MapController;
import com.melriro.maps4.MapListener;
import com.melriro.maps4.MapTarget;

/**
 * Holds the map controller of one screen: initMap attaches it to the screen's map frame, and the
 * screen passes its lifecycle on. Before initMap, and for a screen without a map, every call does
 * nothing and getMapController returns null.
 */
public class MapHelper
{
    private MapController mapController;

    public void initMap(Activity activity, ViewGroup frame, int paddingRes, int markerPaddingRes, Bundle savedInstanceState, MapListener listener)
    {
        mapController = new MapController();
        mapController.attach(activity, frame, paddingRes, activity.getResources().getDimension(markerPaddingRes), savedInstanceState, listener);
    }

    public void initMap(Fragment fragment, ViewGroup frame, int paddingRes, int markerPaddingRes, Bundle savedInstanceState, MapListener listener)
    {
        mapController = new MapController();
        mapController.attach(fragment, frame, paddingRes, frame.getResources().getDimension(markerPaddingRes), savedInstanceState, listener);
    }

    /**
     * The view drawn for a target: the map's own default one.
     */
    public View createMapView(Context context, MapTarget mapTarget, View defaultView)
    {
        return defaultView;
    }

    public MapController getMapController()
    {
        return mapController;
    }

    public void onDestroy()
    {
        if (mapController != null)
            mapController.destroy();
    }

    public void onLowMemory()
    {
        if (mapController != null)
            mapController.handleLowMemory();
    }

    public void onPause(Context context)
    {
        if (mapController != null)
            mapController.pause(context);
    }

    public void onResume(Context context)
    {
        if (mapController != null)
            mapController.resume(context);
    }

    public void onStart(Context context)
    {
        if (mapController != null)
            mapController.start(context);
    }

    public void onStop(Context context)
    {
        if (mapController != null)
            mapController.stop(context);
    }
}
