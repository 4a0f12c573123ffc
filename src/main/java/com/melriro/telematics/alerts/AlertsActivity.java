/*
 * Lets the user view and change driving alerts for one vehicle or one user, loading the current
 * settings from AlertsProvider and posting each change back. onCreate looks up the views, fills
 * the level and speed spinners for the configured length units and event-score mode, then loads
 * the session profile and lists either owned vehicles or users in the target spinner. A selection
 * in that spinner calls fetchAlertSettings, which copies the server values into the controls.
 * Switch changes go through onCheckedChanged, applySwitchState and updateAlertSetting; row
 * spinners and the late-night time pickers also end in updateAlertSetting, which posts one
 * parameter to the selected target. The shared updatingData flag makes updateAlertSetting post
 * nothing while the controls are being set from code.
 */
package com.melriro.telematics.alerts;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.melriro.telematics.ToolbarAppCompatActivity;
import com.melriro.telematics.ColorRes;
import com.melriro.telematics.drawable.DrawableResources;
import com.melriro.telematics.drawable.ViewIds;
import com.melriro.telematics.data.Automobiles;
import com.melriro.telematics.data.TripScore;
import com.melriro.telematics.data.activation.SessionManager;
import com.melriro.telematics.data.carriage.horseless.provider.VehicleProvider;
import com.melriro.telematics.LayoutRes;
import com.melriro.telematics.AppConfig;
import com.melriro.telematics.setup.StringResourceIds;
import com.melriro.telematics.base.provider.ProviderCallback;
import com.melriro.telematics.analytics.AnalyticsFactory;
import com.melriro.telematics.navigation.Navigator;
import com.melriro.telematics.network.NetworkCallbacks;
import com.melriro.telematics.preferences.LengthUnits;
import com.melriro.telematics.profile.UserProfile;
import com.melriro.telematics.snooze.ServerTimeProvider;
import com.melriro.telematics.views.AvatarImageView;
import com.melriro.telematics.ArrayResourceIds;

import lib.common.util.log.Logger;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

