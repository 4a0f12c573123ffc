/*
 * Lets the user pick age, gender, vehicle make, vehicle model and a nearby-location option,
 * starting from the filter passed in the launching intent, and returns a new filter as the
 * activity result when the save menu item is chosen. onCreate runs in a fixed order: bind views,
 * read location, build the age and gender arrays, read the make list, fill the spinner adapters in
 * setupFilters, then select entries in applyFilter, which needs those adapters to exist. Every
 * spinner keeps position 0 for an "all" entry, so position n maps to index n - 1 of its backing
 * array or list. A spinner left at 0 becomes a null field in the saved filter.
 */
package com.melriro.telematics;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;

import com.melriro.telematics.data.AccountHelper;
import com.melriro.telematics.data.activation.SessionManager;
import com.melriro.telematics.data.carriage.VehicleMake;
import com.melriro.telematics.leaderboard.model.LeaderboardFilter;
import com.melriro.telematics.leaderboard.model.LeaderboardFilterGender;
import com.melriro.telematics.profile.UserProfile;
import com.melriro.telematics.view.utilities.ImsSpinner;
import com.melriro.telematics.view.utilities.SpinnerArrayAdapter;
import com.melriro.telematics.view.utilities.SpinnerItemSelectedListener;

import java.util.List;

/**
 * Make and model spinners are shown, locked or selectable depending on enrollment type, account
 * state and feature flags.
 */
public class LeaderboardFilterActivity extends ImsFragmentActivity {


    private ImsSpinner ageSpinner;
    private ImsSpinner genderSpinner;
    private ImsSpinner makeSpinner;
    private ImsSpinner modelSpinner;
    private CheckBox locationCheckBox;

    /**
     * Makes from the intent, in the same order as make spinner positions 1 onward; each carries
     * its own model list.
     */
    private List<VehicleMake> vehicleMakes;

    /**
     * Built in initGenders and initAges; entry i is shown at spinner position i + 1.
     */
    private LeaderboardFilterGender[] genders;
    private LeaderboardFilterAge[] ages;

    /**
     * Incoming filter; updateModelSelection reads its model to pick the model entry after the
     * model list is rebuilt.
     */
    private LeaderboardFilter filter;

