/*
 * Map host with the same structure as BaseMapActivity, using legacyMapHelper instead. onCreate
 * sets the layoutRes content view and has the helper build the map in the mapFrameId view. Each
 * lifecycle callback is then forwarded to that helper. Subclasses must assign layoutRes,
 * mapFrameId and legacyMapHelper before onCreate, because the helper is called in onDestroy,
 * onLowMemory, onPause and the rest whether or not a map was initialized.
 */
package com.melriro.telematics.screens.base;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.melriro.maps4.MapListener;
import com.melriro.maps4.MapMarker;
import com.melriro.maps4.MapTarget;
import com.melriro.telematics.DimenResources;

import lib.common.geo.GeoPoint;

public abstract class BaseMapActivity4 extends BaseLocationActivity
    implements MapListener
{
    protected int layoutRes;
    protected int mapFrameId;
    protected MapHelper legacyMapHelper;

    @Override
    public View createMapView(Context context, MapTarget mapTarget, View locationMarker)
    {
        return legacyMapHelper.createMapView(context,mapTarget,locationMarker);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        if (layoutRes != 0)
        {
            // Setup content view and maps if needed
            setContentView(layoutRes);
            if (mapFrameId != 0 && findViewById(mapFrameId) != null)
            {
                // The last argument is this activity as the MapListener, so the default callbacks
                // below get the map's events unless a subclass overrides them.
                legacyMapHelper.initMap(this, (ViewGroup)findViewById(mapFrameId),
                                  DimenResources.map_padding,DimenResources.map_marker_padding,
                                  savedInstanceState,this);
            }
        }
    }

    @Override
    protected void onDestroy()
    {
        // The helper is released before super.onDestroy, as it is stopped and paused before super
        // in onStop and onPause.
        legacyMapHelper.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onLowMemory()
    {
        legacyMapHelper.onLowMemory();
        super.onLowMemory();
    }

    @Override
    protected void onPause()
    {
        legacyMapHelper.onPause(this);
        super.onPause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        legacyMapHelper.onResume(this);
    }
        
    @Override
    protected void onStart()
    {
        super.onStart();
        legacyMapHelper.onStart(this);
    }
        
    @Override
    protected void onStop()
    {
        legacyMapHelper.onStop(this);
        super.onStop();
    }

    // MapListener implementation

    @Override
    public boolean onMarkerClick(MapMarker marker)
    {
        // Unlike BaseMapActivity and BaseMapFragment, which return true from this callback, this
        // default returns false.
        return false;
    }

    @Override
    public void onMapReady()
    {
    }

    @Override
    public void onCameraChange(GeoPoint target,float zoom,float bearing)
    {
    }

    @Override
    public boolean onTargetClick(MapTarget target)
    {
        return false;
    }

    @Override
    public boolean onTargetLongClick(MapTarget target)
    {
        return true;
    }

}
