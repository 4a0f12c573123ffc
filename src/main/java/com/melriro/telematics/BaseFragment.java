package com.melriro.telematics;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import com.melriro.maps4.MapController;
import com.melriro.maps4.MapListener;
import com.melriro.maps4.MapTarget;
import com.melriro.telematics.analytics.AnalyticsFragment;
import com.melriro.telematics.screens.PermissionType;
import com.melriro.telematics.screens.base.MapHelper;
import com.melriro.telematics.screens.base.PermissionRequester;

import location.services.core.LocationListener2;
import lib.common.location.LocationPriority;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

/**
 * Base of the app's screens shown as fragments. A screen built with a layout gets it inflated by
 * onCreateView, its toolbar (toolbarId) titled and installed in the host, and a map in mapFrameId.
 * The required permissions are asked for on each resume, and while the screen is resumed it gets
 * the device location as far as its location priority asks: NONE gives none, OPTIONAL any
 * provider's fixes once permission is granted, FINE the GPS fixes. A screen built with no
 * arguments does all of that itself.
 */
public class BaseFragment extends AnalyticsFragment implements MapListener {
    private static final long UPDATE_INTERVAL_MS = 5000;

    private final String screenName;
    protected final int titleRes;
    private final int toolbarId;
    private final int layoutRes;
    private final int mapFrameId;
    protected final LocationPriority locationPriority;
    private final PermissionRequester permissionRequester;
    private final MapHelper mapHelper = new MapHelper();
    private final List<LocationListener> locationListeners = new ArrayList<>();
    private View mapFrame;
    private View errorView;
    private TextView errorTextView;
    private View progressView;

    public BaseFragment() {
        this(null, 0, 0, 0, 0, LocationPriority.NONE, null);
    }

    public BaseFragment(LocationPriority locationPriority, EnumSet<PermissionType> permissions) {
        this(null, 0, 0, 0, 0, locationPriority, permissions);
    }

    public BaseFragment(String screenName, int titleRes, int toolbarId, int layoutRes, int mapFrameId,
                        LocationPriority locationPriority) {
        this(screenName, titleRes, toolbarId, layoutRes, mapFrameId, locationPriority, null);
    }

    public BaseFragment(String screenName, int titleRes, int toolbarId, int layoutRes, int mapFrameId,
                        LocationPriority locationPriority, EnumSet<PermissionType> permissions) {
        this.screenName = screenName;
        this.titleRes = titleRes;
        this.toolbarId = toolbarId;
        this.layoutRes = layoutRes;
        this.mapFrameId = mapFrameId;
        this.locationPriority = locationPriority;
        this.permissionRequester = new PermissionRequester(permissions, new PermissionRequester.PermissionCallback() {
            @Override
            public void onGranted() {
                requestLocationUpdate();
            }

            @Override
            public void onDenied(List<PermissionType> permissions) {
            }
        });
    }

    @Override
    protected String getScreenName() {
        return screenName;
    }

    /**
     * The activity hosting this fragment as a Context, null while it is detached.
     */
    public Context getHostContext() {
        return getActivity();
    }

    /**
     * Has the host build its options menu again, while attached.
     */
    public void refreshOptionsMenu() {
        if (getActivity() != null) {
            getActivity().invalidateOptionsMenu();
        }
    }

