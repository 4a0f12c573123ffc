/*
 * Activity base that checks a required set of PermissionType values and requests, through
 * EasyPermissions, those not yet granted. onResume drives checkPermissions, which either calls
 * onAllPermissionsGranted or issues one request. The system's answer comes back through
 * onRequestPermissionsResult, and a return from the app settings screen through onActivityResult.
 * Subclasses take part through onAllPermissionsGranted, createRationaleRequest and
 * requestMissingPermissions, the last of which does nothing by default. permissionRequestMade is
 * the only state kept between calls.
 */
package com.melriro.telematics.screens;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.melriro.telematics.setup.StringResourceIds;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.PermissionRequest;

public class ImsPermissionActivity extends AppCompatActivity
{
    /**
     * The class hash masked to its low 16 bits, giving a value from 0 to 65535; for example,
     * 0x1A2B3C4D becomes 0x3C4D.
     */
    public final static int TELEMATICS_PERMISSION_REQUEST = ImsPermissionActivity.class.hashCode( ) & 0xFFFF;
    private final static String LOG_TAG = ImsPermissionActivity.class.getSimpleName( );

    /**
     * May be null, as after the no-argument constructor, in which case nothing is required.
     */
    protected EnumSet<PermissionType> permissions;
    private boolean permissionRequestMade;

    protected void onAllPermissionsGranted( )
    {

    }

    /**
     * Recomputed on every call from the current grant state. Types whose permission string is null
     * are skipped, and the result follows the set's iteration order.
     */
    private List<PermissionType> getMissingPermissions( )
    {
        final List<PermissionType> missingPermissions = new ArrayList<>( );
        if ( ( permissions != null ) && ( permissions.size( ) > 0 ) )
            for ( final PermissionType p : permissions )
                if ( p.permission != null && ! isPermissionGranted( p ) )
                    missingPermissions.add( p );
        return missingPermissions;
    }

    /**
     * Requests location only, with the app-name rationale, independent of any instance's required
     * set.
     */
    public static void requestLocationPermission( final Activity activity )
    {
        final PermissionRequest.Builder builder = new PermissionRequest.Builder( activity, TELEMATICS_PERMISSION_REQUEST, PermissionType.LOCATION.permission );
        builder.setRationale( activity.getString( StringResourceIds.imspermission_request_location, activity.getString( StringResourceIds.app_name ) ) );
        EasyPermissions.requestPermissions( builder.build( ) );
    }

    /**
     * The flag is set before the request so that onResume does not repeat it. When nothing is
     * missing, onAllPermissionsGranted runs directly and the flag stays unchanged.
     */
    private void checkPermissions( )
    {
        final List<PermissionType> missingPermissions = getMissingPermissions( );

        if ( missingPermissions.size( ) > 0 )
        {
            permissionRequestMade = true;
            final PermissionRequest.Builder request = createRationaleRequest( missingPermissions );

            // The default createRationaleRequest never returns null, so requestMissingPermissions
            // is reached here only through an override.
            if ( request != null )
                EasyPermissions.requestPermissions( request.build( ) );
            else
                requestMissingPermissions( missingPermissions );
        }
        else
            onAllPermissionsGranted( );
    }

    protected PermissionRequest.Builder createRationaleRequest( final List<PermissionType> missingPermissions )
    {
        // Rationale text is set only when location is among the missing permissions; for any other
        // mix it is null.
        final String rationale
                = missingPermissions.contains( PermissionType.LOCATION )
                ? getString( StringResourceIds.imspermission_request_location, getString( StringResourceIds.app_name ) )
                : null;

        final PermissionRequest.Builder builder = new PermissionRequest.Builder( this, TELEMATICS_PERMISSION_REQUEST, PermissionType.toPermissionNames( missingPermissions ) );
        builder.setRationale( rationale );
        return builder;
    }

    public boolean hasPermission( final PermissionType requiredPermission )
    {
        return isPermissionGranted( requiredPermission );
    }

    protected boolean allPermissionsGranted( )
    {
        return getMissingPermissions( ).size( ) == 0;
    }

    protected void requestMissingPermissions( final List<PermissionType> missingPermissions )
    {

    }

    protected boolean isPermissionGranted( final PermissionType type )
    {
        // A type with no permission string counts as granted.
        return
                type.permission == null ||
                isPermissionGrantedFor( type.permission );
    }

    protected boolean isPermissionGrantedFor( final String permission )
    {
        return ContextCompat.checkSelfPermission( this, permission ) == PackageManager.PERMISSION_GRANTED;
    }

    public void setRequiredPermissions( final EnumSet<PermissionType> permissions )
    {
        this.permissions = permissions;
    }

    public ImsPermissionActivity( )
    {

    }

    @Override
    protected void onActivityResult( final int requestCode, final int resultCode, final Intent data )
    {
        super.onActivityResult( requestCode, resultCode, data );
        // On return from the app settings screen, anything still missing goes to
        // requestMissingPermissions rather than to a new system request.
        if ( requestCode == AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE )
        {
            final List<PermissionType> missingPermissions = getMissingPermissions( );
            if ( missingPermissions.size( ) > 0 )
                requestMissingPermissions( missingPermissions );
        }
    }

    @Override
    public void onRequestPermissionsResult( final int requestCode, final String[] permissions, final int[] grantResults )
    {
        super.onRequestPermissionsResult( requestCode, permissions, grantResults );
        EasyPermissions.onRequestPermissionsResult(
                requestCode, permissions, grantResults,
                new EasyPermissions.PermissionCallbacks( )
                {
                    @Override
                    public void onRequestPermissionsResult( final int requestCode, final String[] permissions, final int[] grantResults )
                    {

                    }

                    @Override
                    public void onPermissionsGranted( final int requestCode, final List<String> perms )
                    {
                        // A grant of only some permissions is not enough, so every required
                        // permission is rechecked before the callback.
                        if ( allPermissionsGranted( ) )
                            onAllPermissionsGranted( );
                    }

                    @Override
                    public void onPermissionsDenied( final int requestCode, final List<String> perms )
                    {
                        // Permanently denied permissions can only be changed in the app settings,
                        // so that dialog is shown. Other denials are converted back to types and
                        // passed to the hook.
                        if ( EasyPermissions.somePermissionPermanentlyDenied( ImsPermissionActivity.this, perms ) )
                            new AppSettingsDialog.Builder( ImsPermissionActivity.this ).build( ).show( );
                        else
                            requestMissingPermissions( PermissionType.fromPermissionNames( perms ) );
                    }
                }
        );
    }

    @Override
    protected void onResume( )
    {
        // Since checkPermissions runs on every resume while everything is granted,
        // onAllPermissionsGranted can be called many times and must tolerate repeats.
        super.onResume( );
        // Missing permissions are requested once; later resumes only report when all are granted.
        if ( ! permissionRequestMade || allPermissionsGranted( ) )
            checkPermissions( );
    }

    /**
     * Stores the required set given by a subclass, with the same effect as setRequiredPermissions.
     */
    public ImsPermissionActivity( final EnumSet<PermissionType> permissions )
    {
        this.permissions = permissions;
    }
}
