/*
 * Lets the user size and place a circular geofence for a vehicle target by panning and zooming a
 * map under a fixed dashed circle overlay. onCreate reads the target from the intent extras and
 * fetches any saved geofence. The fetch callback attaches the map and centres it on the saved
 * zone, the last known location or a default point. Each camera change turns the visible map
 * diagonal into a radius and rejects zooms whose diameter falls outside 1–1000 km. Back or any
 * menu item submits the geofence, creating it when none was found and updating it otherwise. The
 * outside point sent with it lies due north of the centre at the chosen radius, and a result is
 * set before finishing.
 */
package com.melriro.telematics.alerts;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;

import com.melriro.maps4.ImsMapManager;
import com.melriro.maps4.MapController;
import com.melriro.maps4.MapListener;
import com.melriro.maps4.MapMarker;
import com.melriro.maps4.MapTarget;
import com.melriro.telematics.ColorRes;
import com.melriro.telematics.DimenResources;
import com.melriro.telematics.LayoutRes;
import com.melriro.telematics.setup.StringResourceIds;
import com.melriro.telematics.ToolbarAppCompatActivity;
import com.melriro.telematics.drawable.ViewIds;
import com.melriro.telematics.analytics.AnalyticsFactory;
import com.melriro.telematics.base.provider.ProviderCallback;
import com.melriro.telematics.data.activation.SessionManager;
import com.melriro.telematics.profile.UserProfile;
import com.melriro.telematics.utils.SmallAlertDialog;

import lib.common.geo.GeoPoint;

public class GeofenceAlertsActivity extends ToolbarAppCompatActivity {


  
    /**
     * Radius of the geofence in kilometres, written only when a camera change gives a diameter
     * between GEOFENCE_DIAMETER_MIN and GEOFENCE_DIAMETER_MAX; it stays 0 until the first accepted
     * change.
     */
    public double radiusInKm;
    /**
     * Latitude of the current camera centre, updated on each camera change with a non-null centre;
     * while it is still 0 the create and update guards skip the network call.
     */
    public double centerMapLat;
    /**
     * Latitude of the point on the circle's edge due north of the centre, derived from radiusInKm
     * by updateOutsideLat just before submission.
     */
    public double outSideLat;
    private double centerMapLong;
    /**
     * Zoom of the last camera position whose geofence size was accepted; onCameraChange snaps back
     * to it when a zoom gives an out-of-range size, and createGeofence sends it.
     */
    private float zoomLevel = ZOOM_DEFAULT;
    
    /**
     * Ratio of the overlay circle's diameter to the screen diagonal, set in onCreate; multiplying
     * the visible map diagonal by it gives the geofence diameter on the ground.
     */
    private double geofenceScreenCoveragePercentage;

    
    public final static String INTENT_VEHICLE_ID = "vehicleID";
    public final static String INTENT_TARGET_TYPE = "targetType";

    /**
     * Sphere radius used by updateOutsideLat to turn kilometres into degrees of latitude.
     */
    public float radiusOfEarthKm = 6378;

    private static final int LOCATION_PERMISSION_REQUEST_ID = 1234;

    // Default map position and zoom, plus geofence size limits
    private final float[] defaultLocation = new float[]{40.7128f,-74.0060f};
    /**
     * Zoom used for the default and last-known positions and as the starting value of zoomLevel.
     */
    private static final float ZOOM_DEFAULT = 9;
    /**
     * Bounds in kilometres on the geofence diameter that onCameraChange accepts.
     */
    private static final float GEOFENCE_DIAMETER_MIN = 1f;
    private static final float GEOFENCE_DIAMETER_MAX = 1000f;
    /**
     * Screen width divided by this gives the overlay circle's radius in pixels, so the circle
     * spans 2/2.2, about 91%, of the width.
     */
    private static final float GEOFENCE_MODIFIER = 2.2f;

    /**
     * Holds the zoom read from the map when an update is submitted.
     */
    public float zoomL = ZOOM_DEFAULT;