public class AlertsActivity extends ToolbarAppCompatActivity implements CompoundButton.OnCheckedChangeListener,
        TimePickerDialog.OnTimeSetListener, LoaderManager.LoaderCallbacks<TripScore> {
    /**
     * Keys passed to updateAlertSetting. They only choose which parameter is appended, and the
     * server never receives them.
     */
    private static final String ALLALERTSSWITCH = "AllAlertsSwitch";
    private static final String LATENIGHTDRIVINGSWITCH = "LateNightDrivingSwitch";
    private static final String GEOFENCEALERTSWITCH = "GeofenceAlertSwitch";
    private static final String LATENIGHTSTARTENDTIME = "LateNightStartEndTime";
    private static final String DISTRACTED_DRIVING = "DistractedDriving";
    private static final String BRAKING = "Braking";
    private static final String ACCELERATION = "Acceleration";
    private static final String CORNERING = "Cornering";
    private static final String SPEED = "Speed";
    public static final String TAG = AlertsActivity.class.getName();
    /**
     * Request code for the geofence screen. onActivityResult only forwards to super, so no result
     * from that screen is read here.
     */
    private static final int GEOFENCE_ACTIVITY_REQUEST_CODE = 2;
    /**
     * View references are looked up in onCreate and are null before that. Any method that touches
     * them must run after onCreate has bound them.
     */
    TextView driveEventAlertsID, driveEventAlertsSetScoreID;
    TextView alertSpeedNumber, alertAccelerationNumber, alertBrakingNumber, alertCorneringNumber;
    TextView latenightDrivingAlerts, lateNightAlertsTitle, lateNightAlertsContent, lateNightStart, lateNightEnd;
    TextView alertSpeedText, alertAccelerationText, alertBrakingText, alertCorneringText, alertDDText;
    TextView alertDDNumber;

    ImageView alertDDIconColor, alertSpeedIconColor, alertAccelerationIconColor, alertBrankingIconColor, alertCorneringIconColor;
    Switch alertDDSwitch, allAlertsSwitch, latenightDrivingAlertsSwitch, geofenceAlertsSwitch;
    /**
     * Two sets of level and speed spinners exist. The Event ones are live when isEventScoreEnabled
     * is false, and the plain ones when it is true. fetchAlertSettings, bindSpinnerClick and
     * updateAlertSetting all use the same test to pick the set.
     */
    Spinner alertBrakingSpinner, alertAccelerationSpinner, alertCorneringSpinner, alertSpeedSpinner, vehicleAndUserSpinner, alertEventBrakingSpinner, alertEventAccelerationSpinner, alertEventSpeedSpinner;
    /**
     * The spinner adapters. A selected position indexes the matching value array that
     * updateAlertSetting reads, so titles and values must stay in the same order.
     */
    ArrayAdapter<String> alertSpinnerTitles, alertSpeedSpinnerTitles, alertEventAccelerationBrakingTitles, alertEventSpeedSpinnerTitles;
    String[] alertSpeedAlertsValues, eventSpeedAlertsValues;
    LinearLayout alertDDButton, alertBrakingButton, alertAccelerationButton, alertCorneringButton, alertSpeedButton;
    LinearLayout geofenceAlertsButtonView;
    TextView geofenceAlertsButton;
    TextView geofenceAlertsTitle, geofenceAlertsContent, geofenceAlertsSwitchText;
    ImageView geofenceAlertsButtonArrow;
    private FragmentActivity activity;
    DateFormat mTimeFormatter;
    Date currentDate;
    EditText mStartTimeText, mEndTimeText;
    Date mStartTime;
    Date mEndTime;
    /**
     * While true, updateAlertSetting posts nothing. It is set around setChecked and setSelection
     * calls made from code, so server-loaded values are not echoed back.
     */
    private boolean updatingData = false;
    /**
     * Colour for the level numbers and time fields while enabled; grey replaces it when alerts are
     * off.
     */
    int primaryAction;
    Context mContext;
    int primaryTextColor;
    Automobiles.Vehicle mVehicle;
    AvatarImageView vehicleImg;
    private int blueColor;
    private NetworkCallbacks<?> mCallbacks;
    private LengthUnits mLengthUnits;
    UserProfile userProfile;
    /**
     * 24, the shift applied by toTwentyFourHour to hours before noon, so that a window crossing
     * midnight can be compared as plain integers.
     */
    int timeAdjuster = 12 + 12;
    /**
     * 22, so a start earlier than 22:00 is rejected in onTimeSet.
     */
    final int minStartHour = timeAdjuster - 2;
    /**
     * 30, which is 06:00 after the shift; together with maxEndMinute it makes 06:00 the latest
     * allowed end.
     */
    final int maxEndHour = timeAdjuster + 6;
    final int maxEndMinute = 0;
    /**
     * The window's hours and minutes in raw 0–23 form. They default to 22:00–06:00, are
     * overwritten by fetchAlertSettings and onTimeSet, and seed the time picker dialog.
     */
    public int endHour = 6;
    public int endMinute = 0;
    public int startHour = timeAdjuster - 2;
    public int startMinute = 0;
    /**
     * Vehicle id used as the post and geofence target for vehicle enrollments. The target spinner
     * listener sets it before fetching that vehicle's settings.
     */
    String selectedVehicle;
    LinearLayout mUserandVehiclelayout, mUserandVehiclelayoutNoUser;
    private VehicleProvider mVehicleProvider;
    /**
     * User id used as the post and geofence target for flexible enrollments. It is set by
     * updateUserControls.
     */
    private String mSelectedUser;
    /**
     * Users offered in the target spinner for flexible enrollments, with the session user first;
     * spinner positions index this list.
     */
    List<UserProfile> mUsers;
    private AppConfig mAppConfig;
    TextView muserVehicleNoAlerts;
    /**
     * These stay null until applySwitchState records a state. updateAlertSetting turns a null
     * all-alerts or geofence value into true before posting.
     */
    Boolean alertDDSwitchBool;
    Boolean allAlertsSwitchBool;
    Boolean lateNightAlertsSwitchBool;
    Boolean geoFenceSwitchBool;
    /**
     * Conversion factor used both ways: multiplied to turn mph into km/h for posting, and divided
     * to turn the server's km/h back into mph for display.
     */
    Double kilometerPerMile = 1.60934;
    /**
     * Tells showTimePicker and onTimeSet which field is being edited. TimePickerInput sets it from
     * the tapped view.
     */
    boolean isStartTimePicker = true;
    AlertsProvider mAlertsProvider;
    /**
     * The target spinner's positions index this array. For vehicle enrollments it is narrowed to
     * the owned vehicles, so it no longer matches the full fleet.
     */
    private Automobiles.Vehicle[] vehicles;

    // Left-pads an HHmm value to four digits.
    private String padTimeDigits(String alertValue) {
        // Example: 600 becomes 0600 and 5 becomes 0005, so a two-character split gives hour and
        // minute. Lengths of zero or four and more pass through unchanged.
        if (alertValue.length() == 3) {
            alertValue = "0" + alertValue;
        } else if (alertValue.length() == 1) {
            alertValue = "000" + alertValue;
        } else if (alertValue.length() == 2) {
            alertValue = "00" + alertValue;
        }
        return alertValue;
    }

    /**
     * Maps "0" or "off" in any case to "0" so that Integer.parseInt can read the level as a
     * spinner position. Every other value is returned as it was.
     */
    private String normalizeOffValue(String value) {
        if (value.equalsIgnoreCase("0") || value.equalsIgnoreCase("off")) {
            return "0";
        }
        return value;
    }

    /**
     * Also runs the all-alerts off path. That path greys and disables every alert control; it
     * posts nothing here, since this state reflects a load result rather than a user choice.
     */
    private void showNoAlertsState() {
        vehicleAndUserSpinner.setVisibility(View.GONE);
        mUserandVehiclelayoutNoUser.setVisibility(View.VISIBLE);
        mUserandVehiclelayout.setVisibility(View.GONE);
        // The earlier value is saved and restored rather than reset to false, so a caller that has
        // already set the guard keeps it after this returns.
        boolean wasUpdating = updatingData;
        updatingData = true;
        applySwitchState(ViewIds.switchallAlerts, false);
        updatingData = wasUpdating;
        // Disabled after being unchecked, so the user cannot switch alerts back on while there is
        // no target to post to.
        allAlertsSwitch.setEnabled(false);
    }

    // Early-morning hours are shifted past midnight so the late-night window compares linearly.
    private int toTwentyFourHour(int hourValue) {
        // Example: 3 becomes 27 and 22 stays 22. So 03:00 sorts after 22:00 within one night, and
        // 12 is left as 12.
        if (hourValue < 12) {
            hourValue += timeAdjuster;
        }
        return hourValue;
    }

    /**
     * Builds the four-digit HHmm string that is posted as the late-night start or end. Example:
     * 22:05 gives "2205" and 6:00 gives "0600". The hour comes from HOUR_OF_DAY, so the result is
     * 24-hour whatever the display format.
     */
    private String formatTimeHHmm(Date alertDate) {
        Calendar startTime = GregorianCalendar.getInstance();
        startTime.setTime(alertDate);

        String tempHHMM = String.valueOf(startTime.get(Calendar.HOUR_OF_DAY));
        String seconds = String.valueOf(startTime.get(Calendar.MINUTE));
        if ((tempHHMM.length() == 1) || (tempHHMM.length() == 0)) {
            tempHHMM = "0" + tempHHMM;
        }

        if ((seconds.length() == 1)) {
            seconds = "0" + seconds;
        }
        tempHHMM = tempHHMM + seconds;
        return tempHHMM;
    }

    /**
     * Linear scan that returns the first item whose title contains the target text as a substring,
     * so an earlier title that also contains it wins. When nothing matches it returns 0, the first
     * entry.
     */
    private int findSpinnerPosition(Spinner spinnerid, String targetValue) {
        String spinerValue;

        int totalItem = spinnerid.getCount();
        for (int i = 0; i < totalItem; i++) {
            spinerValue = spinnerid.getItemAtPosition(i).toString();
            if (spinerValue.contains(targetValue)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Turns a level code from the values array into the label sent to analytics. Codes other than
     * "0" to "3" give null.
     */
    private String levelToLabel(String level) {
        switch (level) {
            case "0":
                return "Off";
            case "1":
                return "Low";
            case "2":
                return "Med";
            case "3":
                return "High";
            default:
                return null;
        }
    }

    /**
     * Requests the target's settings and, on success, pushes them into the controls with
     * updatingData raised. The builder passed in is empty. The target spinner listener calls this
     * on every selection, and a failed post calls it again for the same target.
     */
    private void fetchAlertSettings(String targetId, String userType) {
        StringBuilder builder = new StringBuilder();
        mAlertsProvider.fetchAlerts(targetId, userType, builder, new ProviderCallback<Alerts>(this) {
            @Override
            public void onSuccess(Alerts alerts) {
                // While this is true, updateAlertSetting posts nothing. The setChecked calls below
                // fire the switch listeners, so they only redraw the screen instead of sending each
                // value back to the server. Spinners report selections later, after this flag is
                // cleared, so their listeners are removed here; tapping a row installs one again.
                updatingData = true;
                // Each of the seven level and speed spinners loses its listener, whichever set is
                // live, so no selection made here reaches a listener.
                for (Spinner spinner : new Spinner[]{alertBrakingSpinner, alertAccelerationSpinner, alertCorneringSpinner,
                        alertSpeedSpinner, alertEventBrakingSpinner, alertEventAccelerationSpinner, alertEventSpeedSpinner}) {
                    spinner.setOnItemSelectedListener(null);
                }
                // All-alerts is set first. Its change runs applySwitchState, which also checks or
                // unchecks the distracted-driving, late-night and geofence switches. The calls
                // that follow then overwrite those with the server's own values, so moving this
                // line later would leave the child switches showing the all-alerts state instead.
                allAlertsSwitch.setChecked(Boolean.parseBoolean(alerts.getAllAlerts().value));
                // Event-score off: the server value is a level code used directly as the position
                // in the event level list. Example: "2" selects position 2, and "off" selects 0.
                if (!mAppConfig.isEventScoreEnabled()) {
                    alertEventAccelerationSpinner.setSelection(Integer.parseInt(normalizeOffValue(alerts.getEventAcceleration().value)), true);
                    alertEventBrakingSpinner.setSelection(Integer.parseInt(normalizeOffValue(alerts.getEventBraking().value)), true);
                    alertAccelerationNumber.setText(alertEventAccelerationBrakingTitles.getItem(Integer.parseInt(normalizeOffValue(alerts.getEventAcceleration().value))));
                    alertBrakingNumber.setText(alertEventAccelerationBrakingTitles.getItem(Integer.parseInt(normalizeOffValue(alerts.getEventBraking().value))));
                    if (mLengthUnits.equals(LengthUnits.METRIC)) {
                        // The server's speed is in km/h. Metric users see it rounded to the
                        // nearest five, for example 62.3 becomes 60 and the title containing "60"
                        // is selected. A value rounding to 0 selects the first entry without a
                        // unit suffix.
                        if (roundToNearestFive(Double.parseDouble(alerts.getSpeed().value)) == 0) {
                            alertEventSpeedSpinner.setSelection(0, true);
                            alertSpeedNumber.setText(alertEventSpeedSpinnerTitles.getItem(0));
                        } else {
                            alertEventSpeedSpinner.setSelection(findSpinnerPosition(alertEventSpeedSpinner, normalizeOffValue(String.valueOf((int) roundToNearestFive(Double.parseDouble(alerts.getSpeed().value))))), true);
                            alertSpeedNumber.setText(Html.fromHtml(
                                    alertEventSpeedSpinnerTitles.getItem(findSpinnerPosition(alertEventSpeedSpinner, normalizeOffValue(String.valueOf((int) roundToNearestFive(Double.parseDouble(alerts.getSpeed().value)))))) + "<small>km/h</small>"));
                        }

                    } else {
                        if (roundToNearestFive(Double.parseDouble(alerts.getSpeed().value)) == 0) {
                            alertEventSpeedSpinner.setSelection(0, true);
                            alertSpeedNumber.setText(alertEventSpeedSpinnerTitles.getItem(0));
                        } else {
                            // Imperial users get the km/h value divided by the factor first.
                            // Example: 96.56 km/h gives about 59.9997, which rounds to 60 and
                            // selects the "60" title with an mph suffix.
                            alertEventSpeedSpinner.setSelection(findSpinnerPosition(alertEventSpeedSpinner, normalizeOffValue(String.valueOf((int) roundToNearestFive((Double.parseDouble(alerts.getSpeed().value) / kilometerPerMile))))), true);
                            alertSpeedNumber.setText(Html.fromHtml(
                                    alertEventSpeedSpinnerTitles.getItem(findSpinnerPosition(alertEventSpeedSpinner, normalizeOffValue(String.valueOf((int) roundToNearestFive((Double.parseDouble(alerts.getSpeed().value) / kilometerPerMile)))))) + "<small>mph</small>"));
                        }

                    }

                } else {
                    // Checked only when the value parses to exactly 100, matching the "100" or "0"
                    // that updateAlertSetting posts for this switch.
                    alertDDSwitch.setChecked(Integer.parseInt(alerts.getDistractedDriving().value) == 100);
                    // Positions are capped at 3, the highest code levelToLabel knows; a stored 5
                    // selects position 3. Unlike the event spinners, these selections are made
                    // without the animate flag.
                    alertAccelerationSpinner.setSelection(Math.min(Integer.parseInt(normalizeOffValue(alerts.getEventAcceleration().value)), 3));
                    alertBrakingSpinner.setSelection(Math.min(Integer.parseInt(normalizeOffValue(alerts.getEventBraking().value)), 3));
                    alertCorneringSpinner.setSelection(Math.min(Integer.parseInt(normalizeOffValue(alerts.getCornering().value)), 3));
                    alertAccelerationNumber.setText(alertSpinnerTitles.getItem(Math.min(Integer.parseInt(normalizeOffValue(alerts.getEventAcceleration().value)), 3)));
                    alertBrakingNumber.setText(alertSpinnerTitles.getItem(Math.min(Integer.parseInt(normalizeOffValue(alerts.getEventBraking().value)), 3)));
                    alertCorneringNumber.setText(alertSpinnerTitles.getItem(Math.min(Integer.parseInt(normalizeOffValue(alerts.getCornering().value)), 3)));
                    if (mLengthUnits.equals(LengthUnits.METRIC)) {
                        if (roundToNearestFive(Double.parseDouble(alerts.getSpeed().value)) == 0) {
                            alertSpeedSpinner.setSelection(0, true);
                            alertSpeedNumber.setText(alertSpeedSpinnerTitles.getItem(0));
                        } else {
                            alertSpeedSpinner.setSelection(findSpinnerPosition(alertSpeedSpinner, normalizeOffValue(String.valueOf((int) roundToNearestFive(Double.parseDouble(alerts.getSpeed().value))))), true);
                            alertSpeedNumber.setText(Html.fromHtml(
                                    alertSpeedSpinnerTitles.getItem(findSpinnerPosition(alertSpeedSpinner, normalizeOffValue(String.valueOf((int) roundToNearestFive(Double.parseDouble(alerts.getSpeed().value)))))) + "<small>km/h</small>"));
                        }

                    } else {
                        if (roundToNearestFive(Double.parseDouble(alerts.getSpeed().value)) == 0) {
                            alertSpeedSpinner.setSelection(0, true);
                            alertSpeedNumber.setText(alertSpeedSpinnerTitles.getItem(0));
                        } else {

                            alertSpeedSpinner.setSelection(findSpinnerPosition(alertSpeedSpinner, normalizeOffValue(String.valueOf((int) roundToNearestFive((Double.parseDouble(alerts.getSpeed().value) / kilometerPerMile)))
                            )), true);
                            alertSpeedNumber.setText(Html.fromHtml(
                                    alertSpeedSpinnerTitles.getItem(findSpinnerPosition(alertSpeedSpinner, normalizeOffValue(
                                            String.valueOf((int) roundToNearestFive((Double.parseDouble(alerts.getSpeed().value) / kilometerPerMile)))

                                    ))) + "<small>mph</small>"));
                        }

                    }

                }
                // Set after all-alerts, so the cascade from that switch is replaced by the
                // server's own late-night and geofence states.
                latenightDrivingAlertsSwitch.setChecked(Boolean.parseBoolean(alerts.getLateNightAlerts().value));
                geofenceAlertsSwitch.setChecked(Boolean.parseBoolean(alerts.getGeofenceAlerts().value));

                // Split HHmm values into two-digit hour and minute parts
                String[] parts = padTimeDigits(alerts.getLateNightStart().value).split("(?<=\\G.{2})");
                String[] parts2 = padTimeDigits(alerts.getLateNightEnd().value).split("(?<=\\G.{2})");
                // Example: "2230" splits into "22" and "30", giving startHour 22 and startMinute
                // 30; "600" is padded first and gives 6 and 0.
                startHour = Integer.valueOf(parts[0]);
                startMinute = Integer.valueOf(parts[1]);
                endHour = Integer.valueOf(parts2[0]);
                endMinute = Integer.valueOf(parts2[1]);

                Calendar alertCalendar;
                // Only the hour and minute of these dates are used, by formatTimeHHmm and the time
                // formatter, so year, month and day are set to zero.
                alertCalendar = Calendar.getInstance(Locale.getDefault());
                alertCalendar.set(0, 0, 0, startHour, startMinute, 0);
                mStartTime = new Date(alertCalendar.getTime().getTime());
                alertCalendar.set(0, 0, 0, endHour, endMinute, 0);
                mEndTime = new Date(alertCalendar.getTime().getTime());
                // Shows the new times in the two text fields while the guard is still up.
                updateTimeFields();
                // This is cleared only after the last switch change, so every switch change above
                // stays covered.
                updatingData = false;

            }

            @Override
            public void onError(int errorCode, String errorTitle, String errorMessage) {
                Logger.logError("Unable to download remote settings from server.");
                super.onError(errorCode, errorTitle, errorMessage);
                // The controls still show defaults, not the server's settings, so say so.
                Toast.makeText(AlertsActivity.this, StringResourceIds.error_occurred, Toast.LENGTH_LONG).show();
            }
        });

    }

    /**
     * Records the user whose settings are shown, since posts for USER targets go to mSelectedUser.
     * Every alert control is enabled only when the session user is primary. A null session user
     * leaves the enabled states as they were.
     */
    private void updateUserControls(UserProfile user, UserProfile sessionUser) {
        mSelectedUser = user.getUserId();
        vehicleImg.loadAvatar(mContext, user);
        if (sessionUser != null) {
            allAlertsSwitch.setEnabled(sessionUser.isUserPrimary());
            alertDDSwitch.setEnabled(sessionUser.isUserPrimary());
            alertCorneringSpinner.setEnabled(sessionUser.isUserPrimary());
            alertSpeedSpinner.setEnabled(sessionUser.isUserPrimary());
            alertEventSpeedSpinner.setEnabled(sessionUser.isUserPrimary());
            alertAccelerationSpinner.setEnabled(sessionUser.isUserPrimary());
            alertEventAccelerationSpinner.setEnabled(sessionUser.isUserPrimary());
            alertBrakingSpinner.setEnabled(sessionUser.isUserPrimary());
            alertEventBrakingSpinner.setEnabled(sessionUser.isUserPrimary());
            latenightDrivingAlertsSwitch.setEnabled(sessionUser.isUserPrimary());
            mStartTimeText.setEnabled(sessionUser.isUserPrimary());
            mEndTimeText.setEnabled(sessionUser.isUserPrimary());
            geofenceAlertsSwitch.setEnabled(sessionUser.isUserPrimary());
            geofenceAlertsButtonView.setEnabled(sessionUser.isUserPrimary());
        }
    }

    /**
     * Fetches the selected vehicle only to show its avatar. The target spinner listener issues
     * fetchAlertSettings right after this, and the two requests run independently.
     */
    private void loadVehicle(final String vehicleId) {
        mVehicleProvider.fetchVehicle(userProfile.getUserId(), vehicleId, new ProviderCallback<Automobiles>(this) {
            @Override
            public void onSuccess(Automobiles automobiles) {
                mVehicle = automobiles.getVehicle(vehicleId);
                if (mVehicle != null) {
                    vehicleImg.loadAvatar(mContext, mVehicle);
                } else {
                    vehicleImg.setPlaceholder(mContext, DrawableResources.icon_genericvehicleavatar_tripdetails);
                    // No vehicle with that id came back, so the screen falls back to the
                    // placeholder and the no-alerts state.
                    showNoAlertsState();
                }
                vehicleImg.setVisibility(View.VISIBLE);
            }

            @Override
            public void onError(int errorCode, String errorTitle, String errorMessage) {
                super.onError(errorCode, errorTitle, errorMessage);
                vehicleImg.setPlaceholder(mContext, DrawableResources.icon_genericvehicleavatar_tripdetails);
                vehicleImg.setVisibility(View.VISIBLE);
                showNoAlertsState();

            }
        });

    }


    /**
     * Fills the target spinner for the profile's enrollment type, or shows the matching no-alerts
     * message when the list is empty. Once an adapter is set, the spinner's selection, the first
     * entry by default, reaches the listener installed in onCreate, which loads that target's
     * settings.
     */
    private void populateUserOrVehicleSpinner() {
        vehicles = Automobiles.getInstance().getVehicles();

        // Vehicle enrollments list vehicles, and the flexible enrollment lists users. Any other
        // enrollment type leaves the spinner untouched.
        if (userProfile.getEnrollmentType() == UserProfile.ENROLLMENT_TYPE_ENUM.OBD || userProfile.getEnrollmentType() == UserProfile.ENROLLMENT_TYPE_ENUM.MOBILE_WITH_VEHICLE_IDENTIFIER) {
            ArrayList<String> vehicleList = new ArrayList<>();
            ArrayList<Automobiles.Vehicle> ownedVehicles = new ArrayList<>();
            for (Automobiles.Vehicle vehicle : vehicles) {
                // Only vehicles owned by the session user are offered, so a shared vehicle owned
                // by someone else is left out.
                if (vehicle.isOwnedBy(userProfile.getUserId())) {
                    vehicleList.add(vehicle.getName());
                    ownedVehicles.add(vehicle);
                }
            }
            // The spinner's positions index this list, so it holds the owned vehicles only.
            vehicles = ownedVehicles.toArray(new Automobiles.Vehicle[0]);
            // With at least one vehicle, the target layout replaces the no-user layout and the
            // spinner becomes usable.
            if (!vehicleList.isEmpty()) {
                ArrayAdapter<String> vauAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, vehicleList);
                vauAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                vehicleAndUserSpinner.setAdapter(vauAdapter);
                vehicleAndUserSpinner.setEnabled(true);
                vehicleAndUserSpinner.setVisibility(View.VISIBLE);
                mUserandVehiclelayoutNoUser.setVisibility(View.GONE);
                mUserandVehiclelayout.setVisibility(View.VISIBLE);
            } else {
                // No vehicle associated with this profile
                allAlertsSwitch.setEnabled(false);
                // The guard is raised around the uncheck so that disabling alerts for a missing
                // vehicle is not posted to the server.
                boolean wasUpdating = updatingData;
                updatingData = true;
                allAlertsSwitch.setChecked(false);
                updatingData = wasUpdating;
                mUserandVehiclelayout.setVisibility(View.GONE);
                mUserandVehiclelayoutNoUser.setVisibility(View.VISIBLE);
                muserVehicleNoAlerts.setText(StringResourceIds.no_users_guestuser_alerts);
                showNoAlertsState();
            }
        } else if (userProfile.getEnrollmentType() == UserProfile.ENROLLMENT_TYPE_ENUM.MOBILE_FLEXIBLE) {
            if (userProfile != null) {
                List<String> userList = new ArrayList<>();
                for (int i = 0; i < mUsers.size(); i++) {
                    // Each entry shows the label built by the profile itself; its position later
                    // picks the user from mUsers.
                    userList.add(mUsers.get(i).buildDisplayLabel(true));
                }
                if (userList.size() > 0) {
                    ArrayAdapter<String> vauAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, userList);
                    vauAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    vehicleAndUserSpinner.setAdapter(vauAdapter);
                    vehicleAndUserSpinner.setEnabled(true);
                    vehicleAndUserSpinner.setVisibility(View.VISIBLE);
                    mUserandVehiclelayoutNoUser.setVisibility(View.GONE);
                    mUserandVehiclelayout.setVisibility(View.VISIBLE);
                } else {
                    allAlertsSwitch.setEnabled(false);
                    boolean wasUpdating = updatingData;
                    updatingData = true;
                    allAlertsSwitch.setChecked(false);
                    updatingData = wasUpdating;
                    mUserandVehiclelayout.setVisibility(View.GONE);
                    mUserandVehiclelayoutNoUser.setVisibility(View.VISIBLE);
                    // The message depends on whether the session user is primary, since only a
                    // primary user can add other users.
                    if (userProfile.isUserPrimary()) {
                        muserVehicleNoAlerts.setText(StringResourceIds.no_guest_users_alerts);
                    } else {
                        muserVehicleNoAlerts.setText(StringResourceIds.no_users_guestuser_alerts);
                    }
                    showNoAlertsState();
                }

            }
        }
    }


    /**
     * TYPE_NULL keeps the soft keyboard from opening, so the field's text can change only through
     * the picker. The type bound makes one object serve as both the click and the focus listener.
     */
    private <T extends View.OnClickListener & View.OnFocusChangeListener> void bindTimePickerField(EditText field, T listener) {
        field.setInputType(InputType.TYPE_NULL);
        field.setOnFocusChangeListener(listener);
        field.setOnClickListener(listener);
    }

    /**
     * Shared by both time fields. A click works out which field was tapped by comparing it with
     * the start field, and focus changes are ignored.
     */
    class TimePickerInput implements View.OnFocusChangeListener, View.OnClickListener {
        @Override
        public void onClick(View view) {
            isStartTimePicker = (view == findViewById(ViewIds.StartTimeLateNight));
            showTimePicker();
        }

        @Override
        public void onFocusChange(View view, boolean hasFocus) {
        }
    }

    /**
     * Opens the dialog at the stored time for the chosen end, in 12 or 24-hour style following the
     * device setting. The activity is the listener, so the result arrives in onTimeSet.
     */
    private void showTimePicker() {
        int hour = isStartTimePicker ? startHour : endHour;
        int minute = isStartTimePicker ? startMinute : endMinute;

        TimePickerDialog dialog = new TimePickerDialog(this, this, hour, minute,
                android.text.format.DateFormat.is24HourFormat(this));
        dialog.show();
    }


    /**
     * Central handler for the four switches. It records the new state, asks updateAlertSetting to
     * post it (suppressed while updatingData is set), and then recolours and enables or disables
     * the controls that depend on it. An id outside the four branches is ignored.
     */
    private void applySwitchState(Integer id, Boolean checked) {

        if (id == ViewIds.switchallAlerts) {
            if (checked) {
                allAlertsSwitchBool = true;
                // The post is made before the recolouring. Its body is built from the state
                // recorded just above, not from the switch itself.
                updateAlertSetting(ALLALERTSSWITCH);

                alertDDIconColor.setImageResource(DrawableResources.icon_map_distracted);
                alertBrankingIconColor.setImageResource(DrawableResources.icon_map_braking);
                alertAccelerationIconColor.setImageResource(DrawableResources.icon_map_acceleration);
                alertCorneringIconColor.setImageResource(DrawableResources.icon_map_cornering);
                alertSpeedIconColor.setImageResource(DrawableResources.icon_map_speed);
                alertDDText.setTextColor(primaryTextColor);
                alertBrakingText.setTextColor(primaryTextColor);
                alertCorneringText.setTextColor(primaryTextColor);
                alertAccelerationText.setTextColor(primaryTextColor);
                alertSpeedText.setTextColor(primaryTextColor);
                driveEventAlertsID.setTextColor(primaryTextColor);
                driveEventAlertsSetScoreID.setTextColor(primaryTextColor);
                alertDDButton.setEnabled(true);
                alertBrakingButton.setEnabled(true);
                alertAccelerationButton.setEnabled(true);
                alertCorneringButton.setEnabled(true);
                alertSpeedButton.setEnabled(true);
                // Turning all alerts on checks the distracted-driving switch. If its state
                // changes, onCheckedChanged runs again and posts that switch too, so one tap can
                // send several posts.
                alertDDSwitch.setChecked(true);
                alertDDSwitch.setEnabled(true);
                alertBrakingNumber.setTextColor(primaryAction);
                alertAccelerationNumber.setTextColor(primaryAction);
                alertCorneringNumber.setTextColor(primaryAction);
                alertSpeedNumber.setTextColor(primaryAction);
                latenightDrivingAlerts.setTextColor(primaryTextColor);
                latenightDrivingAlertsSwitch.setEnabled(true);
                lateNightAlertsTitle.setTextColor(primaryTextColor);
                lateNightAlertsContent.setTextColor(primaryTextColor);
                lateNightStart.setTextColor(primaryTextColor);
                lateNightEnd.setTextColor(primaryTextColor);
                // The same re-entry applies here: the late-night switch posts its own state when
                // this call changes it.
                latenightDrivingAlertsSwitch.setChecked(true);
                mStartTimeText.setEnabled(true);
                mEndTimeText.setEnabled(true);
                mStartTimeText.setTextColor(primaryAction);
                mEndTimeText.setTextColor(primaryAction);

                geofenceAlertsButton.setTextColor(primaryTextColor);
                // Geofence alerts are switched back on with everything else, posting their own
                // update if the state changes.
                geofenceAlertsSwitch.setChecked(true);
                geofenceAlertsSwitch.setEnabled(true);
                geofenceAlertsButtonView.setEnabled(true);
                geofenceAlertsSwitchText.setTextColor(primaryTextColor);
                // blueColor comes from the same colour resource as primaryAction; here it tints
                // the arrow image.
                geofenceAlertsButtonArrow.setColorFilter(blueColor);
                geofenceAlertsTitle.setTextColor(primaryTextColor);
                geofenceAlertsContent.setTextColor(primaryTextColor);
            } else {
                // The off path mirrors the on path. Each child switch it unchecks posts its own
                // update when its state actually changes.
                allAlertsSwitchBool = false;
                updateAlertSetting(ALLALERTSSWITCH);
                alertDDIconColor.setImageResource(DrawableResources.icon_dd_off);
                alertBrankingIconColor.setImageResource(DrawableResources.icon_braking_off);
                alertAccelerationIconColor.setImageResource(DrawableResources.icon_acceleration_off);
                alertCorneringIconColor.setImageResource(DrawableResources.icon_cornering_off);
                alertSpeedIconColor.setImageResource(DrawableResources.icon_speed_off);

                alertDDText.setTextColor(Color.GRAY);
                alertBrakingText.setTextColor(Color.GRAY);
                alertCorneringText.setTextColor(Color.GRAY);
                alertAccelerationText.setTextColor(Color.GRAY);
                alertSpeedText.setTextColor(Color.GRAY);
                driveEventAlertsID.setTextColor(Color.GRAY);
                driveEventAlertsSetScoreID.setTextColor(Color.GRAY);
                alertDDButton.setEnabled(false);
                alertDDSwitch.setChecked(false);
                alertDDSwitch.setEnabled(false);
                alertBrakingButton.setEnabled(false);
                alertAccelerationButton.setEnabled(false);
                alertCorneringButton.setEnabled(false);
                alertSpeedButton.setEnabled(false);
                alertBrakingNumber.setTextColor(Color.GRAY);
                alertAccelerationNumber.setTextColor(Color.GRAY);
                alertCorneringNumber.setTextColor(Color.GRAY);
                alertSpeedNumber.setTextColor(Color.GRAY);
                latenightDrivingAlerts.setTextColor(Color.GRAY);
                latenightDrivingAlertsSwitch.setEnabled(false);
                latenightDrivingAlertsSwitch.setChecked(false);
                lateNightAlertsTitle.setTextColor(Color.GRAY);
                lateNightAlertsContent.setTextColor(Color.GRAY);
                lateNightStart.setTextColor(Color.GRAY);
                lateNightEnd.setTextColor(Color.GRAY);
                mStartTimeText.setEnabled(false);
                mEndTimeText.setEnabled(false);
                mStartTimeText.setTextColor(Color.GRAY);
                mEndTimeText.setTextColor(Color.GRAY);

                geofenceAlertsButton.setTextColor(Color.GRAY);
                geofenceAlertsSwitchText.setTextColor(Color.GRAY);
                geofenceAlertsSwitch.setChecked(false);
                geofenceAlertsSwitch.setEnabled(false);
                geofenceAlertsButtonView.setEnabled(false);
                geofenceAlertsButtonArrow.setColorFilter(Color.GRAY);
                geofenceAlertsTitle.setTextColor(Color.GRAY);
                geofenceAlertsContent.setTextColor(Color.GRAY);

                // Only the off path asks the framework to rebuild the options menu.
                invalidateOptionsMenu();


            }
        } else if (id == ViewIds.latenightDrivingAlertsSwitch) {
            if (checked) {
                lateNightAlertsSwitchBool = true;
                updateAlertSetting(LATENIGHTDRIVINGSWITCH);
                lateNightStart.setTextColor(primaryTextColor);
                lateNightEnd.setTextColor(primaryTextColor);
                lateNightAlertsTitle.setTextColor(primaryTextColor);
                lateNightAlertsContent.setTextColor(primaryTextColor);
                latenightDrivingAlerts.setTextColor(primaryTextColor);
                // Calling setChecked with the state the switch already has does not fire its
                // listener again, so this does not loop back into applySwitchState.
                latenightDrivingAlertsSwitch.setChecked(true);
                mStartTimeText.setEnabled(true);
                mEndTimeText.setEnabled(true);
                mStartTimeText.setTextColor(primaryAction);
                mEndTimeText.setTextColor(primaryAction);
            } else {
                lateNightAlertsSwitchBool = false;
                updateAlertSetting(LATENIGHTDRIVINGSWITCH);
                latenightDrivingAlertsSwitch.setChecked(false);
                latenightDrivingAlerts.setTextColor(Color.GRAY);
                lateNightStart.setTextColor(Color.GRAY);
                lateNightEnd.setTextColor(Color.GRAY);
                lateNightAlertsTitle.setTextColor(Color.GRAY);
                lateNightAlertsContent.setTextColor(Color.GRAY);
                mStartTimeText.setEnabled(false);
                mEndTimeText.setEnabled(false);
                mStartTimeText.setTextColor(Color.GRAY);
                mEndTimeText.setTextColor(Color.GRAY);

            }

        } else if (id == ViewIds.geofenceAlertsSwitch) {
            // Geofence only recolours its own row and enables the button that opens the geofence
            // screen.
            if (checked) {
                geoFenceSwitchBool = true;
                updateAlertSetting(GEOFENCEALERTSWITCH);

                geofenceAlertsButton.setTextColor(primaryTextColor);
                geofenceAlertsSwitch.setChecked(true);
                geofenceAlertsButtonView.setEnabled(true);
                geofenceAlertsSwitchText.setTextColor(primaryTextColor);
                geofenceAlertsButtonArrow.setColorFilter(blueColor);
                geofenceAlertsTitle.setTextColor(primaryTextColor);
                geofenceAlertsContent.setTextColor(primaryTextColor);

            } else {
                geoFenceSwitchBool = false;
                updateAlertSetting(GEOFENCEALERTSWITCH);

                geofenceAlertsButton.setTextColor(Color.GRAY);
                geofenceAlertsSwitchText.setTextColor(Color.GRAY);
                geofenceAlertsSwitch.setChecked(false);
                geofenceAlertsButtonView.setEnabled(false);
                geofenceAlertsButtonArrow.setColorFilter(Color.GRAY);
                geofenceAlertsTitle.setTextColor(Color.GRAY);
                geofenceAlertsContent.setTextColor(Color.GRAY);
            }

        } else if (id == ViewIds.switchDDAlerts) {
            // Distracted driving is recorded and posted with no change of colours;
            // updateAlertSetting reads the switch itself to build the value.
            alertDDSwitchBool = checked;
            updateAlertSetting(DISTRACTED_DRIVING);

        }


    }

    /**
     * Reloads the user's vehicles. On success it tells other components through a local broadcast,
     * then rebuilds the target spinner. populateUserOrVehicleSpinner reads vehicles from
     * Automobiles.getInstance(), not from the callback argument. A failure shows the no-alerts
     * state.
     */
    private void refreshVehicles() {
        mVehicleProvider.fetchVehicles(userProfile.getUserId(), new ProviderCallback<Automobiles>(this) {
            @Override
            public void onSuccess(Automobiles automobiles) {
                LocalBroadcastManager.getInstance(AlertsActivity.this).sendBroadcast(new Intent("com.melriro.telematics.RELOAD_VEHICLE_DATA_ACTION"));
                populateUserOrVehicleSpinner();
            }

            @Override
            public void onError(int errorCode, String errorTitle, String errorMessage) {
                super.onError(errorCode, errorTitle, errorMessage);
                showNoAlertsState();
            }
        });


    }

    private void setupActionBar() {
        Toolbar toolbar = findViewById(ViewIds.toolbar);
        setSupportActionBar(toolbar);

        // Show the Up button in the action bar.
        ActionBar actionBar = getSupportActionBar();
        // Without a toolbar-backed action bar, the Up button and title are skipped.
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(getTitle());
        }
    }

    // Converts a speed in mph to km/h

    public double milesToKilometers(String mphSpeedValue) {
        // Example: "60" gives about 96.56. Both branches of updateAlertSetting use it so the speed
        // is posted in km/h whichever units are shown.
        double kmValue = 0;
        kmValue = kilometerPerMile * Double.parseDouble(mphSpeedValue);
        return kmValue;
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        // Keeps the host activity of any fragment attached to this activity.
        activity = fragment.getActivity();
    }

    /**
     * The item-selected listener is installed only when the row is tapped, so selections made by
     * fetchAlertSettings before the first tap reach no listener. fetchAlertSettings removes it
     * again, so its later programmatic selections reach no listener either.
     */
    public void bindSpinnerClick(final AlertSpinnerHolder alertSpinnerHolder) {
        final Navigator log = AnalyticsFactory.create(getApplicationContext());
        // Each tap installs a new listener on that row's spinner, replacing any earlier one, and
        // then opens the spinner.
        alertSpinnerHolder.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertSpinnerHolder.spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                        // The listener picks its branch from the event-score setting and the
                        // spinner's id. The same holder may be reached through different spinners,
                        // so the id decides which key is posted.
                        if (!mAppConfig.isEventScoreEnabled()) {
                            final int viewId = parent.getId();
                            if (viewId == ViewIds.alertEventSpeedSpinner) {
                                // The title is compared with the localised off string. An off
                                // choice is shown without a unit, and any other title gets the
                                // km/h or mph suffix.
                                if (alertEventSpeedSpinnerTitles.getItem(position).equals(getResources().getString(StringResourceIds.off_event_alerts))) {
                                    // updateAlertSetting reads the spinner's current selection
                                    // itself, so only the key is passed and the position is used
                                    // just for display.
                                    updateAlertSetting(SPEED);
                                    alertSpinnerHolder.numberText.setText(alertEventSpeedSpinnerTitles.getItem(position));
                                    log.sendFeedback("Off", "Event");
                                } else {
                                    updateAlertSetting(SPEED);
                                    if (mLengthUnits.equals(LengthUnits.METRIC)) {
                                        alertSpinnerHolder.numberText.setText(Html
                                                .fromHtml(alertEventSpeedSpinnerTitles.getItem(position)
                                                        + "<small>" + getString(StringResourceIds.km_per_h) + "</small>"));
                                        log.sendFeedback(alertEventSpeedSpinnerTitles.getItem(position) + getString(StringResourceIds.km_per_h), "Event");
                                    } else {
                                        alertSpinnerHolder.numberText.setText(Html
                                                .fromHtml(alertEventSpeedSpinnerTitles.getItem(position)
                                                        + "<small>" + getString(StringResourceIds.mi_per_h) + "</small>"));
                                        log.sendFeedback(alertEventSpeedSpinnerTitles.getItem(position) + getString(StringResourceIds.mi_per_h), "Event");
                                    }
                                }


                            } else if (viewId == ViewIds.alertEventBrakingSpinner) {
                                // Event braking and acceleration share one title adapter, so their
                                // number text comes from the same list.
                                updateAlertSetting(BRAKING);
                                alertSpinnerHolder.numberText.setText(alertEventAccelerationBrakingTitles.getItem(position));

                            } else if (viewId == ViewIds.alertEventAccelerationSpinner) {
                                updateAlertSetting(ACCELERATION);
                                alertSpinnerHolder.numberText.setText(alertEventAccelerationBrakingTitles.getItem(position));

                            }
                        } else {
                            final int viewId = parent.getId();
                            if (viewId == ViewIds.alertCorneringSpinner) {
                                // Cornering is the only level whose choice is also sent to the
                                // analytics navigator before posting.
                                log.showDialog(alertSpinnerTitles.getItem(position), "Scoring");
                                updateAlertSetting(CORNERING);
                                alertSpinnerHolder.numberText.setText(alertSpinnerTitles.getItem(position));

                            } else if (viewId == ViewIds.alertSpeedSpinner) {
                                if (alertSpeedSpinnerTitles.getItem(position).equals(getResources().getString(StringResourceIds.off_event_alerts))) {
                                    updateAlertSetting(SPEED);
                                    alertSpinnerHolder.numberText.setText(alertSpeedSpinnerTitles.getItem(position));
                                    log.sendFeedback("Off", "Event");
                                } else {
                                    updateAlertSetting(SPEED);
                                    if (mLengthUnits.equals(LengthUnits.METRIC)) {
                                        alertSpinnerHolder.numberText.setText(Html
                                                .fromHtml(alertSpeedSpinnerTitles.getItem(position)
                                                        + "<small>" + getString(StringResourceIds.km_per_h) + "</small>"));
                                        log.sendFeedback(alertSpeedSpinnerTitles.getItem(position) + getString(StringResourceIds.km_per_h), "Event");
                                    } else {
                                        alertSpinnerHolder.numberText.setText(Html
                                                .fromHtml(alertSpeedSpinnerTitles.getItem(position)
                                                        + "<small>" + getString(StringResourceIds.mi_per_h) + "</small>"));
                                        log.sendFeedback(alertSpeedSpinnerTitles.getItem(position) + getString(StringResourceIds.mi_per_h), "Event");
                                    }
                                }

                            } else if (viewId == ViewIds.alertBrakingSpinner) {
                                updateAlertSetting(BRAKING);
                                alertSpinnerHolder.numberText.setText(alertSpinnerTitles.getItem(position));

                            } else if (viewId == ViewIds.alertAccelerationSpinner) {
                                updateAlertSetting(ACCELERATION);
                                alertSpinnerHolder.numberText.setText(alertSpinnerTitles.getItem(position));
                            }
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });
                // The dropdown opens only for an enabled spinner. A spinner disabled for a
                // non-primary user or by all-alerts off keeps the listener installed but stays
                // closed.
                if (alertSpinnerHolder.spinner.isEnabled()) {
                    alertSpinnerHolder.spinner.performClick();
                }
            }
        });


    }

    /**
     * Rounds to the nearer multiple of five using the floor of the input. Example: 62.3 has
     * candidates 60 and 65, differences 2.3 and 2.7, and returns 60. A whole multiple such as 60.0
     * is returned as it is. An exact tie such as 62.5 is returned unrounded, and callers then
     * truncate it to 62.
     */
    public double roundToNearestFive(Double speedValue) {

        Double floorValue, ceilingValue, diffFloorValue, diffCeilingValue;

        final int divideValue = 5;

        // Both candidates are built from the absolute value of the floor, so they are multiples of
        // five that bracket a non-negative input.
        ceilingValue = (Math.ceil(Math.abs(Math.floor(speedValue)) / (double) divideValue)) * divideValue;
        floorValue = (Math.floor(Math.abs(Math.floor(speedValue)) / (double) divideValue)) * divideValue;

        diffCeilingValue = ceilingValue - speedValue;
        diffFloorValue = speedValue - floorValue;

        if (diffCeilingValue > diffFloorValue) {
            return floorValue;
        }
        if (diffFloorValue > diffCeilingValue) {
            return ceilingValue;
        }
        return speedValue;
    }

    /**
     * Builds a body holding one form-style parameter for the given key and posts it to the current
     * target. Every call reads all spinner positions and the switch states, but only the keyed
     * value is appended. A key with no matching case leaves the body empty, and it is posted
     * anyway.
     */
    public void updateAlertSetting(String alertKey) {

        // Calls made while controls are being set from code return here without posting or sending
        // analytics.
        if (!updatingData) {
            Navigator alertNavigator = AnalyticsFactory.create(getApplicationContext());
            final StringBuilder postData = new StringBuilder();

            if (!mAppConfig.isEventScoreEnabled()) {
                // Level codes in the same order as the event titles, so a selected position
                // indexes its code.
                final String[] eventAlertsValues = getResources().getStringArray(
                        ArrayResourceIds.spinnerEventAlertsValues);

                String accelerationLevel = eventAlertsValues[alertEventAccelerationSpinner
                        .getSelectedItemPosition()];
                String brakingLevel = eventAlertsValues[alertEventBrakingSpinner
                        .getSelectedItemPosition()];

                String speedLimit;

                // The server takes km/h. Metric reads the km/h value for the position; imperial
                // reads the mph value and converts it, for example 60 mph is posted as about
                // 96.56.
                if (mLengthUnits.equals(LengthUnits.METRIC)) {
                    speedLimit = getResources().getStringArray(ArrayResourceIds.spinnerTitlesEventSpeedAlertsValuesKPH)[alertEventSpeedSpinner
                            .getSelectedItemPosition()];
                } else {
                    String titleSpeedLimit = getResources().getStringArray(ArrayResourceIds.spinnerTitlesEventSpeedAlertsValuesMPH)[alertEventSpeedSpinner
                            .getSelectedItemPosition()];
                    speedLimit = String.valueOf(milesToKilometers(titleSpeedLimit));
                }
                // A switch never touched in this session is posted as on.
                if (allAlertsSwitchBool == null) {
                    allAlertsSwitchBool = true;
                }

                if (geoFenceSwitchBool == null) {
                    geoFenceSwitchBool = true;
                }

                switch (alertKey) {
                    case BRAKING:
                        postData.append("&eventAlertBraking=").append(brakingLevel);
                        postData.append("").toString();
                        // levelToLabel gives null for a code outside "0" to "3", so analytics may
                        // receive null here.
                        alertNavigator.saveData(levelToLabel(brakingLevel), "Event");
                        break;
                    case ACCELERATION:
                        postData.append("&eventAlertAcceleration=").append(accelerationLevel);
                        postData.append("").toString();
                        alertNavigator.trackScreen(levelToLabel(accelerationLevel), "Event");
                        break;
                    case SPEED:
                        postData.append("&thresholdAlertSpeeding=").append(speedLimit);
                        postData.append("").toString();

                        break;
                    case ALLALERTSSWITCH:
                        postData.append("&enableAlerts=").append(allAlertsSwitchBool);
                        postData.append("").toString();
                        break;
                    case LATENIGHTDRIVINGSWITCH:
                        postData.append("&enableLateNightDrivingAlert=").append(lateNightAlertsSwitchBool);
                        postData.append("").toString();

                        break;
                    // Start and end are always posted together, each as four-digit HHmm built from
                    // mStartTime and mEndTime.
                    case LATENIGHTSTARTENDTIME:

                        String startTime = formatTimeHHmm(mStartTime);
                        String endTime = formatTimeHHmm(mEndTime);
                        postData.append("&lateNightDrivingAlertStart=").append(startTime);
                        postData.append("&lateNightDrivingAlertEnd=").append(endTime);
                        postData.append("").toString();
                        break;

                    case GEOFENCEALERTSWITCH:
                        postData.append("&enableGeofenceAlert=").append(geoFenceSwitchBool);
                        postData.append("").toString();
                        break;
                }
                // Vehicle enrollments post against selectedVehicle as VEHICLE, and every other
                // enrollment against mSelectedUser as USER. The geofence intent and the error
                // retry use the same rule.
                if (userProfile.getEnrollmentType() == UserProfile.ENROLLMENT_TYPE_ENUM.OBD || userProfile.getEnrollmentType() == UserProfile.ENROLLMENT_TYPE_ENUM.MOBILE_WITH_VEHICLE_IDENTIFIER) {
                    postAlertSettings(selectedVehicle, "VEHICLE", postData);
                } else {
                    postAlertSettings(mSelectedUser, "USER", postData);
                }
            } else {
                final String[] eventAlertsValues = getResources().getStringArray(
                        ArrayResourceIds.spinnerEventAlertsValues);

                String accelerationLevel = eventAlertsValues[alertAccelerationSpinner
                        .getSelectedItemPosition()];
                String brakingLevel = eventAlertsValues[alertBrakingSpinner
                        .getSelectedItemPosition()];
                String corneringLevel = eventAlertsValues[alertCorneringSpinner
                        .getSelectedItemPosition()];
                String DistractedDrivingValue;
                // Distracted driving is sent as "100" or "0", the pair fetchAlertSettings checks
                // when loading.
                if (alertDDSwitch.isChecked()) {
                    DistractedDrivingValue = "100";
                } else {
                    DistractedDrivingValue = "0";
                }

                String speedLimit;
                if (mLengthUnits.equals(LengthUnits.METRIC)) {
                    // These value arrays belong to the plain speed spinner and differ from the
                    // event speed arrays used above.
                    speedLimit = getResources().getStringArray(ArrayResourceIds.spinnerAlertsValuesKPH)[alertSpeedSpinner
                            .getSelectedItemPosition()];
                } else {
                    String titleSpeedLimit = getResources().getStringArray(ArrayResourceIds.spinnerAlertsValuesMPH)[alertSpeedSpinner
                            .getSelectedItemPosition()];
                    speedLimit = String.valueOf(milesToKilometers(titleSpeedLimit));
                }
                if (allAlertsSwitchBool == null) {
                    allAlertsSwitchBool = true;
                }
                if (geoFenceSwitchBool == null) {
                    geoFenceSwitchBool = true;
                }
                switch (alertKey) {
                    case BRAKING:
                        postData.append("&eventAlertBraking=").append(brakingLevel);
                        postData.append("").toString();
                        alertNavigator.saveData(levelToLabel(brakingLevel), "Event");
                        break;
                    case ACCELERATION:
                        postData.append("&eventAlertAcceleration=").append(accelerationLevel);
                        postData.append("").toString();
                        alertNavigator.trackScreen(levelToLabel(accelerationLevel), "Event");
                        break;
                    case SPEED:
                        postData.append("&thresholdAlertSpeeding=").append(speedLimit);
                        postData.append("").toString();
                        break;
                    case CORNERING:
                        postData.append("&scoringAlertCornering=").append(corneringLevel);
                        postData.append("").toString();
                        break;
                    case ALLALERTSSWITCH:
                        postData.append("&enableAlerts=").append(allAlertsSwitchBool);
                        postData.append("").toString();
                        break;
                    case LATENIGHTDRIVINGSWITCH:
                        postData.append("&enableLateNightDrivingAlert=").append(lateNightAlertsSwitchBool);
                        postData.append("").toString();
                        break;
                    case LATENIGHTSTARTENDTIME:
                        String startTime = formatTimeHHmm(mStartTime);
                        String endTime = formatTimeHHmm(mEndTime);
                        postData.append("&lateNightDrivingAlertStart=").append(startTime);
                        postData.append("&lateNightDrivingAlertEnd=").append(endTime);
                        postData.append("").toString();
                        break;
                    case GEOFENCEALERTSWITCH:
                        postData.append("&enableGeofenceAlert=").append(geoFenceSwitchBool);
                        postData.append("").toString();
                        break;
                    case DISTRACTED_DRIVING:
                        postData.append("&scoringAlertDistractedDriving=").append(DistractedDrivingValue);
                        postData.append("").toString();
                        break;
                }
                if (userProfile.getEnrollmentType() == UserProfile.ENROLLMENT_TYPE_ENUM.OBD || userProfile.getEnrollmentType() == UserProfile.ENROLLMENT_TYPE_ENUM.MOBILE_WITH_VEHICLE_IDENTIFIER) {
                    postAlertSettings(selectedVehicle, "VEHICLE", postData);
                } else {
                    postAlertSettings(mSelectedUser, "USER", postData);
                }
            }
        }
    }

    /**
     * Restores the 22:00–06:00 window in both the raw fields and the Date fields. It leaves the
     * text fields alone, which lets onCreate call it before those fields are looked up; onResume
     * shows the times.
     */
    public void resetDefaultTimes() {
        startHour = timeAdjuster - 2;
        startMinute = 0;
        endHour = 6;
        endMinute = 0;
        Calendar alertCalendar;
        alertCalendar = Calendar.getInstance(Locale.getDefault());
        alertCalendar.set(0, 0, 0, startHour, startMinute, 0);
        mStartTime = new Date(alertCalendar.getTime().getTime());
        alertCalendar.set(0, 0, 0, endHour, endMinute, 0);
        mEndTime = new Date(alertCalendar.getTime().getTime());
    }

    /**
     * Sends one settings body for the given target. Success needs no action, because the controls
     * already show the new value.
     */
    public void postAlertSettings(String user, String userType, StringBuilder settings) {

        ProviderCallback<Alerts> callbacks = new ProviderCallback<Alerts>(AlertsActivity.this) {
            @Override
            public void onSuccess(Alerts alerts) {
            }
            @Override
            public void onError(int errorCode, String errorTitle, String errorMessage) {
                Logger.error(TAG, "Error : " + errorMessage);
                super.onError(errorCode, errorTitle, errorMessage);
                // Reload the target's settings so the screen shows what the server kept.
                String currentTarget = "VEHICLE".equals(userType) ? selectedVehicle : mSelectedUser;
                if (user != null && user.equals(currentTarget)) {
                    fetchAlertSettings(user, userType);
                }
            }
        };

        mAlertsProvider.postAlerts(user, userType, settings, callbacks);

    }

    @Override
    public Loader<TripScore> onCreateLoader(int id, Bundle args) {
        // No loader is supplied; the trip-score callbacks are empty.
        return null;
    }

    @Override
    public void onLoadFinished(Loader<TripScore> loader, TripScore data) {

    }

    @Override
    public void onLoaderReset(Loader<TripScore> loader) {

    }

    /**
     * The formatter is fetched again on every call, so a change of the device's 12 or 24-hour
     * setting shows after onResume. If both times are null, the fields are cleared.
     */
    void updateTimeFields() {
        mTimeFormatter = android.text.format.DateFormat.getTimeFormat(this);

        if (mStartTime == null && mEndTime == null) {
            mStartTimeText.setText(null);
            mEndTimeText.setText(null);
        } else {
            mStartTimeText.setText(mTimeFormatter.format(mStartTime));
            mEndTimeText.setText(mTimeFormatter.format(mEndTime));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        // All four switches send their changes here, including changes made by setChecked from
        // code; that is why updateAlertSetting checks updatingData.
        int id = compoundButton.getId();
        applySwitchState(id, checked);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        setContentView(LayoutRes.driving_alerts);
        setupActionBar();

        mContext = getApplicationContext();
        mVehicleProvider = new VehicleProvider(mContext);
        mAlertsProvider = new AlertsProvider(mContext);
        // The same colour resource as primaryAction, read again for tinting the geofence arrow.
        blueColor = getResources().getColor(ColorRes.primary_action);

        if (mAppConfig == null) {
            mAppConfig = AppConfig.getInstance(mContext);
        }
        // Units are read once, so the spinner titles and the conversions in this screen follow the
        // setting as it stood when the screen was created.
        mLengthUnits = mAppConfig.getLengthUnits();
        mUserandVehiclelayoutNoUser = findViewById(ViewIds.UserandVehiclelayoutNoUser);
        muserVehicleNoAlerts = findViewById(ViewIds.user_vehicle_no_alerts);
        mUserandVehiclelayout = findViewById(ViewIds.UserandVehiclelayout);
        primaryAction = getResources().getColor(ColorRes.primary_action);
        primaryTextColor = ContextCompat.getColor(this, ColorRes.primary_textColor);

        mTimeFormatter = android.text.format.DateFormat.getTimeFormat(this);
        // The multiply by 1000 treats the provider's value as seconds and turns it into
        // milliseconds for Date.
        currentDate = new Date(ServerTimeProvider.getInstance(mContext)
                .getCurrentTime() * 1000L);

        // Runs before the time fields are looked up, which resetDefaultTimes allows because it
        // sets only the stored times.
        resetDefaultTimes();

        vehicleImg = findViewById(ViewIds.vehicle_img);

        LinearLayout driveEventAlertsLayout = findViewById(ViewIds.driveEventAlertsLayout);
        LinearLayout driveEventDDLinearLayout = findViewById(ViewIds.alertsLinearLayoutDD);
        LinearLayout driveEventBrankingLinearLayout = findViewById(ViewIds.alertsLinearLayoutBraking);
        LinearLayout driveEventAccelLinearLayout = findViewById(ViewIds.alertsLinearLayoutAccel);
        LinearLayout driveEventCorneringLinearLayout = findViewById(ViewIds.alertsLinearLayoutCornering);
        LinearLayout driveEventSpeedLinearLayout = findViewById(ViewIds.alertsLinearLayoutSpeed);

        View lineOne = findViewById(ViewIds.lineOne);
        View lineTwo = findViewById(ViewIds.lineTwo);
        View lineTree = findViewById(ViewIds.lineTree);
        View lineFour = findViewById(ViewIds.lineFour);

        allAlertsSwitch = findViewById(ViewIds.switchallAlerts);
        // A switch toggles its checked state before its click listener runs, so by this point
        // onCheckedChanged has already recorded the new state in allAlertsSwitchBool.
        allAlertsSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Navigator alertNavigator = AnalyticsFactory.create(getApplicationContext());
                alertNavigator.toggleAllAlerts(allAlertsSwitchBool ? "On" : "Off");
            }
        });
        alertDDIconColor = findViewById(ViewIds.alertDDIconColor);
        alertBrankingIconColor = findViewById(ViewIds.alertBrankingIconColor);
        alertAccelerationIconColor = findViewById(ViewIds.alertAccelerationIconColor);
        alertCorneringIconColor = findViewById(ViewIds.alertCorneringIconColor);
        alertSpeedIconColor = findViewById(ViewIds.alertSpeedIconColor);


        alertDDText = findViewById(ViewIds.alertDDText);
        alertBrakingText = findViewById(ViewIds.alertBrakingText);
        alertAccelerationText = findViewById(ViewIds.alertAccelerationText);
        alertCorneringText = findViewById(ViewIds.alertCorneringText);
        alertSpeedText = findViewById(ViewIds.alertSpeedText);
        driveEventAlertsID = findViewById(ViewIds.driveEventAlertsID);
        driveEventAlertsSetScoreID = findViewById(ViewIds.driveEventAlertsSetScoreID);

        alertDDSwitch = findViewById(ViewIds.switchDDAlerts);
        alertBrakingSpinner = findViewById(ViewIds.alertBrakingSpinner);
        alertEventBrakingSpinner = findViewById(ViewIds.alertEventBrakingSpinner);
        alertAccelerationSpinner = findViewById(ViewIds.alertAccelerationSpinner);
        alertEventAccelerationSpinner = findViewById(ViewIds.alertEventAccelerationSpinner);
        alertCorneringSpinner = findViewById(ViewIds.alertCorneringSpinner);
        alertSpeedSpinner = findViewById(ViewIds.alertSpeedSpinner);
        alertEventSpeedSpinner = findViewById(ViewIds.alertEventSpeedSpinner);

        String[] spinnersTitleValues = getResources().getStringArray(
                ArrayResourceIds.spinnerTitlesEventSpeedAlertsmph);

        String[] spinnersTitleKmValues = getResources().getStringArray(
                ArrayResourceIds.spinnerTitlesEventSpeedAlertskph);

        final String[] eventAlertsValues = getResources().getStringArray(
                ArrayResourceIds.spinnerEventAlerts);

        final String[] alertsValues = getResources().getStringArray(
                ArrayResourceIds.spinnerItemsAlerts);

        // Both speed spinners show the same title list for the chosen units, while each keeps its
        // own value array. The selected position is what links a title to its value.
        if (mLengthUnits.equals(LengthUnits.METRIC)) {

            alertEventSpeedSpinnerTitles = new ArrayAdapter<>(this,
                    android.R.layout.simple_spinner_dropdown_item, spinnersTitleKmValues);
            eventSpeedAlertsValues = getResources().getStringArray(
                    ArrayResourceIds.spinnerTitlesEventSpeedAlertsValuesKPH);
            alertEventSpeedSpinnerTitles
                    .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            alertEventSpeedSpinner.setAdapter(alertEventSpeedSpinnerTitles);

            alertSpeedSpinnerTitles = new ArrayAdapter<>(this,
                    android.R.layout.simple_spinner_dropdown_item, spinnersTitleKmValues);
            alertSpeedAlertsValues = getResources().getStringArray(
                    ArrayResourceIds.spinnerAlertsValuesKPH);
            alertSpeedSpinnerTitles
                    .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            alertSpeedSpinner.setAdapter(alertSpeedSpinnerTitles);


        } else {

            alertEventSpeedSpinnerTitles = new ArrayAdapter<>(this,
                    android.R.layout.simple_spinner_dropdown_item, spinnersTitleValues);
            eventSpeedAlertsValues = getResources().getStringArray(
                    ArrayResourceIds.spinnerTitlesEventSpeedAlertsValuesMPH);
            alertEventSpeedSpinnerTitles
                    .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            alertEventSpeedSpinner.setAdapter(alertEventSpeedSpinnerTitles);

            alertSpeedSpinnerTitles = new ArrayAdapter<>(this,
                    android.R.layout.simple_spinner_dropdown_item, spinnersTitleValues);
            alertSpeedAlertsValues = getResources().getStringArray(
                    ArrayResourceIds.spinnerAlertsValuesMPH);
            alertSpeedSpinnerTitles
                    .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            alertSpeedSpinner.setAdapter(alertSpeedSpinnerTitles);
        }
        alertEventAccelerationBrakingTitles = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_dropdown_item, eventAlertsValues);
        alertSpinnerTitles = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_dropdown_item, alertsValues);
        // The level spinners list these titles; their positions index the level values.
        alertEventBrakingSpinner.setAdapter(alertEventAccelerationBrakingTitles);
        alertEventAccelerationSpinner.setAdapter(alertEventAccelerationBrakingTitles);
        alertBrakingSpinner.setAdapter(alertSpinnerTitles);
        alertAccelerationSpinner.setAdapter(alertSpinnerTitles);
        alertCorneringSpinner.setAdapter(alertSpinnerTitles);
        alertBrakingNumber = findViewById(ViewIds.alertBrakingNumber);
        alertAccelerationNumber = findViewById(ViewIds.alertAccelerationNumber);
        alertCorneringNumber = findViewById(ViewIds.alertCorneringNumber);
        alertSpeedNumber = findViewById(ViewIds.alertSpeedNumber);

        alertDDButton = findViewById(ViewIds.alertDDButton);
        alertBrakingButton = findViewById(ViewIds.alertBrakingButton);
        alertAccelerationButton = findViewById(ViewIds.alertAccelerationButton);
        alertCorneringButton = findViewById(ViewIds.alertCorneringButton);
        alertSpeedButton = findViewById(ViewIds.alertSpeedButton);




        alertBrakingNumber.setTextColor(primaryAction);
        alertAccelerationNumber.setTextColor(primaryAction);
        alertCorneringNumber.setTextColor(primaryAction);
        alertSpeedNumber.setTextColor(primaryAction);

        // Only the rows of the live spinner set are made tappable, mirroring the branch used by
        // fetchAlertSettings and updateAlertSetting.
        if (!mAppConfig.isEventScoreEnabled()) {
            bindSpinnerClick(new AlertSpinnerHolder(alertSpeedNumber, alertEventSpeedSpinner, alertSpeedButton));
            bindSpinnerClick(new AlertSpinnerHolder(alertAccelerationNumber, alertEventAccelerationSpinner, alertAccelerationButton));
            bindSpinnerClick(new AlertSpinnerHolder(alertBrakingNumber, alertEventBrakingSpinner, alertBrakingButton));
        } else {
            bindSpinnerClick(new AlertSpinnerHolder(alertBrakingNumber, alertBrakingSpinner, alertBrakingButton));
            bindSpinnerClick(new AlertSpinnerHolder(alertAccelerationNumber, alertAccelerationSpinner, alertAccelerationButton));
            bindSpinnerClick(new AlertSpinnerHolder(alertCorneringNumber, alertCorneringSpinner, alertCorneringButton));
            bindSpinnerClick(new AlertSpinnerHolder(alertSpeedNumber, alertSpeedSpinner, alertSpeedButton));
        }



        alertDDIconColor.setImageResource(DrawableResources.icon_map_distracted);
        alertBrankingIconColor.setImageResource(DrawableResources.icon_map_braking);
        alertAccelerationIconColor.setImageResource(DrawableResources.icon_map_acceleration);
        alertCorneringIconColor.setImageResource(DrawableResources.icon_map_cornering);
        alertSpeedIconColor.setImageResource(DrawableResources.icon_map_speed);

        // Late night alerts
        latenightDrivingAlerts = findViewById(ViewIds.latenightDrivingAlerts);
        latenightDrivingAlertsSwitch = findViewById(ViewIds.latenightDrivingAlertsSwitch);

        lateNightAlertsTitle = findViewById(ViewIds.lateNightAlertsTitle);
        lateNightAlertsContent = findViewById(ViewIds.lateNightAlertsContent);
        lateNightStart = findViewById(ViewIds.lateNightStart);
        lateNightEnd = findViewById(ViewIds.lateNightEnd);
        vehicleAndUserSpinner = findViewById(ViewIds.vehicleAndUserSpinner);


        mStartTimeText = findViewById(ViewIds.StartTimeLateNight);
        mEndTimeText = findViewById(ViewIds.endTimeLateNight);
        bindTimePickerField(mStartTimeText, new TimePickerInput());
        bindTimePickerField(mEndTimeText, new TimePickerInput());

        geofenceAlertsSwitch = findViewById(ViewIds.geofenceAlertsSwitch);
        geofenceAlertsButton = findViewById(ViewIds.geofenceAlertsButtonText);
        geofenceAlertsButtonView = findViewById(ViewIds.geofenceAlertsButtonView);
        geofenceAlertsButtonArrow = findViewById(ViewIds.geofenceAlertsButtonArrow);
        geofenceAlertsSwitchText = findViewById(ViewIds.geofenceAlertsSwitchText);


        geofenceAlertsTitle = findViewById(ViewIds.geofenceAlertsTitle);
        geofenceAlertsContent = findViewById(ViewIds.geofenceAlertsText);

        geofenceAlertsButtonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent geofenceActivityIntent = new Intent(AlertsActivity.this,
                        GeofenceAlertsActivity.class);
                if (userProfile.getEnrollmentType() == UserProfile.ENROLLMENT_TYPE_ENUM.OBD || userProfile.getEnrollmentType() == UserProfile.ENROLLMENT_TYPE_ENUM.MOBILE_WITH_VEHICLE_IDENTIFIER) {
                    geofenceActivityIntent.putExtra("vehicleID", selectedVehicle);
                    geofenceActivityIntent.putExtra("targetType", "VEHICLE");
                    startActivityForResult(geofenceActivityIntent,
                            GEOFENCE_ACTIVITY_REQUEST_CODE);
                } else {
                    geofenceActivityIntent.putExtra("vehicleID", mSelectedUser);
                    geofenceActivityIntent.putExtra("targetType", "USER");
                    startActivityForResult(geofenceActivityIntent,
                            GEOFENCE_ACTIVITY_REQUEST_CODE);
                }

            }
        });

        // These switches are checked before any checked-change listener is attached, so these
        // starting states post nothing.
        latenightDrivingAlertsSwitch.setEnabled(true);
        latenightDrivingAlertsSwitch.setChecked(true);
        geofenceAlertsSwitch.setEnabled(true);
        geofenceAlertsSwitch.setChecked(true);

        // Event-score off hides the distracted-driving and cornering rows and sets the remaining
        // divider lines to a fixed 260-pixel width.
        if (!mAppConfig.isEventScoreEnabled()) {
            driveEventDDLinearLayout.setVisibility(View.GONE);
            driveEventCorneringLinearLayout.setVisibility(View.GONE);
            View speed_line = findViewById(ViewIds.speed_line);
            ViewGroup.LayoutParams params1 = speed_line.getLayoutParams();
            params1.width = 260;
            speed_line.setLayoutParams(params1);
            View brake_line = findViewById(ViewIds.braking_line);
            ViewGroup.LayoutParams params2 = brake_line.getLayoutParams();
            params2.width = 260;
            brake_line.setLayoutParams(params2);
            View acceleration_line = findViewById(ViewIds.acceleration_line);
            ViewGroup.LayoutParams params3 = acceleration_line.getLayoutParams();
            params3.width = 260;
            acceleration_line.setLayoutParams(params3);
        }

        mCallbacks = NetworkCallbacks.CallbacksFactory.create(this, this);

        // The target list depends on the enrollment type. A null profile or an unhandled type
        // hides the target spinner, and no settings are fetched.
        userProfile = SessionManager.getInstance().loadUserProfile(mContext);
        if (userProfile != null && (userProfile.getEnrollmentType()
                == UserProfile.ENROLLMENT_TYPE_ENUM.OBD || userProfile.getEnrollmentType() == UserProfile.ENROLLMENT_TYPE_ENUM.MOBILE_WITH_VEHICLE_IDENTIFIER)) {
            // OBD enrollments also hide the distracted-driving row.
            if (userProfile.getEnrollmentType() == UserProfile.ENROLLMENT_TYPE_ENUM.OBD) {
                driveEventDDLinearLayout.setVisibility(View.GONE);
            }
            // The vehicle list arrives asynchronously; the spinner is filled in the refresh
            // callback.
            refreshVehicles();

        } else if (userProfile != null && userProfile.getEnrollmentType() == UserProfile.ENROLLMENT_TYPE_ENUM.MOBILE_FLEXIBLE) {
            // The session user is put first, so position 0 of the target spinner is that user.
            mUsers = new ArrayList<>();
            mUsers.add(userProfile);
            if (userProfile.getAssociatedUsers() != null) {
                mUsers.addAll(userProfile.getAssociatedUsers());
            }
            populateUserOrVehicleSpinner();
        } else {
            vehicleAndUserSpinner.setVisibility(View.GONE);
        }

        // The same selection decides where every later post goes. Vehicle targets set
        // selectedVehicle before fetching, and user targets set mSelectedUser through
        // updateUserControls.
        vehicleAndUserSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (userProfile.getEnrollmentType() == UserProfile.ENROLLMENT_TYPE_ENUM.OBD || userProfile.getEnrollmentType() == UserProfile.ENROLLMENT_TYPE_ENUM.MOBILE_WITH_VEHICLE_IDENTIFIER) {
                    selectedVehicle = vehicles[position].getVehicleId();
                    loadVehicle(vehicles[position].getVehicleId());
                    fetchAlertSettings(vehicles[position].getVehicleId(), "VEHICLE");
                } else {
                    // The session profile is loaded again here to decide whether the controls stay
                    // enabled.
                    updateUserControls(mUsers.get(position), SessionManager.getInstance().loadUserProfile(getApplicationContext()));
                    fetchAlertSettings(mUsers.get(position).getUserId(), "USER");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // The checked-change listeners are attached last, after the initial setChecked calls, so
        // setting up the screen does not post.
        latenightDrivingAlertsSwitch.setOnCheckedChangeListener(this);
        latenightDrivingAlertsSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Navigator alertNavigator = AnalyticsFactory.create(getApplicationContext());
                // As with all-alerts, the checked change has already updated the recorded state by
                // the time this click listener runs.
                alertNavigator.toggleLateNightAlerts(lateNightAlertsSwitchBool ? "On" : "Off");
            }
        });
        geofenceAlertsSwitch.setOnCheckedChangeListener(this);
        geofenceAlertsSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Navigator alertNavigator = AnalyticsFactory.create(getApplicationContext());
                alertNavigator.selectVehicle(geoFenceSwitchBool ? "On" : "Off");
            }
        });
        alertDDSwitch.setOnCheckedChangeListener(this);
        allAlertsSwitch.setOnCheckedChangeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws the times so the text fields show the defaults set in onCreate, or the loaded
        // times, in the current locale format.
        updateTimeFields();
    }

    @Override
    public void onTimeSet(TimePicker timePicker, int newHour, int newMinute) {
        Navigator alertNavigator = AnalyticsFactory.create(getApplicationContext());

        // Hours before noon are shifted by 24 so the window compares on one line. Example: with
        // the window 22:00–06:00, the end becomes 30.
        int alertHour24 = toTwentyFourHour(newHour);

        if (isStartTimePicker) {
            // A start is rejected if it is before 22:00 or not strictly before the end. Example:
            // 20:00 gives 20 < 22 and is rejected, while 03:00 gives 27 < 30 and is accepted.
            if (alertHour24 < minStartHour
                    || alertHour24 > toTwentyFourHour(endHour)
                    || (alertHour24 == toTwentyFourHour(endHour) && (newMinute >= endMinute))) {
                Toast.makeText(this,
                        getString(StringResourceIds.late_night_bad_start_time), Toast.LENGTH_LONG)
                        .show();
                // A rejected time changes nothing and posts nothing; the dialog has already
                // closed, and the toast explains why.
                return;
            }
            startHour = newHour;
            startMinute = newMinute;
        } else {
            // An end is rejected if it is after 06:00 or not strictly after the start. Example:
            // with start 22:00, 05:30 gives 29 and is accepted, 06:15 fails the minute check, and
            // 12:00 stays 12 and is rejected.
            if (alertHour24 > maxEndHour || alertHour24 < toTwentyFourHour(startHour)
                    || (alertHour24 == toTwentyFourHour(startHour)
                    && (newMinute <= startMinute))
                    || (alertHour24 == maxEndHour && (newMinute > maxEndMinute))) {
                Toast.makeText(this,
                        getString(StringResourceIds.late_night_bad_end_time), Toast.LENGTH_LONG)
                        .show();
                return;
            }
            endHour = newHour;
            endMinute = newMinute;
        }

        mTimeFormatter = android.text.format.DateFormat.getTimeFormat(this);
        Calendar c = Calendar.getInstance(Locale.getDefault());
        // Only the hour and minute matter; formatTimeHHmm and the formatter read nothing else from
        // this date.
        c.set(0, 0, 0, newHour, newMinute, 0);
        if (isStartTimePicker) {
            mStartTime = c.getTime();
            alertNavigator.sendEmail(mTimeFormatter.format(mStartTime), "Starts");
        } else {
            mEndTime = c.getTime();
            alertNavigator.sendEmail(mTimeFormatter.format(mEndTime), "Ends");
        }
        // Posts the start and end together, then redraws both fields.
        updateAlertSetting(LATENIGHTSTARTENDTIME);
        updateTimeFields();
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    @Override
    protected String getScreenName() {
        // Fixed name returned for the base class's getScreenName.
        return "Alerts";
    }
}
