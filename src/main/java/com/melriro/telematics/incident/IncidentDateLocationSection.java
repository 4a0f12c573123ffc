/*
 * Lets the user set the date, time and place of an incident report section. The fragment holds a
 * Calendar for the date and time and a location string. Two nested dialog fragments, opened
 * through the child fragment manager, check the picked value against the present and hand it back
 * through applyDate or applyTime. The place either comes from the device location, which is
 * reverse-geocoded into the text field and marked on an embedded map, or is typed by hand. A
 * LocationState value decides which of the map, progress, error, location-off and use-current
 * views is visible. On pause, while the current location is shown, a map snapshot is saved as
 * photoUri.
 */
package com.melriro.telematics.incident;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.melriro.maps4.ImsMapManager;
import com.melriro.maps4.MapController;
import com.melriro.maps4.MapListener;
import com.melriro.maps4.MapMarker;
import com.melriro.maps4.MapTarget;
import com.melriro.telematics.DimenResources;
import com.melriro.telematics.drawable.DrawableResources;
import com.melriro.telematics.drawable.ViewIds;
import com.melriro.telematics.LayoutRes;
import com.melriro.telematics.StyleResources;
import com.melriro.telematics.ImageShareHelper;
import com.melriro.telematics.data.incidentdetails.IncidentDetails;
import core.geo.location.BackgroundLocationHelper;
import core.geo.location.GeoAddress;
import lib.common.geo.GeoPoint;
import core.geo.location.ReverseGeocoder;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

public class IncidentDateLocationSection extends IncidentReportSectionFragment {
    private EditText dateField;
    private EditText timeField;
    private EditText locationField;

    private View mapView;
    private View useCurrentLayout;

    private View locationOffLayout;
    private View errorView;

    private View progressView;

    private MapController map;
    /**
     * Place text for the report; set either by reverse geocoding or by typing, and set to null by
     * clear().
     */
    public String location;

    /**
     * Set by the snapshot callback and reset to null once the user types a place, so a typed place
     * carries no map image.
     */
    public Uri photoUri; // Uri of map as an image for incident report

    /**
     * Date and time of the incident; created in onCreateView when null, changed in its date fields
     * by applyDate and in its hour and minute by applyTime, and set to null by clear().
     */
    public Calendar calendar;

    /**
     * Starts as LOADING so the first onMapReady looks up the device location; changed only through
     * setState.
     */
    private LocationState state = LocationState.LOADING;

