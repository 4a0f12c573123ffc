/*
 * Drives a screen for editing one trip's transport mode, passenger role, driver and purpose, then
 * sends the changes to TripProvider and returns the outcome to the fragment that called launch.
 * onCreate reads the trip from the intent extras, resolveSpinnerStates turns profile and AppConfig
 * flags into the mode, role, driver and purpose settings, and the setup methods fill each spinner
 * from those flags. The mode and role spinner listeners keep the two selections consistent. The
 * save menu item runs saveTripDetails, which turns the selections into wire strings, then
 * submitTripEdits, which shows a progress dialog, reports changed selections and finishes with
 * RESULT_OK once the update succeeds.
 */
package com.melriro.telematics.trips;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Switch;

import androidx.fragment.app.Fragment;

import com.melriro.telematics.AppConfig;
import com.melriro.telematics.ArrayResourceIds;
import com.melriro.telematics.ImsFragmentActivity;
import com.melriro.telematics.MenuResources;
import com.melriro.telematics.R;
import com.melriro.telematics.analytics.AnalyticsFactory;
import com.melriro.telematics.base.provider.ProviderCallback;
import com.melriro.telematics.data.AccountHelper;
import com.melriro.telematics.data.Automobiles;
import com.melriro.telematics.data.TripScore;
import com.melriro.telematics.data.activation.SessionManager;
import com.melriro.telematics.navigation.Navigator;
import com.melriro.telematics.profile.UserProfile;
import com.melriro.telematics.trips.provider.TripProvider;
import com.melriro.telematics.view.utilities.ImsSpinner;
import com.melriro.telematics.view.utilities.SpinnerArrayAdapter;
import com.melriro.telematics.view.utilities.SpinnerItemSelectedListener;
import com.melriro.telematics.view.utilities.UiUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;

public class EditTripDetailsActivity extends ImsFragmentActivity {

    public static final String KEY_VEHICLE = "c.i.t.t.etda.vehicle";
    private static final String KEY_TRIP_ID = "c.i.t.t.etda.tripId";
    private static final String KEY_ROLE = "c.i.t.t.etda.role";
    private static final String KEY_PURPOSE = "c.i.t.t.etda.purpose";
    private static final String KEY_PRIVATE_TRIP = "c.i.t.t.etda.private";
    private static final String KEY_TRIP_VERIFIED = "c.i.t.t.etda.verified";

    private UserProfile profile;
    private String tripId;
    /**
     * Set by saveTripDetails and returned in the result intent, so the caller can tell the trip
     * was moved away from this user.
     */
    private boolean tripHidden;
    /**
     * True only when resolveSpinnerStates finds trip reassignment enabled; it switches the screen
     * from editing the role to choosing a driver, and is separate from the private switch.
     */
    private boolean privateTrip;
    private boolean sharedVehicle;
    private boolean rolesEnabled;
    private boolean rolesEditable;
    private boolean trialAccount;
    private boolean purposeEnabled;
    /**
     * The trip's transport mode as passed in, kept so saveTripDetails can leave an unchanged role
     * out of the update.
     */
    private TransportMode role;

    ImsSpinner modeSpinner;
    ImsSpinner roleSpinner;
    ImsSpinner driverSpinner;
    ImsSpinner purposeSpinner;
    private Switch privateSwitch;

    private TripPurpose purpose;
    /**
     * The role first shown in the role spinner; recordSelectionChanges compares the current
     * selection against it.
     */
    private TripRole selectedRole;
    private Automobiles.Vehicle vehicle;
    /**
     * Kept in the same order as the driver spinner entries, because saveTripDetails looks up the
     * chosen driver by spinner position.
     */
    private List<UserProfile> driverProfiles;
    private List<String> modeOptions;
    private List<String> roleOptions;
    public ProgressDialog progressDialog;

