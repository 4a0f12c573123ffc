/*
 * Asks for the runtime permissions a screen needs through EasyPermissions and reports the outcome
 * to one PermissionCallback. requestPermissions collects the required types not yet granted and
 * builds a request for them. It then starts the system prompt or, when nothing is missing, calls
 * onGranted at once. The host must pass its permission results to onRequestPermissionsResult2 and
 * its activity results to onActivityResult. The first reports a full grant or a denial, or opens
 * the app settings screen on permanent denial; the second checks again after returning from that
 * screen.
 */
package com.melriro.telematics.screens.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.fragment.app.Fragment;

import com.melriro.telematics.setup.StringResourceIds;
import com.melriro.telematics.screens.PermissionType;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import pub.devrel.easypermissions.AppSettingsDialog;

public class PermissionRequester
{
    public interface PermissionCallback
    {
        void onGranted();
                
        void onDenied(List<PermissionType> permissions);
    }

    /**
     * The mask keeps only the low 16 bits, the range Android accepts for these request codes; for
     * example, a hash of 0x12345678 gives 0x5678. Class.hashCode is an identity hash, so every
     * instance in one process shares this code.
     */
    private final static int REQUEST_CODE=PermissionRequester.class.hashCode() & 0xFFFF;
    protected EnumSet<PermissionType> requiredPermissions;
    private final PermissionCallback callback;
    
    public PermissionRequester(EnumSet<PermissionType> permissions,PermissionCallback callback)
    {   
        requiredPermissions=permissions;
        this.callback = callback;
    }
        
    /**
     * Returns null for an empty list, which dispatchRequest takes to mean nothing needs asking.
     * The location rationale is set only when location is among the missing permissions, with the
     * app name filled into its text.
     */
    private pub.devrel.easypermissions.PermissionRequest.Builder createRequest(final Activity activity, final List<PermissionType> permissions) 
    {
        if (permissions.size() > 0)
        {
            pub.devrel.easypermissions.PermissionRequest.Builder request = new pub.devrel.easypermissions.PermissionRequest.Builder(
                activity,
                REQUEST_CODE, 
                PermissionType.toPermissionNames(permissions));
            if (permissions.contains(PermissionType.LOCATION))
                request.setRationale(
                    activity.getString(
                        StringResourceIds.imspermission_request_location, 
                        activity.getString(StringResourceIds.app_name)));
            return request;
        }
        return null;
    }

    
    /**
     * Same as the activity variant, except the request is built for the fragment rather than for
     * an activity.
     */
    private pub.devrel.easypermissions.PermissionRequest.Builder createRequest(final Fragment fragment, final List<PermissionType> permissions) 
    {
        if (permissions.size() > 0)
        {
            pub.devrel.easypermissions.PermissionRequest.Builder request = new pub.devrel.easypermissions.PermissionRequest.Builder(
                fragment,
                REQUEST_CODE,
                PermissionType.toPermissionNames(permissions));
            if (permissions.contains(PermissionType.LOCATION))
                request.setRationale(
                    fragment.getString(
                        StringResourceIds.imspermission_request_location, 
                        fragment.getString(StringResourceIds.app_name)));
            return request;
        }
        return null;
    }

    private void dispatchRequest(pub.devrel.easypermissions.PermissionRequest.Builder request)
    {
        if (request != null)
            pub.devrel.easypermissions.EasyPermissions.requestPermissions(request.build());
        else
            callback.onGranted();
    }

    /**
     * A null or empty requiredPermissions gives an empty list. Types with a null permission name
     * are never reported missing, so hasAllPermissions is then true.
     */
    List<PermissionType> getMissingPermissions(final Context context) 
    {
        final List<PermissionType> missingPermissions = new ArrayList<>();
        if (requiredPermissions != null && requiredPermissions.size() > 0) 
        {
            for (final PermissionType permission : requiredPermissions) 
            {
                if (permission.permission != null && !isPermissionGranted(context, permission)) 
                    missingPermissions.add(permission);
            }
        }
        return missingPermissions;
    }

    boolean hasAllPermissions(final Context context) 
    {
        return getMissingPermissions(context).size() == 0;
    }

    boolean isPermissionGranted(final Context context, final PermissionType permission) 
    {
        return permission.permission == null || checkSelfPermission(context, permission.permission);
    }

    boolean checkSelfPermission(final Context context, final String permission) 
    {
        return androidx.core.content.ContextCompat.checkSelfPermission(context,permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * resultCode and data are ignored. onDenied is called only when something is still missing,
     * and nothing is called when everything is now granted.
     */
    void onActivityResult(final Context context,final int requestCode,final int resultCode,final Intent data)
    {
        // Request code of the app settings screen
        if (requestCode == 16061)
        {
            // Got back from the settings screen, check if we need to ask for any more permissions
            final List<PermissionType> permissionsList = getMissingPermissions(context);
            if (permissionsList.size() > 0) 
                callback.onDenied(permissionsList);
        }
    }
    
    public void onRequestPermissionsResult2(final Activity activity, final int requestCode, final String[] permissions, final int[] grantResults)
    {
        if (requestCode == REQUEST_CODE) {
            pub.devrel.easypermissions.EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults,
                    new pub.devrel.easypermissions.EasyPermissions.PermissionCallbacks() {
                        @Override
                        public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults)
                        {
                        }

                        @Override
                        public void onPermissionsGranted(final int requestCode, final List<String> perms) 
                        {
                                // This also fires on a partial grant, so onGranted is held back
                                // until every required permission is held; the refused part
                                // arrives through onPermissionsDenied.
                                if (hasAllPermissions(activity)) 
                                    callback.onGranted();
                        }

                        @Override
                        public void onPermissionsDenied(final int requestCode, final List<String> perms) 
                        {
                            // On permanent denial the settings screen opens and onDenied is not
                            // called here. It comes later from onActivityResult if permissions are
                            // still missing on return.
                            if (pub.devrel.easypermissions.EasyPermissions.somePermissionPermanentlyDenied(activity, perms)) 
                            {
                                new AppSettingsDialog.Builder(activity).build().show();
                            } 
                            else 
                            {
                                callback.onDenied(PermissionType.fromPermissionNames(perms));
                            }
                        }
                    });
        }
    }

    void requestFromActivity(final Activity activity)
    {
        requestPermissions(activity);
    }

    void requestFromFragment(final Fragment fragment)
    {
        requestPermissions(fragment);
    }

    public void requestPermissions(final Activity activity)
    {
        // Ask for permissions
        dispatchRequest(createRequest(activity, getMissingPermissions(activity)));
    }

    public void requestPermissions(final Fragment fragment)
    {
        // A detached fragment has no context; then nothing is requested and the callback is not
        // called.
        if (fragment.getContext() != null)
            dispatchRequest(createRequest(fragment, getMissingPermissions(fragment.getContext())));
    }
}
