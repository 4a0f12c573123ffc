/*
 * Fragment form of the map host. The constructor fixes the layout, the map frame id and a
 * MapHelper of its own. onCreateView inflates the layout and builds the map in that frame, and the
 * lifecycle callbacks pass the fragment's context to the helper. Unlike the activity bases, the
 * helper is created here, so it is never null. Lifecycle calls to it are skipped while
 * getContext() is null. Subclasses reach the map through getMapController and may override the
 * MapListener defaults.
 */
package com.melriro.telematics.screens.base;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melriro.maps4.MapController;
import com.melriro.maps4.MapListener;
import com.melriro.maps4.MapMarker;
import com.melriro.maps4.MapTarget;
import com.melriro.telematics.BaseFragment;
import com.melriro.telematics.DimenResources;
import com.melriro.telematics.screens.PermissionType;

import lib.common.geo.GeoPoint;
import lib.common.location.LocationPriority;

import java.util.EnumSet;

public abstract class BaseMapFragment extends BaseFragment implements MapListener
{
    private static final String LOG_TAG=BaseMapFragment.class.getSimpleName();
    protected final int layoutRes;
    protected final int mapFrameId;
    protected final MapHelper mapHelper;

    public BaseMapFragment(int layoutRes,int mapFrameId,LocationPriority locationPriority,EnumSet<PermissionType> permissions)
    {
        super(locationPriority, permissions);
        this.mapHelper=new MapHelper();
        this.layoutRes=layoutRes;
        this.mapFrameId=mapFrameId;
    }

    @Override
    public View createMapView(Context context, MapTarget mapTarget, View locationMarker)
    {
        return mapHelper.createMapView(context,mapTarget,locationMarker);
    }

    /**
     * Gives subclasses the helper's controller; when onCreateView skipped initMap, whatever the
     * helper returns then is passed through unchanged.
     */
    protected MapController getMapController()
    {
        return mapHelper.getMapController();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
    {
        // The view from the base class is discarded. This method returns its own inflated layout,
        // or null when layoutRes is 0, so the fragment then has no view.
        super.onCreateView(inflater, container, savedInstanceState);

        // Default value
        View result=null;
        if (layoutRes != 0)
        {
            // Inflate view and setup map if needed
            result = inflater.inflate(layoutRes, container, false);
            if (mapFrameId != 0 && result.findViewById(mapFrameId) != null)
            {
                // The frame is looked up in the freshly inflated view, because the fragment's own
                // view is only set after this method returns.
                mapHelper.initMap(this, (ViewGroup)result.findViewById(mapFrameId),
                                  DimenResources.map_padding,DimenResources.map_marker_padding,
                                  savedInstanceState,this);
            }
        }
        return result;
    }

    @Override
    public void onDestroy()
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
    public void onPause()
    {
        // getContext() is null while the fragment is not attached. The helper call is then
        // skipped, but super still runs. onResume, onStart and onStop do the same, calling the
        // helper after super on start and resume and before it on pause and stop.
        if (getContext() != null)
            mapHelper.onPause(getContext());
        super.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        if (getContext() != null)
            mapHelper.onResume(getContext());
    }
        
    @Override
    public void onStart()
    {
        super.onStart();
        if (getContext() != null)
            mapHelper.onStart(getContext());
    }
        
    @Override
    public void onStop()
    {
        if (getContext() != null)
            mapHelper.onStop(getContext());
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
