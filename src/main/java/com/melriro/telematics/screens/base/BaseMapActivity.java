/*
 * Base for activities that show a map. onCreate sets the content view and, when the map frame
 * exists, has mapHelper build the map inside it. Each lifecycle callback is forwarded to that same
 * helper. Subclasses must set layoutRes, mapFrameId and mapHelper before this onCreate runs,
 * because mapHelper is used in onDestroy, onPause and the other callbacks even when no map was
 * built. The MapListener methods at the end are defaults for subclasses to override.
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

public abstract class BaseMapActivity extends BaseLocationActivity
    implements MapListener
{
    protected int layoutRes;
    protected int mapFrameId;
    protected MapHelper mapHelper;

    @Override
    public View createMapView(Context context, MapTarget mapTarget, View locationMarker)
    {
        return mapHelper.createMapView(context,mapTarget,locationMarker);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        if (layoutRes != 0)
        {
            // Setup content view and maps if needed
            setContentView(layoutRes);
            // A zero id means no map is wanted, and a layout without that view skips map setup; in
            // both cases the lifecycle forwarding below still reaches the helper.
            if (mapFrameId != 0 && findViewById(mapFrameId) != null)
            {
                mapHelper.initMap(this, (ViewGroup)findViewById(mapFrameId),
                                  DimenResources.map_padding,DimenResources.map_marker_padding,
                                  savedInstanceState,this);
            }
        }
    }

    @Override
    protected void onDestroy()
    {
        mapHelper.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onLowMemory()
    {
        mapHelper.onLowMemory();
        super.onLowMemory();
    }

    @Override
    protected void onPause()
    {
        // The helper is paused before super here and resumed after super in onResume, so it runs
        // only inside the activity's resumed span; onStop and onStart follow the same order.
        mapHelper.onPause(this);
        super.onPause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        mapHelper.onResume(this);
    }
        
    @Override
    protected void onStart()
    {
        super.onStart();
        mapHelper.onStart(this);
    }
        
    @Override
    protected void onStop()
    {
        mapHelper.onStop(this);
        super.onStop();
    }

    // MapListener implementation

    @Override
    public boolean onMarkerClick(MapMarker marker)
    {
        return true;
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