    private String vehicleID;
    private String targetType;

    //Boolean to check if geofence exists in DB, if not show my location
    private boolean getSuccess;
    /**
     * First coordinate pair of the saved zone, set only when a fetch succeeds with zones;
     * moveToSavedCenter reads it when getSuccess is true.
     */
    private float centerLat;
    private float centerLong;

    private GeoPoint centerCoordinates;
    
    /**
     * Set when the fetch succeeds with no driving zones, and makes submitGeofence choose create
     * over update. A failed fetch leaves it false.
     */
    private boolean noGeofences;
    private boolean errorMessageShown;
    public ActionBar actionBar;
    Context mContext;
    public UserProfile userProfile;
    public GeofenceProvider mGeofenceProvider;
    private MapController mMap;
    /**
     * Restore bundle passed to mMap.attach in the fetch callbacks; onCreate assigns it after
     * loadGeofence has been started.
     */
    private Bundle savedInstanceState;
    /**
     * Serves as both the SharedPreferences file name and the boolean key inside that file.
     */
    private static final String isGeofenceSetKey = "isGeofenceInitialAlertShown";

    /**
     * Needs mMap attached, so it is called only from the fetch callbacks after attach. It resets
     * zoomLevel, so later size checks snap back to the default zoom.
     */
    private void moveToDefaultLocation() {
        centerCoordinates = new GeoPoint(defaultLocation[0], defaultLocation[1]);
        zoomLevel = ZOOM_DEFAULT;
        mMap.moveTo(centerCoordinates, ZOOM_DEFAULT);
    }

    private void moveToLastKnownLocation() {
        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        Criteria criteria = new Criteria();
        // Only enabled providers are considered. When none is enabled or no fix is cached, the
        // camera is not moved.
        String provider = lm.getBestProvider(criteria, true);
        Location lastKnownloc = provider != null ? lm.getLastKnownLocation(provider) : null;
        if (mMap != null && lastKnownloc != null) {
            centerCoordinates = new GeoPoint(lastKnownloc.getLatitude(), lastKnownloc.getLongitude());
            zoomLevel = ZOOM_DEFAULT;
            mMap.moveTo(centerCoordinates, ZOOM_DEFAULT);
        }
    }

    /**
     * Does nothing when any of the four coordinates is exactly 0.0, so a submit before the first
     * camera change neither sends anything nor finishes. The Double parameters are unboxed for
     * that check, so a null would throw.
     */
    private void createGeofence(Float zoom, Double lat, Double lng, Double outSideLat
                                ,Double outSideLong) {
        if (lat != 0.0 && lng != 0.0 && outSideLat != 0.0 && outSideLong != 0.0) {
            mGeofenceProvider.createGeofence("create",
                    "family",
                    targetType,
                    vehicleID,
                    userProfile.getUserId(),
                    zoom,
                    lat,
                    lng,
                    outSideLat,
                    outSideLong,
                    userProfile.getAuthToken(),
                    new ProviderCallback<Geofence>(this) {
                        @Override
                        public void onSuccess(Geofence geofence) {
                            Intent finishIntent = new Intent();
                            setResult(Activity.RESULT_OK, finishIntent);
                            finish();
                        }

                        @Override
                        public void onError(int errorCode, String errorMsg, String topic) {
                            super.onError(errorCode, errorMsg, topic);
                            AlertDialog.Builder builder = new AlertDialog.Builder(GeofenceAlertsActivity.this);
                            // The dialog appears only while the activity is at least resumed;
                            // otherwise the error leaves the activity open with no result set.
                            // Pressing OK ends it with RESULT_CANCELED.
                            if (GeofenceAlertsActivity.this.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                                builder.setTitle(StringResourceIds.geofence_network_error_title);
                                builder.setMessage(StringResourceIds.geofence_network_error_body);
                                builder.setCancelable(false);
                                builder.setPositiveButton(StringResourceIds.geofence_network_error_ok, ((dialog, id) -> {
                                    Intent finishIntent = new Intent();
                                    setResult(Activity.RESULT_CANCELED, finishIntent);
                                    finish();
                                }));
                                builder.create().show();
                            }
                        }
                    });
        }
    }