    /**
     * onCreate casts the role and purpose extras back to TransportMode and TripPurpose, so the
     * values from tripScore must be of those types; the vehicle may be null.
     */
    public static void launch(Fragment fragment, TripScore tripScore, Automobiles.Vehicle vehicle, int resultId) {
        Intent intent = new Intent(fragment.getActivity(), EditTripDetailsActivity.class);

        intent.putExtra(KEY_TRIP_ID, tripScore.getTripId());
        intent.putExtra(KEY_PRIVATE_TRIP, tripScore.isPrivate());
        intent.putExtra(KEY_ROLE, tripScore.getTransportMode());
        intent.putExtra(KEY_PURPOSE, tripScore.getPurpose());
        intent.putExtra(KEY_TRIP_VERIFIED, tripScore.isVerified());
        intent.putExtra(KEY_VEHICLE, (Serializable) vehicle);

        fragment.startActivityForResult(intent, resultId);
    }

    private ProgressDialog createSavingDialog() {
        ProgressDialog dialog = UiUtils.createProgressDialog(this, getString(R.string.saving));

        // Cancelling the saving dialog closes the whole screen, even if the update is still
        // running.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                finish();
            }
        });

        return dialog;
    }

    /**
     * Turns the spinner and switch state into the values for submitTripEdits: a driver id in
     * reassignment mode, otherwise a role, plus the purpose, each sent as null when nothing should
     * change.
     */
    private void saveTripDetails() {
        // Holds either a TransportMode or a TripRole, whichever matched the selection
        Enum<?> tripRole = null;
        String tripDriverId = null;
        boolean privateTripSelected = privateSwitch.isChecked();

        if (privateTrip) {
            // driverProfiles exists only when loadDriverOptions filled the spinner, and the
            // spinner is enabled only when there are two or more entries, so a disabled spinner
            // sends no driver id.
            if (vehicle != null && driverSpinner.isEnabled()) {
                tripDriverId = driverProfiles.get(driverSpinner.getSelectedItemPosition()).getUserId();
                // Position 0 is always the current user. Choosing another entry on a vehicle that
                // is not shared, for example the owner at position 1, marks the trip as hidden
                // from this user.
                tripHidden = (!sharedVehicle && driverSpinner.getSelectedItemPosition() > 0) ? true : false;
            }
        } else {
            // The mode spinner is checked first; a null or "my vehicle" entry matches no
            // TransportMode, so the role spinner decides, and DRIVER is the default when neither
            // matches.
            tripRole = TransportMode.fromLocalizedName(this, (String) modeSpinner.getSelectedItem());

            if (tripRole == null) {
                tripRole = TripRole.fromLocalizedName(this, (String) roleSpinner.getSelectedItem());

                if (tripRole == null) {
                    tripRole = TransportMode.DRIVER;
                }
            }

            // Mode and role are compared by their wire values, so TripRole.PASSENGER
            // ("CAR_PASSENGER") counts as equal to an original TransportMode.PASSENGER, and an
            // unchanged role is not sent.
            if (role != null && role.toString().equals(tripRole.toString())) {
                tripRole = null;
            }
        }

        TripPurpose tripPurposeType = TripPurpose.fromLocalizedName(this, (String) purposeSpinner.getSelectedItem());

        // Wire values are sent in lower case, for example PASSENGER becomes "car_passenger".
        String tripPurpose = (tripPurposeType == null) ? null : tripPurposeType.toString().toLowerCase(Locale.ROOT);
        String tripRoleStr = (tripRole == null) ? null : tripRole.toString().toLowerCase(Locale.ROOT);

        submitTripEdits(privateTripSelected, tripRoleStr, tripDriverId, tripPurpose);
    }

    /**
     * Compares each original value's localized name with the current spinner text and reports only
     * the ones that differ; a null original or spinner is skipped.
     */
    private void recordSelectionChanges() {
        Navigator navigator = AnalyticsFactory.create(getApplicationContext());
        if (role != null && modeSpinner != null &&
                !TextUtils.equals(role.getLocalizedName(this, modeOptions), (String) modeSpinner.getSelectedItem())) {
            navigator.openMap((String) modeSpinner.getSelectedItem());
        }

        if (selectedRole != null && roleSpinner != null &&
                !TextUtils.equals(selectedRole.getLocalizedName(this), (String) roleSpinner.getSelectedItem())) {
            navigator.openCategory((String) roleSpinner.getSelectedItem());
        }

        if (purpose != null && purposeSpinner != null &&
                !TextUtils.equals(purpose.getLocalizedName(this), (String) purposeSpinner.getSelectedItem())) {
            navigator.openLink((String) purposeSpinner.getSelectedItem());
        }
    }

    private void submitTripEdits(final boolean isPrivate, final String transportMode, final String driverId, final String purpose) {
        TripProvider tripProvider = new TripProvider(this);

        // A new dialog is created on each save, and the changes are reported before the update
        // result is known.
        progressDialog = createSavingDialog();
        recordSelectionChanges();

        if (!progressDialog.isShowing() && !isDestroyed()) {
            progressDialog.show();
        }

        // Both callbacks check isDestroyed before dismissing, because the activity may be gone
        // when the provider answers.
        tripProvider.updateTrip(profile.getUserId(), tripId, isPrivate, transportMode, driverId, purpose, new ProviderCallback<Void>(this) {
            @Override
            public void onSuccess(Void aVoid) {
                if (progressDialog.isShowing() && !isDestroyed()) {
                    progressDialog.dismiss();
                }

                Intent tripDetailsIntent = new Intent();

                // The caller reads these keys: the edited flag, the hidden flag, and the new
                // driver id when one was chosen; a blank driver id is left out.
                tripDetailsIntent.putExtra("c.i.t.trip_edited_id", true);
                tripDetailsIntent.putExtra("c.i.t.trip_hide_id", tripHidden);

                if (driverId != null && !driverId.trim().isEmpty()) {
                    tripDetailsIntent.putExtra("c.i.t.user_id", driverId);
                }

                setResult(RESULT_OK, tripDetailsIntent);

                finish();
            }

            @Override
            public void onError(int errorCode, String errorTitle, String errorMessage) {
                super.onError(errorCode, errorTitle, errorMessage);

                if (progressDialog.isShowing() && !isDestroyed()) {
                    progressDialog.dismiss();
                }

                // An error whose title matches the reassignment key shows the generic edit
                // message; otherwise the server message is shown, or the generic one when that
                // message is null. Each message is shown as a tooltip on the driver spinner.
                if (TextUtils.equals(errorTitle, getString(R.string.trip_unable_reassign_key))) {
                    UiUtils.setTooltip(driverSpinner, getString(R.string.edit_trip_details_error));
                }
                else if (errorMessage != null) {
                    UiUtils.setTooltip(driverSpinner, errorMessage);
                } else {
                    UiUtils.setTooltip(driverSpinner, getString(R.string.edit_trip_details_error));
                }
            }
        });
    }

    /**
     * Starts with the driver spinner disabled, so any case that returns early leaves driver choice
     * off and saveTripDetails sends no driver.
     */
    private void loadDriverOptions() {
        driverSpinner.setEnabled(false);

        if (privateTrip) {
            if (vehicle != null) {
                UserProfile driverProfile = SessionManager.getInstance().loadUserProfile(this);

                if (driverProfile != null) {
                    String driverName = driverProfile.getFullName();
                    List<String> driverNameList = new ArrayList<>();

                    driverProfiles = new ArrayList<>();

                    // The current user is always entry 0. A shared vehicle adds every shared user
                    // after it; any other vehicle adds only its first owner. Two users on a shared
                    // vehicle give three entries.
                    driverNameList.add(driverName);
                    driverProfiles.add(driverProfile);

                    if (sharedVehicle) {
                        List<UserProfile> sharedUsers = vehicle.getSharedUsers();

                        if (sharedUsers != null) {
                            for (UserProfile user : sharedUsers) {
                                driverNameList.add(user.getFullName());
                                driverProfiles.add(user);
                            }
                        }
                    } else {
                        if (vehicle.getOwners() != null && !vehicle.getOwners().isEmpty()) {
                            UserProfile user = vehicle.getOwners().get(0);
                            driverNameList.add(user.getFullName());
                            driverProfiles.add(user);
                        }
                    }

                    ArrayAdapter<String> spinnerAdapter = new SpinnerArrayAdapter<>(this, driverNameList);

                    spinnerAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
                    driverSpinner.setAdapter(spinnerAdapter);

                    driverSpinner.setVisibility(View.VISIBLE);
                    // With only the current user in the list there is nothing to pick, so the
                    // spinner stays disabled.
                    driverSpinner.setEnabled(driverProfiles.size() > 1);
                    driverSpinner.setSelection(0);
                } else {
                    // With no saved profile or no vehicle, the error tooltip is placed on the mode
                    // spinner.
                    UiUtils.setTooltip(modeSpinner, getString(R.string.trip_assignment_missing_vehicle_error_message));
                }
            } else {
                UiUtils.setTooltip(modeSpinner, getString(R.string.trip_assignment_missing_vehicle_error_message));
            }
        }
    }

    /**
     * Must run before the setup methods, which read the flags it sets; rolesEnabled, rolesEditable
     * and privateTrip all start false.
     */
    private void resolveSpinnerStates() {
        if (profile.getDataCollectionType() != UserProfile.DATA_COLLECTION_TYPE_ENUM.OBD) {
            rolesEnabled = !AppConfig.getInstance(this).isSelfActivationEnabled();
        }

        if (profile.getEnrollmentType() == UserProfile.ENROLLMENT_TYPE_ENUM.MOBILE_FLEXIBLE &&
                profile.getDataCollectionType() != UserProfile.DATA_COLLECTION_TYPE_ENUM.OBD) {
            // Only the MOBILE_FLEXIBLE, non-OBD case makes the mode spinner editable; in that
            // branch this is always true.
            rolesEditable = (profile.getEnrollmentType() == UserProfile.ENROLLMENT_TYPE_ENUM.MOBILE_FLEXIBLE);
            rolesEnabled = !AppConfig.getInstance(this).isSelfActivationEnabled();
        } else if (AppConfig.getInstance(this).isTripReassignEnabled()
                || profile.getDataCollectionType() == UserProfile.DATA_COLLECTION_TYPE_ENUM.UNKNOWN) {
            // Reassignment turns off the role spinner; with reassignment off, an UNKNOWN
            // collection type just leaves privateTrip false.
            privateTrip = AppConfig.getInstance(this).isTripReassignEnabled();
            if (privateTrip) {
                rolesEnabled = false;
            }
        }

        // Purpose is locked only when trialAccount is true and the TRIP_PURPOSE feature is
        // present; every other combination leaves it editable.
        purposeEnabled = !trialAccount || !AppConfig.getInstance(EditTripDetailsActivity.this).hasFeature(AppConfig.Feature.TRIP_PURPOSE);
    }

    private void setupPurposeSpinner() {
        List<String> tripPurposeList = new ArrayList<>();

        if (!AppConfig.getInstance(this).isTripPurposeEnabled() && !AppConfig.getInstance(this).isPurposeOnlyInTitle()) {
            // Only the container is hidden; the spinner is still filled, because saveTripDetails
            // always reads its selection.
            findViewById(R.id.purpose_container).setVisibility(View.GONE);
        }

        for(TripPurpose purpose : EnumSet.allOf(TripPurpose.class)) {
            tripPurposeList.add(purpose.getLocalizedName(this));
        }

        ArrayAdapter<String> purposeAdapter = new SpinnerArrayAdapter<>(this, tripPurposeList);

        purposeAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        purposeSpinner.setAdapter(purposeAdapter);

        // Options follow enum order, BUSINESS then PERSONAL, so a trip with no purpose shows
        // BUSINESS at index 0.
        int purposeIdx = (purpose == null) ? 0 : tripPurposeList.indexOf(purpose.getLocalizedName(this));

        purposeSpinner.setSelection(purposeIdx);
        purposeSpinner.setEnabled(purposeEnabled);
    }

    private void setupRolesSpinner() {
        if (AppConfig.getInstance(this).isSelfActivationEnabled()){
            findViewById(R.id.roles_container).setVisibility(View.GONE);
        }

        // When roles are disabled, roleOptions stays null and the role spinner gets no adapter;
        // setupModeSpinner attaches its listener, which reads roleOptions, only when rolesEnabled
        // is true.
        if (!rolesEnabled) {
            return;
        }

        roleOptions = new ArrayList<>(Arrays.asList(getResources().getStringArray(ArrayResourceIds.transport_roles_array)));

        ArrayAdapter<String> rolesAdapter = new SpinnerArrayAdapter<>(this, roleOptions);

        rolesAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        roleSpinner.setAdapter(rolesAdapter);
        roleSpinner.setVisibility(View.VISIBLE);


        // Only an original DRIVER mode shows the driver role; any other mode, or none, shows
        // passenger.
        TripRole roleSelected = (role == TransportMode.DRIVER) ? TripRole.DRIVER : TripRole.PASSENGER;
        selectedRole = roleSelected;

        int selectedRoleIdx = roleOptions.indexOf(roleSelected.getLocalizedName(this));

        roleSpinner.setSelection(selectedRoleIdx);
        roleSpinner.setOnItemSelectedListener(new SpinnerItemSelectedListener() {
            @Override
            public void onItemSelected(ImsSpinner parent, View view, int position, long id) {
                if (rolesEditable) {
                    TripRole roleSelected = TripRole.fromLocalizedName(EditTripDetailsActivity.this, (String) roleSpinner.getSelectedItem());

                    // Choosing the driver role moves the mode spinner to the driver entry, which
                    // becomes "my vehicle" when that text is among the mode options.
                    if (roleSelected != null && roleSelected == TripRole.DRIVER) {
                        int currentTransportMode = modeSpinner.getSelectedItemPosition();
                        int driverTransportModeIdx = modeOptions.indexOf(TransportMode.DRIVER.getLocalizedName(EditTripDetailsActivity.this, modeOptions));

                        if (driverTransportModeIdx != currentTransportMode) {
                            modeSpinner.setSelection(driverTransportModeIdx);
                        }
                    }
                }
            }

            @Override
            public void onNothingSelected(ImsSpinner parent) { }
        });
    }

    private void setupModeSpinner() {
        // Without editable roles no mode options are loaded, and saveTripDetails falls back to the
        // role spinner or DRIVER.
        if (!rolesEditable)
            return;

        modeOptions = new ArrayList<>(Arrays.asList(getResources().getStringArray(
                !trialAccount ?
                        ArrayResourceIds.transport_modes_array : ArrayResourceIds.transport_modes_array_trial)));


        ArrayAdapter<String> modeAdapter = new SpinnerArrayAdapter<>(this, modeOptions);

        modeAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        modeSpinner.setAdapter(modeAdapter);
        modeSpinner.setVisibility(View.VISIBLE);

        int selectedModeIdx = 0;

        if(role != null) {
            // getLocalizedName is given the option list so that DRIVER or PASSENGER maps to the
            // "my vehicle" entry when the list contains one.
            selectedModeIdx = modeOptions.indexOf(role.getLocalizedName(this, modeOptions));
        }

        modeSpinner.setSelection(selectedModeIdx);

        if (rolesEnabled) {
            modeSpinner.setOnItemSelectedListener(new SpinnerItemSelectedListener() {
                @Override
                public void onItemSelected(ImsSpinner parent, View view, int position, long id) {
                    TransportMode modeSelected = TransportMode.fromLocalizedName(EditTripDetailsActivity.this, (String) modeSpinner.getSelectedItem());
                    int roleIdx = -1;

                    // Any mode other than DRIVER maps to the passenger role. Unmatched text
                    // selects the driver role only when it is "my vehicle"; otherwise roleIdx
                    // stays -1 and the role spinner is left alone.
                    if (modeSelected != null) {
                        if (modeSelected == TransportMode.DRIVER) {
                            roleIdx = roleOptions.indexOf(TripRole.DRIVER.getLocalizedName(EditTripDetailsActivity.this));
                        } else {
                            roleIdx = roleOptions.indexOf(TripRole.PASSENGER.getLocalizedName(EditTripDetailsActivity.this));
                        }
                    } else {
                        if (TransportMode.isMyVehicle(EditTripDetailsActivity.this, (String) modeSpinner.getSelectedItem())) {
                            roleIdx = roleOptions.indexOf(TripRole.DRIVER.getLocalizedName(EditTripDetailsActivity.this));
                        }
                    }

                    // Selecting only when the index changes means the role listener runs only when
                    // the role really moves.
                    if (roleIdx != -1 && roleIdx != roleSpinner.getSelectedItemPosition()) {
                        roleSpinner.setSelection(roleIdx);
                    }
                }

                @Override
                public void onNothingSelected(ImsSpinner parent) { }
            });
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_trip_details);

        modeSpinner = (ImsSpinner)findViewById(R.id.transportation_spinner);
        roleSpinner = (ImsSpinner) findViewById(R.id.roles_spinner);
        driverSpinner = (ImsSpinner) findViewById(R.id.driver_spinner);
        purposeSpinner = (ImsSpinner) findViewById(R.id.purposes_spinner);
        privateSwitch = (Switch) findViewById(R.id.private_trip_switch);

        // The default result is canceled with the edited flag false, so leaving the screen in any
        // way except a successful save reports no edit.
        Intent intent = new Intent();
        intent.putExtra("c.i.t.trip_edited_id", false);
        setResult(RESULT_CANCELED, intent);

        trialAccount = AccountHelper.isAccountActive(this);
        profile = SessionManager.getInstance().loadUserProfile(this);

        Bundle args = getIntent().getExtras();

        if (args == null) {
            throw new RuntimeException("EditTripDetailsActivity was created without extras");
        }

        tripId = args.getString(KEY_TRIP_ID);
        // This local value only sets the switch; the privateTrip field is decided later by
        // resolveSpinnerStates.
        boolean privateTrip = args.getBoolean(KEY_PRIVATE_TRIP);
        privateSwitch.setChecked(privateTrip);

        role = (TransportMode)args.getSerializable(KEY_ROLE);
        purpose = (TripPurpose) args.getSerializable(KEY_PURPOSE);
        vehicle = (Automobiles.Vehicle) args.getSerializable(KEY_VEHICLE);

        if (vehicle != null) {
            // Computed before the setup methods run, because loadDriverOptions uses it to choose
            // which users to list.
            sharedVehicle = vehicle.isSharedWith(profile.getUserId());
        }

        // Order matters: the flags come first, and the mode spinner is set up before the role
        // spinner, whose listener reads modeOptions.
        resolveSpinnerStates();
        setupModeSpinner();
        setupRolesSpinner();
        loadDriverOptions();
        setupPurposeSpinner();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(MenuResources.save_menu, menu);

        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // A dialog still showing when the activity is destroyed is dismissed here.
        if(progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
            setResult(RESULT_CANCELED);
            return true;
        }

        if (id == R.id.save_option) {
            saveTripDetails();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected String getScreenName() {
        return "EditTripDetails";
    }
}