    /**
     * Short, locale-dependent time style used for the time field.
     */
    private DateFormat timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT);

    /**
     * Built when the instance is constructed, so the pattern follows the default locale at that
     * moment; getDatePattern asks for month name, day and four-digit year in that locale's order.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat(getDatePattern());

    /**
     * Created once by requestSnapshot and reused for every later snapshot.
     */
    protected MapController.SnapshotCallback snapshotCallback;

    /**
     * The five display modes of the location area; setState shows the one view belonging to a mode
     * and hides the rest.
     */
    enum LocationState {
        CURRENT_LOCATION,
        ENTERED_LOCATION,
        LOCATION_TURNED_OFF,
        LOADING,
        ERROR
    }

    public IncidentDateLocationSection() {
    }

    public IncidentDateLocationSection(IncidentDetails.Section section) {
        super(section);
    }

    private void bindViews(View layout) {
        dateField = (EditText) layout.findViewById(ViewIds.date_et);
        timeField = (EditText) layout.findViewById(ViewIds.time_et);
        locationField = (EditText) layout.findViewById(ViewIds.location_et);
        mapView = layout.findViewById(ViewIds.my_map);
        useCurrentLayout = layout.findViewById(ViewIds.use_current_layout);
        locationOffLayout = layout.findViewById(ViewIds.location_off_layout);
        errorView = layout.findViewById(ViewIds.location_error);
        progressView = layout.findViewById(ViewIds.progress_indicator);
    }

    /**
     * The map view is made visible but not clickable; the listener's onMapReady fires later and
     * starts the first location lookup.
     */
    private void setupMap() {
        mapView.setClickable(false);

        mapView.setVisibility(View.VISIBLE);
        map = ImsMapManager.getInstance().createMap();
        map.attach(this, (ViewGroup) mapView, DimenResources.map_padding, 0f, null, mapListener);
    }

    /**
     * Saves the map as an image file; does nothing when the map was never set up.
     */
    private void requestSnapshot() {
        if(map != null) {
            if(snapshotCallback == null) {
                // The application context is read now, while the fragment is attached, so the
                // callback does not depend on the fragment's context when it runs later.
                final Context appContext = getContext().getApplicationContext();
                snapshotCallback = new MapController.SnapshotCallback() {
                    @Override
                    public void onSnapshotReady(Bitmap bitmap) {
                        // A null bitmap leaves photoUri as it was.
                        if (bitmap != null) {
                            ImageShareHelper imageShareHelper = ImageShareHelper.getInstance();
                            photoUri = imageShareHelper.saveBitmapToUri(appContext,
                                    bitmap, "incident_location.jpg");
                        }
                    }
                };
            }
            // A NullPointerException from takeSnapshot is printed and swallowed, so pausing
            // continues and photoUri keeps its previous value.
            try {
                map.takeSnapshot(snapshotCallback);
            } catch (NullPointerException e) {
                e.printStackTrace(System.out);
            }
        }
    }

    private void updateDateText() {
        this.dateField.setText(dateFormat.format(calendar.getTime()));
    }

    /**
     * Copies only YEAR and DAY_OF_YEAR, keeping the hour and minute already set; for example a
     * picked 5 March in a non-leap year gives day of year 31 + 28 + 5 = 64, which lands on 5 March
     * of that year.
     */
    private void applyDate(Calendar date) {
        calendar.set(Calendar.YEAR, date.get(Calendar.YEAR));
        calendar.set(Calendar.DAY_OF_YEAR, date.get(Calendar.DAY_OF_YEAR));
        updateDateText();
    }

    /**
     * Sets the 24-hour hour and the minute, leaving the date unchanged, then redraws the time
     * field.
     */
    private void applyTime(int hours, int mins) {
        calendar.set(Calendar.HOUR_OF_DAY, hours);
        calendar.set(Calendar.MINUTE, mins);

        updateTimeText();
    }

    private void updateTimeText() {
        timeField.setText(timeFormat.format(calendar.getTime()));
    }

    /**
     * Each case stores the new state, shows one view and hides the other four, so afterwards
     * exactly one of the progress, map, use-current, location-off and error views is visible.
     */
    private void setState(LocationState newState) {
        switch (newState) {
            case LOADING:
                state = LocationState.LOADING;
                progressView.setVisibility(View.VISIBLE);

                errorView.setVisibility(View.GONE);
                useCurrentLayout.setVisibility(View.GONE);
                mapView.setVisibility(View.GONE);

                locationOffLayout.setVisibility(View.GONE);
                break;
            case CURRENT_LOCATION:
                state = LocationState.CURRENT_LOCATION;
                mapView.setVisibility(View.VISIBLE);

                useCurrentLayout.setVisibility(View.GONE);
                locationOffLayout.setVisibility(View.GONE);
                errorView.setVisibility(View.GONE);
                progressView.setVisibility(View.GONE);
                break;
            case ENTERED_LOCATION:
                state = LocationState.ENTERED_LOCATION;
                useCurrentLayout.setVisibility(View.VISIBLE);

                mapView.setVisibility(View.GONE);
                locationOffLayout.setVisibility(View.GONE);
                errorView.setVisibility(View.GONE);
                progressView.setVisibility(View.GONE);

                break;
            case LOCATION_TURNED_OFF:
                state = LocationState.LOCATION_TURNED_OFF;
                locationOffLayout.setVisibility(View.VISIBLE);

                mapView.setVisibility(View.GONE);
                useCurrentLayout.setVisibility(View.GONE);
                errorView.setVisibility(View.GONE);
                progressView.setVisibility(View.GONE);

                break;
            case ERROR:
                state = LocationState.ERROR;
                errorView.setVisibility(View.VISIBLE);

                useCurrentLayout.setVisibility(View.GONE);
                mapView.setVisibility(View.GONE);
                locationOffLayout.setVisibility(View.GONE);
                progressView.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * Looks up the device position and shows it, or moves to another state. It picks LOADING when
     * the map is not ready yet, since onMapReady will call again. It picks LOCATION_TURNED_OFF
     * when GPS or network location is disabled, ERROR when no position is found, and
     * CURRENT_LOCATION once the marker and camera are set.
     */
    private void refreshCurrentLocation() {
        if(map != null && map.isMapReady()) {
            // Removes any earlier marker before a new one is added.
            map.clearMap();

            LocationManager lm = (LocationManager)
                    getContext().getSystemService(Context.LOCATION_SERVICE);

            boolean enabled = true;
            // Both providers must be enabled; if either one is off, the location-off view is shown
            // instead.
            if(!lm.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
                    !lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                enabled = false;
            }

            if(!enabled){
                setState(LocationState.LOCATION_TURNED_OFF);

            } else {
                // An empty Criteria with enabledOnly false takes the provider the LocationManager
                // ranks best, and its cached fix is tried first; if it has none, the map's own
                // current location is the fallback.
                String provider = lm.getBestProvider(new Criteria(), false);
                Location location = lm.getLastKnownLocation(provider);
                if(location == null && map != null) {
                    location = map.getCurrentLocation(getActivity());
                }

                if(location != null && map != null) {
                    final Context context = getContext();
                    // Reverse geocoding finishes later through the callback; the marker and camera
                    // below are set right away without waiting for the address.
                    BackgroundLocationHelper.reverseGeocode(context,
                            new GeoPoint(location), new ReverseGeocoder.Callback() {
                                @Override
                                public void onResult(GeoAddress locationDetails) {
                                    // The field is set before the text field is updated, so the
                                    // TextWatcher sees text equal to location and does not switch
                                    // to ENTERED_LOCATION; a null address sets both to null.
                                    IncidentDateLocationSection.this.location = locationDetails != null ?
                                            locationDetails.format(context, GeoAddress.Format.POI) : null;

                                    // The result may arrive after the fragment has left its
                                    // activity, so the text is written only when an activity is
                                    // still present, and on the UI thread.
                                    if (IncidentDateLocationSection.this.getActivity() != null)
                                        getActivity().runOnUiThread(() -> {
                                            locationField.setText(IncidentDateLocationSection.this.location);
                                        });
                                }
                            });

                    MapTarget userLocMapMarkerMarker = new MapTarget();
                            userLocMapMarkerMarker.setPosition(new GeoPoint(location.getLatitude(), location.getLongitude()));
                            userLocMapMarkerMarker.setIcon(getResources().getDrawable(DrawableResources.icon_my_location));

                    map.addTarget(userLocMapMarkerMarker);
                    // Centres the camera on the fix at zoom level 13.
                    map.moveCamera(new GeoPoint(location.getLatitude(), location.getLongitude()), 13f);

                    setState(LocationState.CURRENT_LOCATION);
                }
                //no location found - error
                else {
                    setState(LocationState.ERROR);
                }
            }
        } else {
            setState(LocationState.LOADING);
        }
    }

    /**
     * Show the date picker dialog. Shows as a dialog fragment in the FragmentManager
     * @param v View that called this method
     */
    private void showDatePicker(View v) {
        // Passes the current calendar fields so the dialog opens on the stored date; the stored
        // hour and minute are what DatePickerFragment later uses to reject a future time when
        // today is picked.
        DatePickerFragment datePicker = new DatePickerFragment();
        //send bundle information on setting the default date
        if(calendar != null){
            Bundle args = new Bundle();
            args.putInt(DatePickerFragment.yearKey, calendar.get(Calendar.YEAR));
            args.putInt(DatePickerFragment.monthKey, calendar.get(Calendar.MONTH));
            args.putInt(DatePickerFragment.dayKey, calendar.get(Calendar.DATE));
            args.putInt(DatePickerFragment.hourKey, calendar.get(Calendar.HOUR_OF_DAY));
            args.putInt(DatePickerFragment.minuteKey, calendar.get(Calendar.MINUTE));
            datePicker.setArguments(args);
        }


        // The child fragment manager makes this section the dialog's parent fragment, which is how
        // the dialogs reach applyDate and applyTime.
        datePicker.show(getChildFragmentManager(), "DatePickerDialog");
    }

    /**
     * Sets up the listeners for the buttons
     */
    void setupListeners() {
        useCurrentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The map is shown first; refreshCurrentLocation may then switch to another state
                // if location is off, missing or the map is not ready.
                setState(LocationState.CURRENT_LOCATION);

                refreshCurrentLocation();
            }
        });

        dateField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker(v);
            }
        });

        timeField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimePicker(v);
            }
        });

        locationField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Ignores empty text and text equal to the stored location, so clearing the field
                // and geocoder updates leave the state alone; any other edit counts as a typed
                // place.
                if (!editable.toString().equals(location) && !editable.toString().equals("")) {
                    location = editable.toString();

                    setState(LocationState.ENTERED_LOCATION);

                    // A typed place no longer matches the map snapshot, so the image is dropped.
                    photoUri = null;
                }
            }
        });

        locationOffLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Display Android's location settings menu
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(intent);

            }
        });

        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry from the error view: shows progress, then looks up the location again.
                setState(LocationState.LOADING);

                refreshCurrentLocation();
            }
        });
    }

    /**
     * Clears the entered location and the date
     */
    public void clear() {
        // Clearing the text fires the TextWatcher, but empty text is ignored there, so the state
        // stays as it was; afterwards hasDateOrLocation returns false.
        locationField.setText("");
        location = null;

        calendar = null;
    }

    /**
     * Gets the string format pattern for our given locale
     */
    public String getDatePattern() {
        return android.text.format.DateFormat.getBestDateTimePattern(
                Locale.getDefault(),
                "MMMMdyyyy"
        );
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View layout = inflater.inflate(LayoutRes.incident_report_date_section, container, false);
        setupToolbar(layout);
        bindViews(layout);
        setupListeners();
        // Keeps a calendar that survived a previous view, so returning to the section shows the
        // same date and time; a new one starts at the present moment.
        if(calendar == null) {
            calendar = Calendar.getInstance();
        }
        updateDateText();
        updateTimeText();
        // Map setup comes after bindViews because it needs mapView, and the first location lookup
        // waits for onMapReady.
        setupMap();

        return layout;
    }

    @Override
    public void onPause() {
        super.onPause();

        //take a snapshot of the map while it shows the current location
        if(state == LocationState.CURRENT_LOCATION) {
            requestSnapshot();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        //restoring the views for the current state
        if(state == LocationState.ENTERED_LOCATION && location != null) {
            setState(LocationState.ENTERED_LOCATION);
            // setText fires the TextWatcher with text equal to location, so the state and photoUri
            // are left alone.
            locationField.setText(location);
        }
        // A location-off or error view is retried on each resume, which picks up a location
        // setting turned on from the settings screen opened by locationOffLayout.
        if(state == LocationState.LOCATION_TURNED_OFF || state == LocationState.ERROR) {
            setState(LocationState.LOADING);
            refreshCurrentLocation();
        }
    }

    /**
     * True when a calendar exists or a place was set; after clear() both are null.
     */
    public boolean hasDateOrLocation() {
        return calendar != null || location != null;
    }

    /**
     * Show the time picker dialog. Shows as a dialog fragment in the FragmentManager
     * @param v View that called this method
     */
    public void showTimePicker(View v) {
        // Sends the date as well as the time, so TimePickerFragment can tell whether the stored
        // date is today and reject a future time.
        TimePickerFragment timePicker = new TimePickerFragment();
        //send bundle information on setting the default time
        if(this.calendar != null){
            Bundle args = new Bundle();
            args.putInt(TimePickerFragment.hourKey, calendar.get(Calendar.HOUR_OF_DAY));
            args.putInt(TimePickerFragment.minuteKey, calendar.get(Calendar.MINUTE));
            args.putInt(TimePickerFragment.yearKey, calendar.get(Calendar.YEAR));
            args.putInt(TimePickerFragment.monthKey, calendar.get(Calendar.MONTH));
            args.putInt(TimePickerFragment.dayKey, calendar.get(Calendar.DATE));
            timePicker.setArguments(args);
        }
        timePicker.show(getChildFragmentManager(), "TimePickerDialog");
    }

    /**
     * Map listener used to run initial code after the map has been loaded.
     */
    protected final MapListener mapListener = new MapListener() {
        /**
         * Fires when the map is ready. Clears the map, then loads the location.
         */
        @Override
        public void onMapReady() {
            map.clearMap();

            // The location is looked up only in LOADING or CURRENT_LOCATION, so a typed place or a
            // location-off or error view is not replaced when the map becomes ready.
            if(state == LocationState.LOADING || state == LocationState.CURRENT_LOCATION) {
                refreshCurrentLocation();
            }
        }

        // Marker and target clicks return false, and the info-window and camera callbacks do
        // nothing.
        @Override
        public boolean onMarkerClick(MapMarker mapMarker) {return false;}

        @Override
        public boolean onTargetClick(MapTarget infoBubble) {return false;}

        @Override
        public View getInfoView(Context context, MapTarget mapTarget, View convertView) {
            return null;
        }

        @Override
        public void onInfoWindowClick(MapTarget mapTarget) {

        }

        @Override
        public void onCameraMoved(GeoPoint geoPoint, float v, float v1) {

        }
    };

    /**
     * Fragment to hold a date picker.
     *@see DialogFragment
     */
    public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
        /**
         * Bundle keys read from the arguments built in showDatePicker; TimePickerFragment uses its
         * own keys for the hour and minute.
         */
        public static String yearKey = "YEAR";
        public static String monthKey = "MONTH";
        public static String dayKey = "DAY";
        public static String hourKey = "HOUR";
        public static String minuteKey = "MINUTE";
        /**
         * Hour and minute of the stored time, read in onCreateDialog and used by onDateSet to
         * reject a future time on today's date.
         */
        public int hour, minute;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            //Default values to be returned if a bundle isn't given
            int year, month, day;

            //use the given bundle values the default values to set this datepickerdialog to
            // if they exist

            //also save the current hour and minute of the day for preventing future times
            Bundle args = getArguments();
            // With no arguments the dialog opens on the present date and stores the present time,
            // so picking today passes the time check.
            if(args != null) {
                year = args.getInt(yearKey);
                month = args.getInt(monthKey);
                day = args.getInt(dayKey);
                hour = args.getInt(hourKey);
                minute = args.getInt(minuteKey);
            } else {
                //use today's date if no values were given
                Calendar calendar = Calendar.getInstance();
                year = calendar.get(Calendar.YEAR);
                month = calendar.get(Calendar.MONTH);
                day = calendar.get(Calendar.DAY_OF_MONTH);
                hour = calendar.get(Calendar.HOUR_OF_DAY);
                minute = calendar.get(Calendar.MINUTE);
            }

            //create the dialog
            return new DatePickerDialog(
                    getActivity(),
                    StyleResources.AlertDialogTheme,
                    this,
                    year,
                    month,
                    day);
        }

        /**
         * Shows a toast and returns without calling applyDate when the picked day is after today,
         * or is today while the stored time is later than now. For example, with the stored time
         * at 15:10 and now at 14:30, currHour 14 < 15, so today is refused. The GregorianCalendar
         * built here holds midnight, but applyDate reads only its year and day of year.
         */
        @Override
        public void onDateSet(DatePicker datePicker, int year, int month, int day) {
            //Make a calendar object with the given date
            GregorianCalendar calendar = new GregorianCalendar(year, month, day);

            //check if this date and time is in the future
            Calendar currentCal = Calendar.getInstance();
            int currYear = currentCal.get(Calendar.YEAR);
            int currMonth = currentCal.get(Calendar.MONTH);
            int currDay = currentCal.get(Calendar.DAY_OF_MONTH);
            int currHour = currentCal.get(Calendar.HOUR_OF_DAY);
            int currMin = currentCal.get(Calendar.MINUTE);

            //future year
            if(year > currYear ||
                    //future month
                    (year == currYear && month > currMonth) ||
                    //future day
                    (year == currYear && month == currMonth && day > currDay)) {
                Toast.makeText(getContext(), "You input a future date. Please Try again.", Toast.LENGTH_LONG).show();
                return;
            }
            //future time (if today is selected date)
            else if (year == currYear && month == currMonth && day == currDay) {
                // Compares against the stored hour and minute, since this dialog picks only a
                // date.
                if (currHour < this.hour ||
                        (currHour == this.hour && currMin < this.minute)) {
                    Toast.makeText(getContext(), "You input a future time. Please try again.", Toast.LENGTH_LONG).show();
                    return;
                }
            }

            ((IncidentDateLocationSection)getParentFragment()).applyDate(calendar);
        }
    }

    /**
     * Fragment to hold a time picker.
     *@see DialogFragment
     */
    public static class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {
        /**
         * Keys read from the arguments built in showTimePicker; the hour and minute keys differ
         * from those in DatePickerFragment.
         */
        public static String hourKey = "Hour of day";
        public static String minuteKey = "minute";
        public static String yearKey = "YEAR";
        public static String monthKey = "MONTH";
        public static String dayKey = "DAY";

        /**
         * Date the picked time belongs to, kept so onTimeSet can tell whether it is today.
         */
        public int year, month, day;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the current time as the default values for the picker
            final Calendar c = Calendar.getInstance();

            //use values from bundle if it exists to set the default values,
            // save the date as member variables- for checking times in the past
            int hour,minute;
            Bundle args = getArguments();
            if(args != null){
                hour = args.getInt(hourKey);
                minute = args.getInt(minuteKey);
                year = args.getInt(yearKey);
                month = args.getInt(monthKey);
                day = args.getInt(dayKey);
            }else {
                hour = c.get(Calendar.HOUR_OF_DAY);
                minute = c.get(Calendar.MINUTE);
                this.year = c.get(Calendar.YEAR);
                this.month = c.get(Calendar.MONTH);
                this.day = c.get(Calendar.DATE);
            }

            // Create a new instance of TimePickerDialog and return it
            return new TimePickerDialog(getActivity(), StyleResources.AlertDialogTheme, this, hour, minute,
                    android.text.format.DateFormat.is24HourFormat(getActivity()));
        }

        /**
         * Only a time on today's date is checked; for any other date every time is accepted.
         * Example: with now at 09:05 and 09:20 picked for today, currHour equals hourOfDay and
         * currMin 5 < 20, so the toast is shown and applyTime is not called.
         */
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            //if the date chosen is Today, make sure the user can't choose a time in the future
            Calendar currentCal = Calendar.getInstance();
            int currYear = currentCal.get(Calendar.YEAR);
            int currMonth = currentCal.get(Calendar.MONTH);
            int currDay = currentCal.get(Calendar.DAY_OF_MONTH);
            int currHour = currentCal.get(Calendar.HOUR_OF_DAY);
            int currMin = currentCal.get(Calendar.MINUTE);

            if (currYear == this.year && currMonth == this.month && currDay == this.day) {
                if (currHour < hourOfDay || (currHour == hourOfDay && currMin < minute)) {
                    Toast.makeText(getContext(), "You input a future time. Please Try again.", Toast.LENGTH_LONG).show();
                    return;
                }
            }

            ((IncidentDateLocationSection)getParentFragment()).applyTime(hourOfDay, minute);
        }
    }
}