    /**
     * Converts the radius to an angle in radians on the sphere, then to degrees. Example: 4.457 km
     * gives 4.457/6378 ≈ 0.000699 rad ≈ 0.0400°, so outSideLat is the centre latitude plus 0.0400.
     * While radiusInKm is still 0 it equals the centre latitude.
     */
    public void updateOutsideLat() {
        double deltaLat = (radiusInKm / radiusOfEarthKm) * (180 / Math.PI);
        outSideLat = centerMapLat + deltaLat;
    }

    /**
     * Back does not call the superclass. It submits, and the activity finishes only from a
     * provider callback, or stays open if the zero guard skips the call.
     */
    @Override
    public void onBackPressed() {
        submitGeofence();
    }

    /**
     * Euclidean distance between (x1, y1) and (x2, y2); the argument order puts both x values
     * first.
     */
    private double distanceBetween(float x1, float x2, float y1, float y2) {
        float dx = x1 - x2;
        float dy = y1 - y2;
        double dist = Math.sqrt(dx * dx + dy * dy);
        return dist;
    }

    /**
     * Handles map events and tracks the geofence radius as the camera moves.
     */
    protected final MapListener mMapListener = new MapListener() {
        @Override
        public void onMapReady() {
            // The requestPermissions call inside moveToSavedCenter needs API 23. After a
            // successful fetch this recentres the camera again now that the map is ready.
            if (Build.VERSION.SDK_INT >= 23) {
                moveToSavedCenter();
            }
            if (hasLocationPermission()) {
                showMyLocation();
            }
        }

        @Override
        public void onCameraChange(final GeoPoint center, final float zoom, float headingDegree){
            // The straight-line distance between the visible north-east and south-west corners is
            // the map's diagonal in metres, which the coverage ratio scales down to the circle.
            GeoPoint pinPointLocation = mMap.getVisibleBounds().getNorthEast();
            GeoPoint geoPoint1 = mMap.getVisibleBounds().getSouthWest();
            Location location1 = new Location("");
            location1.setLatitude(pinPointLocation.latitude);
            location1.setLongitude(pinPointLocation.longitude);

            Location location2 = new Location("");
            location2.setLatitude(geoPoint1.latitude);
            // location2's longitude is set only inside this branch, so the distance is measured
            // only when a centre is supplied.
            if (center != null) {
                centerMapLat = center.latitude;
                centerMapLong = center.longitude;
                location2.setLongitude(geoPoint1.longitude);
                // Radius in metres: diagonal times coverage ratio gives the diameter, which is
                // then halved. Example: a 20,000 m diagonal with ratio 0.4457 gives 4,457 m, so
                // geofenceDiameter is 8.914 km and radiusInKm becomes 4.457.
                double distance = location1.distanceTo(location2)*geofenceScreenCoveragePercentage/2;
                double geofenceDiameter = distance/1000*2;
                if (geofenceDiameter > GEOFENCE_DIAMETER_MAX || geofenceDiameter < GEOFENCE_DIAMETER_MIN) {
                    if (geofenceDiameter > GEOFENCE_DIAMETER_MAX) {
                        Toast.makeText(mContext, getString(StringResourceIds.geofence_error_too_big_toast), Toast.LENGTH_LONG).show();
                    }
                    else{
                        Toast.makeText(mContext, getString(StringResourceIds.geofence_error_too_small_toast), Toast.LENGTH_LONG).show();
                    }
                    // An out-of-range size moves the camera back to the last accepted zoom and
                    // leaves radiusInKm unchanged.
                    mMap.setZoom(zoomLevel);
                } else {
                    radiusInKm = distance/1000;
                    zoomLevel = zoom;
                }
                Log.i("Geofence ","Radius:  "+radiusInKm);
            }
        }

        @Override
        public void onInfoViewClick(MapTarget mapTarget) { }

        @Override
        public View getInfoView(Context context, MapTarget mapTarget, View view) {
            // Replaces the passed view with an empty layout, so info windows show nothing.
            view = new LinearLayout(context);
            return view;
        }

        @Override
        public boolean onMarkerClick(MapMarker mapMarker) {
            return false;
        }

        @Override
        public boolean onTargetClick(final MapTarget mapTarget) {
            return true;
        }
    };

