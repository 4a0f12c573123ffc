package com.melriro.telematics.screens.base;

import android.location.Location;

import com.melriro.telematics.screens.ImsLocationActivity;
import com.melriro.telematics.screens.PermissionType;

import lib.common.location.LocationPriority;

import java.util.EnumSet;

/**
 * Location activity that wants the location whenever it is granted: each fix, from resume to
 * pause, goes to onLocationUpdate.
 */
public abstract class BaseLocationActivity extends ImsLocationActivity
{
    public BaseLocationActivity()
    {
        super(LocationPriority.OPTIONAL, EnumSet.of(PermissionType.LOCATION));
    }

    public abstract void onLocationUpdate(Location location);

    @Override
    protected void onResume()
    {
        super.onResume();
        requestLocationUpdates(this::onLocationUpdate);
    }
}
