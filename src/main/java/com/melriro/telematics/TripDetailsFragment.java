/*
 * Shows the details of one trip. onResume calls loadTrip, which reauthenticates first if the
 * request manager asks for it. On success it stores tripScore, starts separate fetches for the
 * driver profile, the vehicle avatar and the speed samples, and then binds scores, dates,
 * addresses, alerts, the speed chart and the map. currentUserId and userId decide, through
 * isViewingOtherUser, whether the map and addresses are hidden and whether the trip can be edited.
 * hasEditAccess and isEditable feed the options menu, which is invalidated after each change.
 * onCreate must build the view model before onCreateView observes it. onCreateView must read the
 * arguments, settings, views and providers before loadTrip runs. Returning from the edit screen
 * goes through onActivityResult, which reloads the trip.
 */
package com.melriro.telematics;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.melriro.telematics.drawable.DrawableResources;
import com.melriro.telematics.setup.StringResourceIds;
import com.melriro.telematics.drawable.ViewIds;
import com.melriro.maps4.MapController;
import com.melriro.telematics.analytics.AnalyticsFragment;
import com.melriro.telematics.authentication.LoginTask;
import com.melriro.telematics.base.provider.ProviderCallback;
import com.melriro.telematics.base.view.BaseView;
import com.melriro.telematics.data.AccountHelper;
import com.melriro.telematics.data.Automobiles;
import com.melriro.telematics.data.ScreenshotSharer;
import com.melriro.telematics.data.SpeedDetails;
import com.melriro.telematics.data.TripScore;
import com.melriro.telematics.data.activation.SessionManager;
import com.melriro.telematics.data.carriage.horseless.provider.VehicleProvider;
import com.melriro.telematics.data.text.TextListAdapter;
import com.melriro.telematics.data.users.provider.UserProvider;
import com.melriro.telematics.map.TelematicsMapFragment;
import com.melriro.telematics.network.ApiRequestLoader;
import com.melriro.telematics.network.ImageRequestManager;
import com.melriro.telematics.network.RequestType;
import com.melriro.telematics.network.TelematicsRequestManager;
import com.melriro.telematics.preferences.LengthUnits;
import com.melriro.telematics.profile.UserProfile;
import com.melriro.telematics.trips.EditTripDetailsActivity;
import com.melriro.telematics.trips.TransportMode;
import com.melriro.telematics.trips.TripViewModel;
import com.melriro.telematics.trips.address.TripAddressView;
import com.melriro.telematics.trips.provider.TripProvider;
import com.melriro.telematics.utils.DateTimeUtils;
import com.melriro.telematics.utils.NetworkException;
import com.melriro.telematics.view.utilities.MissingScoreAdapter;
import com.melriro.telematics.view.utilities.UiUtils;
import com.melriro.telematics.views.AvatarImageView;
import com.melriro.telematics.views.ComponentScoreView;
import com.melriro.telematics.views.ScoreWheel;

import lib.common.util.log.Logger;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;

public class TripDetailsFragment extends BaseFragment {

    private static final String TAG = TripDetailsFragment.class.getSimpleName();

    private TextView tripPurposeView;
    protected ScoreWheel distractedScoreWheel;
    private AppConfig settings;
    private DateFormat dateFormat;
    private DateFormat timeFormat;
    /**
     * Signed-in user's id, loaded from SessionManager in onCreateView. It is compared with userId
     * to decide isViewingOtherUser, isEditable and whether sharing is offered.
     */
    private String currentUserId;
    private Automobiles.Vehicle vehicle; //set at loadVehicle
    private TripScore tripScore;
    /**
     * Owner of the trip, or null when no user id was passed. loadTrip then fetches with
     * currentUserId, but isViewingOtherUser still returns true because null differs from a
     * non-null currentUserId. onActivityResult may replace this value after an edit.
     */
    private String userId; //set from bundle
    private String vehicleId; //set from bundle
    private String tripId; //set from bundle
    /**
     * Decides whether onCreateOptionsMenu inflates the edit menu at all. isEditable only toggles
     * that item's visibility once it exists. hasEditAccess is reset in onCreateView and set in
     * updateEditAccess.
     */
    private boolean hasEditAccess;
    /**
     * Cleared by the LOADING and ERROR states and set only in loadTrip's success path, so the edit
     * item stays hidden until a trip has been bound.
     */
    private boolean isEditable;
    private boolean showDriverAvatar;
    private boolean showVehicleAvatar;
    private ScreenshotSharer bitmapSharer;
    /**
     * Built lazily by shareTrip and reused for later shares, so the same listener is registered
     * with each map fragment.
     */
    protected MapController.CameraListener shareCallback;
    private TripProvider tripProvider;
    private VehicleProvider vehicleProvider;
    private UserProvider userProvider;
    private LineChart speedChart;
    private TextView avgSpeedView;
    /**
     * Obtained in onCreate. showAlerts pushes the trip's alerts into it, and the observer
     * registered in onCreateView renders them.
     */
    private TripViewModel alertsViewModel;
    private View overallScoreContainer;
    private View distractedDrivingContainer;
    protected TelematicsMapFragment mapFragment;
    private FrameLayout mapFrame;
    private FloatingActionButton fab;
    private TripAddressView startAddressView;
    private TripAddressView finishAddressView;
    private SimpleDateFormat dateTimeFormat;
    private ProgressBar progressBar;
    private TextView errorMessageView;
    private TextView roleView;
    private TextView startDateView;
    private TextView finishDateView;
    private TextView distractedDurationView;
    private View mapProgressBar;
    private LinearLayout pageLayout;
    private AvatarImageView driverImage;
    private AvatarImageView vehicleImage;
    private View roleSeparator;
    /**
     * Set to false by removeMapFragment. loadTrip then skips updateMapVisibility and only hides
     * the map progress view.
     */
    protected boolean mapVisible = true;
    private MapController mapConfig;

    /**
     * A fragment created through this constructor keeps a null mapConfig, and setupMapFragment
     * passes that null straight to TelematicsMapFragment.
     */
    public TripDetailsFragment() {
    }

    /**
     * Creates the fragment with the given map configuration.
     *
     * @param mapConfig configuration passed to the map fragment
     */
    public TripDetailsFragment(MapController mapConfig) {
        this.mapConfig = mapConfig;
    }

