/*
 * Shows the ranking of one personal leaderboard for the current or previous month. The leaderboard
 * passed in the PERSONAL_LEADERBOARD intent extra fills the toolbar title and image at once.
 * loadLeaderboard fetches the leaders for the month picked in the spinner on every start and every
 * spinner selection. Tapping the image or title opens the info screen for a result; when it
 * returns OK, the leaderboard it sends back replaces the stored one, the header is redrawn and the
 * list is reloaded. leaderboardData holds the current leaderboard and its leaders and is replaced
 * by each successful fetch.
 */
package com.melriro.telematics.leaderboard.view.personal;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melriro.telematics.AppConfig;
import com.melriro.telematics.drawable.DrawableResources;
import com.melriro.telematics.LayoutRes;
import com.melriro.telematics.setup.StringResourceIds;
import com.melriro.telematics.ToolbarAppCompatActivity;
import com.melriro.telematics.drawable.ViewIds;
import com.melriro.telematics.base.view.BaseView;
import com.melriro.telematics.base.provider.ProviderCallback;
import com.melriro.telematics.data.activation.SessionManager;
import com.melriro.telematics.leaderboard.model.LeaderboardData;
import com.melriro.telematics.leaderboard.model.PersonalLeaderboard;
import com.melriro.telematics.leaderboard.provider.LeaderboardProvider;
import com.melriro.telematics.leaderboard.ui.LeaderboardAdapter;
import com.melriro.telematics.leaderboard.view.info.PersonalLeaderboardInfoActivity;
import com.melriro.telematics.profile.LeaderboardProfileActivity;
import com.melriro.telematics.profile.UserProfile;
import com.melriro.telematics.utils.DateTimeUtils;
import com.melriro.telematics.utils.ListDividerDecoration;
import com.melriro.telematics.view.utilities.ItemClickListener;
import com.melriro.telematics.view.utilities.UiUtils;
import com.melriro.telematics.views.CircleImageView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class PersonalLeaderboardActivity extends ToolbarAppCompatActivity {

    /**
     * Spinner entries are inserted at these ordinals, so a spinner position can be compared
     * directly with an ordinal.
     */
    private enum MonthOption {
        CURRENT_MONTH, LAST_MONTH
    }

    private static final int REQUEST_CODE_GROUP_INFO = 1;

    /**
     * Used only to check whether public profiles are enabled, which decides whether member rows
     * open a profile.
     */
    private AppConfig sessionManager;

    private LeaderboardProvider leaderboardProvider;
    private LeaderboardAdapter leaderboardAdapter;

    private Toolbar toolbar;
    private TextView toolbarTitle;
    private CircleImageView leaderboardImage;
    private Spinner monthSpinner;
    private RecyclerView leaderboardList;
    private ProgressBar progressBar;
    private TextView errorMessageView;

    /**
     * Current leaderboard plus its leaders. Its personal leaderboard must be non-null for the
     * header, onStart and the info screen to work.
     */
    private LeaderboardData leaderboardData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutRes.activity_personal_leaderboard);
        // Created once; a value that is already set is kept.
        if (sessionManager == null) {
            sessionManager =AppConfig.getInstance(this);
        }

        leaderboardProvider = new LeaderboardProvider(this);
        leaderboardData = new LeaderboardData<>();
        // Must run before the header is drawn and before onStart, because both read the personal
        // leaderboard from leaderboardData.
        readLeaderboardExtra(getIntent());

        bindViews();
        showLeaderboardHeader();
        setupMemberList();
        setupMonthSpinner();
        setupClickListeners();
    }

    @Override
    protected void configureActionBar(ActionBar actionBar) {
        // The title is left empty because the leaderboard name is shown in the toolbar's own title
        // view.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("");
    }

    @Override
    protected String getScreenName() {
        return "PersonalLeaderboard";
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow behaves like Back, so this screen returns to the one that opened it.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Loading here rather than in onCreate refreshes the ranking each time the screen becomes
        // visible again.
        loadLeaderboard(SessionManager.loadUserId(this), leaderboardData.getPersonalLeaderboard().getId());
    }

    private void bindViews() {
        toolbar = findViewById(ViewIds.toolbar);
        leaderboardImage = findViewById(ViewIds.leaderboard_image);
        toolbarTitle = findViewById(ViewIds.toolbar_title);
        monthSpinner = findViewById(ViewIds.leader_month_spinner);
        progressBar = findViewById(ViewIds.progress_bar);
        errorMessageView = findViewById(ViewIds.error_message);
        leaderboardList = findViewById(ViewIds.personal_leaderboard_list);
    }

    private void showLeaderboardHeader() {
        setSupportActionBar(toolbar);

        toolbarTitle.setText(leaderboardData.getPersonalLeaderboard().getName());

        // The multi-person placeholder stays until a remote image loads; with no image URL, only
        // the placeholder is shown.
        leaderboardImage.setPlaceholder(DrawableResources.multipersonavatar);
        if (leaderboardData.getPersonalLeaderboard().getImageUrl() != null) {
            UiUtils.loadImage(this, leaderboardData.getPersonalLeaderboard().getImageUrl(), leaderboardImage);
        }
    }

    private void setupMemberList() {
        leaderboardAdapter = new LeaderboardAdapter(this);

        // Member taps are wired only when public profiles are enabled; otherwise rows are not
        // clickable.
        if (sessionManager.isPublicProfileEnabled()) {
            leaderboardAdapter.setOnItemClickListener(new ItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    Object contextObject = leaderboardAdapter.getItem(position).getDetails();
                    // Only leader entries whose details are a UserProfile open a profile screen;
                    // other details are ignored.
                    if (contextObject != null && contextObject instanceof UserProfile) {
                        Intent intent = new Intent(PersonalLeaderboardActivity.this, LeaderboardProfileActivity.class);
                        intent.putExtra(UserProfile.EXTRA_PROFILE, (UserProfile) contextObject);
                        startActivity(intent);
                    }
                }
            });
        }
        leaderboardList.setAdapter(leaderboardAdapter);
        leaderboardList.setLayoutManager(new LinearLayoutManager(this));
        leaderboardList.addItemDecoration(new ListDividerDecoration(this));
    }

    private void setupMonthSpinner() {
        List<String> spinnerItems = new ArrayList<>();
        Calendar thisMonth = Calendar.getInstance();
        String currentMonthText = DateUtils.formatDateTime(this,
                thisMonth.getTime().getTime(), DateUtils.FORMAT_NO_MONTH_DAY | DateUtils.FORMAT_SHOW_YEAR);
        // Cloning leaves thisMonth unchanged. Adding -1 month in January moves to December of the
        // previous year, and both labels show only month and year.
        Calendar lastMonth = (Calendar) thisMonth.clone();
        lastMonth.add(Calendar.MONTH, -1);
        String lastMonthText = DateUtils.formatDateTime(this,
                lastMonth.getTime().getTime(), DateUtils.FORMAT_NO_MONTH_DAY | DateUtils.FORMAT_SHOW_YEAR);

        spinnerItems.add(MonthOption.CURRENT_MONTH.ordinal(), currentMonthText);
        spinnerItems.add(MonthOption.LAST_MONTH.ordinal(), lastMonthText);

        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(this,
                LayoutRes.spinner_item_leaderboard, spinnerItems);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        monthSpinner.setAdapter(spinnerAdapter);
        // Selects the current month without animation, before the listener is attached.
        monthSpinner.setSelection(0, false);
        monthSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Any selection reloads. The month is read from the spinner inside
                // loadLeaderboard, so the position argument is not needed.
                loadLeaderboard(SessionManager.loadUserId(PersonalLeaderboardActivity.this), leaderboardData.getPersonalLeaderboard().getId());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    private void loadLeaderboard(String userId, int leaderboardId) {
        // Switches to the loading state, then picks the first day of the current or previous month
        // from the spinner position and asks the provider for that month's leaders.
        showState(BaseView.ViewState.LOADING);

        String selectedMonth = monthSpinner.getSelectedItemPosition() == MonthOption.CURRENT_MONTH.ordinal() ?
                DateTimeUtils.firstDayOfMonthString() : DateTimeUtils.firstDayOfPreviousMonth();
        // Captured before the request so that, if the response has no personal leaderboard, the
        // one already shown is kept and later calls to getId and getName still work.
        final PersonalLeaderboard current = leaderboardData.getPersonalLeaderboard();
        leaderboardProvider.fetchLeaderboardByFilter(userId, leaderboardId, selectedMonth, new ProviderCallback<LeaderboardData>(this) {
            @Override
            public void onSuccess(LeaderboardData data) {
                leaderboardData = data;

                if (leaderboardData.getPersonalLeaderboard() == null) {
                    leaderboardData.setPersonalLeaderboard(current);
                }
                UiUtils.loadImage(PersonalLeaderboardActivity.this, leaderboardData.getPersonalLeaderboard().getImageUrl(),
                        leaderboardImage);

                leaderboardAdapter.setItems(leaderboardData.getLeaders());
                showState(BaseView.ViewState.DATA);
            }

            @Override
            public void onError(int errorCode, String message, String details) {
                // The base callback's error handling runs first, then this screen switches to its
                // error state.
                super.onError(errorCode, message, details);
                showState(BaseView.ViewState.ERROR);
                // Server-supplied details are shown when non-empty; otherwise a generic loading
                // error string is shown.
                if (details != null && !details.isEmpty()) {
                    errorMessageView.setText(details);
                } else {
                    errorMessageView.setText(getResources().getString(StringResourceIds.leaderboard_data_loading_error));
                }
            }
        });
    }

    private void readLeaderboardExtra(Intent intent) {
        // Replaces only the personal leaderboard and keeps the leaders already in leaderboardData;
        // the intent is expected to carry the extra.
        PersonalLeaderboard leaderboard = intent.getParcelableExtra("PERSONAL_LEADERBOARD");
        leaderboardData.setPersonalLeaderboard(leaderboard);
    }

    private void setupClickListeners() {
        // Both the image and the title open the info screen.
        leaderboardImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openInfoScreen();
            }
        });

        toolbarTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openInfoScreen();
            }
        });
    }

    private void showState(BaseView.ViewState state) {
        // Each state shows exactly one of the list, the progress bar and the error text.
        switch (state) {
            case ERROR:
                leaderboardList.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                errorMessageView.setVisibility(View.VISIBLE);
                break;

            case LOADING:
                leaderboardList.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                errorMessageView.setVisibility(View.GONE);
                break;

            case DATA:
                leaderboardList.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                errorMessageView.setVisibility(View.GONE);
                break;
        }
    }

    private void openInfoScreen() {
        Intent intent = new Intent(PersonalLeaderboardActivity.this, PersonalLeaderboardInfoActivity.class);
        // The current leaderboard is passed under the same key that readLeaderboardExtra reads, so
        // the info screen can return an edited copy the same way.
        intent.putExtra("PERSONAL_LEADERBOARD", leaderboardData.getPersonalLeaderboard());
        startActivityForResult(intent, REQUEST_CODE_GROUP_INFO);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result from the info screen is handled here; anything else goes to the base
        // class.
        if (requestCode == REQUEST_CODE_GROUP_INFO && resultCode == RESULT_OK) {
            readLeaderboardExtra(data);
            toolbarTitle.setText(leaderboardData.getPersonalLeaderboard().getName());
            if (leaderboardData.getPersonalLeaderboard().getImageUrl() != null) {
                UiUtils.loadImage(this, leaderboardData.getPersonalLeaderboard().getImageUrl(), leaderboardImage);
            } else {
                // With no image URL, the old image is cleared rather than left on screen.
                leaderboardImage.setImageBitmap(null);
            }
            loadLeaderboard(SessionManager.loadUserId(this), leaderboardData.getPersonalLeaderboard().getId());
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