    /**
     * Postal code from the profile, or null when the location option is hidden or the profile has
     * none.
     */
    private String location;
    /**
     * Lets the make listener ignore its first selection callback only; later callbacks rebuild the
     * model list.
     */
    private boolean firstLoad = true;
    private AppConfig settings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leaderboard_filter);
        if (settings == null) {
            settings = AppConfig.getInstance(this);
        }
        bindViews();
        setupLocation();
        initAges();
        initGenders();
        // Must be set before setupFilters, which reads its size to build the make list.
        vehicleMakes = getIntent().getParcelableArrayListExtra("MAKE_MODEL_INFO");
        setupFilters();
        // applyFilter reads this filter's fields directly, so the launching intent is expected to
        // carry one.
        filter = getIntent().getParcelableExtra("LEADERBOARD_FILTER");
        applyFilter(filter);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.leaderboard_filter, menu);
        return true;
    }

    @Override
    protected String getScreenName() {
        return "LeaderboardFilter";
    }

    private void bindViews() {
        ageSpinner = (ImsSpinner) findViewById(R.id.age_spinner);
        genderSpinner = (ImsSpinner) findViewById(R.id.gender_spinner);
        makeSpinner = (ImsSpinner) findViewById(R.id.make_spinner);
        modelSpinner = (ImsSpinner) findViewById(R.id.model_spinner);
        locationCheckBox = (CheckBox) findViewById(R.id.location_checkbox);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        if (id == R.id.leaderboard_filter_save) {
            String makeName = null;
            String modelName = null;

            // Make and model are only read when the make spinner is shown; otherwise both stay
            // null. Example: make position 3 and model position 1 give vehicleMakes.get(2).name
            // and that make's first model.
            if (settings.isNonFlexibleEnrollment()) {
                makeName = makeSpinner.getSelectedItemPosition() == 0 ? null
                        : vehicleMakes.get(makeSpinner.getSelectedItemPosition() - 1).name;
                modelName = modelSpinner.getSelectedItemPosition() == 0 ? null
                        : vehicleMakes.get(makeSpinner.getSelectedItemPosition() - 1).models.get(modelSpinner.getSelectedItemPosition() - 1);
            }

            // Position 0 ("all") gives null; position 2 gives ages[1], the 25–34 entry.
            LeaderboardFilterAge age = ageSpinner.getSelectedItemPosition() > 0 ?
                    ages[ageSpinner.getSelectedItemPosition() - 1] : null;

            LeaderboardFilterGender gender = genderSpinner.getSelectedItemPosition() > 0 ?
                    genders[genderSpinner.getSelectedItemPosition() - 1] : null;

            //location set if checked
            String locationFilter = locationCheckBox.isChecked() ?
                    location.replaceAll("\\s","") : null;

            // A null field means "all" for that criterion. The location has its whitespace
            // removed, so "12 345" is sent as "12345".
            final LeaderboardFilter newFilter = new LeaderboardFilter(age, gender,
                    makeName, modelName, locationFilter);

            // Returned under the same extra key the activity was launched with, so the caller can
            // read it back the same way.
            final Intent intent = new Intent();
            intent.putExtra("LEADERBOARD_FILTER", newFilter);
            setResult(RESULT_OK, intent);
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // Clearing after super discards the saved view state, so a recreated activity rebuilds its
        // selections from the intent filter, not from restored spinner positions.
        outState.clear();
    }

    /**
     * Selects the spinner entries matching the given filter. Makes match on each make's
     * toString(); ages and genders match on their titles. An entry that matches nothing leaves
     * that spinner at position 0.
     */
    private void applyFilter(LeaderboardFilter filter) {
        if (filter.make != null) {
            int index = -1;
            for (int i = 0; i < vehicleMakes.size(); i++) {
                // Position is index + 1 because of the "all" entry in front.
                if (vehicleMakes.get(i).toString().equals(filter.make)) {
                    index = i;
                    makeSpinner.setSelection(index + 1);
                    break;
                }
            }
            // The model list is filled here directly, which is why the make listener skips its
            // first call. A make that is no longer offered leaves only "all models".
            populateModels(index >= 0 ? vehicleMakes.get(index).models : null);
            updateModelSelection();
        } else {
            // No make in the filter: the model spinner holds only "all models" and is disabled.
            resetSpinner(modelSpinner);
        }
        // A filter with no age compares titles against an empty string, which selects nothing and
        // leaves "all".
        for (int i = 0; i < ages.length; i++) {
            String filterAge = filter.age != null ? filter.age.title : "";
            if (ages[i].title.equals(filterAge)) {
                ageSpinner.setSelection(i + 1);
                break;
            }
        }
        for (int i = 0; i < genders.length; i++) {
            String filterGender = filter.gender != null ? filter.gender.title : "";
            if (genders[i].title.equals(filterGender)) {
                genderSpinner.setSelection(i + 1);
                break;
            }
        }
        //location
        if (filter.location != null && location != null)
            locationCheckBox.setChecked(true);
    }

    /**
     * Picks one of three make/model modes. The spinners are hidden when enrollment is flexible.
     * They stay at "all" and show the locked dialog when the account is active and either vehicle
     * feature flag is set. Otherwise they are selectable, and the model list follows the make.
     */
    private void setupFilters() {
        // Setup Make/Model filters based on enrollment type and locks
        if (!settings.isNonFlexibleEnrollment()) {
            makeSpinner.setVisibility(View.GONE);
            modelSpinner.setVisibility(View.GONE);
        } else if (AccountHelper.isAccountActive(this)
                && (settings.hasFeature(AppConfig.Feature.LEADERBOARD_FILTER_VEHICLE_MODEL)
                || settings.hasFeature(AppConfig.Feature.LEADERBOARD_FILTER_VEHICLE_MAKE))
        ) {
            // Locked: touching the spinners shows the locked-feature dialog instead. The make
            // spinner stays enabled, since a disabled view never hands its touches to the listener.
            populateMakes();
            // The listener returns true for every touch event, so the spinner's own dropdown never
            // opens. The dialog appears only on ACTION_UP, so a single tap shows it once.
            View.OnTouchListener locked = new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        TelematicsActivity.showLockedFeatureDialog(LeaderboardFilterActivity.this);
                    }
                    return true;
                }
            };
            // No item listener is set in this mode, so a make selection never rebuilds the model
            // list.
            makeSpinner.setOnTouchListener(locked);
            modelSpinner.setOnTouchListener(locked);
        } else {
            // Eligible for Make/Model enrollment & not locked
            makeSpinner.setOnItemSelectedListener(new SpinnerItemSelectedListener() {
                @Override
                public void onItemSelected(ImsSpinner spinner, View view, int position, long id) {
                    if (firstLoad) {
                        firstLoad = false;
                        return;
                    }

                    // A chosen make at position p loads vehicleMakes.get(p - 1).models and
                    // reselects the filter's model if that make lists it. Position 0 empties the
                    // model list and disables it.
                    if (position > 0) {
                        populateModels(vehicleMakes.get(position - 1).models);
                        updateModelSelection();
                    } else {
                        resetSpinner(modelSpinner);
                    }
                }

                @Override
                public void onNothingSelected(final ImsSpinner spinner) {

                }

            });

            // The listener is attached before the adapter is set.
            populateMakes();
        }

        // Age and gender lists are filled in every mode, even when they are hidden below.
        populateAges();
        populateGenders();

        final UserProfile profile = SessionManager.getInstance().loadUserProfile(this);

        // Hidden spinners still receive applyFilter's selections, so those age and gender values
        // still go into the saved filter.
        if (profile.getDataCollectionType() == UserProfile.DATA_COLLECTION_TYPE_ENUM.OBD) {
            ageSpinner.setVisibility(View.GONE);
            genderSpinner.setVisibility(View.GONE);
        }
    }

    /**
     * Five brackets, each with a display title from resources and two bound strings; spinner
     * positions 1 to 5 map to indexes 0 to 4.
     */
    private void initAges() {
        ages = new LeaderboardFilterAge[5];
        ages[0] = new LeaderboardFilterAge(getResources().getString(R.string.leaderboard_filter_ages_17_24), "17",
                "25");
        ages[1] = new LeaderboardFilterAge(getResources().getString(R.string.leaderboard_filter_ages_25_34), "25",
                "35");
        ages[2] = new LeaderboardFilterAge(getResources().getString(R.string.leaderboard_filter_ages_35_54), "35",
                "55");
        ages[3] = new LeaderboardFilterAge(getResources().getString(R.string.leaderboard_filter_ages_55_74), "55",
                "75");
        ages[4] = new LeaderboardFilterAge(getResources().getString(R.string.leaderboard_filter_ages_75_and_over), "75",
                "500");
    }

    /**
     * Three entries, each with a display title from resources and a fixed key string.
     */
    private void initGenders() {
        genders = new LeaderboardFilterGender[3];
        genders[0] = new LeaderboardFilterGender(getResources().getString(R.string.leaderboard_filter_genders_female),
                "female");
        genders[1] = new LeaderboardFilterGender(getResources().getString(R.string.leaderboard_filter_genders_male),
                "male");
        genders[2] = new LeaderboardFilterGender(
                getResources().getString(R.string.leaderboard_filter_genders_unspecified), "unspecified");
    }

    /**
     * A resource flag turns the option off entirely. Otherwise the checkbox is shown only when the
     * intent's profile has a postal code, and the code is stored in location.
     */
    private void setupLocation() {
        if (getResources().getBoolean(R.bool.hide_leaderboard_location_filter))
            return;

        final UserProfile profile = (UserProfile) getIntent().getSerializableExtra(UserProfile.EXTRA_PROFILE);

        if (profile != null && profile.getPostalcode() != null) {
            locationCheckBox.setVisibility(View.VISIBLE);
            location = profile.getPostalcode();
            locationCheckBox.setText(getString(R.string.leaderboard_drivers_near_s, profile.getPostalcode()));
        }
    }

    /**
     * Picks the filter's model within the make currently selected. Example: make position 2 reads
     * vehicleMakes.get(1).models, and a match at index 0 selects model position 1. Make position 0
     * gives index -1 and nothing is selected.
     */
    private void updateModelSelection() {
        int index = makeSpinner != null ? makeSpinner.getSelectedItemPosition() - 1 : -1;
        if (index > -1 && filter.model != null) {
            List<String> values = vehicleMakes.get(index).models;
            for (int i = 0; i < values.size(); i++) {
                if (values.get(i).equals(filter.model)) {
                    modelSpinner.setSelection(i + 1);
                    break;
                }
            }
        }
    }

    /**
     * Adapter entries are "all" followed by each bracket's title, matching the index + 1 rule.
     */
    private void populateAges() {
        String[] strings = new String[ages.length + 1];
        strings[0] = getString(R.string.leaderboard_filter_ages_all);
        for (int i = 0; i < ages.length; i++) {
            strings[i + 1] = ages[i].title;
        }

        final ArrayAdapter<String> adapter = new SpinnerArrayAdapter<>(this, strings);
        adapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
        ageSpinner.setAdapter(adapter);
        ageSpinner.setEnabled(true);
    }

    /**
     * populateModels enables the spinner, so setEnabled(false) has to come after it for the reset
     * to leave the spinner disabled.
     */
    private void resetSpinner(ImsSpinner spinner) {
        if (spinner != null) {
            if (spinner == makeSpinner) {
                populateMakes();
            } else if (spinner == modelSpinner) {
                populateModels(null);
            }
            spinner.setEnabled(false);
        }
    }

    private void populateGenders() {
        String[] strings = new String[genders.length + 1];
        strings[0] = getString(R.string.leaderboard_filter_genders_all);
        for (int i = 0; i < genders.length; i++) {
            strings[i + 1] = genders[i].title;
        }

        final ArrayAdapter<String> adapter = new SpinnerArrayAdapter<>(this, strings);
        adapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
        genderSpinner.setAdapter(adapter);
        genderSpinner.setEnabled(true);
    }

    /**
     * Entries are "all makes" followed by each make's name. Unlike the other populate methods,
     * this one leaves the enabled state unchanged.
     */
    private void populateMakes() {
        String[] strings = new String[vehicleMakes.size() + 1];
        strings[0] = getString(R.string.all_vehicle_makes);
        for (int i = 0; i < vehicleMakes.size(); i++) {
            strings[i + 1] = vehicleMakes.get(i).name;
        }

        final ArrayAdapter<String> adapter = new SpinnerArrayAdapter<>(this, strings);
        adapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
        makeSpinner.setAdapter(adapter);
    }

    /**
     * A null or empty list gives just the "all models" entry; the spinner is enabled either way.
     */
    private void populateModels(final List<String> models) {
        int size = models == null ? 0 : models.size();
        String[] strings = new String[size + 1];
        strings[0] = getString(R.string.all_models);
        for (int i = 0; i < size; i++) {
            strings[i + 1] = models.get(i);
        }

        final ArrayAdapter<String> adapter = new SpinnerArrayAdapter<>(this, strings);
        adapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
        modelSpinner.setAdapter(adapter);
        modelSpinner.setEnabled(true);
    }
}