    /**
     * Shows the user's location on the map.
     */
    private void showMyLocation() {
        // Requires mMap to be set and location permission granted; callers check the permission
        // first.
        mMap.setMyLocationEnabled(true,this);
    }

    /**
     * The map is created and attached only inside the callbacks, so mMap stays null until the
     * fetch ends, and until then the update path of submitGeofence does nothing.
     */
    private void loadGeofence() {
        mGeofenceProvider.fetchGeofence("get-by-target",
                "family",
                targetType,
                vehicleID,
                userProfile.getUserId(),
                userProfile.getAuthToken(),
                new ProviderCallback<Geofence>(this) {
                    @Override
                    public void onSuccess(Geofence geofence) {
                        mMap = ImsMapManager.getInstance().createMap();
                        mMap.attach(GeofenceAlertsActivity.this, findViewById(ViewIds.full_page_frame), DimenResources.map_padding, 0, savedInstanceState, mMapListener);
                        // A null array means no geofence exists. Otherwise at least one zone with
                        // one coordinate pair is expected, and only the first of each is read.
                        DrivingZone[] drivingZones = geofence.getDrivingZones();
                        if (drivingZones == null) {
                            noGeofences = true;
                            //If person has blocked the location, move center to default
                            if (hasLocationPermission()) {
                                moveToLastKnownLocation();
                            } else {
                                moveToDefaultLocation();

                            }
                        } else {
                            String[][] coords = drivingZones[0].getCoordinates();
                            getSuccess = true;
                            // Coordinates and zoom arrive as strings; parseFloat throws
                            // NumberFormatException on text that is not a number.
                            centerLat = Float.parseFloat(coords[0][0]);
                            centerLong = Float.parseFloat(coords[0][1]);
                            zoomLevel = Float.parseFloat(drivingZones[0].getZoomLevel());
                            if (Build.VERSION.SDK_INT >= 23) {
                                moveToSavedCenter();
                            }
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg, String topic) {
                        // On failure the map still opens at the user's or the default position,
                        // but noGeofences stays false, so a later submit takes the update path.
                        mMap = ImsMapManager.getInstance().createMap();
                        mMap.attach(GeofenceAlertsActivity.this, findViewById(ViewIds.full_page_frame), DimenResources.map_padding, 0, savedInstanceState, mMapListener);
                        //If person has blocked the location, move center to default
                        if (hasLocationPermission()) {
                            moveToLastKnownLocation();
                        } else {
                            moveToDefaultLocation();

                        }
                        super.onError(errorCode, errorMsg, topic);
                        // Error code 0 while the activity is resumed shows a dialog that only
                        // dismisses; the activity stays open.
                        if (errorCode == 0 && getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(GeofenceAlertsActivity.this);
                            builder.setTitle(StringResourceIds.geofence_network_error_title);
                            builder.setMessage(StringResourceIds.geofence_network_error_body);
                            builder.setCancelable(false);
                            builder.setPositiveButton(StringResourceIds.geofence_network_error_ok, null);
                            builder.create().show();
                        }
                    }
                });
    }

    /**
     * Runs from the fetch callback and from onMapReady, so the camera move and the fine-location
     * permission request can each happen twice. It does nothing unless a saved zone was loaded.
     */
    private void moveToSavedCenter() {
        if (getSuccess) {
            centerCoordinates = new GeoPoint(centerLat, centerLong);
            if (mMap != null){
                mMap.moveTo(centerCoordinates, zoomLevel);
            }
            requestPermissions(new String[] { Manifest.permission.ACCESS_FINE_LOCATION }, LOCATION_PERMISSION_REQUEST_ID);
        }
    }

    /**
     * Checks fine location only, so a coarse-only grant counts as not permitted.
     */
    private Boolean hasLocationPermission() {
        int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        return permissionCheck == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Uses the same zero guard as createGeofence. On success it also reports a back event to
     * analytics before finishing with RESULT_OK.
     */
    private void updateGeofence(Float zoom, Double lat, Double lng, Double outSideLat
            ,Double outSideLong) {
        if (lat != 0.0 && lng != 0.0 && outSideLat != 0.0 && outSideLong != 0.0) {
            mGeofenceProvider.updateGeofence("update",
                "family",
                targetType,
                vehicleID,
                userProfile.getUserId(),
                zoom,
                lat,
                lng,
                outSideLat,
                outSideLong,
                userProfile.getAuthToken(),
                new ProviderCallback<Geofence>(this) {
                    @Override
                    public void onSuccess(Geofence geofence) {
                        Intent finishIntent = new Intent();
                        setResult(Activity.RESULT_OK, finishIntent);
                        AnalyticsFactory.create(getApplicationContext()).goBack();
                        finish();
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg, String topic) {
                        super.onError(errorCode, errorMsg, topic);
                        AlertDialog.Builder builder = new AlertDialog.Builder(GeofenceAlertsActivity.this);
                        // Same resumed-only dialog as in createGeofence; the cancelled result is
                        // set only when OK is pressed.
                        if (GeofenceAlertsActivity.this.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                            builder.setTitle(StringResourceIds.geofence_network_error_title);
                            builder.setMessage(StringResourceIds.geofence_network_error_body);
                            builder.setCancelable(false);
                            builder.setPositiveButton(StringResourceIds.geofence_network_error_ok, ((dialog, id) -> {
                                Intent finishIntent = new Intent();
                                setResult(Activity.RESULT_CANCELED, finishIntent);
                                finish();
                            }));
                            builder.create().show();
                        }

                    }
                });
        }
    }


    /**
     * The outside point shares the centre's longitude, so the radius runs along the meridian.
     * Create sends zoomLevel, while update sends the map's current zoom and is skipped while mMap
     * is null.
     */
    public void submitGeofence(){
        updateOutsideLat();

        if (noGeofences){
            createGeofence(zoomLevel, centerMapLat, centerMapLong, outSideLat, centerMapLong);
        } else {
            if(mMap != null){
                zoomL = (float) mMap.getZoom();
                updateGeofence(zoomL, centerMapLat, centerMapLong, outSideLat, centerMapLong);
            }
        }
    }



    /**
     * Shows the information dialog only once. The flag is written even when no fragment manager is
     * available, so the dialog is never retried; commit writes synchronously.
     */
    public void showInitialAlert(){
            SharedPreferences preferences = getSharedPreferences(isGeofenceSetKey, Activity.MODE_PRIVATE);
            boolean firstGeofenceSet = preferences.getBoolean(isGeofenceSetKey, false);
            if (!firstGeofenceSet) {
                FragmentManager fragmentManager = getSupportFragmentManager();
                if (fragmentManager != null) {
                    SmallAlertDialog alert = new SmallAlertDialog();
                    Bundle args = new Bundle();
                    args.putString("message", getString(StringResourceIds.geofence_information_body));
                    args.putString("title", getString(StringResourceIds.geofence_information_title));
                    args.putString("positive", getString(StringResourceIds.button_OK));
                    alert.setArguments(args);
                    alert.show(fragmentManager, "SmallAlertDialog");
                }
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean(isGeofenceSetKey, true);
                editor.commit();
            }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutRes.generic_full_screen_frame);
        // setupActionBar looks up the toolbar from this layout, so it must follow setContentView.
        setupActionBar();
        mContext = getApplicationContext();
        userProfile = SessionManager.getInstance().loadUserProfile(mContext);
        Bundle bundle = this.getIntent().getExtras();
        if(bundle != null) {
            vehicleID = bundle.getString(INTENT_VEHICLE_ID);
            targetType = bundle.getString(INTENT_TARGET_TYPE);
        }   

        showInitialAlert();

        mGeofenceProvider = new GeofenceProvider(mContext);
        loadGeofence();
        errorMessageShown = false;
        this.savedInstanceState = savedInstanceState;


        // Example for the coverage ratio: a 1080×1920 screen gives a circle diameter of 1080/2.2×2
        // ≈ 981.8 px and a diagonal of about 2202.9 px, so the ratio is about 0.446.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(metrics.widthPixels, metrics.heightPixels);

        // A full-screen overlay added above the map frame keeps the dashed circle fixed while the
        // map moves beneath it.
        CircleView view = new CircleView(this);
        addContentView(view, layoutParams);
        // Ratio of the geofence circle's diameter to the screen diagonal
        geofenceScreenCoveragePercentage = (metrics.widthPixels/GEOFENCE_MODIFIER*2)/distanceBetween(0,  metrics.widthPixels, metrics.heightPixels, 0);

        AnalyticsFactory.create(getApplicationContext()).launchLogin(getApplicationContext(), this, getScreenName());
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        submitGeofence();
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the request issued by moveToSavedCenter is handled; on a grant the my-location
        // layer is turned on.
        switch (requestCode) {
            case LOCATION_PERMISSION_REQUEST_ID:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    showMyLocation();
                }

                break;
        }
    }


