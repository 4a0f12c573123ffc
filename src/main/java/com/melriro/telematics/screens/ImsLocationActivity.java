package com.melriro.telematics.screens;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.melriro.telematics.analytics.AnalyticsAppCompatActivity;

import location.services.core.LocationListener2;
import lib.common.location.LocationPriority;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

/**
 * Activity that gives its subclasses the device location while it is in the foreground, as far as
 * its location priority asks: NONE gives none, OPTIONAL any provider's fixes once permission is
 * granted, FINE the GPS fixes. Listeners are dropped on pause; a subclass registers them again on
 * resume.
 */
public abstract class ImsLocationActivity extends AnalyticsAppCompatActivity
{
    private final static long UPDATE_INTERVAL_MS = 5000;
    protected final LocationPriority locationPriority;
    private final List<LocationListener> locationListeners = new ArrayList<>( );

    public ImsLocationActivity( final LocationPriority locationPriority, final EnumSet<PermissionType> permissions )
    {
        this.locationPriority = locationPriority;
        setRequiredPermissions( permissions );
    }

    /**
     * Passes the last known fix and each new one to the listener until the activity pauses. Does
     * nothing without location permission or with priority NONE.
     */
    public void requestLocationUpdates( final LocationListener2 listener )
    {
        final LocationManager manager = (LocationManager) getSystemService( Context.LOCATION_SERVICE );
        if ( manager == null || locationPriority == LocationPriority.NONE || ! isPermissionGrantedFor( Manifest.permission.ACCESS_FINE_LOCATION ) )
            return;
        final String provider
                = locationPriority == LocationPriority.FINE || ! manager.isProviderEnabled( LocationManager.NETWORK_PROVIDER )
                ? LocationManager.GPS_PROVIDER
                : LocationManager.NETWORK_PROVIDER;
        final LocationListener locationListener = listener::onLocationChanged;
        try
        {
            final Location last = manager.getLastKnownLocation( provider );
            if ( last != null )
                listener.onLocationChanged( last );
            manager.requestLocationUpdates( provider, UPDATE_INTERVAL_MS, 0, locationListener, Looper.getMainLooper( ) );
            locationListeners.add( locationListener );
        }
        catch ( SecurityException | IllegalArgumentException e )
        {
            // The permission was withdrawn or the provider is missing: no fixes.
        }
    }

    @Override
    protected void onPause( )
    {
        final LocationManager manager = (LocationManager) getSystemService( Context.LOCATION_SERVICE );
        for ( final LocationListener locationListener : locationListeners )
            manager.removeUpdates( locationListener );
        locationListeners.clear( );
        super.onPause( );
    }
}
