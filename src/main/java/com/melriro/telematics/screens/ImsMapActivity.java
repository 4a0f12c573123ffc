/*
 * Base for map screens. onCreate inflates layoutRes, can wrap it in the mainRes shell, and then
 * builds a MapController inside the view whose id is mapFrameId. The controller is kept in map and
 * driven by the activity lifecycle: it is started and resumed after the superclass, and paused,
 * stopped and destroyed before it. The activity itself is the map's listener, and every
 * MapListener callback here is a no-op or returns false or null for subclasses to override.
 * Location priority and permissions pass straight to ImsLocationActivity.
 */
package com.melriro.telematics.screens;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.melriro.maps4.ImsMapManager;
import com.melriro.maps4.MapController;
import com.melriro.maps4.MapListener;
import com.melriro.maps4.MapMarker;
import com.melriro.maps4.MapTarget;
import com.melriro.telematics.DimenResources;
import com.melriro.telematics.drawable.ViewIds;

import lib.common.geo.GeoPoint;
import lib.common.location.LocationPriority;

import java.util.EnumSet;

public abstract class ImsMapActivity extends ImsLocationActivity implements MapListener
{
    private final static String LOG_TAG = ImsMapActivity.class.getSimpleName( );
    protected final int layoutRes;
    protected final int mapFrameId;
    protected ViewGroup mapFrame;
    private MapController map;
    protected final int mainRes;

    /**
     * Any of the three resource ids may be 0 to skip that step.
     */
    public ImsMapActivity( final int mainRes, final int layoutRes, final int mapFrameId, final LocationPriority locationPriority, final EnumSet<PermissionType> permissions )
    {
        super( locationPriority, permissions );
        this.mainRes = mainRes;
        this.layoutRes = layoutRes;
        this.mapFrameId = mapFrameId;
    }

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );

        if ( layoutRes != 0 )
        {
            setContentView( layoutRes );

            // Wrapping happens only if mainRes is set and the inflated layout has no toolbar or
            // drawer.
            if (
                    mainRes != 0 &&
                    ! ( findViewById( ViewIds.toolbar ) != null || findViewById( ViewIds.drawer_layout ) != null )
            )
            {
                final ViewGroup content = (ViewGroup)findViewById( android.R.id.content );

                if (
                        content != null &&
                                content.getChildCount( ) > 0
                )
                {
                    // The inflated root is held, mainRes replaces the content, and the root is
                    // re-added into screen_content.
                    final ViewGroup myContent = (ViewGroup) content.getChildAt( 0 );
                    setContentView( mainRes );
                    final ViewGroup screenContent = (ViewGroup) findViewById( ViewIds.screen_content );
                    screenContent.addView( myContent );
                }
            }
        }

        // The map frame lookup runs after any wrapping, so it searches the final view tree.
        if ( mapFrameId != 0 )
        {
            mapFrame = findViewById( mapFrameId );
            if ( mapFrame != null )
                initMap( mapFrame, savedInstanceState );
        }

        // A nonzero mapFrameId with no map means the frame was not found, for example because
        // layoutRes was 0 or the layout lacks that id. The activity then fails at once instead of
        // running without a map.
        if ( ( mapFrameId != 0 ) && ( map == null ) )
            throw new AssertionError( "Map wasn't initialized. Needs both layoutRes and mapFrameId" );
    }

    @Override
    public View createInfoView( final Context context, final MapTarget target, final View default_ )
    {
        return null;
    }

    @Override
    public boolean onMarkerClick( final MapMarker marker )
    {
        return false;
    }

    @Override
    public void onMapReady( )
    {

    }

    @Override
    public void onCameraMove( final GeoPoint center, final float zoom, final float rotation )
    {

    }

    @Override
    public void onInfoWindowClick( final MapTarget target )
    {

    }

    @Override
    public boolean onTargetClick( final MapTarget target )
    {
        return false;
    }

    protected void initMap( final ViewGroup frameLayout, final Bundle savedInstanceState )
    {
        map = createMap( frameLayout, savedInstanceState );
    }

    /**
     * Hook for subclasses that need a different controller. The default asks ImsMapManager for
     * one, passing the map and marker padding dimensions, the saved state and this activity as
     * listener.
     */
    protected MapController createMap( final ViewGroup frameLayout, final Bundle savedInstanceState )
    {
        return ImsMapManager.getInstance( ).createMapController(
                this,
                frameLayout, DimenResources.map_padding, DimenResources.map_marker_padding, savedInstanceState, this
        );
    }

    @Override
    protected void onDestroy( )
    {
        if ( map != null )
            map.destroy( );
        super.onDestroy();
    }

    @Override
    public void onLowMemory( )
    {
        if ( map != null )
            map.handleLowMemory( );
        super.onLowMemory( );
    }

    @Override
    protected void onPause( )
    {
        if ( map != null )
            map.pause( this );
        super.onPause( );
    }

    @Override
    protected void onResume( )
    {
        super.onResume( );
        if ( map != null )
            map.resume( this );
    }

    @Override
    protected void onStart( )
    {
        super.onStart( );
        if ( map != null )
            map.start( this );
    }

    @Override
    protected void onStop( )
    {
        if ( map != null )
            map.stop( this );
        super.onStop( );
    }
}