    /**
     * Commits the transaction even after the host saved its state: screens change from answers
     * that can come in while the app is in the background.
     */
    public void commitTransaction(FragmentTransaction transaction) {
        transaction.commitAllowingStateLoss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (layoutRes == 0) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }
        View view = inflater.inflate(layoutRes, container, false);
        Toolbar toolbar = toolbarId != 0 ? (Toolbar) view.findViewById(toolbarId) : null;
        if (toolbar != null) {
            if (titleRes != 0) {
                toolbar.setTitle(titleRes);
            }
            if (getActivity() instanceof AppCompatActivity) {
                ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
            }
        }
        mapFrame = mapFrameId != 0 ? view.findViewById(mapFrameId) : null;
        if (mapFrame instanceof ViewGroup) {
            mapHelper.initMap(this, (ViewGroup) mapFrame, DimenResources.map_padding,
                    DimenResources.map_marker_padding, savedInstanceState, this);
        }
        return view;
    }

    /**
     * The controller of this screen's map, null for a screen without one.
     */
    protected MapController getMapController() {
        return mapHelper.getMapController();
    }

    /**
     * Whether the target is the one this screen has selected; none by default.
     */
    public boolean isSelectedMarker(MapTarget marker) {
        return false;
    }

    protected void setMapHidden(boolean hidden) {
        if (mapFrame != null) {
            mapFrame.setVisibility(hidden ? View.INVISIBLE : View.VISIBLE);
        }
    }

    /**
     * The views showing an error: the whole error area and its text.
     */
    protected void setErrorViews(View errorView, TextView errorTextView) {
        this.errorView = errorView;
        this.errorTextView = errorTextView;
    }

    protected void setProgressView(View progressView) {
        this.progressView = progressView;
    }

    protected void showProgress(boolean shown) {
        if (progressView != null) {
            progressView.post(() -> progressView.setVisibility(shown ? View.VISIBLE : View.GONE));
        }
    }

    protected void showErrorMessage(int messageRes) {
        setErrorText(getString(messageRes));
    }

    /**
     * Shows the error area with the text, or hides it for null.
     */
    protected void setErrorText(CharSequence text) {
        if (errorTextView != null) {
            errorTextView.post(() -> errorTextView.setText(text));
        }
        if (errorView != null) {
            errorView.post(() -> errorView.setVisibility(text != null ? View.VISIBLE : View.GONE));
        }
    }

    /**
     * Clears the error shown and the map's hiding; a non-null text is shown instead.
     */
    protected void resetError(CharSequence text) {
        setMapHidden(false);
        setErrorText(text);
    }

    /**
     * Called each time the screen comes into view.
     */
    public void onPageShown() {
    }

    /**
     * Each fix while the screen is resumed, for a screen whose location priority is not NONE.
     */
    public void onLocationChanged(Location location) {
    }

    /**
     * Asks again for fixes to onLocationChanged.
     */
    protected void requestLocationUpdate() {
        requestLocationUpdates(this::onLocationChanged);
    }

    /**
     * Passes the last known fix and each new one to the listener until the screen pauses. Does
     * nothing without location permission or with priority NONE.
     */
    public void requestLocationUpdates(LocationListener2 listener) {
        Context context = getContext();
        if (context == null || locationPriority == LocationPriority.NONE
                || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != android.content.pm.PackageManager.PERMISSION_GRANTED) {
            return;
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return;
        }
        String provider = locationPriority == LocationPriority.FINE || !manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
                ? LocationManager.GPS_PROVIDER
                : LocationManager.NETWORK_PROVIDER;
        LocationListener locationListener = listener::onLocationChanged;
        try {
            Location last = manager.getLastKnownLocation(provider);
            if (last != null) {
                listener.onLocationChanged(last);
            }
            manager.requestLocationUpdates(provider, UPDATE_INTERVAL_MS, 0, locationListener, Looper.getMainLooper());
            locationListeners.add(locationListener);
        } catch (SecurityException | IllegalArgumentException e) {
            // The permission was withdrawn or the provider is missing: no fixes.
        }
    }

    private void removeLocationUpdates() {
        if (getContext() != null) {
            LocationManager manager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
            for (LocationListener locationListener : locationListeners) {
                manager.removeUpdates(locationListener);
            }
        }
        locationListeners.clear();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (getActivity() != null) {
            permissionRequester.onRequestPermissionsResult2(getActivity(), requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getContext() != null) {
            mapHelper.onStart(getContext());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getContext() != null) {
            mapHelper.onResume(getContext());
        }
        onPageShown();
        // Granted at once when nothing is missing; the location then starts from onGranted.
        permissionRequester.requestPermissions(this);
    }

    @Override
    public void onPause() {
        removeLocationUpdates();
        if (getContext() != null) {
            mapHelper.onPause(getContext());
        }
        super.onPause();
    }

    @Override
    public void onStop() {
        if (getContext() != null) {
            mapHelper.onStop(getContext());
        }
        super.onStop();
    }

    @Override
    public void onLowMemory() {
        mapHelper.onLowMemory();
        super.onLowMemory();
    }

    @Override
    public void onDestroy() {
        mapHelper.onDestroy();
        super.onDestroy();
    }
}
