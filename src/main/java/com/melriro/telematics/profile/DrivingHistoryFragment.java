/*
 * Shows a driving-history profile screen: a multi-month summary list, a year-to-date header
 * summary and per-vehicle or per-user score charts, all fed into one DrivingHistoryAdapter.
 * onViewCreated captures the context and starts three loads at once. When the vehicle loader
 * finishes, it fans out into one statistics request per vehicle or per user. Every request is
 * bracketed by beginLoading and endLoading around the shared loadingCount, so the progress bar
 * stays up until the last callback returns; the empty or data state is then picked from the
 * adapter. A flag stops the loader teardown in onLoadFinished from ending the same load a second
 * time through onLoaderReset.
 */
package com.melriro.telematics.profile;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.RecyclerView;

import com.melriro.telematics.LayoutRes;
import com.melriro.telematics.drawable.ViewIds;
import com.melriro.telematics.base.view.BaseView;
import com.melriro.telematics.base.provider.ProviderCallback;
import com.melriro.telematics.data.Automobiles;
import com.melriro.telematics.data.activation.SessionManager;
import com.melriro.telematics.data.users.provider.UserProvider;
import com.melriro.telematics.data.users.request.DrivingSummaryRequest;
import com.melriro.telematics.network.ApiRequest;
import com.melriro.telematics.network.ApiRequestLoader;
import com.melriro.telematics.network.NetworkCallbacks;
import com.melriro.telematics.network.RequestType;
import com.melriro.telematics.network.TelematicsRequestManager;
import com.melriro.telematics.profile.ChartKey;
import com.melriro.telematics.trips.provider.TripProvider;
import com.melriro.telematics.utils.DateTimeUtils;

import lib.common.util.log.Logger;

