package com.melriro.telematics.screens;

import android.Manifest;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

/**
 * The runtime permissions a screen can require. permission is the Android permission behind a
 * type, null where this Android version grants it at install time (nothing to ask for).
 */
public enum PermissionType
{
    LOCATION( Manifest.permission.ACCESS_FINE_LOCATION ),
    BACKGROUND_LOCATION( Build.VERSION.SDK_INT >= 29 ? Manifest.permission.ACCESS_BACKGROUND_LOCATION : null ),
    ACTIVITY( Build.VERSION.SDK_INT >= 29 ? Manifest.permission.ACTIVITY_RECOGNITION : null ),
    BLUETOOTH( Build.VERSION.SDK_INT >= 31 ? Manifest.permission.BLUETOOTH_CONNECT : null );

    public final String permission;

    PermissionType( final String permission )
    {
        this.permission = permission;
    }

    /**
     * The type behind an Android permission, null for one no type stands for.
     */
    public static PermissionType fromPermission( final String permission )
    {
        for ( final PermissionType type : values( ) )
            if ( type.permission != null && type.permission.equals( permission ) )
                return type;
        return null;
    }

    /**
     * The types behind the given Android permissions, skipping those no type stands for.
     */
    public static List<PermissionType> fromPermissionNames( final List<String> permissions )
    {
        final List<PermissionType> types = new ArrayList<>( );
        for ( final String permission : permissions )
        {
            final PermissionType type = fromPermission( permission );
            if ( type != null )
                types.add( type );
        }
        return types;
    }

    /**
     * The Android permissions of the given types, skipping types that have none.
     */
    public static String[] toPermissionNames( final List<PermissionType> types )
    {
        final List<String> names = new ArrayList<>( );
        for ( final PermissionType type : types )
            if ( type.permission != null )
                names.add( type.permission );
        return names.toArray( new String[ 0 ] );
    }
}
