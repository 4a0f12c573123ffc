/*
 * Shows the user's leaderboards and lets the user join or leave the public leaderboard. On every
 * onStart it fetches the opt-in status, then the personal leaderboards. Along the way it moves
 * between loading, data and error views, which also decide whether the create menu item is
 * enabled. The join button, the join dialog and the create item all lead to setOptIn. For a
 * driver-based user with no display label, setOptIn first asks for a name through
 * updateDisplayName. Every join or leave request ends in the shared optInCallback, which flips
 * optedIn, updates the adapter and stores a preference. The attached context is cast to Activity
 * and AppCompatActivity, so the host must be an AppCompatActivity.
 */
package com.melriro.telematics.leaderboard.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melriro.telematics.AppConfig;
import com.melriro.telematics.BaseFragment;
import com.melriro.telematics.ColorRes;
import com.melriro.telematics.LayoutRes;
import com.melriro.telematics.MenuResources;
import com.melriro.telematics.setup.StringResourceIds;
import com.melriro.telematics.drawable.ViewIds;
import com.melriro.telematics.annotations.RuntimeTypeMarker;
import com.melriro.telematics.base.view.BaseView.ViewState;
import com.melriro.telematics.base.provider.ProviderCallback;
import com.melriro.telematics.data.activation.SessionManager;
import com.melriro.telematics.leaderboard.model.LeaderboardData;
import com.melriro.telematics.leaderboard.model.PersonalLeaderboard;
import com.melriro.telematics.leaderboard.provider.LeaderboardProvider;
import com.melriro.telematics.leaderboard.view.create.CreatePersonalLeaderboardActivity;
import com.melriro.telematics.leaderboard.view.personal.PersonalLeaderboardActivity;
import com.melriro.telematics.leaderboard.view.publiclb.PublicLeaderboardActivity;
import com.melriro.telematics.profile.UserProfile;
import com.melriro.telematics.profile.UpdateProfileTask;
import com.melriro.telematics.screens.ConfirmDialogBuilder;
import com.melriro.telematics.utils.DateTimeUtils;
import com.melriro.telematics.view.utilities.ItemClickListener;
import com.melriro.telematics.view.utilities.UiUtils;
import com.melriro.telematics.views.EditTextDialogFragment;
import com.melriro.telematics.views.LoadingDialog;

import java.util.List;

@RuntimeTypeMarker
public class LeaderboardListFragment extends BaseFragment {

    private static final String TAG = LeaderboardListFragment.class.getSimpleName();
    /**
     * Set in onAttach and used as the Activity for every ProviderCallback and as the
     * AppCompatActivity whose action bar gets the toolbar.
     */
    private Context context;

    private PersonalLeaderboardAdapter adapter;

    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private TextView errorMessage;

    /**
     * Protected and created in onCreateView only when still null, so a provider assigned before
     * the view is created is kept.
     */
    protected LeaderboardProvider leaderboardProvider;
    protected EditTextDialogFragment nameDialog;

    private LoadingDialog loadingDialog;

    /**
     * Set from the server in loadOptInStatus and flipped on each successful join or leave; every
     * such request asks for the opposite of this value.
     */
    private boolean optedIn;

    /**
     * Written only by setViewState, true just in the DATA state, and read in onPrepareOptionsMenu
     * to enable the create item.
     */
    private boolean canCreate;

