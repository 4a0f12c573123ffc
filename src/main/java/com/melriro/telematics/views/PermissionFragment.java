/*
 * Relays runtime-permission results from EasyPermissions to overridable hooks for success, failure
 * and refresh. The fragment forwards the platform's onRequestPermissionsResult to EasyPermissions,
 * which calls back onPermissionsGranted or onPermissionsDenied on this object. Those two methods
 * map the first permission string to a PermissionType and pass it to showPermissionSuccess or
 * showPermissionError. refreshPermissions runs on each resume and whenever the fragment becomes
 * visible to the user, and checkPermissions calls it directly.
 */
package com.melriro.telematics.views;

import android.content.Context;

import com.melriro.telematics.TrackedFragment;
import com.melriro.telematics.screens.PermissionType;

import java.util.List;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public class PermissionFragment extends TrackedFragment implements EasyPermissions.PermissionCallbacks {
    private boolean showRationale = true;
    private boolean showSettingsPrompt = true;

    static {
        PermissionFragment.class.hashCode();
    }

    public interface PermissionCallbacks {
    }

    public PermissionFragment setCallbacks(PermissionCallbacks callbacks) {
        return this;
    }

    public boolean isShowRationale() {
        return showRationale;
    }

    public boolean isShowSettingsPrompt() {
        return showSettingsPrompt;
    }

    public void checkPermissions(Context context) {
        refreshPermissions(context);
    }

    public void onContextReady(Context context) {
    }

    public void showPermissionSuccess(PermissionType permission) {
    }

    public void showPermissionError(PermissionType permission) {
    }

    protected void refreshPermissions(Context context) {
    }

    public boolean shouldShowRationale(Context context) {
        return true;
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Only the first granted permission is reported, and an empty list reports nothing.
        if (perms.size() > 0) {
            showPermissionSuccess(PermissionType.fromPermission(perms.get(0)));
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // If the user has chosen never to be asked again for any of these permissions, the app
        // settings dialog opens instead of the error hook, because a new request would not bring
        // up the system prompt.
        if (EasyPermissions.somePermissionPermanentlyDenied(getHostActivity(), perms)) {
            new AppSettingsDialog.Builder(getHostActivity()).build().show();
        } else if (perms.size() > 0) {
            showPermissionError(PermissionType.fromPermission(perms.get(0)));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forward results to EasyPermissions
        if (getHostActivity() != null) {
            EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getContext() != null) {
            refreshPermissions(getContext());
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Rechecks only when the fragment becomes visible and is still attached to a context.
        if (isVisibleToUser && getContext() != null) {
            refreshPermissions(getContext());
        }
    }
}