    /**
     * Draws the fixed circle that marks the geofence. Its radius must stay tied to
     * GEOFENCE_MODIFIER as used for the coverage ratio in onCreate, or the saved radius will not
     * match what is drawn.
     */
    private static class CircleView extends View {

        private Paint paint = new Paint();
        /**
         * Resolved from the view's resources when the view is constructed.
         */
        private int blueColor = getResources().getColor(ColorRes.primary_action);

        public CircleView(Context context) {
            super(context);
        }

        @Override
        protected void onDraw(Canvas paramCanvas) {

            float radius;
            float canvasWidth = paramCanvas.getWidth();
            float canvasHeight = paramCanvas.getHeight();
            
            // Example: a 1080 px wide canvas gives a radius of 490.9 and a centre x of 490.9 × 1.1
            // = 540, the horizontal middle.
            radius = canvasWidth/GEOFENCE_MODIFIER;
            
            this.paint.setAntiAlias(true);
            // Calling setColor on each draw restores the colour's own alpha after the previous
            // draw's fill pass lowered it.
            this.paint.setColor(this.blueColor);
            this.paint.setStyle(Paint.Style.STROKE);
            PathEffect effect = new DashPathEffect(new float[]{40, 15}, 0);
            this.paint.setPathEffect(effect);
            this.paint.setStrokeWidth(5.5f);

            //Draw the circle example: radius outline = width/k; width diameter
            float canvasWidthMid = radius * (GEOFENCE_MODIFIER/2);
            // The vertical centre sits slightly above the middle, at height/2.1.
            float canvasHeightMid = canvasHeight/2.1f;
            paramCanvas.drawCircle(canvasWidthMid, canvasHeightMid, radius, this.paint);
            // A second pass fills the same circle with alpha 60, giving a translucent disc under
            // the dashed outline.
            this.paint.setStyle(Paint.Style.FILL);
            this.paint.setAlpha(60);
            paramCanvas.drawCircle(canvasWidthMid, canvasHeightMid, radius, this.paint);
        }
    }

    /**
     * Requires the toolbar view from the content layout; the up button it enables leads to
     * onOptionsItemSelected.
     */
    public void setupActionBar() {
        Toolbar toolbar = findViewById(ViewIds.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(getTitle());
        }
    }

    @Override
    protected String getScreenName() {
        // Screen name passed to analytics in onCreate.
        return "GeofenceAlerts";
    }
}