    private AppConfig settings;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        if (settings == null) {
            settings = AppConfig.getInstance(getContext());
        }
    }

    @Override
    protected String getScreenName() {
        return "ListOfLeaderboards";
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(MenuResources.menu_leaderboard_fragment, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(LayoutRes.fragment_leaderboard, container, false);

        // Without this the fragment's menu callbacks are not called, so the create item would
        // never appear.
        setHasOptionsMenu(true);

        setUpToolbar(view);

        recyclerView = (RecyclerView) view.findViewById(ViewIds.leadearboards_list);

        progressBar = (ProgressBar) view.findViewById(ViewIds.progress_bar);
        errorMessage = (TextView) view.findViewById(ViewIds.error_message);

        // A new dialog is made for each created view; showLoading and dismissLoading both use it.
        loadingDialog = new LoadingDialog(context);

        // Must run after recyclerView is looked up above, because setUpList attaches the adapter
        // to it.
        setUpList();

        // Assigned after the list is set up; nothing uses the provider until onStart starts
        // loading, which comes after onCreateView.
        leaderboardProvider = this.leaderboardProvider != null
                ? this.leaderboardProvider
                : new LeaderboardProvider(context);

        return view;
    }

    /**
     * Shows exactly one of the list, the progress bar or the error text for LOADING, DATA and
     * ERROR, and enables creation only with DATA. canCreate is set before refreshOptionsMenu, so
     * any menu update it triggers sees the new value.
     */
    private void setViewState(ViewState state) {
        switch (state) {
            case DATA:
                recyclerView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                errorMessage.setVisibility(View.GONE);
                canCreate = true;
                break;
            case LOADING:
                recyclerView.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                errorMessage.setVisibility(View.GONE);
                canCreate = false;
                break;
            case ERROR:
                recyclerView.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                errorMessage.setVisibility(View.VISIBLE);
                canCreate = false;
                break;
            default:
                break;
        }

        refreshOptionsMenu();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // A user who has not joined gets the join dialog rather than the create screen; returning
        // true marks the item as handled.
        if (item.getItemId() == ViewIds.create_new_leaderboard) {

            if (!optedIn) {
                showJoinDialog();
            } else {
                openCreateLeaderboard();
            }

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void openCreateLeaderboard() {
        startActivity(new Intent(getContext(), CreatePersonalLeaderboardActivity.class));
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // findItem assumes the inflated menu contains the create item, otherwise getIcon is called
        // on null. The icon is tinted with the toolbar text color and enabled only when canCreate
        // is true.
        Drawable icon = menu
                .findItem(ViewIds.create_new_leaderboard)
                .setEnabled(canCreate)
                .getIcon();

        icon.setTint(ContextCompat.getColor(getContext(), ColorRes.toolbar_text_color));

        menu.findItem(ViewIds.create_new_leaderboard).setIcon(icon);

        menu.findItem(ViewIds.create_new_leaderboard).setEnabled(canCreate);
    }

    /**
     * Network callbacks can arrive after the host is destroyed, so the dialog is closed only while
     * it shows and the activity is still alive.
     */
    private void dismissLoading() {
        if (loadingDialog.isShowing()) {
            if (getHostActivity() != null && !getHostActivity().isDestroyed()) {
                loadingDialog.dismiss();
            }
        }
    }

    /**
     * Row 0 is the public leaderboard; other clicks get their PersonalLeaderboard through getItem,
     * which maps position 2 to the first list entry. The header at row 1 gets no click listener
     * from the adapter.
     */
    private void setUpList() {
        adapter = new PersonalLeaderboardAdapter(context);
        adapter.setOnItemClickListener(new ItemClickListener() {

            @Override
            public void onItemClick(int position) {

                if (position == 0) {
                    openPublicLeaderboard();
                } else {
                    openPersonalLeaderboard(adapter.getItem(position));
                }
            }
        });

        adapter.setOnJoinClickListener(new PersonalLeaderboardAdapter.JoinClickListener() {

            @Override
            public void onJoin() {
                // The adapter shows the join button only while not opted in, so this normally
                // requests an opt-in.
                setOptIn(!optedIn);
            }
        });

        recyclerView.setAdapter(adapter);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(mLayoutManager);
    }


    /**
     * Opt-in status must be known before the personal list loads, so the success path sets
     * optedIn, passes it to the adapter and only then calls loadPersonalLeaderboards. On failure
     * the chain stops in the ERROR state with the join-status message.
     */
    private void loadOptInStatus() {

        setViewState(ViewState.LOADING);

        // Asks for the current user's leaderboard data from the first day of the current month;
        // the cast requires an Activity host.
        leaderboardProvider.fetchLeaderboardData(SessionManager.loadUserId(context), DateTimeUtils.firstDayOfMonthString(), new ProviderCallback<LeaderboardData>(((Activity) context)) {
            @Override
            public void onSuccess(LeaderboardData data) {
                optedIn = data.isOptedIn();

                adapter.setOptedIn(optedIn);

                loadPersonalLeaderboards();
            }

            @Override
            public void onError(int statusCode, String errorName, String description) {
                super.onError(statusCode, errorName, description);

                setViewState(ViewState.ERROR);
                errorMessage.setText(StringResourceIds.join_status_loading_error);
            }
        });
    }

    /**
     * Both outcomes end in the DATA state. After a failed fetch the list still shows the public
     * row and any leaderboards it held before, and creation is enabled.
     */
    private void loadPersonalLeaderboards() {

        setViewState(ViewState.LOADING);

        leaderboardProvider.fetchPersonalLeaderboards(SessionManager.loadUserId(context), new ProviderCallback<List<PersonalLeaderboard>>(((Activity) context)) {

            @Override
            public void onSuccess(List<PersonalLeaderboard> leaderboards) {

                setViewState(ViewState.DATA);

                adapter.setLeaderboards(leaderboards);
            }

            @Override
            public void onError(int statusCode, String errorName, String description) {
                super.onError(statusCode, errorName, description);
                setViewState(ViewState.DATA);
            }
        });
    }

    /**
     * Runs on every start, so returning from the create or leaderboard screens reloads the opt-in
     * status and the list.
     */
    @Override public void onStart() {
        super.onStart();
        loadOptInStatus();
    }

    private void setUpToolbar(View view) {
        AppCompatActivity activity = (AppCompatActivity) context;
        Toolbar toolbar = (Toolbar) view.findViewById(ViewIds.toolbar);
        toolbar.setTitle(getString(StringResourceIds.leaderboard));
        activity.setSupportActionBar(toolbar);
    }

    /**
     * Entering a name continues the join through updateDisplayName; the dialog is shown with TAG
     * as its fragment tag.
     */
    private void showDisplayNameDialog() {

        nameDialog = new EditTextDialogFragment();
        nameDialog.setListener(new EditTextDialogFragment.OnNameEnteredListener() {
            @Override
            public void onNameEntered(String name) {
                updateDisplayName(name);
            }
        });

        nameDialog.show(getFragmentManager(), TAG);
    }

    /**
     * Only opened while not opted in, so a positive answer passes true to setOptIn.
     */
    private void showJoinDialog() {
        ConfirmDialogBuilder dialogBuilder = new ConfirmDialogBuilder(getContext());
        dialogBuilder.setTitleRes(StringResourceIds.join_leaderboard_title);
        dialogBuilder.setMessageRes(StringResourceIds.join_leaderboard_message);
        dialogBuilder.setPositiveButtonRes(StringResourceIds.join);
        dialogBuilder.setNegativeButtonRes(StringResourceIds.cancel);

        dialogBuilder.createWithListener(new ConfirmDialogBuilder.ForwardingListener() {

            @Override
            public void onPositive() {
                setOptIn(!optedIn);
            }
        });
    }

    /**
     * Mirrors dismissLoading: shows the dialog only when it is not already showing and the host
     * activity is alive.
     */
    private void showLoading() {
        if (!loadingDialog.isShowing()) {
            if (getHostActivity() != null && !getHostActivity().isDestroyed()) {
                loadingDialog.show();
            }
        }
    }

    private void openPersonalLeaderboard(PersonalLeaderboard leaderboard) {
        Intent intent = new Intent(getContext(), PersonalLeaderboardActivity.class);
        // putExtra needs PersonalLeaderboard to be Serializable or Parcelable for this call to
        // compile.
        intent.putExtra("PERSONAL_LEADERBOARD", leaderboard);

        startActivity(intent);
    }

    private void openPublicLeaderboard() {
        Intent intent = new Intent(getContext(), PublicLeaderboardActivity.class);
        intent.putExtra("isPublicLeaderboard", true);

        startActivity(intent);
    }

    /**
     * Saves the new display name with the profile's other fields unchanged, then sends the pending
     * join request. The loading dialog stays up across both requests. optInCallback closes it when
     * the join finishes; this callback's onError closes it if the profile update fails.
     */
    private void updateDisplayName(String displayname) {

        UserProfile userProfile = SessionManager.getInstance().loadUserProfile(context);

        if (userProfile != null) {
            showLoading();

            UpdateProfileTask task = new UpdateProfileTask(
                    context,
                    userProfile.getUserId(),
                    userProfile.getFirstName(),
                    userProfile.getLastName(),
                    userProfile.getEmail(),
                    displayname,
                    new ProviderCallback<UserProfile>(((Activity) context)) {

                        @Override
                        public void onSuccess(UserProfile result) {

                            // Sends the reload action to local receivers so other screens can
                            // reread the updated profile.
                            androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.melriro.telematics.RELOAD_USER_DATA_ACTION"));

                            // Asks for !optedIn, like every request that uses optInCallback,
                            // because its success handler flips optedIn rather than reading the
                            // reply.
                            leaderboardProvider.fetchLeaderboard(!optedIn, optInCallback());
                        }

                        @Override
                        public void onError(int statusCode, String errorName, String description) {
                            super.onError(statusCode, errorName, description);

                            dismissLoading();

                            if (getView() != null) {
                                // A status code of 0 is reported as a connection problem.
                                // Otherwise the server's description is shown, or a generic
                                // message when there is none.
                                if (statusCode == 0) {
                                    UiUtils.setTooltip(getView(), getString(StringResourceIds.connect_to_internet));
                                } else if (description != null) {
                                    UiUtils.setTooltip(getView(), description);
                                } else {
                                    UiUtils.setTooltip(getView(), getString(StringResourceIds.error_occurred));
                                }
                            }
                        }
                    }
            );

            task.execute();

        } else {
            Log.e(TAG, "Unable to update user display name. UserProfile in session is null");

            if (getView() != null) {
                UiUtils.setTooltip(getView(), getString(StringResourceIds.unexpected_error));
            }
        }
    }

    /**
     * The display-name check applies only when joining in driver-based mode with a null or empty
     * display label; leaving, and vehicle-based mode, go straight to the request. When the name
     * dialog appears, no loading dialog is shown until a name is entered.
     */
    protected void setOptIn(boolean optIn) {
        UserProfile userProfile = SessionManager.getInstance().loadUserProfile(context);

        if (userProfile != null) {

            // Driver-based users need a display name before they can join
            if (optIn &&
                    AppConfig.getInstance(getContext()).getDataCollectionMode() == AppConfig.DataCollectionMode.DRIVER_BASED &&
                    (userProfile.getDisplayLabel() == null || userProfile.getDisplayLabel().isEmpty())) {
                showDisplayNameDialog();
            } else {
                showLoading();
                leaderboardProvider.fetchLeaderboard(optIn, optInCallback());
            }

        } else {
            Log.e(TAG, "Unable to get user info. UserProfile in session is null");

            if (getView() != null) {
                UiUtils.setTooltip(getView(), getString(StringResourceIds.unexpected_error));
            }
        }
    }

    /**
     * Shared by setOptIn and updateDisplayName. On success it flips optedIn instead of reading the
     * returned data, so every request must ask for the opposite of the current status. Built for
     * each request, once the fragment is attached, so that it reports to the host activity.
     */
    private ProviderCallback<LeaderboardData> optInCallback() {
        return new ProviderCallback<LeaderboardData>(((Activity) context)) {

                @Override
                public void onSuccess(LeaderboardData data) {
                    dismissLoading();

                    SharedPreferences sharedPreferences =
                            PreferenceManager.getDefaultSharedPreferences(LeaderboardListFragment.this.getContext());

                    optedIn = !optedIn;
                    adapter.setOptedIn(optedIn);

                    // Joining stores needToShowLeaderboardCard as false and leaving stores it as
                    // true in the default SharedPreferences; the joining toast is long and the
                    // leaving toast short.
                    if (optedIn) {
                        sharedPreferences.edit().putBoolean("needToShowLeaderboardCard", false).apply();
                        Toast.makeText(getContext(), StringResourceIds.leaderboard_opt_in_confirmation, Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(getContext(), StringResourceIds.leaderboard_opt_out_confirmation, Toast.LENGTH_SHORT).show();
                        sharedPreferences.edit().putBoolean("needToShowLeaderboardCard", true).apply();
                    }
                }

                @Override
                public void onError(int statusCode, String exceptionClass, String message) {
                    super.onError(statusCode, exceptionClass, message);

                    dismissLoading();

                    // The view can be gone by the time the reply arrives, so the tooltip is set
                    // only while it exists.
                    if (getView() != null) {
                        UiUtils.setTooltip(getView(), getString(StringResourceIds.subscription_request_error));
                    }
                }
            };
    }
}