import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class DrivingHistoryFragment extends Fragment implements LoaderManager.LoaderCallbacks<Automobiles> {
    private static final String TAG = DrivingHistoryFragment.class.getSimpleName();
    private DrivingHistoryAdapter adapter;
    private RecyclerView recyclerView;
    private UserProvider userProvider;
    private TripProvider tripProvider;
    private TextView noDataView;
    private ProgressBar progressBar;
    private Context context;

    /**
     * Number of requests still outstanding. LOADING is shown while it is above zero, so each
     * beginLoading must be matched by exactly one endLoading, or the screen stays on the spinner
     * or switches too early.
     */
    private int loadingCount;

    /** True while onLoadFinished destroys the vehicle loader after it has already ended loading. */
    private boolean destroyingFinishedLoader;

    /**
     * Makes exactly one of the empty text, the progress bar and the list visible; any other state
     * leaves the visibilities unchanged.
     */
    private void showState(BaseView.ViewState viewState) {
        switch (viewState) {
            case DATA:
                noDataView.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                break;
            case LOADING:
                noDataView.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
                break;
            case EMPTY:
                noDataView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * Each of the three calls raises loadingCount once, so the first endLoading cannot reveal
     * results while the other loads are still pending.
     */
    private void loadAllData() {
        loadPreviousMonthSummary();
        loadYearSummary();
        startNetworkLoader();
    }

    private void loadPreviousMonthSummary() {
        Calendar calendar = Calendar.getInstance();
        Date upper = calendar.getTime();
        // The window starts on the first day of the month two months back, clamped to January of
        // the current year. In May (MONTH 4) it starts on March 1, covering March, April and May
        // to date. In February (MONTH 1) it starts on January 1, so it covers only two months.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        int month = calendar.get(Calendar.MONTH);
        if (month < 3) {
            calendar.set(Calendar.MONTH, 0);
        } else {
            calendar.set(Calendar.MONTH, month - 3 + 1);
        }

        Date bottom = calendar.getTime();
        // Returns before beginLoading, so a skipped request never leaves the counter raised.
        if (context == null) return;

        beginLoading();
        userProvider.loadDrivingSummaries(SessionManager.loadUserId(context), bottom,
                upper, DrivingSummaryRequest.Grouping.MONTH, new ProviderCallback<List<DrivingSummary>>(getActivity()) {
                    @Override
                    public void onSuccess(List<DrivingSummary> drivingSummaries) {
                        // Sorted by DrivingSummary's natural order and then reversed, so the list
                        // shows that order back to front. An empty result leaves the adapter's
                        // previous summaries in place.
                        Collections.sort(drivingSummaries);
                        Collections.reverse(drivingSummaries);
                        if (!drivingSummaries.isEmpty()) {
                            adapter.setSummaries(drivingSummaries);
                        }
                        endLoading();
                    }

                    @Override
                    public void onError(int errorCode, String httpMessage, String responseString) {
                        super.onError(errorCode, httpMessage, responseString);
                        Log.e(TAG, "Unable to load previous month driving summary. " + (responseString == null ? "" : responseString));
                        endLoading();
                    }
                });
    }

    @Override
    public Loader<Automobiles> onCreateLoader(int id, Bundle args) {
        // Loading starts as soon as the loader is created, for the user id stored in the session
        // for the captured context.
        Loader<Automobiles> loader = new VehicleDataLoader(context, SessionManager.loadUserId(context), true);
        loader.forceLoad();
        return loader;
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Automobiles> loader, Automobiles data) {
        // Only the loader that startNetworkLoader registers under id 100001 is handled. A result
        // from any other loader id is ignored and does not end a load.
        if (loader.getId() == 100001) {
            Automobiles.Vehicle[] vehicles = null;
            if (data != null) {
                vehicles = data.getVehicles();
            }

            List<UserProfile> associateUsers = null;
            if (context == null)
                return;

            UserProfile profile = SessionManager.getInstance().loadUserProfile(context);
            if (profile != null) {
                associateUsers = profile.getAssociatedUsers();
            }

            // Chart sources are chosen in priority order. With vehicles, there is one score per
            // vehicle, keyed by vehicle. With no vehicles, the signed-in profile and each
            // associated user are scored, each keyed by user. Otherwise only the profile is
            // scored, with a null key. When data is null, vehicles stay null and the user branches
            // decide.
            if (vehicles != null && vehicles.length > 0) {
                for (Automobiles.Vehicle vehicle : vehicles) {
                    loadVehicleScore(vehicle);
                }
            } else if (associateUsers != null && !associateUsers.isEmpty()) {
                loadUserScore(profile, false);
                for (UserProfile userProfile : associateUsers) {
                    loadUserScore(userProfile, false);
                }
            } else if (profile != null) {
                loadUserScore(profile, true);
            }

            // Ends the loader's own load only after the per-vehicle or per-user requests above
            // have raised the counter, so the spinner is not dropped between them. The flag set
            // around destroyLoader keeps onLoaderReset from ending this load a second time.
            endLoading();
            destroyingFinishedLoader = true;
            getLoaderManager().destroyLoader(100001);
            destroyingFinishedLoader = false;
        }
    }

    /**
     * A vehicle without an id is logged and skipped before beginLoading, so it adds nothing to the
     * counter. Statistics cover the range from DateTimeUtils.startOfYear() up to now.
     */
    private void loadVehicleScore(Automobiles.Vehicle vehicle) {
        if (vehicle.getVehicleId() == null) {
            Logger.error(TAG, "Vehicle ID doesn't exist.");
            Log.e(TAG, "Vehicle ID doesn't exist.");
            return;
        }
        Date end = new Date();
        Date start = DateTimeUtils.startOfYear();
        Log.d(TAG, "Statistic score loading started for vehicle: " + vehicle.getName());
        beginLoading();
        ChartKey key = new ChartKey(vehicle.getVehicleId(), vehicle.getName(), ChartKey.KeyType.VEHICLE);
        tripProvider.getStatistics(true, vehicle.getVehicleId(), start, end, new StatisticScoreCallback(getActivity(), key));
    }

    /**
     * Uses the same range as loadVehicleScore, but requests with the vehicle flag false and the
     * user id. When loadChartData is true, the callback gets a null key instead of one built from
     * the user's id and display label.
     */
    private void loadUserScore(final UserProfile userProfile, boolean loadChartData) {
        Date end = new Date();
        Date start = DateTimeUtils.startOfYear();
        Log.d(TAG, "Statistic score loading started for user: " + userProfile.buildDisplayLabel(true));
        beginLoading();
        ChartKey key = new ChartKey(userProfile.getUserId(), userProfile.buildDisplayLabel(true), ChartKey.KeyType.USER);
        tripProvider.getStatistics(false, userProfile.getUserId(), start, end, new StatisticScoreCallback(getActivity(),
                loadChartData ? null : key));
    }

    /**
     * The request is tagged with the same id 100001 that onLoadFinished checks, and the fragment
     * is passed as the loader callbacks. The beginLoading here is balanced by endLoading in
     * onLoadFinished, or in onLoaderReset if the loader is reset first.
     */
    private void startNetworkLoader() {
        NetworkCallbacks callbacks = NetworkCallbacks.CallbacksFactory.create(this, getActivity());
        ApiRequest request = new ApiRequest(callbacks, String.valueOf(100001), null, null);
        ApiRequestLoader loader = new ApiRequestLoader(getActivity(), getLoaderManager(), RequestType.Loader, request);
        TelematicsRequestManager.INSTANCE.addRequest(loader);
        beginLoading();
    }

    /**
     * Requests one ungrouped summary from the start of the year up to now. Its first element
     * becomes the adapter's header; an empty list leaves the header unchanged.
     */
    private void loadYearSummary() {
        Date upper = new Date();
        Date bottom = DateTimeUtils.startOfYear();
        if (context == null) return;

        beginLoading();
        userProvider.loadDrivingSummaries(SessionManager.loadUserId(context), bottom,
                upper, DrivingSummaryRequest.Grouping.NONE, new ProviderCallback<List<DrivingSummary>>(getActivity()) {
                    @Override
                    public void onSuccess(List<DrivingSummary> drivingSummaries) {
                        if (!drivingSummaries.isEmpty()) {
                            adapter.setHeaderSummary(drivingSummaries.get(0));
                        }
                        endLoading();
                    }

                    @Override
                    public void onError(int errorCode, String httpMessage, String responseString) {
                        super.onError(errorCode, httpMessage, responseString);
                        Log.e(TAG, "Unable to load yearly driving summary. " + (responseString == null ? "" : responseString));
                        endLoading();
                    }
                });
    }

    /**
     * Only the step from no pending requests switches to LOADING, so nested calls do not redraw
     * the views.
     */
    private void beginLoading() {
        if (loadingCount <= 0) {
            showState(BaseView.ViewState.LOADING);
        }
        loadingCount++;
    }

    /**
     * When the last pending request ends, the state is taken from the adapter's contents and the
     * list is refreshed once for all data gathered meanwhile. A counter that drops below zero also
     * enters this branch.
     */
    private void endLoading() {
        loadingCount--;
        if (loadingCount <= 0) {
            showState(adapter.isEmpty() ? BaseView.ViewState.EMPTY : BaseView.ViewState.DATA);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onLoaderReset(Loader<Automobiles> loader) {
        // A reset counts as the end of the network loader's request, unless onLoadFinished has
        // already ended it.
        if (!destroyingFinishedLoader) {
            endLoading();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter and providers are created once per fragment instance, so they outlive
        // recreation of the view.
        if (getContext() != null) {
            adapter = new DrivingHistoryAdapter(getContext());
            userProvider = new UserProvider(getContext());
            tripProvider = new TripProvider(getContext());
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(LayoutRes.fragment_profile_driving_history, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // loadAllData runs again each time the view is created, so chart entries gathered for the
        // old view are dropped here.
        adapter.clearChartEntries();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        noDataView = view.findViewById(ViewIds.no_data_text_view);
        progressBar = view.findViewById(ViewIds.profile_pb);
        recyclerView = view.findViewById(ViewIds.recycler);
        recyclerView.setAdapter(adapter);

        // context is set from the view before loadAllData, because the summary loads read it and
        // return early while it is null.
        context = view.getContext();
        loadAllData();
    }

    /**
     * Adds one chart entry under its key when a statistics call succeeds with a score, and ends
     * exactly one load per callback, whether it succeeds or fails.
     */
    private class StatisticScoreCallback extends ProviderCallback<StatisticScore> {
        private ChartKey target;

        StatisticScoreCallback(Activity activity, ChartKey target) {
            super(activity);
            this.target = target;
        }

        @Override
        public void onSuccess(StatisticScore statisticScore) {
            if (statisticScore != null) {
                Log.d(TAG, "Statistic score for item\"" + target + "\" has been loaded");
                adapter.addChartEntry(target, statisticScore);
            }
            endLoading();
        }

        @Override
        public void onError(int errorCode, String httpMessage, String responseString) {
            super.onError(errorCode, httpMessage, responseString);
            Log.e(TAG, "Unable to load statistic scores. " + (responseString == null ? "" : responseString));
            // On this status the key still gets an entry, with no score; other errors add nothing
            // to the adapter.
            if (errorCode == 204) {
                // No Content
                adapter.addChartEntry(target, null);
            }
            endLoading();
        }
    }
}
