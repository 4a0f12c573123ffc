/*
 * Shows a screen for picking drivers for a personal leaderboard, with all selections kept in the
 * repository the host activity supplies. On the first view creation it fetches suggested drivers
 * into a DriverListAdapter, and submitting a search query fetches matching drivers into the same
 * adapter. The leaderboard id from the arguments sets the mode: 0 means a new leaderboard, whose
 * menu offers a next action handed to OnNextListener; any other id offers an add action that sends
 * the selected drivers to the server and closes the activity on success. setViewState switches
 * among the loading, data and error panels and enables the menu action only once data is shown.
 * The action bar title follows the selected-driver count through an Observer registered in
 * onActivityCreated and removed in onDestroyView.
 */
package com.melriro.telematics.leaderboard.view.create;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melriro.telematics.BaseFragment;
import com.melriro.telematics.LayoutRes;
import com.melriro.telematics.MenuResources;
import com.melriro.telematics.setup.StringResourceIds;
import com.melriro.telematics.drawable.ViewIds;
import com.melriro.telematics.base.view.BaseView.ViewState;
import com.melriro.telematics.base.provider.ProviderCallback;
import com.melriro.telematics.data.activation.SessionManager;
import com.melriro.telematics.leaderboard.model.PersonalLeaderboard;
import com.melriro.telematics.leaderboard.provider.LeaderboardDataRepository.LeaderboardDataRepositoryProvider;
import com.melriro.telematics.leaderboard.provider.LeaderboardProvider;
import com.melriro.telematics.profile.UserProfile;
import com.melriro.telematics.utils.ListDividerDecoration;
import com.melriro.telematics.view.utilities.UiUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * Fragment represents screen to add drivers to a personal leaderboard.
 * User will be able to search existing drivers
 * and suggested drivers are loaded when the screen is opened.
 * <p>
 * Host Activity of this fragment should implement {@link LeaderboardDataRepositoryProvider} for data repository.
 *
 */
public class AddDriversFragment extends BaseFragment {

    /**
     * Bundle key under which newInstance stores the leaderboard id and onCreate reads it back.
     */
    private static final String KEY_LEADERBOARD_ID = "leaderboard_id";

    /**
     * id for leaderboard to add participants.
     * 0 - new Leaderboard.
     */
    private int leaderboardId;
    /**
     * Issues the network requests; created in onCreate with the host activity.
     */
    private LeaderboardProvider provider;
    private LeaderboardDataRepositoryProvider repositoryProvider;
    private DriverListAdapter adapter;
    private ProgressBar progressBar;
    private RecyclerView driversList;
    private TextView errorMessage;
    private View dataContainer;
    private ImsSearchView searchView;
    private OnNextListener nextListener;
    /**
     * Set in onCreate and cleared after the first loadDrivers, so suggestions are fetched once per
     * fragment instance even when the view is built again.
     */
    private boolean pendingLoad;
    /**
     * Starts true so a fragment created without arguments acts as new-leaderboard mode; with
     * arguments it is true only when the id is 0.
     */
    private boolean isNewLeaderboard = true;
    /**
     * True only in the DATA view state; onPrepareOptionsMenu copies it onto whichever action the
     * current mode shows.
     */
    private boolean actionsEnabled;
    /**
     * Kept so onDestroyView can unregister the same instance; it is non-null only between
     * onActivityCreated and onDestroyView.
     */
    private Observer titleObserver;

