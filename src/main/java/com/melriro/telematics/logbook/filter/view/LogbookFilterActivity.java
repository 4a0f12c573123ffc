/*
 * Screen that edits a LogbookFilter received in the launching intent under "logbook_filter". On
 * apply it returns the edited filter under the same key with RESULT_OK. onCreate reads feature
 * flags, hides the people, vehicle, trip purpose and alert sections that do not apply, and fills
 * the shown lists from the filter's maps in their iteration order. The apply button copies
 * checkbox states back by position, so each list's item order must match its map's order. The
 * reset menu item resets the filter, and refreshViews then repopulates every widget from it.
 */
package com.melriro.telematics.logbook.filter.view;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melriro.telematics.AppConfig;
import com.melriro.telematics.ArrayResourceIds;
import com.melriro.telematics.ColorRes;
import com.melriro.telematics.drawable.DrawableResources;
import com.melriro.telematics.AnimRes;
import com.melriro.telematics.LayoutRes;
import com.melriro.telematics.MenuResources;
import com.melriro.telematics.setup.StringResourceIds;
import com.melriro.telematics.ToolbarAppCompatActivity;
import com.melriro.telematics.drawable.ViewIds;
import com.melriro.telematics.analytics.AnalyticsFactory;
import com.melriro.telematics.data.Automobiles.Vehicle;
import com.melriro.telematics.data.activation.SessionManager;
import com.melriro.telematics.logbook.filter.model.LogbookFilter;
import com.melriro.telematics.profile.ProfileSettingsHelper;
import com.melriro.telematics.profile.UserProfile;
import com.melriro.telematics.trips.TripPurpose;
import com.melriro.telematics.utils.DatePickerFragment;
import com.melriro.telematics.view.utilities.AvatarCheckBoxAdapter;
import com.melriro.telematics.view.utilities.CheckBoxAdapter;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class LogbookFilterActivity extends ToolbarAppCompatActivity {
    private Spinner sortSpinner;
    private RecyclerView peopleList;
    private RecyclerView vehicleList;
    private RecyclerView tripPurposeList;
    private TextView dateFromView;
    private TextView dateToView;
    private LogbookFilter filter;
    /**
     * Dates picked in the dialogs. They are held here and written into the filter only when the
     * apply button is pressed.
     */
    private Date fromDate, toDate;
    private DateFormat dateFormat;
    /**
     * Feature flags read from AppConfig in onCreate. They must be set before any setup method
     * runs, because the visibility checks unbox them.
     */
    private Boolean peopleEnabled, tripPurposeEnabled, alertEnabled;
    private LinearLayout alertContainer;
    private CheckBox alertCheckBox;
    private TextView applyButton;

    private AppConfig settings = AppConfig.getInstance(this);

    // We only need to show the people list if we have more than
    // one element in the filter's profiles map
    private Boolean shouldShowPeople() {
        // Returns false whenever OBD data collection is on. Otherwise the list is shown when there
        // is more than one profile and self activation is off, or when self activation is on and
        // the loaded user profile is primary, whatever the profile count.
        if (!SessionManager.getInstance().isObdDataCollection(this)) {
            if (filter.getProfiles().size() > 1 && !peopleEnabled) {
                return true;
            } else if (peopleEnabled && SessionManager.getInstance().loadUserProfile(this).isUserPrimary()) {
                return true;
            } else
                return false;
        } else {
            return false;
        }
    }

    private Boolean isTripPurposeEnabled() {
        return tripPurposeEnabled;
    }

    private Boolean shouldShowVehicles() {
        // Shown only when there is more than one vehicle and enrollment is non-flexible.
        return filter.getVehicles().size() > 1 && settings.isNonFlexibleEnrollment();
    }

    private void updateAlertCheckBox() {
        boolean title = filter.isAlert();

        if (!title) {
            alertCheckBox.setChecked(title);
        } else {
            alertCheckBox.setChecked(title);
        }
    }

    private void updateDateViews() {
        // Reloads the pending dates from the filter, so after a reset any unapplied picks are
        // dropped too. A missing start shows the select-a-day prompt, and a missing end shows the
        // today string.
        fromDate = filter.getStartDate();
        toDate = filter.getEndDate();

        dateFromView.setText(fromDate != null 
                ? dateFormat.format(fromDate)
                : getString(StringResourceIds.filter_select_a_day));
        dateToView.setText(toDate != null
                ? dateFormat.format(toDate)
                : getString(StringResourceIds.today));
    }

    private void setupPeopleList() {
        // Each setup method installs a layout manager and adapter only when its section is shown,
        // and otherwise hides the section's container. The populate methods and applyFilterFromUi
        // repeat the same check before touching an adapter.
        if (shouldShowPeople()) {
            peopleList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
            peopleList.setAdapter(new AvatarCheckBoxAdapter(this));
            peopleList.setNestedScrollingEnabled(false);
            populatePeopleList();
        } else {
            findViewById(ViewIds.people_container).setVisibility(View.GONE);
        }
    }

    private void setupVehicleList() {
        if (shouldShowVehicles()) {
            vehicleList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
            vehicleList.setAdapter(new AvatarCheckBoxAdapter(this));
            vehicleList.setNestedScrollingEnabled(false);
            populateVehicleList();
        } else {
            findViewById(ViewIds.vehicle_container).setVisibility(View.GONE);
        }
    }

    private void setupTripPurposeList() {
        if (isTripPurposeEnabled()) {
            tripPurposeList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
            tripPurposeList.setAdapter(new CheckBoxAdapter(this));
            tripPurposeList.setNestedScrollingEnabled(false);
            populateTripPurposeList();
        } else {
            findViewById(ViewIds.trip_purpose_container).setVisibility(View.GONE);
        }
    }

    private void setupSortSpinner() {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, LayoutRes.item_spinner,
                getResources().getStringArray(ArrayResourceIds.logbook_sort));
        adapter.setDropDownViewResource(LayoutRes.simple_spinner_dropdown_item);
        sortSpinner.setAdapter(adapter);
        // Selects the spinner entry for the filter's current sort order once the adapter holds the
        // logbook_sort labels.
        selectSortOrder();
    }

    /**
     * Only shown sections are copied back, so hidden sections keep the filter's existing
     * selections. Checked states are assigned by position to the filter's map order, which works
     * because the populate methods built the lists in that same order.
     */
    private void applyFilterFromUi() {
        if (filter != null) {
            if (shouldShowPeople()) {
                List<Boolean> profileSelections = ((CheckBoxAdapter) peopleList.getAdapter()).getCheckedStates();
                filter.setProfileSelections(profileSelections);
            }
            if (shouldShowVehicles()) {
                List<Boolean> vehicleSelections = ((CheckBoxAdapter) vehicleList.getAdapter()).getCheckedStates();
                filter.setVehicleSelections(vehicleSelections);
            }
            // A null pick leaves the filter's date as it is rather than clearing it.
            if (fromDate != null) {
                filter.setStartDate(fromDate);
            }
            if (toDate != null) {
                filter.setEndDate(toDate);
            }
            if (tripPurposeEnabled) {
                List<Boolean> tripPurposeSelections = ((CheckBoxAdapter) tripPurposeList.getAdapter()).getCheckedStates();
                filter.setPurposeSelections(tripPurposeSelections);
            }
            filter.setAlertOnly(alertCheckBox.isChecked());
            // The spinner position is used as a SortOrder ordinal, so the logbook_sort array must
            // list its labels in the enum's declaration order.
            filter.setSortOrder(LogbookFilter.SortOrder.values()[sortSpinner.getSelectedItemPosition()]);
        }
    }

    private void showDatePicker(final View view) {
        // When a date is chosen, the tapped view shows it formatted, and the view's id decides
        // whether it becomes fromDate or toDate. The hour, minute and second are set to zero.
        DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker picker, int year, int month, int day) {
                Calendar c = Calendar.getInstance(Locale.getDefault());
                c.set(year, month, day, 0, 0, 0);
                ((TextView) view).setText(dateFormat.format(c.getTime()));
                if (view.getId() == ViewIds.date_from) {
                    fromDate = c.getTime();
                } else if (view.getId() == ViewIds.date_to)
                    toDate = c.getTime();
            }
        };

        // The start picker is capped at the chosen end date or, without one, at the current time.
        // The end picker runs from the chosen start date to now, or is capped at now when no start
        // is set. The current pick is passed as the initial value and may be null.
        DialogFragment newFragment;
        if (view.getId() == ViewIds.date_from) {
            if(toDate != null) {
                newFragment = DatePickerFragment.newInstanceWithMax(fromDate, dateSetListener, toDate.getTime());
            } else {
                newFragment = DatePickerFragment.newInstanceWithMax(fromDate, dateSetListener, System.currentTimeMillis());
            }
        } else {
            if(fromDate != null) {
                newFragment = DatePickerFragment.newInstanceWithRange(toDate, dateSetListener, fromDate.getTime(), System.currentTimeMillis());
            } else {
                newFragment = DatePickerFragment.newInstanceWithMax(toDate, dateSetListener, System.currentTimeMillis());
            }
        }
        newFragment.show(getSupportFragmentManager(), null);
    }

    // Fills the people list when it is shown
    private void populatePeopleList() {
        // This guard lets refreshViews call the method even when the people list is hidden and has
        // no adapter.
        if (shouldShowPeople()) {
            List<UserProfile> users = new ArrayList<UserProfile>();
            List<String> labels = new ArrayList<String>();
            List<Boolean> states = new ArrayList<Boolean>();
            // Users, labels and states are built in the profiles map order, which is the order
            // setProfileSelections later matches positions against. Each checked state is looked
            // up by user id in the selection map.
            for (Map.Entry<String, UserProfile> element: filter.getProfiles().entrySet()) {
                users.add(element.getValue());
                // Get the label to display:
                // the display label for ProfileSettings-enabled apps, otherwise the full name
                if (ProfileSettingsHelper.getInstance().isAvailable(this)) {
                    labels.add(element.getValue().getDisplayLabel());
                } else {
                    labels.add(element.getValue().getFullName());
                }
                // Get the state
                states.add(filter.getSelectedProfiles().get(element.getKey()));
            }
            AvatarCheckBoxAdapter adapter = (AvatarCheckBoxAdapter) peopleList.getAdapter();
            adapter.setAvatarItems(users, labels, states);
        }
    }

    private void populateVehicleList() {
        if (shouldShowVehicles()) {
            List<Vehicle> vehicles = new ArrayList<Vehicle>();
            List<String> labels = new ArrayList<String>();
            List<Boolean> states = new ArrayList<Boolean>();
            // Built from the vehicle map in its iteration order, so positions line up with
            // setVehicleSelections.
            for (Map.Entry<Vehicle, Boolean> element: filter.getVehicles().entrySet()) {
                vehicles.add(element.getKey());
                labels.add(element.getKey().getName());
                states.add(element.getValue());
            }
            AvatarCheckBoxAdapter adapter = (AvatarCheckBoxAdapter) vehicleList.getAdapter();
            adapter.setAvatarItems(vehicles, labels, states);
        }
    }

    private void populateTripPurposeList() {
        if (isTripPurposeEnabled()) {
            List<String> tripPurposeNames = new ArrayList<String>();
            List<Boolean> tripPurposeSelected = new ArrayList<Boolean>();
            for (Map.Entry<TripPurpose, Boolean> element: filter.getPurposes().entrySet()) {
                // Each name is read from the trip_purposes array at the purpose's ordinal, so that
                // array must follow TripPurpose's declaration order.
                tripPurposeNames.add(getResources().getStringArray(ArrayResourceIds.trip_purposes)[element.getKey().ordinal()]);
                tripPurposeSelected.add(element.getValue());
            }
            CheckBoxAdapter adapter = (CheckBoxAdapter) tripPurposeList.getAdapter();
            adapter.setItems(tripPurposeNames, tripPurposeSelected);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Leaving by back or by the home button reports RESULT_CANCELED and returns no filter, so
        // unapplied changes go nowhere.
        setResult(RESULT_CANCELED);
        finish();
        overridePendingTransition(AnimRes.stay, AnimRes.slide_out_bottom_2);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutRes.activity_logbook_filter);

        // The filter must be present in the launching intent, because every setup method below
        // reads it.
        filter = getIntent().getParcelableExtra("logbook_filter");
        peopleList = (RecyclerView) findViewById(ViewIds.people_list);
        vehicleList = (RecyclerView) findViewById(ViewIds.vehicle_list);
        tripPurposeList = (RecyclerView) findViewById(ViewIds.trip_purpose_list);
        alertContainer = (LinearLayout) findViewById(ViewIds.alert_container);
        alertCheckBox = (CheckBox) findViewById(ViewIds.alert_check_box);
        dateFromView = (TextView) findViewById(ViewIds.date_from);
        dateToView = (TextView) findViewById(ViewIds.date_to);
        sortSpinner = (Spinner) findViewById(ViewIds.sort_by);
        applyButton = (TextView) findViewById(ViewIds.apply_btn);

        dateFromView.setOnClickListener(dateClickListener);
        dateToView.setOnClickListener(dateClickListener);

        dateFormat = DateFormat.getDateInstance(DateFormat.LONG, Locale.getDefault());
        peopleEnabled = AppConfig.getInstance(this).isSelfActivationEnabled();
        tripPurposeEnabled = AppConfig.getInstance(this).isLogbookPurposeFilterEnabled();
        alertEnabled = AppConfig.getInstance(this).isLogbookAlertFilterEnabled();

        if(alertEnabled) {
            alertContainer.setVisibility(View.VISIBLE);
        } else {
            alertContainer.setVisibility(View.GONE);
        }

        // Each setup step reads the filter and the flags loaded above, so these steps must run
        // after them.
        setupPeopleList();
        setupVehicleList();
        updateDateViews();
        setupTripPurposeList();
        setupSortSpinner();
        updateAlertCheckBox();

        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Writes the UI state into the filter before it is reported to analytics and
                // returned, so both see the applied values.
                applyFilterFromUi();

                AnalyticsFactory.create(getApplicationContext()).applyFilter(filter);

                Intent intent = new Intent();
                intent.putExtra("logbook_filter", filter);
                setResult(RESULT_OK, intent);
                finish();
                overridePendingTransition(AnimRes.stay, AnimRes.slide_out_bottom_2);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(MenuResources.menu_logbook_filter, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();

        // Reset changes the filter at once and refreshes the widgets from it. Nothing is handed
        // back to the caller until apply is pressed.
        if (id == ViewIds.reset) {
            filter.reset();
            refreshViews();
            return true;
        }

        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Shared by both date views. Because it is a field initializer, it exists before onCreate
     * registers it.
     */
    private View.OnClickListener dateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showDatePicker(v);
        }
    };

    /**
     * Re-reads every widget from the filter. The populate methods skip hidden sections on their
     * own.
     */
    private void refreshViews() {
        populatePeopleList();
        populateVehicleList();
        updateDateViews();
        populateTripPurposeList();
        selectSortOrder();
        updateAlertCheckBox();
    }

    private void selectSortOrder() {
        // The spinner position equals the sort order's ordinal, the same mapping that
        // applyFilterFromUi uses in reverse.
        sortSpinner.setSelection(filter.getSortOrder().ordinal());
    }

    @Override
    protected String getScreenName() {
        return "LogbookFilter";
    }

    @Override
    protected void configureActionBar(ActionBar ab) {
        super.configureActionBar(ab);

        // Shows the activity title in the toolbar's own text view and hides the action bar's
        // built-in title. It then replaces the up arrow with a close icon tinted in the primary
        // action color.
        TextView tv = (TextView) findViewById(ViewIds.toolbar_title);
        tv.setText(getTitle());

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            Drawable closeIcon = getResources().getDrawable(DrawableResources.ic_close_black_24dp);
            closeIcon.setColorFilter(getResources().getColor(ColorRes.primary_action), PorterDuff.Mode.SRC_ATOP);
            actionBar.setHomeAsUpIndicator(closeIcon);
        }
    }
}
