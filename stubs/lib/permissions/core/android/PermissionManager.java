package lib.permissions.core.android;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.melriro.telematics.screens.PermissionType;

/**
 * Stand-in for the maker's permission manager (imported from lib.permissions.core.android and
 * sdk.permissions.api.core, and as app.permissions.helper.core LocationRequestHelper). Checks hand
 * on to ContextCompat, requests to the fragment or ActivityCompat. A type without an Android
 * permission counts as granted.
 */
public final class PermissionManager {
    private static final int REQUEST_CODE = 0x504d;
    private static PermissionManager instance;

    /**
     * The last request, told of its answer by handleRequestPermissionsResult.
     */
    private PermissionType pendingType;
    private PermissionListener pendingListener;

    public interface PermissionListener {
        void onGranted(PermissionType permissionType);

        void onDenied(PermissionType permissionType);
    }

    private PermissionManager() {
    }

    public static synchronized PermissionManager getInstance() {
        if (instance == null) {
            instance = new PermissionManager();
        }
        return instance;
    }

    public boolean hasPermission(Context context, PermissionType type) {
        return type == null || type.permission == null
                || ContextCompat.checkSelfPermission(context, type.permission) == PackageManager.PERMISSION_GRANTED;
    }

    public boolean isGranted(Context context, PermissionType type) {
        return hasPermission(context, type);
    }

    public boolean isPermissionGranted(Context context, PermissionType type) {
        return hasPermission(context, type);
    }

    /**
     * Tells the listener at once when the permission is already held; otherwise asks through the
     * fragment, whose onRequestPermissionsResult must pass the answer to
     * handleRequestPermissionsResult. The rationale is not shown by this stand-in.
     */
    public void requestPermission(Fragment fragment, PermissionType type, String rationale, PermissionListener listener) {
        if (fragment.getContext() != null && hasPermission(fragment.getContext(), type)) {
            notify(listener, type, true);
            return;
        }
        pendingType = type;
        pendingListener = listener;
        fragment.requestPermissions(new String[] { type.permission }, REQUEST_CODE);
    }

    public void requestPermissionFromActivity(Activity activity, PermissionType type, String rationale, PermissionListener listener) {
        if (hasPermission(activity, type)) {
            notify(listener, type, true);
            return;
        }
        pendingType = type;
        pendingListener = listener;
        ActivityCompat.requestPermissions(activity, new String[] { type.permission }, REQUEST_CODE);
    }

    /**
     * Answers the pending request when the code is this manager's: granted only when every result
     * is. The given listener is told, or the request's own one when none is given.
     */
    public void handleRequestPermissionsResult(Fragment fragment, int requestCode, String[] permissions, int[] grantResults, PermissionListener listener) {
        if (requestCode != REQUEST_CODE || pendingType == null) {
            return;
        }
        boolean granted = grantResults != null && grantResults.length > 0;
        if (granted) {
            for (int result : grantResults) {
                granted &= result == PackageManager.PERMISSION_GRANTED;
            }
        }
        PermissionType type = pendingType;
        PermissionListener target = listener != null ? listener : pendingListener;
        pendingType = null;
        pendingListener = null;
        notify(target, type, granted);
    }

    private static void notify(PermissionListener listener, PermissionType type, boolean granted) {
        if (listener == null) {
            return;
        }
        if (granted) {
            listener.onGranted(type);
        } else {
            listener.onDenied(type);
        }
    }
}
