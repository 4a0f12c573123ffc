/*
 * Shows a monthly leaderboard with a month picker, a filter screen, an opt-in card, a join or
 * leave menu item and a share action. onCreate builds the providers, and onCreateView binds the
 * views, wires the list, spinner, filter and opt-in card, then loads vehicle makes and leaderboard
 * data. Every load passes through setViewState, which sets view visibility and menuEnabled; in the
 * DATA state updateRank works out rank and inLeaderboard, and onPrepareOptionsMenu and
 * shareLeaderboard read these. Joining goes through joinLeaderboard, which may first ask for a
 * display name (showNameDialog, then updateDisplayName). Both routes end in joinCallback, which
 * flips joined and reloads the board.
 */
package com.melriro.telematics.leaderboard.view.publiclb;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melriro.telematics.AppConfig;
import com.melriro.telematics.BaseFragment;
import com.melriro.telematics.LayoutRes;
import com.melriro.telematics.LeaderboardFilterActivity;
import com.melriro.telematics.MenuResources;
import com.melriro.telematics.setup.StringResourceIds;
import com.melriro.telematics.drawable.ViewIds;
import com.melriro.telematics.data.AccountHelper;
import com.melriro.telematics.data.Automobiles;
import com.melriro.telematics.data.ScreenshotSharer;
import com.melriro.telematics.data.activation.SessionManager;
import com.melriro.telematics.data.carriage.VehicleMake;
import com.melriro.telematics.data.carriage.horseless.provider.VehicleProvider;
import com.melriro.telematics.base.provider.ProviderRequest;
import com.melriro.telematics.base.provider.ProviderCallback;
import com.melriro.telematics.leaderboard.model.LeaderboardData;
import com.melriro.telematics.leaderboard.model.LeaderboardFilter;
import com.melriro.telematics.leaderboard.provider.LeaderboardProvider;
import com.melriro.telematics.profile.LeaderboardProfileActivity;
import com.melriro.telematics.profile.UpdateProfileTask;
import com.melriro.telematics.profile.UserProfile;
import com.melriro.telematics.screens.ConfirmDialogBuilder;
import com.melriro.telematics.utils.DateTimeUtils;
import com.melriro.telematics.view.utilities.ItemClickListener;
import com.melriro.telematics.view.utilities.UiUtils;
import com.melriro.telematics.views.EditTextDialogFragment;
import com.melriro.telematics.views.LoadingDialog;
import com.melriro.utility.android.PreferenceHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class PublicLeaderboardFragment extends BaseFragment {

    /**
     * Used both as the log tag and as the fragment tag of the display-name dialog.
     */
    private static final String TAG = PublicLeaderboardFragment.class.getSimpleName();

    private View filterButton;
    private Spinner monthSpinner;
    private RecyclerView leadersList;
    private PublicLeaderboardAdapter adapter;

    private View leadersHeader;
    private View optInView;
    /**
     * Whether the user is opted in. loadLeaderboard sets it from server data and joinCallback
     * flips it; it decides the menu title, whether the opt-in card shows, and whether toggleJoin
     * joins or asks before leaving.
     */
    private boolean joined = false;
    /**
     * Holds the display-name entry dialog built by showNameDialog.
     */
    protected EditTextDialogFragment filterDialog;

    protected LeaderboardProvider leaderboardProvider;
    private VehicleProvider vehicleProvider;
    private ScreenshotSharer shareHelper;

    /** Filter-related views */
    private View filterContainer;
    private TextView filterLabel;
    private TextView filtersText;
    /**
     * Stays null until fetchVehicleMakes succeeds. The filter click needs it to be non-null, and a
     * month change fetches it again while it is null.
     */
    private ArrayList<VehicleMake> vehicleMakes;
    /**
     * Non-null once setupFilter has run. It is replaced by an empty filter on each month change
     * and by the result of the filter screen.
     */
    private LeaderboardFilter filter;

    private View progressView;
    private LoadingDialog loadingDialog;

    private View messageLayout;
    private TextView messageTitle;
    private TextView messageSubtitle;

    /**
     * Result of the last successful load; updateRank searches it for the user's rank.
     */
    private LeaderboardData leaderboardData;

    /**
     * Position used by shareLeaderboard to pick the list row to capture; negative values mean the
     * user was not found, and sharing then does nothing.
     */
    private int rank = -1;
    /**
     * True only while rank is zero or more; the share item is made visible only when this is true.
     */
    private boolean inLeaderboard = false;
    /**
     * Set false in the LOADING and ERROR states and true in DATA and EMPTY; controls whether the
     * join and share items are visible.
     */
    private boolean menuEnabled = true;
    /**
     * Loaded from the session in onCreateView, before any load; it supplies the user id for
     * loadLeaderboard and updateRank and is passed to the filter screen.
     */
    private UserProfile userProfile;

    /**
     * Shared by the direct join/leave request and the join that follows a display-name update. It
     * flips joined instead of reading the result; the reload at the end then resets joined from
     * server data. Built for each request, once the fragment is attached, so that it reports to
     * the host activity.
     */
    private ProviderCallback<LeaderboardData> joinCallback() {
        return new ProviderCallback<LeaderboardData>(getActivity()) {
        @Override
        public void onSuccess(LeaderboardData data) {
            hideProgress();

            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(PublicLeaderboardFragment.this.getContext());
            // Toggles instead of reading data: a request made while joined is false leaves joined
            // true, so the card preference is written false and the opt-in card is hidden.
            joined = !joined;
            if (joined) {
                pref.edit().putBoolean("needToShowLeaderboardCard", false).apply();

                // hide opt-in view
                optInView.setVisibility(View.GONE);
                Toast.makeText(PublicLeaderboardFragment.this.getContext(), StringResourceIds.leaderboard_opt_in_confirmation, Toast.LENGTH_SHORT).show();
            } else {
                pref.edit().putBoolean("needToShowLeaderboardCard", true).apply();
                Toast.makeText(PublicLeaderboardFragment.this.getContext(), StringResourceIds.leaderboard_opt_out_confirmation, Toast.LENGTH_SHORT).show();
            }

            loadLeaderboard();
            // The join item's title depends on joined, so the menu is refreshed after the flip.
            PublicLeaderboardFragment.this.refreshOptionsMenu();
        }

        @Override
        public void onError(int statusCode, String entityId, String message) {
            // The base error handling runs first; then the progress dialog is dismissed and a
            // tooltip shown.
            super.onError(statusCode, entityId, message);
            hideProgress();
            UiUtils.setTooltip(getView(), getString(StringResourceIds.subscription_request_error));
        }
        };
    }

    /**
     * Reads the profile from the session on each call rather than using the field, so a display
     * label saved by updateDisplayName is seen. On the name-dialog path no request is sent here;
     * the join happens only after a name is saved. Otherwise the progress dialog stays up until
     * joinCallback hides it.
     */
    protected void joinLeaderboard(final boolean join) {
        UserProfile userProfile = SessionManager.getInstance().loadUserProfile(getActivity());
        if (userProfile != null) {
            // Ask for display label if opting in for driver-based collection
            if (join
            && AppConfig.getInstance(getContext()).getDataCollectionMode() == AppConfig.DataCollectionMode.DRIVER_BASED
            && (userProfile.getDisplayLabel() == null || userProfile.getDisplayLabel().isEmpty())) {
                showNameDialog();
            } else {
                showProgress();
                leaderboardProvider.fetchLeaderboard(join, joinCallback());
            }
        } else {
            // With no session profile, nothing is sent; the user sees a generic error tooltip.
            Log.e(TAG, "Unable to get user info. UserProfile in session is null");
            UiUtils.setTooltip(getView(), getString(StringResourceIds.unexpected_error));
        }
    }

    /**
     * Switches to LOADING first, which hides the list and disables the menu. It then picks the
     * first day of the current month when the spinner is at position 0, or of the previous month
     * otherwise. The user id, that month and the current filter are sent, and the callbacks choose
     * the DATA, EMPTY or ERROR state.
     */
    private void loadLeaderboard() {
        setViewState(ViewState.LOADING);

        String month = monthSpinner.getSelectedItemPosition() == MonthOption.CURRENT_MONTH.ordinal() ?
                DateTimeUtils.firstDayOfMonthString() : DateTimeUtils.firstDayOfPreviousMonth();

        leaderboardProvider.fetchFilteredLeaderboardData(userProfile.getUserId(), month, filter, new ProviderRequest.ProviderCallback<LeaderboardData>() {
            @Override
            public void onSuccess(LeaderboardData data) {
                leaderboardData = data;
                // This server value replaces whatever joinCallback set before the reload.
                joined = leaderboardData.isOptedIn();
                // A null list and an empty list are treated the same and both lead to the EMPTY
                // state.
                if(leaderboardData.getLeaders() == null || leaderboardData.getLeaders().isEmpty()) {
                    setViewState(ViewState.EMPTY);
                    showEmptyMessage();
                } else {
                    // Items are set before DATA so the list already holds the rows when it is made
                    // visible.
                    adapter.setItems(leaderboardData.getLeaders());
                    setViewState(ViewState.DATA);
                }
            }

            @Override
            public void onError(int statusCode, String entityId, String message) {
                setViewState(ViewState.ERROR);
                // Set after ERROR, which keeps the title hidden, so only this subtitle explains
                // the failure.
                messageSubtitle.setText(StringResourceIds.leaderboard_data_loading_error);
            }
        });
    }

    /**
     * Each state sets visibility and menuEnabled itself. DATA goes on to updateRank, which decides
     * the opt-in card and inLeaderboard. EMPTY re-evaluates the opt-in card and clears
     * inLeaderboard. LOADING and ERROR hide the card and clear inLeaderboard.
     */
    private void setViewState(ViewState viewState) {
        switch (viewState) {
            case DATA:
                messageLayout.setVisibility(View.GONE);
                progressView.setVisibility(View.GONE);
                leadersList.setVisibility(View.VISIBLE);
                leadersHeader.setVisibility(View.VISIBLE);
                messageTitle.setVisibility(View.GONE);
                menuEnabled = true;

                // The opt-in card is not touched directly in DATA; updateRank decides it through
                // updateOptInVisibility.
                updateRank();
                break;
            case LOADING:
                messageLayout.setVisibility(View.GONE);
                progressView.setVisibility(View.VISIBLE);
                leadersList.setVisibility(View.GONE);
                leadersHeader.setVisibility(View.GONE);
                optInView.setVisibility(View.GONE);
                messageTitle.setVisibility(View.GONE);
                menuEnabled = false;

                // setInLeaderboard refreshes the menu only when the value changes; the refresh
                // after the switch covers the remaining cases.
                setInLeaderboard(false);
                break;
            case EMPTY:
                messageLayout.setVisibility(View.VISIBLE);
                leadersList.setVisibility(View.GONE);
                progressView.setVisibility(View.GONE);
                leadersHeader.setVisibility(View.VISIBLE);
                messageTitle.setVisibility(View.GONE);
                menuEnabled = true;

                updateOptInVisibility();
                setInLeaderboard(false);
                break;
            case ERROR:
                messageLayout.setVisibility(View.VISIBLE);
                leadersList.setVisibility(View.GONE);
                progressView.setVisibility(View.GONE);
                leadersHeader.setVisibility(View.VISIBLE);
                optInView.setVisibility(View.GONE);
                messageTitle.setVisibility(View.GONE);
                menuEnabled = false;

                setInLeaderboard(false);
                break;
        }
        // Runs for every state, after menuEnabled is set, so the refreshed menu reflects the new
        // state.
        refreshOptionsMenu();
    }

    /**
     * Loads the vehicle makes used by the filter screen.
     */
    private void loadVehicleMakes() {
        // Show progress for loading data
        setViewState(ViewState.LOADING);

        // Both callers run loadLeaderboard right after this, and its callbacks set the final view
        // state. On error vehicleMakes stays null, so the filter click shows an error and the next
        // month change tries again.
        vehicleProvider.fetchVehicleMakes(new ProviderRequest.ProviderCallback<List<VehicleMake>>() {
            @Override
            public void onSuccess(List<VehicleMake> vehicleMakeList) {
                // Stored as an ArrayList because setupFilter passes it with
                // putParcelableArrayListExtra.
                vehicleMakes = (ArrayList<VehicleMake>) vehicleMakeList;
            }

            @Override
            public void onError(int statusCode, String entityId, String message) {

            }
        });
    }

    /**
     * The cast means the host must be an AppCompatActivity; the toolbar becomes its support action
     * bar with the leaderboard title.
     */
    private void setupToolbar(View view) {
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        Toolbar toolbar = view.findViewById(ViewIds.toolbar);
        toolbar.setTitle(getResources().getString(StringResourceIds.leaderboard));
        activity.setSupportActionBar(toolbar);
    }

    /**
     * Must run before any setup or state method, since they all dereference these fields.
     */
    private void bindViews(View view) {
        leadersList = view.findViewById(ViewIds.leaders_list);
        leadersHeader = view.findViewById(ViewIds.leaders_header);
        filterButton = view.findViewById(ViewIds.btn_filter);
        monthSpinner = view.findViewById(ViewIds.leader_month_spinner);
        optInView = view.findViewById(ViewIds.leaderboard_opt_in);

        filterContainer = view.findViewById(ViewIds.leaderboard_filter_container);
        filterLabel = view.findViewById(ViewIds.filter_label);
        filtersText = view.findViewById(ViewIds.filters);

        progressView = view.findViewById(ViewIds.leaderboard_pb);
        messageLayout = view.findViewById(ViewIds.leaderboard_layout_message);
        messageTitle = view.findViewById(ViewIds.leaderboard_tv_message_title);
        messageSubtitle = view.findViewById(ViewIds.leaderboard_tv_message_sub);
    }

    /**
     * Reached only from toggleJoin while joined is true, so the positive button calls
     * joinLeaderboard(false) and sends a leave request.
     */
    private void showLeaveConfirmation() {
        ConfirmDialogBuilder leaderboardOptOutAlert = new ConfirmDialogBuilder(getContext());
        leaderboardOptOutAlert.setTitleRes(StringResourceIds.leave_public_leaderboard_title);
        leaderboardOptOutAlert.setMessageRes(StringResourceIds.leave_public_leaderboard_alert);
        leaderboardOptOutAlert.setOkAndCancel();
        leaderboardOptOutAlert.createWithListener(new ConfirmDialogBuilder.ForwardingListener() {
            @Override
            public void onPositive() {
                joinLeaderboard(!joined);
            }
        });
    }

    /**
     * With a verbose invitation, the main texts are replaced and a second section is set up. After
     * that, vehicle-based collection overrides the main body text. The opt-in button runs the same
     * toggle as the menu item, and dismiss stores a flag that updateOptInVisibility reads.
     */
    private void setupOptInViews(View parent) {
        TextView optIn2Text = parent.findViewById(ViewIds.tv_leaderboard_opt_in_2);
        if(AppConfig.getInstance(getContext()).isVerboseLeaderboardInvitation()) {
            TextView optIn1Text = parent.findViewById(ViewIds.tv_leaderboard_opt_in_1);
            optIn1Text.setText(getText(StringResourceIds.leaderboard_opt_in_message1_title_not_tnb).toString().trim());
            optIn2Text.setText(getText(StringResourceIds.leaderboard_opt_in_message1_body_not_tnb).toString().trim());

            TextView optIn2Text2 = parent.findViewById(ViewIds.tv_leaderboard_opt_in_2_secondary);
            optIn2Text2.setVisibility(View.VISIBLE);
            TextView optIn1Text2 = parent.findViewById(ViewIds.tv_leaderboard_opt_in_1_secondary);
            // There are three cases. With an inactive account and the second section enabled, the
            // secondary title is formatted with the app name and the other body is used. With an
            // active account and the section enabled, only the body text is set. With the section
            // disabled, both secondary views are hidden.
            if( !AccountHelper.isAccountActive(getContext())
            && AppConfig.getInstance(getContext()).isSecondSectionLeaderboardShown()) {
                String message2Title = getText(StringResourceIds.leaderboard_opt_in_message2_title_not_tnb).toString().trim();
                optIn1Text2.setText(String.format(message2Title, getString(StringResourceIds.app_name)));
                optIn1Text2.setVisibility(View.VISIBLE);
                optIn2Text2.setText(getText(StringResourceIds.leaderboard_opt_in_message2_body_not_tnb));
            } else if (AppConfig.getInstance(getContext()).isSecondSectionLeaderboardShown()) {
                optIn2Text2.setText(getText(StringResourceIds.leaderboard_opt_in_message_2));
            } else {
                optIn1Text2.setVisibility(View.GONE);
                optIn2Text2.setVisibility(View.GONE);
            }
        }

        // Runs after the verbose block, so the vehicle-based body text replaces any text set
        // there.
        if (AppConfig.getInstance(getContext()).getDataCollectionMode() == AppConfig.DataCollectionMode.VEHICLE_BASED) {
            optIn2Text.setText(getResources().getString(StringResourceIds.vh_leaderboard_opt_in_message_2));
        }

        parent.findViewById(ViewIds.btn_leaderboard_opt_in).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleJoin();
            }
        });
        parent.findViewById(ViewIds.btn_leaderboard_dismiss).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // updateOptInVisibility reads the same key, so a dismissal keeps the card hidden
                // on later loads.
                PreferenceHelper.putBoolean(getContext(), "param ims leaderboard opt in dismissed", true);
                optInView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * For the current month the message depends on whether a filter is applied, and the title is
     * shown only in the filtered case; the previous month always gets its own message.
     */
    private void showEmptyMessage() {
        if (monthSpinner.getSelectedItemPosition() == MonthOption.CURRENT_MONTH.ordinal()) {
            // Show different message for filtered or unfiltered leaderboard
            if (filter != null && filter.isApplied()) {
                messageSubtitle.setText(getActivity().getResources().getString(StringResourceIds.leaderboard_no_filter_results));
                messageTitle.setVisibility(View.VISIBLE);
            } else {
                messageSubtitle.setText(getActivity().getResources().getString(StringResourceIds.leaderboard_no_drivers));
            }
        } else {
            messageSubtitle.setText(getActivity().getResources().getString(StringResourceIds.leaderboard_no_drivers_previous_month));
        }
    }

    /**
     * Dismisses only when the dialog is showing and the activity is not destroyed.
     */
    private void hideProgress() {
        if (loadingDialog.isShowing() && !getActivity().isDestroyed()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Starts from an empty filter with all parts null. The button and the summary container share
     * one listener, which opens the filter screen with the current filter, the makes and the
     * profile; request code 12 is matched in onActivityResult.
     */
    private void setupFilter() {
        filter = new LeaderboardFilter(null, null, null, null, null);
        // Appends a colon to the label text from the layout, so "Filter" becomes "Filter:".
        filterLabel.setText(filterLabel.getText() + ":");
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (vehicleMakes != null) {
                    Intent intent = new Intent(getActivity(), LeaderboardFilterActivity.class);
                    intent.putExtra("LEADERBOARD_FILTER", filter);
                    intent.putParcelableArrayListExtra("MAKE_MODEL_INFO", vehicleMakes);
                    intent.putExtra(UserProfile.EXTRA_PROFILE, userProfile);
                    startActivityForResult(intent, 12);
                } else {
                    UiUtils.setTooltip(leadersList, getString(StringResourceIds.error_occurred));
                }
            }
        };
        filterButton.setOnClickListener(listener);
        filterContainer.setOnClickListener(listener);

        if (!AppConfig.getInstance(getContext()).isLeaderboardFilterButtonShown()) {
            filterButton.setVisibility(View.GONE);
        }
    }

    /**
     * Builds two month-and-year labels without a day. Each is inserted at its MonthOption ordinal,
     * so position 0 is the current month and position 1 the previous one.
     */
    private void setupMonthSpinner() {
        // Set up spinner to view data of the current or previous month
        final ArrayList<String> monthsOptions = new ArrayList<>();
        Calendar calendar = Calendar.getInstance();
        String currentMonth = DateUtils.formatDateTime(getContext(), calendar.getTime().getTime(), DateUtils.FORMAT_NO_MONTH_DAY | DateUtils.FORMAT_SHOW_YEAR);
        // Works on a clone so the current-month calendar is unchanged. Calendar.add moves across
        // the year, so January gives the previous year's December.
        Calendar previousCalendar = (Calendar) calendar.clone();
        previousCalendar.add(Calendar.MONTH, -1);
        String previousMonth = DateUtils.formatDateTime(getContext(), previousCalendar.getTime().getTime(), DateUtils.FORMAT_NO_MONTH_DAY | DateUtils.FORMAT_SHOW_YEAR);
        monthsOptions.add(MonthOption.CURRENT_MONTH.ordinal(), currentMonth);
        monthsOptions.add(MonthOption.LAST_MONTH.ordinal(), previousMonth);

        ArrayAdapter<String> monthAdapter = new ArrayAdapter<String>(getContext(), LayoutRes.spinner_item_leaderboard, monthsOptions);
        monthAdapter.setDropDownViewResource(LayoutRes.spinner_dropdown_item);
        monthSpinner.setAdapter(monthAdapter);
        // Selects the current month before the listener is attached. Each later selection resets
        // the filter, fetches the makes if they are still missing, and reloads the board.
        monthSpinner.setSelection(0, false);
        monthSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Reset filter on month change
                resetFilter();
                // Reload vehicle makes if they have not been loaded yet
                if(vehicleMakes == null) {
                    loadVehicleMakes();
                }
                // Reload leaderboard every time
                loadLeaderboard();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                // Do nothing
            }
        });
    }

    @Override
    protected String getScreenName() {
        return "Leaderboard";
    }

    /**
     * Clears the filter and hides its summary. The filter button shows only for the current month
     * and only when the configuration allows it, so the previous month cannot be filtered.
     */
    private void resetFilter() {
        filter = new LeaderboardFilter(null, null, null, null, null);
        filterContainer.setVisibility(View.GONE);
        final AppConfig config = AppConfig.getInstance(getContext());
        if((monthSpinner.getSelectedItemPosition() == MonthOption.CURRENT_MONTH.ordinal()) && config.isLeaderboardFilterButtonShown()) {
            filterButton.setVisibility(View.VISIBLE);
        } else {
            filterButton.setVisibility(View.GONE);
        }
    }

    /**
     * Row clicks are wired only when public profiles are enabled. A click opens a profile only
     * when the row's details object is a UserProfile; otherwise it does nothing.
     */
    private void setupList() {
        adapter = new PublicLeaderboardAdapter(getContext());
        if (AppConfig.getInstance(getContext()).isPublicProfileEnabled()) {
            adapter.setOnItemClickListener(new ItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    Object pdpData = adapter.getItem(position).getDetails();
                    if (null != pdpData && pdpData instanceof UserProfile) {
                        Intent intent = new Intent(getActivity(), LeaderboardProfileActivity.class);
                        intent.putExtra(UserProfile.EXTRA_PROFILE, (UserProfile) pdpData);
                        startActivity(intent);
                    }
                }
            });
        }
        leadersList.setAdapter(adapter);

        final RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());
        leadersList.setLayoutManager(layoutManager);
    }

    /**
     * setHasOptionsMenu lets this fragment build and handle the leaderboard menu. The providers
     * are created here because onCreateView starts loads with them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        leaderboardProvider = new LeaderboardProvider(getContext());
        vehicleProvider = new VehicleProvider(getContext());
        shareHelper = new ScreenshotSharer(getContext());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
        menuInflater.inflate(MenuResources.menu_leaderboard_public, menu);
    }

    /**
     * The view from super is replaced by the inflated layout. The order matters: bindViews comes
     * before every setup, loadingDialog before any join action, and userProfile and setupFilter
     * before loadLeaderboard, which reads the user id and the filter.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        view = inflater.inflate(LayoutRes.fragment_public_leaderboard, container, false);
        userProfile = SessionManager.getInstance().loadUserProfile(getActivity());
        setupToolbar(view);
        bindViews(view);
        loadingDialog = new LoadingDialog(getActivity());
        setupList();
        setupMonthSpinner();
        setupFilter();
        setupOptInViews(view);

        loadVehicleMakes();
        loadLeaderboard();

        return view;
    }

    /**
     * Unhandled items return false so the host activity's handler, such as home, can take them.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        if (id == ViewIds.leaderboard_menu_join_unjoin) {
            toggleJoin();
            return true;
        }

        if (id == ViewIds.share) {
            shareLeaderboard();
            return true;
        }
        return false;
    }

    /**
     * Returns early when detached, since getString and AppConfig need a context. The join item's
     * title follows joined and its visibility follows menuEnabled. The share item's visibility is
     * changed only when sharing is enabled and the user is on the board; otherwise it is left as
     * it was.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        if(getContext() == null) {
            return;
        }
        MenuItem joinMenu = menu.findItem(ViewIds.leaderboard_menu_join_unjoin);
        if (joinMenu != null) {
            if (joined) {
                joinMenu.setTitle(StringResourceIds.leave_leaderboard);
            } else {
                String joinTxt = getString(StringResourceIds.join_leaderboard);
                joinMenu.setTitle(joinTxt);
            }
        }
        joinMenu.setVisible(menuEnabled);

        MenuItem shareMenu = menu.findItem(ViewIds.share);
        if (shareMenu != null) {
            final AppConfig config = AppConfig.getInstance(getContext());
            if (!config.isShareButtonShown() || !inLeaderboard) {
                return;
            }
            shareMenu.setVisible(menuEnabled);
        }
    }

    /**
     * Does nothing until updateRank finds the user. The subject is the share text formatted with
     * the app name, and the list row at rank is handed to the screenshot sharer.
     */
    public void shareLeaderboard() {
        if (rank >= 0) {
            String shareSubject = getString(StringResourceIds.leader_board_share_text, getString(StringResourceIds.app_name));
            shareHelper.shareRecyclerItem(getContext(), leadersList, rank, true, shareSubject);
        }
    }

    /**
     * Leaving needs confirmation first; joining sends the request, or asks for a name, straight
     * away.
     */
    private void toggleJoin() {
        if (joined) {
            // show leave confirmation
            showLeaveConfirmation();
        } else {
            joinLeaderboard(!joined);
        }
    }

    /**
     * The menu is refreshed only on a real change, so repeated calls with the same value do not
     * rebuild it.
     */
    private void setInLeaderboard(boolean inLeaderboard) {
        if(this.inLeaderboard != inLeaderboard) {
            this.inLeaderboard = inLeaderboard;
            refreshOptionsMenu();
        }
    }

    /**
     * With OBD collection, the user ids of every vehicle are searched; otherwise only the
     * profile's own id is. A rank of zero or more counts as found: for example, 3 turns on sharing
     * and makes row 3 the one captured.
     */
    private void updateRank() {
        updateOptInVisibility();

        // Find vehicle user id
        List<String> userIds = new ArrayList<>();
        if (userProfile.getDataCollectionType() == UserProfile.DATA_COLLECTION_TYPE_ENUM.OBD) {
            // Check rank for every vehicle for OBD
            for (Automobiles.Vehicle vehicle : Automobiles.getInstance().getVehicles()) {
                userIds.add(vehicle.getUserId());
            }
        } else {
            userIds.add(userProfile.getUserId());
        }

        rank = leaderboardData.findRank(userIds);
        setInLeaderboard(rank >= 0);
    }

    /**
     * Skipped when detached. The card shows only if it was never dismissed and the user is not
     * joined; if the preference read throws NullPointerException, it counts as not dismissed.
     */
    private void updateOptInVisibility() {
        Context context = getContext();
        if(context != null) {
            boolean optInDismissed = false;
            try {
                optInDismissed = PreferenceHelper.getBoolean(context, "param ims leaderboard opt in dismissed");
            } catch (NullPointerException e) {
                e.printStackTrace();
            }

            if(!optInDismissed && !joined) {
                optInView.setVisibility(View.VISIBLE);
            } else {
                optInView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows the dialog only when it is not already showing and the activity is not destroyed, so
     * repeated calls do not stack dialogs.
     */
    private void showProgress() {
        if (!loadingDialog.isShowing() && !getActivity().isDestroyed()) {
            loadingDialog.show();
        }
    }

    /**
     * The entered name goes to updateDisplayName, which saves it and then sends the join.
     */
    private void showNameDialog() {
        filterDialog = new EditTextDialogFragment();
        filterDialog.setListener(new EditTextDialogFragment.OnNameEnteredListener() {
            @Override
            public void onNameEntered(String name) {
                updateDisplayName(name);
            }
        });
        filterDialog.show(getFragmentManager(), TAG);
    }

    /**
     * Re-reads the session profile and resends its names and email with the new display name. On
     * success it broadcasts a user-data reload and then sends the join; the progress dialog stays
     * up until joinCallback hides it.
     */
    private void updateDisplayName(final String name) {
        final UserProfile userProfile = SessionManager.getInstance().loadUserProfile(getActivity());
        if (null != userProfile) {
            showProgress();
            new UpdateProfileTask(getActivity(), userProfile.getUserId(), userProfile.getFirstName(), userProfile.getLastName(), userProfile.getEmail(), name,
                    new ProviderCallback<UserProfile>(getActivity()) {
                        @Override
                        public void onSuccess(UserProfile obj) {
                            // Notify session changes
                            androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(PublicLeaderboardFragment.this.getActivity()).sendBroadcast(new Intent("com.melriro.telematics.RELOAD_USER_DATA_ACTION"));
                            // Join leaderboard
                            leaderboardProvider.fetchLeaderboard(!joined, joinCallback());
                        }

                        @Override
                        public void onError(int statusCode, String entityId, String message) {
                            super.onError(statusCode, entityId, message);
                            hideProgress();
                            // A status of 0 is shown as a connectivity problem. Otherwise the
                            // server message is shown if there is one, or a generic error if not.
                            if (statusCode == 0) {
                                UiUtils.setTooltip(getView(), getString(StringResourceIds.connect_to_internet));
                            } else if (null != message) {
                                UiUtils.setTooltip(getView(), message);
                            } else {
                                UiUtils.setTooltip(getView(), getString(StringResourceIds.error_occurred));
                            }
                        }
                    }).execute(new String[0]);
        } else {
            Log.e(TAG, "Unable to update user display name. UserProfile in session is null");
            UiUtils.setTooltip(getView(), getString(StringResourceIds.unexpected_error));
        }
    }

    /**
     * Handles only the filter screen's request code with RESULT_OK. An unchanged filter causes no
     * reload. A changed but empty filter hides the summary and still reloads, and a non-empty one
     * shows its summary.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if(requestCode == 12 && resultCode == Activity.RESULT_OK) {
            LeaderboardFilter newFilter = data.getParcelableExtra("LEADERBOARD_FILTER");

            // Load new leaderboard data, if the new filter is different from the current filter
            if(!filter.equals(newFilter)) {
                filter = newFilter;

                if(filter.isEmpty()) {
                    filterContainer.setVisibility(View.GONE);
                } else {
                    filterContainer.setVisibility(View.VISIBLE);
                    // Set filter text
                    filtersText.setText(filter.getSummary());
                }

                loadLeaderboard();
            }
        }
    }

    /**
     * The four display states that setViewState switches between.
     */
    enum ViewState {
        DATA, LOADING, ERROR, EMPTY
    }

    /**
     * Ordinals double as spinner positions: CURRENT_MONTH is 0 and LAST_MONTH is 1.
     */
    private enum MonthOption {
        CURRENT_MONTH, LAST_MONTH
    }
}