    /**
     * Makes exactly one of the page, the progress bar and the error text visible. LOADING and
     * ERROR also clear isEditable. The menu is invalidated in every case, so onPrepareOptionsMenu
     * rereads isEditable and the map frame's visibility.
     */
    private void showState(BaseView.ViewState state){
        switch (state){
            case DATA:
                pageLayout.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                errorMessageView.setVisibility(View.GONE);
                break;
            case LOADING:
                pageLayout.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                errorMessageView.setVisibility(View.GONE);

                isEditable = false;
                break;
            case ERROR:
                pageLayout.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                errorMessageView.setVisibility(View.VISIBLE);

                isEditable = false;
                break;
            default:
                break;
        }
        if (getHostActivity() != null) {
            getHostActivity().invalidateOptionsMenu();
        }
    }

    /**
     * Must run after settings is assigned, because the chart view is chosen from a setting.
     * onCreateView assigns settings before calling this.
     */
    private void initViews(View v) {
        errorMessageView = v.findViewById(ViewIds.error_message);
        overallScoreContainer = v.findViewById(ViewIds.overall_score_container);
        distractedDrivingContainer = v.findViewById(ViewIds.distracted_driving_container);
        distractedDrivingContainer.setVisibility(View.GONE);
        fab = v.findViewById(ViewIds.fab);
        roleView = v.findViewById(ViewIds.trip_details_role);
        startDateView = v.findViewById(ViewIds.start_date);
        finishDateView = v.findViewById(ViewIds.finish_date);
        mapFrame = v.findViewById(ViewIds.trip_details_frame_map);
        distractedDurationView = v.findViewById(ViewIds.distracted_driving_duration);
        distractedScoreWheel = v.findViewById(ViewIds.trip_details_score_distracted);
        // Each address view pairs an address text with its own progress view and is tagged with
        // the trip boundary it stands for. loadTrip later either binds both or hides both.
        startAddressView = new TripAddressView(TripScore.TripBoundary.TRIP_START, v.findViewById(ViewIds.start_address),
                v.findViewById(ViewIds.start_address_progress));
        finishAddressView = new TripAddressView(TripScore.TripBoundary.TRIP_END, v.findViewById(ViewIds.finish_address),
                v.findViewById(ViewIds.finish_address_progress));
        driverImage = v.findViewById(ViewIds.driver_img);
        vehicleImage = v.findViewById(ViewIds.vehicle_img);
        roleSeparator = v.findViewById(ViewIds.trip_details_role_purpose_separator);
        tripPurposeView = v.findViewById(ViewIds.trip_purpose);
        progressBar = v.findViewById(ViewIds.progress_bar);
        mapProgressBar = v.findViewById(ViewIds.map_progress_bar);
        pageLayout = v.findViewById(ViewIds.trip_page_layout);

        // Only one of the two chart views is used. loadTrip hides the container it does not need
        // once chart settings are known.
        if (settings.isWtwTripDetailsEnabled()) {
            speedChart = v.findViewById(ViewIds.chart_info_wtw);
        } else {
            speedChart = v.findViewById(ViewIds.chart_info);
        }
        speedChart.setNoDataText(getString(StringResourceIds.charts_no_data_text));
        if (getContext() != null) {
            speedChart.getLegend().setTextColor(ContextCompat.getColor(getContext(), ColorRes.primary_textColor));
            speedChart.getAxisLeft().setTextColor(ContextCompat.getColor(getContext(), ColorRes.primary_textColor));
            speedChart.getXAxis().setTextColor(ContextCompat.getColor(getContext(), ColorRes.primary_textColor));
        }
        speedChart.getPaint(7).setColor(ContextCompat.getColor(getContext(), ColorRes.primary_textColor));
        avgSpeedView = v.findViewById(ViewIds.avg_speed_value);

        // The pattern comes from a string resource and uses the default locale. formatDateTime
        // uses this format only when the refactored time format is enabled.
        dateTimeFormat = new SimpleDateFormat(getContext().getString(StringResourceIds.long_date_time_format), Locale.getDefault());
    }

    /**
     * Called from onDestroyView and onConfigurationChanged. It needs the three providers created
     * in onCreateView. Image requests are cancelled by the tag of this fragment, so requests
     * tagged by other screens keep running.
     */
    private void cancelRequests() {
        tripProvider.cancelRequests();
        userProvider.cancelRequests();
        vehicleProvider.cancelRequests();
        ImageRequestManager.getInstance(getContext()).getRequestQueue().cancelAll(this);
    }

    /**
     * The argument keys must match those read in readArguments. mapConfig goes through the
     * constructor rather than the bundle.
     */
    public static TripDetailsFragment newInstance(String tripId, String userId, String vehicleId, int currentItemPosition, MapController mapConfig) {
        TripDetailsFragment fragment = new TripDetailsFragment(mapConfig);
        Bundle args = new Bundle();
        args.putString("c.i.t.user_id", userId);
        args.putString("c.i.t.vehicle_id", vehicleId);
        args.putString("c.i.t.trip_id", tripId);
        args.putInt("c.i.t.trip_details_list_current_index", currentItemPosition);

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * A null date gives null, which setText shows as empty text. With the refactored format, the
     * single dateTimeFormat pattern is used. Otherwise the trip-zone date and time formats from
     * updateDateFormats are joined through a string resource, so updateDateFormats must run first.
     */
    private String formatDateTime(Date date) {
        if (date != null) {
            if (settings.isTimeFormatRefactored()) {
                return dateTimeFormat.format(date);
            } else {
                return getString(StringResourceIds.trip_startEnd_date_time, dateFormat.format(date), timeFormat.format(date));
            }
        }
        return null;
    }

    /**
     * Clears mapVisible before removing the fragment, so later loads skip drawing the route.
     * Unlike showMapFragment, the transaction is committed directly.
     */
    private void removeMapFragment() {
        mapVisible = false;
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();

        ft.remove(mapFragment);

        ft.commit();
    }

    /**
     * Fresh formatters are built on each load and set to the trip's own time zone. A trip recorded
     * in another zone therefore shows its local start and end times, not the device's.
     */
    private void updateDateFormats(TripScore score) {
        dateFormat = DateFormat.getDateInstance(DateFormat.LONG);
        timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT);
        dateFormat.setTimeZone(score.getTimeZone());
        timeFormat.setTimeZone(score.getTimeZone());
    }