    /**
     * The id goes into the arguments Bundle rather than a field, so it is still there when the
     * system re-creates the fragment. For example, newInstance(0) opens new-leaderboard mode, and
     * newInstance(42) adds drivers to leaderboard 42.
     */
    public static AddDriversFragment newInstance(int leaderboardId) {
        AddDriversFragment fragment = new AddDriversFragment();
        Bundle args = new Bundle();
        args.putInt(KEY_LEADERBOARD_ID, leaderboardId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must supply the repository; any other host fails at once instead of failing
        // later on a null provider.
        if (context instanceof LeaderboardDataRepositoryProvider) {
            repositoryProvider = (LeaderboardDataRepositoryProvider) context;
        } else {
            throw new IllegalStateException("Activity should implement LeaderboardDataRepositoryProvider interface!");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            leaderboardId = getArguments().getInt(KEY_LEADERBOARD_ID);
            // For example, id 42 gives add-to-existing mode and id 0 gives new-leaderboard mode.
            isNewLeaderboard = leaderboardId == 0;
        }
        pendingLoad = true;
        provider = new LeaderboardProvider(getHostActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // setupToolbar runs before the other views are found and calls updateTitle, which reads
        // the repository, so repositoryProvider from onAttach must already be set.
        View rootView = inflater.inflate(LayoutRes.fragment_add_drivers, container, false);
        setupToolbar(rootView);
        dataContainer = rootView.findViewById(ViewIds.data_container);
        driversList = (RecyclerView) rootView.findViewById(ViewIds.drivers_list);
        progressBar = (ProgressBar) rootView.findViewById(ViewIds.progress_bar);
        errorMessage = (TextView) rootView.findViewById(ViewIds.error_message);
        searchView = (ImsSearchView) rootView.findViewById(ViewIds.search_view);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (repositoryProvider != null) {
            // The title changes only while the fragment is visible, so selection changes made
            // while it is hidden do not overwrite another screen's title.
            repositoryProvider.getLeaderboardDataRepository().addObserver(titleObserver = new Observer() {
                @Override
                public void update(Observable o, Object arg) {
                    if (isVisible()) {
                        updateTitle();
                    }
                }
            });
            // The adapter must exist before loadDrivers runs, because the fetch callbacks write
            // their results into it. Coming back from the create page re-creates the view only,
            // so the adapter and the drivers it holds are kept.
            if (adapter == null) {
                adapter = new DriverListAdapter(getHostActivity(), repositoryProvider.getLeaderboardDataRepository());
            }
            if (pendingLoad) {
                loadDrivers();
                pendingLoad = false;
            }
            // The views are new on each view creation, so the search listeners and the list setup
            // are attached again every time.
            setupSearchView();
            setupRecyclerView();
        } else {
            // Without a repository the screen cannot work, so the user sees an error and the host
            // activity closes.
            Toast.makeText(getContext(), getString(StringResourceIds.error_occurred), Toast.LENGTH_LONG).show();
            getHostActivity().finish();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removing the observer stops the repository from calling into a fragment whose views are
        // gone; clearing the field prevents a second removal.
        if (titleObserver != null) {
            repositoryProvider.getLeaderboardDataRepository().deleteObserver(titleObserver);
            titleObserver = null;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Only one of the two menus is inflated, so each mode has just one of action_next and
        // action_add.
        if (isNewLeaderboard) {
            inflater.inflate(MenuResources.menu_add_drivers_new, menu);
        } else {
            inflater.inflate(MenuResources.menu_add_drivers, menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // nextListener must have been set through setNextListener before the user can tap next.
        if (itemId == ViewIds.action_next) {
            nextListener.onNextClicked();
            return true;
        } else if (itemId == ViewIds.action_add) {
            // Adding needs at least one selected driver; with none, a tooltip is shown and no
            // request is sent.
            if (repositoryProvider.getLeaderboardDataRepository().getDriverCount() != 0) {
                addParticipants();
            } else {
                UiUtils.setTooltip(getView(), getString(StringResourceIds.choose_atleast_one_driver));
            }
            return true;
        } else if (itemId == android.R.id.home) {
            // The Up arrow behaves like the back button.
            getHostActivity().onBackPressed();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Only the item for the current mode is looked up, because the menu inflated in
        // onCreateOptionsMenu holds only that one.
        if (isNewLeaderboard) {
            menu.findItem(ViewIds.action_next).setEnabled(actionsEnabled);
        } else {
            menu.findItem(ViewIds.action_add).setEnabled(actionsEnabled);
        }
    }

    @Override
    protected String getScreenName() {
        return "LeaderboardAddDriver";
    }

    public void setNextListener(OnNextListener listener) {
        nextListener = listener;
    }

    /**
     * Exactly one of the data container, progress bar and error text is visible after each call.
     * The menu is refreshed even for the default case, so the enabled state of the action always
     * follows actionsEnabled.
     */
    private void setViewState(ViewState state) {
        switch (state) {
            case DATA: {
                dataContainer.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                errorMessage.setVisibility(View.GONE);
                actionsEnabled = true;
                break;
            }
            case LOADING: {
                dataContainer.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                errorMessage.setVisibility(View.GONE);
                actionsEnabled = false;
                break;
            }
            case ERROR: {
                dataContainer.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                errorMessage.setVisibility(View.VISIBLE);
                actionsEnabled = false;
                break;
            }
            default:
                break;
        }
        refreshOptionsMenu();
    }

    /**
     * Installs the layout's toolbar as the action bar on every view creation, turns on the Up
     * arrow, registers for menu callbacks and sets the first title.
     */
    private void setupToolbar(View root) {
        AppCompatActivity activity = (AppCompatActivity) getHostActivity();
        Toolbar toolbar = (Toolbar) root.findViewById(ViewIds.toolbar);
        activity.setSupportActionBar(toolbar);
        ActionBar actionBar = activity.getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        setHasOptionsMenu(true);
        updateTitle();
    }

    /**
     * Picks the title from the repository's driver count: with 0 selected it reads add_drivers,
     * and with 3 selected it reads invite. Nothing is set when the activity has no action bar.
     */
    private void updateTitle() {
        int titleRes;
        if (repositoryProvider.getLeaderboardDataRepository().getDriverCount() == 0) {
            titleRes = StringResourceIds.add_drivers;
        } else {
            titleRes = StringResourceIds.invite;
        }
        ActionBar actionBar = ((AppCompatActivity) getHostActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(getString(titleRes));
        }
    }

    /**
     * Receives the suggested drivers; 204 means there are none. Built for each request, once the
     * fragment is attached, so that it reports to the host activity.
     */
    private ProviderCallback<List<UserProfile>> driversCallback() {
        return new ProviderCallback<List<UserProfile>>(getHostActivity()) {
        @Override
        public void onSuccess(List<UserProfile> data) {
            setViewState(ViewState.DATA);
            adapter.showSuggestedDrivers(data);
        }

        @Override
        public void onError(int responseCode, String errorCode, String errorMessage) {
            // The base callback's error handling runs first, then this screen's own handling.
            super.onError(responseCode, errorCode, errorMessage);
            if (responseCode == 204) {
                setViewState(ViewState.DATA);
                adapter.showSuggestedDrivers(new ArrayList<UserProfile>());
            } else {
                // A message from the server is preferred; a null or empty one falls back to the
                // generic loading-error string.
                if (errorMessage != null && !errorMessage.isEmpty()) {
                    setViewState(ViewState.ERROR);
                    // The class name is needed to reach the TextView field, because the
                    // errorMessage parameter shadows it.
                    AddDriversFragment.this.errorMessage.setText(errorMessage);
                } else {
                    setViewState(ViewState.ERROR);
                    AddDriversFragment.this.errorMessage.setText(StringResourceIds.suggested_drivers_loading_error);
                }
            }
        }
        };
    }

    /**
     * Shows the loading state first; a new leaderboard asks with the user id only, and an existing
     * one also passes its leaderboardId.
     */
    private void loadDrivers() {
        setViewState(ViewState.LOADING);
        if (isNewLeaderboard) {
            provider.fetchLeaderboardMembers(SessionManager.loadUserId(getHostActivity()), driversCallback());
        } else {
            provider.fetchLeaderboardMembers(SessionManager.loadUserId(getHostActivity()), leaderboardId, driversCallback());
        }
    }

    /**
     * Puts the adapter into its search-loading state, then replaces it with the results. On any
     * error the results become an empty list, and a tooltip appears only when the code is not 204.
     */
    private void searchDrivers(String searchString) {
        adapter.showSearchLoading();
        provider.searchDrivers(searchString, new ProviderCallback<List<UserProfile>>(getHostActivity()) {
            @Override
            public void onSuccess(List<UserProfile> data) {
                adapter.showSearchResults(data);
            }

            @Override
            public void onError(int responseCode, String errorCode, String errorMessage) {
                super.onError(responseCode, errorCode, errorMessage);
                adapter.showSearchResults(new ArrayList<UserProfile>());
                if (responseCode != 204) {
                    UiUtils.setTooltip(getView(), getString(StringResourceIds.unable_make_search_request));
                }
            }
        });
    }

    /**
     * Shows a saving dialog and sends the leaderboard id with the repository's selected drivers.
     * Success dismisses the dialog and closes the host activity; on error the message is chosen in
     * this order: participant-limit key, then the server message, then a generic text.
     */
    private void addParticipants() {
        final ProgressDialog progress = createProgressDialog();
        // The dialog is shown only while the host activity is alive, because a dialog cannot be
        // shown for a destroyed window.
        if (!progress.isShowing() && !getHostActivity().isDestroyed()) {
            progress.show();
        }
        provider.fetchPersonalLeaderboardForUsers(leaderboardId, repositoryProvider.getLeaderboardDataRepository().getSelectedDrivers(),
                new ProviderCallback<PersonalLeaderboard>(getHostActivity()) {
                    @Override
                    public void onSuccess(PersonalLeaderboard data) {
                        if (progress.isShowing() && !AddDriversFragment.this.getHostActivity().isDestroyed()) {
                            progress.dismiss();
                        }
                        AddDriversFragment.this.getHostActivity().finish();
                    }

                    @Override
                    public void onError(int responseCode, String errorCode, String errorMessage) {
                        super.onError(responseCode, errorCode, errorMessage);
                        if (progress.isShowing() && !AddDriversFragment.this.getHostActivity().isDestroyed()) {
                            progress.dismiss();
                        }
                        // The server's error code is compared with a key held in string resources;
                        // a match shows the limit message.
                        if (errorCode != null && errorCode.equals(getString(StringResourceIds.leaderboard_participants_limit_validation_key))) {
                            UiUtils.setTooltip(getView(), getString(StringResourceIds.personal_leaderboard_limit_message));
                        } else if (errorMessage != null && !errorMessage.isEmpty()) {
                            UiUtils.setTooltip(getView(), errorMessage);
                        } else {
                            UiUtils.setTooltip(getView(), getString(StringResourceIds.personal_leaderboard_unable_to_add_participants));
                        }
                    }
                });
    }

    private ProgressDialog createProgressDialog() {
        return UiUtils.createProgressDialog(getHostActivity(), getString(StringResourceIds.saving));
    }

    /**
     * Called once per view creation, so each new RecyclerView gets the adapter, a vertical linear
     * layout and one divider decoration.
     */
    private void setupRecyclerView() {
        driversList.setAdapter(adapter);
        driversList.setLayoutManager(new LinearLayoutManager(getHostActivity()));
        driversList.addItemDecoration(new ListDividerDecoration(getHostActivity(), false));
    }

    private void setupSearchView() {
        // Only a submitted query starts a search; returning false from onQueryTextChange leaves
        // typing to the search view's default handling.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                searchDrivers(query);
                return true;
            }
        });
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // Closing the search passes null to showSearchResults instead of an empty list;
                // returning true marks the close as handled.
                adapter.showSearchResults(null);
                return true;
            }
        });
    }

    /**
     * Implemented by the host and set through setNextListener; called when the next action is
     * tapped in new-leaderboard mode.
     */
    interface OnNextListener {
        void onNextClicked();
    }
}