    /**
     * tripScore is read at click time, so the expanded map opens the trip loaded most recently,
     * identified by its id.
     */
    private void setupFab() {
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent expandedMapView = new Intent(TripDetailsFragment.this.getContext(), TripDetailsExpandedActivity.class);
                expandedMapView.putExtra("TRIP_SCORE_ID", tripScore.getTripId());

                expandedMapView.putExtra("SQUARE_MAP", true);
                startActivity(expandedMapView);
            }
        });
    }

    /**
     * A new map fragment is created for every view. When guest trip details are hidden and another
     * user's trip is shown, it is removed instead of attached, and mapVisible becomes false for
     * the rest of this view's life.
     */
    private void setupMapFragment() {
        mapFragment = new TelematicsMapFragment(mapConfig);
        if (settings.isGuestTripDetailsHidden() && isViewingOtherUser()) {
            removeMapFragment();
        } else {
            showMapFragment();
        }
    }

    /**
     * The first block draws the route only if the trip has a last route point and the guest-hiding
     * rule does not apply. Otherwise it just hides the map progress view. The second block
     * attaches or removes the fragment regardless of route points. For example, the user's own
     * trip with no route points still gets a visible fab and an attached map, but no route drawn.
     */
    private void updateMapVisibility(TripScore tripScore) {

        if (tripScore.getLastRoutePoint() != null
                && (!isViewingOtherUser() || !AppConfig.getInstance(getContext()).isGuestTripDetailsHidden())) {
            if (mapFrame != null) {
                if (fab != null) {
                    fab.setVisibility(View.VISIBLE);
                }
                mapFrame.setVisibility(View.VISIBLE);
                if (mapFragment != null) {
                    mapFragment.hideFilterSpinner();
                    mapFragment.showTrip(tripScore);
                    mapFragment.hideMapLabels();
                    mapFragment.clearTripLayers();
                }
            }
        } else {
            hideMapProgress();
        }

        if (settings.isGuestTripDetailsHidden() && isViewingOtherUser()) {
            if (fab != null) {
                fab.setVisibility(View.GONE);
            }
            removeMapFragment();
        } else {
            if (fab != null) {
                fab.setVisibility(View.VISIBLE);
            }
            showMapFragment();
        }

        if (getHostActivity() != null) {
            getHostActivity().invalidateOptionsMenu();
        }
    }

    /**
     * Runs from onResume, after a successful reauthentication, and after an edit. If
     * authentication is needed it returns at once and leaves reauthenticate to call it again.
     * Otherwise it hides both avatars, which load independently, and shows the loading state.
     */
    private void loadTrip() {

        if (TelematicsRequestManager.INSTANCE.needsAuthCall()) {
            reauthenticate();
            return;
        }

        driverImage.setVisibility(View.GONE);
        vehicleImage.setVisibility(View.GONE);
        showState(BaseView.ViewState.LOADING);

        // When no trip owner was passed, the signed-in user's id is used for the fetch.
        tripProvider.fetchTrip(
                userId == null ? currentUserId : userId,
                vehicleId,
                tripId,
                new ProviderCallback<TripScore>(getHostActivity()) {
                    @Override
                    public void onSuccess(TripScore tripScore) {
                        Log.d(TAG, "onTripLoaded: " + tripScore.getTripId());

                        // The callback can arrive after the fragment has lost its context, so
                        // binding is skipped entirely in that case.
                        Context context = getContext();
                        if (context == null) {
                            Log.i(TAG, "TripDetailsFragment TripProvider callback onSuccess, but no context, skipping initialization");
                            return;
                        }
                        loadUser(tripScore.getUserId(), context);
                        if(showVehicleAvatar) {
                            // A vehicle id that is null or the literal string "null" counts as
                            // missing, and the generic placeholder is shown without a fetch.
                            if (tripScore.getVehicleId() != null && !tripScore.getVehicleId().equals("null")) {
                                loadVehicle(tripScore.getVehicleId(), context);
                            } else {
                                vehicleImage.setPlaceholder(context, DrawableResources.icon_genericvehicleavatar_tripdetails);
                                vehicleImage.setVisibility(View.VISIBLE);
                            }
                        }

                        // True only when the passed userId equals the signed-in user's id. A null
                        // userId gives false even though the fetch used currentUserId.
                        isEditable = currentUserId.equals(userId);
                        // Stored for later readers: loadUser's callback, the fab, the edit menu
                        // action and shareTrip.
                        TripDetailsFragment.this.tripScore = tripScore;

                // When charts are enabled the speed samples are fetched and the container that is
                // not used is hidden. When disabled, both containers are hidden and the average
                // speed text is centred instead.
                if (settings.isChartEnabled()) {
                    loadSpeedDetails(tripScore);
                    if (settings.isChartBottomShown()) {
                        getView().findViewById(ViewIds.chart_container).setVisibility(View.GONE);
                    } else {
                        getView().findViewById(ViewIds.chart_container_wtw).setVisibility(View.GONE);
                    }
                } else {
                    getView().findViewById(ViewIds.chart_container).setVisibility(View.GONE);
                    getView().findViewById(ViewIds.chart_container_wtw).setVisibility(View.GONE);
                    avgSpeedView.setGravity(Gravity.CENTER);
                        }

                        // Must precede the formatDateTime calls below, which depend on these
                        // trip-zone formatters.
                        updateDateFormats(tripScore);

                        bindScoreSection(context, tripScore);
                        bindTripDetails(context, tripScore);

                        showAlerts();

                        startDateView.setText(formatDateTime(tripScore.getStartTime()));
                        finishDateView.setText(formatDateTime(tripScore.getEndTime()));

                        // Addresses follow the same guest-hiding rule as the map.
                        if (isViewingOtherUser() && AppConfig.getInstance(context).isGuestTripDetailsHidden()) {
                            startAddressView.hide();
                            finishAddressView.hide();
                        } else {
                            startAddressView.bind(context, tripScore);
                            finishAddressView.bind(context, tripScore);
                        }
                        // Runs after tripScore is known. Its menu invalidation, together with the
                        // one from the DATA state, decides which menu items appear.
                        updateEditAccess(tripScore);
                        setDistractedScore(tripScore.getDistractedScore());

                // The purpose is shown only when the trip has one and the feature is enabled.
                // setPurposeVisibility may still override the result.
                if (tripScore.getPurpose() != null && TripDetailsFragment.this.settings.isTripPurposeEnabled()) {
                    tripPurposeView.setText(tripScore.getPurpose().getLocalizedName(context));
                    setPurposeVisibility(View.VISIBLE);
                }
                distractedDurationView.setText(DateTimeUtils.formatShortDuration(context, tripScore.getDistractionSeconds()));

                // mapVisible is false once the map fragment was removed, so only the map progress
                // indicator is cleared then.
                if (mapVisible) {
                    updateMapVisibility(tripScore);
                } else {
                    hideMapProgress();
                }

                // Switched last, so the page appears only after all sections are bound.
                showState(BaseView.ViewState.DATA);
                    }

                    // After the base handling, the page is replaced by the trip error text, and
                    // isEditable is cleared through showState.
                    @Override
                    public void onError(int statusCode, String responseString, String errorDescription) {
                        super.onError(statusCode, responseString, errorDescription);
                        errorMessageView.setText(StringResourceIds.trip_detail_error);
                        showState(BaseView.ViewState.ERROR);
                    }
                });
    }

    /**
     * Skips the fetch when reauthentication is needed. The role text comes from the stored
     * tripScore, not from the fetched profile. It uses the trip's user display label when
     * self-activation is on and the screen is not small, and the transport mode's name otherwise.
     * The fetched profile is used only for the driver avatar.
     */
    private void loadUser(String userId, Context context) {

        if (TelematicsRequestManager.INSTANCE.needsAuthCall()) {
            reauthenticate();
            return;
        }

        userProvider.fetchUserProfile(userId, true, new ProviderCallback<UserProfile>(getHostActivity()) {
            @Override
            public void onSuccess(UserProfile userProfile) {
                    if (!settings.isSmallScreen()) {
                        if (AppConfig.getInstance(context).isSelfActivationEnabled()) {
                            roleView.setText(tripScore.getUserProfile().getDisplayLabel());
                        } else {
                            roleView.setText(tripScore.getTransportMode().getLocalizedName(getContext(), null));
                        }
                    } else {
                        roleView.setText(tripScore.getTransportMode().getLocalizedName(getContext(), null));
                    }

                    setRoleVisibility(View.VISIBLE);

                if(showDriverAvatar) {
                    driverImage.setVisibility(View.VISIBLE);
                    driverImage.loadAvatar(getContext(), userProfile);
                }
            }

            @Override
            public void onError(int statusCode, String responseString, String errorDescription) {
                super.onError(statusCode, responseString, errorDescription);

                // The error tooltip appears only while this page is visible to the user. The
                // driver avatar stays hidden either way.
                if (getUserVisibleHint()) {
                    UiUtils.setTooltip(getView(), getString(StringResourceIds.user_load_error));
                }
                driverImage.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Fetches the signed-in user's vehicles and picks the one with this id. The result is kept in
     * vehicle so the edit screen can receive it. The avatar becomes visible on success, on an
     * unknown id and on error. The placeholder is used in the last two cases, and the menu is
     * invalidated after success.
     */
    private void loadVehicle(final String vehicleId, Context context) {

        if (TelematicsRequestManager.INSTANCE.needsAuthCall()) {
            reauthenticate();
            return;
        }

        vehicleProvider.fetchVehicle(currentUserId, vehicleId, new ProviderCallback<Automobiles>(getHostActivity()) {
            @Override
            public void onSuccess(Automobiles vehicles) {
                vehicle = vehicles.getVehicle(vehicleId);

                if (vehicle != null) {
                    vehicleImage.loadAvatar(context, vehicle);
                } else {
                    vehicleImage.setPlaceholder(context, DrawableResources.icon_genericvehicleavatar_tripdetails);
                    if (getUserVisibleHint()) {
                        UiUtils.setTooltip(getView(), getString(StringResourceIds.vehicle_download_error));
                    }
                }
                vehicleImage.setVisibility(View.VISIBLE);
                if (getHostActivity() != null) {
                    getHostActivity().invalidateOptionsMenu();
                }
            }

            @Override
            public void onError(int statusCode, String responseString, String errorDescription) {
                super.onError(statusCode, responseString, errorDescription);
                vehicleImage.setPlaceholder(context, DrawableResources.icon_genericvehicleavatar_tripdetails);
                vehicleImage.setVisibility(View.VISIBLE);

                if (getUserVisibleHint()) {
                    UiUtils.setTooltip(getView(), "Unable to load vehicle data.");
                }
            }
        });

    }

    /**
     * Queues a login task. A result of ErrorType.NA counts as success and reruns loadTrip. Any
     * other result is only logged, leaving the screen in whatever state it was in. Without a
     * context nothing is queued.
     */
    private void reauthenticate() {

        final Context context = getContext();
        if(context != null) {
            LoginTask loginTask = new LoginTask(context, (reauthenticationSource, reauthenticationResult) -> {
                if(reauthenticationResult == NetworkException.ErrorType.NA) {
                    Logger.info(TAG, "Reauthentication request succeeded");
                    loadTrip();
                } else {
                    Logger.warn(TAG, "Reauthentication request is failed. Need to authenticate manually.");
                }
            });
            ApiRequestLoader reauthenticationRequestLoader = new ApiRequestLoader(context, loginTask, RequestType.AsyncTask, null);

            TelematicsRequestManager.INSTANCE.addRequest(reauthenticationRequestLoader);
        }
    }

    /**
     * Null alerts leave the view model untouched, so the observer never fires and the alerts stub
     * stays uninflated.
     */
    private void showAlerts() {
        if (tripScore.getAlerts() != null) {
            alertsViewModel.setAlerts(tripScore.getAlerts());
        }
    }

    /**
     * Uses the signed-in user's data collection type, not the trip owner's. OBD hides the
     * distracted driving section, while MOBILE and UNKNOWN show it.
     */
    private void showDistractedIcon() {
        switch (SessionManager.getInstance().loadUserProfile(getContext()).getDataCollectionType()) {
            case OBD:
                distractedDrivingContainer.setVisibility(View.GONE);
                break;
            case MOBILE:
            case UNKNOWN:
                distractedDrivingContainer.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * With self-activation on and purpose not limited to the title, the purpose is made INVISIBLE
     * whatever is passed, so it keeps its space. Otherwise the separator copies the role view's
     * visibility when the purpose is shown. For example, purpose VISIBLE with role GONE leaves the
     * separator GONE.
     */
    private void setPurposeVisibility(int visibility) {
        if (AppConfig.getInstance(getContext()).isSelfActivationEnabled() && !settings.isPurposeOnlyInTitle()) {
            tripPurposeView.setVisibility(View.INVISIBLE);
        } else {
            roleSeparator.setVisibility(visibility == View.VISIBLE && !settings.isPurposeOnlyInTitle()
                    ? roleView.getVisibility() : View.GONE);
            tripPurposeView.setVisibility(visibility);
        }
    }

    /**
     * Mirror of setPurposeVisibility: the separator copies the purpose view's visibility when the
     * role is shown. When purpose is limited to the title, the separator is always GONE and the
     * role view itself is left untouched.
     */
    private void setRoleVisibility(int visibility) {
        roleSeparator.setVisibility(visibility == View.VISIBLE && !settings.isPurposeOnlyInTitle()
                ? tripPurposeView.getVisibility() : View.GONE);
        if (!settings.isPurposeOnlyInTitle()) {
            roleView.setVisibility(visibility);
        }
    }

    /**
     * Edit access needs a trip and a known signed-in user. Users enrolled as
     * MOBILE_WITH_VEHICLE_IDENTIFIER also need at least one associated user. The menu is
     * invalidated so onCreateOptionsMenu can add or drop the edit menu.
     */
    private void updateEditAccess(TripScore tripScore) {
        UserProfile profile = SessionManager.getInstance().loadUserProfile(getContext());
        if (profile != null && profile.getEnrollmentType() == UserProfile.ENROLLMENT_TYPE_ENUM.MOBILE_WITH_VEHICLE_IDENTIFIER) {
            hasEditAccess = tripScore != null && currentUserId != null
                    && profile.getAssociatedUsers() != null && profile.getAssociatedUsers().size() > 0;
        } else {
            hasEditAccess = tripScore != null && currentUserId != null;
        }

        if (getHostActivity() != null) {
            getHostActivity().invalidateOptionsMenu();
        }
    }

    /**
     * The section is hidden when trip details are off, or when Wtw scoring is on but Wtw trip
     * details are not. Distances and speeds use the configured length units.
     */
    private void bindTripDetails(Context c, TripScore tripScore) {
        View v = getView();

        if (v == null) {
            return;
        }

        if (getContext() == null || !settings.isTripDetailsShown()
                || (settings.isWtwScoringEnabled() && !settings.isWtwTripDetailsEnabled())) {
            v.findViewById(ViewIds.trip_detail_container).setVisibility(View.GONE);
            return;
        }
        v.findViewById(ViewIds.trip_detail_container).setVisibility(View.VISIBLE);

        TextView distanceView = v.findViewById(ViewIds.distance_value);
        TextView timeView = v.findViewById(ViewIds.time_value);
        TextView maxSpeedView = v.findViewById(ViewIds.max_speed_value);
        TextView eventsPerMileView = v.findViewById(ViewIds.events_value);
        View eventsContainer = v.findViewById(ViewIds.events_container);
        LengthUnits lengthUnits = AppConfig.getInstance(c).getLengthUnits();

        distanceView.setText(lengthUnits.formatDistance(c, tripScore.getKilometers()));
        timeView.setText(DateTimeUtils.formatDuration(c, tripScore.getDurationSeconds()));
        // For DRIVER trips the transport-mode check below runs last, so it shows the events
        // container even when no component scores are configured. For other modes it hides the
        // container.
        if (settings.getComponentScores() == null || settings.getComponentScores().isEmpty()) {
            eventsContainer.setVisibility(View.GONE);
        } else {
            eventsPerMileView.setText(String.valueOf(tripScore.countEvents(c)));
        }
        maxSpeedView.setText(lengthUnits.formatSpeed(c, tripScore.getMaxSpeed()));
        avgSpeedView.setText(lengthUnits.formatSpeed(c, tripScore.getAvgSpeed()));
        if (tripScore.getTransportMode() == TransportMode.DRIVER) {
            eventsPerMileView.setText(String.valueOf(tripScore.countEvents(c)));
            eventsContainer.setVisibility(View.VISIBLE);
        } else {
            eventsContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Chart x values are milliseconds since trip start, so each label adds startMillis back and
     * formats the result in the trip's zone. For example, a value of 90000 with a 10:00 start
     * gives "10:01" with the HH:mm pattern. 24-hour labels use text size 15, others 12.
     */
    private ValueFormatter createTimeAxisFormatter(Context context, final long startMillis, TimeZone timeZone)
            throws ParseException {
        boolean is24HourFormat = settings.isOnly24HourClock() || android.text.format.DateFormat.is24HourFormat(context);

        speedChart.getXAxis().setTextSize(is24HourFormat ? 15 : 12);

        final DateFormat timeFormat;

        if (settings.isOnly24HourClock()) {
            timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
        } else {
            timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT);
        }

        timeFormat.setTimeZone(timeZone);

        return new ValueFormatter() {
            @Override
            public String getAxisLabel(float value, AxisBase axis) {
                return timeFormat.format(new Date(startMillis + (long) value));
            }
        };

    }

    /**
     * Replacing under the tag "map" means repeated calls swap the map fragment in the frame rather
     * than stacking copies.
     */
    private void showMapFragment() {
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.replace(ViewIds.trip_details_frame_map, mapFragment, "map");
        commitTransaction(ft);
    }

    /**
     * Does nothing without a context or a trip. Only the success path is handled here, and it
     * builds the chart from the returned samples.
     */
    public void loadSpeedDetails(final TripScore tripScore) {
        if (getContext() == null || tripScore == null) {
            return;
        }

        tripProvider.fetchSpeedDetails(tripScore.getTripId(), new ProviderCallback<List<SpeedDetails>>(getHostActivity()) {
            @Override
            public void onSuccess(List<SpeedDetails> speedDetailsList) {
                buildSpeedChart(speedDetailsList, tripScore);
            }
        });
    }

    public void hideMapProgress() {
        if (mapProgressBar != null) {
            mapProgressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Compared with Objects.equals, so two null ids count as the same user, while a null userId
     * with a signed-in user counts as another user.
     */
    protected boolean isViewingOtherUser() {
        return !Objects.equals(currentUserId, userId);
    }

    /**
     * Points are (ms since start, speed in display units). A leading (0,0) and trailing zeros at
     * the last sample and at trip end close the filled area onto the baseline. For example, start
     * 1000 and one sample at 61000 give (0,0), (60000, s), (60000,0) and (end−start,0). An empty
     * list yields only (0,0).
     */
    LineChart buildSpeedChart(List<SpeedDetails> speedDetails, TripScore tripScore) {

        LengthUnits units = AppConfig.getInstance(getContext()).getLengthUnits();

        long startMillis = tripScore.getStartTime().getTime();
        long endMillis = tripScore.getEndTime().getTime();

        // Create data for the chart
        List<Entry> entries = new ArrayList<>();
        float maxSpeed = 0;
        entries.add(new Entry(0, 0));
        for (int i = 0; i < speedDetails.size(); i++) {
            entries.add(new Entry(speedDetails.get(i).getTime() - startMillis, (float) units.convertDistance(speedDetails.get(i).getSpeed())));
            maxSpeed = Math.max(maxSpeed, (float) units.convertDistance(speedDetails.get(i).getSpeed()));
        }
        if (!speedDetails.isEmpty()) {
            entries.add(new Entry(speedDetails.get(speedDetails.size() - 1).getTime() - startMillis, 0));
            entries.add(new Entry(endMillis - startMillis, 0));
        }

        LineDataSet set = new LineDataSet(entries, "");
        set.setDrawCircles(false);
        set.setDrawCircleHole(false);
        if (getHostActivity() != null) {
            set.setColor(ContextCompat.getColor(getHostActivity(), ColorRes.chart_line_color));
            set.setFillColor(ContextCompat.getColor(getHostActivity(), ColorRes.chart_fill_color));
        }
        set.setDrawValues(false);
        set.setDrawFilled(true);
        set.setDrawHighlightIndicators(false);

        LineData lineData = new LineData(set);
        speedChart.setData(lineData);

        speedChart.getLegend().setEnabled(false);
        speedChart.getDescription().setEnabled(false);
        // A ParseException only skips the time labels. The chart is still drawn.
        try {
            if (getContext() != null) {
                speedChart.getXAxis().setValueFormatter(createTimeAxisFormatter(getContext(), startMillis, tripScore.getTimeZone()));
            }
        } catch (ParseException exception) {
            exception.printStackTrace();
        }

        configureChart();

        // The average speed is converted with the same units as the points, so the dashed line
        // sits on the same scale.
        LimitLine avgSpeedMark = new LimitLine((float) units.convertDistance(tripScore.getAvgSpeed()));
        if (getContext() != null) {
            avgSpeedMark.setLineColor(ContextCompat.getColor(getContext(), ColorRes.speed_chart_limit_line_color));
        }
        avgSpeedMark.enableDashedLine(10f, 15f, 0f);
        avgSpeedMark.setLineWidth(1.5f);

        // Existing limit lines are cleared first, so reloading the trip does not stack duplicate
        // average or speed-limit lines.
        speedChart.getAxisLeft().removeAllLimitLines();

        speedChart.getAxisLeft().addLimitLine(avgSpeedMark);
        // The speed-limit value comes from an integer resource chosen by the unit system, so it
        // matches the converted axis.
        if (getContext() != null && AppConfig.getInstance(getContext()).isSpeedLimitLineShown()) {
            int speedLimit = getContext().getResources().getInteger(
                    units.isMetric() ? IntegerConfig.speed_limit_km
                            : IntegerConfig.speed_limit_mph);
            LimitLine objectSpeedMark = new LimitLine(speedLimit);
            if (getContext() != null) {
                objectSpeedMark.setLineColor(ContextCompat.getColor(getContext(), ColorRes.warning_line_color));
            }
            objectSpeedMark.setLineWidth(1.5f);
            speedChart.getAxisLeft().addLimitLine(objectSpeedMark);
        }

        speedChart.invalidate();

        speedChart.notifyDataSetChanged();

        return speedChart;
    }

    /**
     * Fields keep their earlier values when there are no arguments. The trip id falls back to a
     * plain "tripId" key when the prefixed key is absent.
     */
    protected void readArguments() {
        if (getArguments() != null) {
            vehicleId = getArguments().getString("c.i.t.vehicle_id", null);
            userId = getArguments().getString("c.i.t.user_id", null);
            tripId = getArguments().getString("c.i.t.trip_id",
                    getArguments().getString("tripId", null));
        }
    }

    /**
     * Uses forced label counts, a y axis fixed from 0 to a maximum from resources chosen by units,
     * and no right axis. Zoom, scaling and drag are all disabled, so the whole trip stays in view.
     */
    public void configureChart() {

        LengthUnits units = AppConfig.getInstance(getContext()).getLengthUnits();

        XAxis xAxis = speedChart.getXAxis();
        xAxis.setLabelCount(5, true);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.enableGridDashedLine(25, 1500, 0);
        xAxis.setGridLineWidth(1);
        xAxis.setYOffset(15);
        YAxis leftAxis = speedChart.getAxisLeft();
        leftAxis.setLabelCount(3, true);
        leftAxis.setGranularity(1);
        leftAxis.setAxisMinimum(0);
        if (getContext() != null) {
            leftAxis.setAxisMaximum(getContext().getResources().getInteger(
                    units.isMetric() ? IntegerConfig.speed_graph_max_y_km
                            : IntegerConfig.speed_graph_max_y_mph));
        }
        leftAxis.setDrawAxisLine(true);
        leftAxis.setTextSize(15);
        leftAxis.setXOffset(15);
        speedChart.getAxisRight().setEnabled(false);
        speedChart.setPinchZoom(false);
        speedChart.setVisibleXRangeMinimum(1);
        speedChart.setVisibleYRangeMinimum(1.0f, YAxis.AxisDependency.LEFT);
        speedChart.setExtraBottomOffset(15f);
        speedChart.setExtraRightOffset(30f);
        speedChart.setScaleEnabled(false);
        speedChart.setDoubleTapToZoomEnabled(false);
        speedChart.setDragEnabled(false);
    }

    /**
     * A negative score means none. The wheel is left untouched then, as it is when Wtw scoring is
     * enabled.
     */
    protected void setDistractedScore(int score) {
        if(settings.isWtwScoringDisabled() && distractedScoreWheel != null && score >= 0){
            distractedScoreWheel.setVisibility(View.VISIBLE);
            distractedScoreWheel.setScore(score);
        }
    }

    /**
     * The throwaway ScoreWheel only supplies the minimum valid score. The overall section shows
     * only for DRIVER trips at or above that score when the show_scores flag is set.
     * ViewStub.inflate replaces the stub in the hierarchy, so on later loads the stub lookup
     * returns null and the inflated score layout is not rebound.
     */
    protected void bindScoreSection(Context context, TripScore tripScore) {
        if (context == null) return;
        ScoreWheel sw = new ScoreWheel(context);
        if (tripScore.getTransportMode() == TransportMode.DRIVER && tripScore.getOverallScore() >= (sw.getMinScore())
                && getResources().getBoolean(FeatureFlags.show_scores)) {
            overallScoreContainer.setVisibility(View.VISIBLE);
            if (getView() != null) {
                ViewStub s = getView().findViewById(ViewIds.score_stub_view);
                if (s != null) {
                    // Three layouts are possible. The Wtw details layout gets a wheel and score
                    // bars with help texts. The plain Wtw layout puts the overall score on a seek
                    // bar with score bars. Otherwise the ims layout gets a wheel plus component
                    // wheels, and the map's bottom bar is hidden.
                    if (settings.isWtwScoringEnabled()) {
                        if (settings.isWtwTripDetailsEnabled()) {
                            s.setLayoutResource(LayoutRes.layout_trip_score_container_wtw_scorewheeloverall);
                            View v = s.inflate();
                            sw = v.findViewById(ViewIds.overall_score);
                            sw.setScore(tripScore.getScore());

                            RecyclerView scoreList = v.findViewById(ViewIds.score_bars_list);
                            scoreList.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
                            scoreList.setAdapter(new MissingScoreAdapter(context,
                                    Arrays.asList(getString(StringResourceIds.trip_details_smoothness),
                                            getString(StringResourceIds.trip_details_time),
                                            getString(StringResourceIds.trip_details_road_risk)),
                                    Arrays.asList(
                                            (int) tripScore.getSmoothness(),
                                            tripScore.getTimeOfDay(),
                                            (int) tripScore.getRoads()),
                                    null,
                                    Arrays.asList(getString(StringResourceIds.trip_smoothness_help),
                                            getString(StringResourceIds.trip_time_help),
                                            getString(StringResourceIds.trip_road_risk_help))
                            ));
                        } else {
                            s.setLayoutResource(LayoutRes.layout_trip_score_container_wtw);
                            View v = s.inflate();
                            ((SeekBar) v.findViewById(ViewIds.trip_score_bar)).setSecondaryProgress(tripScore.getOverallScore());

                            RecyclerView scoreList = v.findViewById(ViewIds.score_bars_list);
                            scoreList.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
                            scoreList.setAdapter(new MissingScoreAdapter(context,
                                    Arrays.asList(getString(StringResourceIds.trip_details_smoothness),
                                            getString(StringResourceIds.trip_details_time),
                                            getString(StringResourceIds.trip_details_road_risk)),
                                    Arrays.asList(
                                            (int) tripScore.getSmoothness(),
                                            tripScore.getTimeOfDay(),
                                            (int) tripScore.getRoads())));
                        }
                    } else {
                        if(mapFragment != null) {
                            mapFragment.hideBottomBar();
                        }
                        s.setLayoutResource(LayoutRes.layout_trip_score_container_ims);
                        View v = s.inflate();
                        sw = v.findViewById(ViewIds.overall_score);
                        sw.setScore(tripScore.getScore());
                        ComponentScoreView componentScoreView =
                                v.findViewById(ViewIds.component_score_container);
                        componentScoreView.setScrollWheels(tripScore);
                    }
                }
            }
        } else {
            overallScoreContainer.setVisibility(View.GONE);
            if(mapFragment != null) {
                mapFragment.hideBottomBar();
            }
        }
        // The distracted section appears only without Wtw scoring and when DISTRACTED is among the
        // configured component scores. showDistractedIcon then decides by data collection type.
        if(!settings.isWtwScoringEnabled() && settings.getComponentScores().contains(DrivingEventType.DISTRACTED)){
            showDistractedIcon();
        } else {
            distractedDrivingContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Registers the listener with the map fragment. When a non-null bitmap comes back, it is
     * shared together with the overall score view and the share text. Without a map fragment
     * nothing is shared.
     */
    public void shareTrip() {
        if (shareCallback == null) {
            shareCallback = bitmap -> {
                if (bitmap != null) {
                    bitmapSharer.shareViewWithBitmap(bitmap,
                            getView().findViewById(ViewIds.overall_score_container_to_share),
                            getContext(),
                            true,
                            getString(StringResourceIds.trip_share_text, getString(StringResourceIds.app_name)));
                }
            };
        }

        if (mapFragment != null) {
            mapFragment.setCameraListener(shareCallback);
        }
    }

    /**
     * 8905 is the request code passed to EditTripDetailsActivity.launch. After a confirmed edit
     * the host is marked RESULT_OK. A hidden trip closes the host. Otherwise a non-blank returned
     * user id replaces userId and the trip is reloaded.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == 8905 && resultCode == Activity.RESULT_OK
                && intent.getBooleanExtra("c.i.t.trip_edited_id", false)) {
            if (getHostActivity() != null) {
                getHostActivity().setResult(Activity.RESULT_OK, null);
            }
            if (intent.getBooleanExtra("c.i.t.trip_hide_id", false)) {
                if (getHostActivity() != null) {
                    getHostActivity().finish();
                }
            } else {
                String NewUserId = intent.getStringExtra("c.i.t.user_id");
                if (NewUserId != null && !NewUserId.trim().isEmpty()) {
                    userId = NewUserId;
                }
                loadTrip();
            }
        }
    }

    /**
     * Only cancels in-flight requests. No reload is started here.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        cancelRequests();
    }

    /**
     * The view model is scoped to this fragment and must exist before onCreateView registers its
     * observer.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        bitmapSharer = new ScreenshotSharer(getContext());
        alertsViewModel = ViewModelProviders.of(this).get(TripViewModel.class);
    }

    /**
     * The edit menu is inflated only when hasEditAccess is true, and updateEditAccess invalidates
     * the menu to reach this point again.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        if (hasEditAccess) {
            inflater.inflate(MenuResources.edit_menu, menu);
        }
    }

    /**
     * Order matters here. Arguments and currentUserId must be set before setupMapFragment checks
     * isViewingOtherUser, and settings before initViews. The providers exist only after this
     * method, so cancelRequests and loadTrip depend on it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        readArguments();
        currentUserId = SessionManager.loadUserId(getContext());
        hasEditAccess = false;

        // An existing settings instance is kept when the view is recreated.
        if (settings == null) {
        settings = AppConfig.getInstance(getContext());
        }

        View v = inflater.inflate(LayoutRes.fragment_trip_details, container, false);
        initViews(v);
        setupMapFragment();
        setupFab();
        tripProvider = new TripProvider(getContext());
        vehicleProvider = new VehicleProvider(getContext());
        userProvider = new UserProvider(getContext());

        UserProfile userProfile = SessionManager.getInstance().loadUserProfile(getContext());
        // The driver avatar needs the setting and a loaded profile whose enrollment is not OBD.
        // The vehicle avatar needs non-flexible enrollment and an inactive account.
        showDriverAvatar = settings.isDriverAvatarShown() && userProfile != null && userProfile.getEnrollmentType() != UserProfile.ENROLLMENT_TYPE_ENUM.OBD;
        showVehicleAvatar = settings.isNonFlexibleEnrollment() && !AccountHelper.isAccountActive(getContext());


        // The stub is found only on the first emission, because inflating it removes it, so later
        // emissions leave the list as it is. Rows follow a fixed order, one per non-empty alert
        // kind. For example, braking plus speed alerts give two rows, the second carrying the
        // formatted speed.
        alertsViewModel.getAlertsLiveData().observe(getViewLifecycleOwner(), alerts -> {
            ViewStub alertsStub = getView().findViewById(ViewIds.trip_details_stub_alerts);
            if (alertsStub != null) {
                alertsStub.inflate();
                Context c = getContext();
                if (c == null) {
                    return;
                }
                List<String> alertsList = new ArrayList<>();
                List<Integer> alertsPins = new ArrayList<>();
                if (alerts.accelerationAlerts.size() > 0) {
                    alertsList.add(c.getString(StringResourceIds.alert_acceleration));
                    alertsPins.add(DrawableResources.ic_acceleration_alert);
                }
                if (alerts.brakingAlerts.size() > 0) {
                    alertsList.add(c.getString(StringResourceIds.alert_braking));
                    alertsPins.add(DrawableResources.ic_braking_alert);
                }
                if (alerts.geofenceAlerts.size() > 0) {
                    alertsList.add(c.getString(StringResourceIds.alert_geofence));
                    alertsPins.add(DrawableResources.ic_geofence_alert);
                }
                if (alerts.getSpeedAlert() != null) {
                    final LengthUnits units = AppConfig.getInstance(c).getLengthUnits();
                    alertsList.add(String.format(Locale.getDefault(), c.getString(StringResourceIds.speed_alert),
                            units.formatSpeed(c, alerts.getSpeedAlert().speed)));
                    alertsPins.add(DrawableResources.ic_speed_alert);
                }
                if (alerts.distractedAlerts.size() > 0) {
                    alertsList.add(c.getString(StringResourceIds.distracted_event));
                    alertsPins.add(DrawableResources.ic_ddr_alert);
                }
                if (alerts.curfewAlert != null) {
                    alertsList.add(c.getString(StringResourceIds.alert_curfew));
                    alertsPins.add(DrawableResources.ic_curfew_alert);
                }
                RecyclerView alertsRecycler = getView().findViewById(ViewIds.trip_info_recycler_alerts);
                alertsRecycler.setLayoutManager(new LinearLayoutManager(c, RecyclerView.VERTICAL, false));
                alertsRecycler.setAdapter(new TextListAdapter(alertsList.toArray(new String[0]), alertsPins.toArray(new Integer[0])));
            }
        });

        return v;
    }

    /**
     * Requests are cancelled before the view is torn down, so callbacks do not try to bind views
     * that are going away.
     */
    @Override
    public void onDestroyView() {
        cancelRequests();
        super.onDestroyView();
    }

    /**
     * Edit opens only when a trip is loaded, and passes vehicle, which may still be null if the
     * vehicle fetch has not finished. Both actions report the item as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == ViewIds.edit_option) {
            if (tripScore != null && getHostActivity() != null) {
                EditTripDetailsActivity.launch(this, tripScore, vehicle, 8905);
            }
            return true;
        } else if (id == ViewIds.share) {
            shareTrip();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Share is shown only for the user's own trip, when sharing is enabled and the map frame is
     * visible. Otherwise it is hidden in those cases or left as inflated. The edit item follows
     * isEditable.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        MenuItem shareItem = menu.findItem(ViewIds.share);
        if (shareItem != null && settings.isShareButtonShown() && currentUserId.equals(userId)) {
            if (mapFrame.getVisibility() == View.VISIBLE) {
                shareItem.setVisible(true);
            } else {
                shareItem.setVisible(false);
            }
        }

        MenuItem editItem = menu.findItem(ViewIds.edit_option);
        if (editItem != null) {
            editItem.setVisible(isEditable);
        }
    }

    /**
     * The trip is refetched on every resume, including on return from the expanded map.
     */
    @Override
    public void onResume() {
        super.onResume();

        loadTrip();
    }

    /**
     * Forwards the visibility hint to the map fragment when one exists, so it tracks this page's
     * visibility.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        AnalyticsFragment mapFragmentToNotify = mapFragment;
        if (mapFragmentToNotify != null) {
            mapFragmentToNotify.setUserVisibleHint(isVisibleToUser);
        }
    }
}
