/*
 * Shows the trips of one chosen day for a driver profile or a single vehicle, with a date picker
 * to change the day. onAttach creates tripRequest, and onCreateView reads the profile and vehicle
 * arguments, binds the views and calls setDate. setDate triggers showLoading and then loadTrips,
 * which builds a LogbookFilter in applyFilter and asks LogbookProvider for up to 50 entries. The
 * callback fills the list through showTrips, and the state field decides which message appears
 * when there is nothing to show. The picker dialog reports back through setDate on its parent
 * fragment.
 */
package com.melriro.telematics.profile;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melriro.telematics.BaseFragment;
import com.melriro.telematics.ColorRes;
import com.melriro.telematics.LayoutRes;
import com.melriro.telematics.setup.StringResourceIds;
import com.melriro.telematics.StyleResources;
import com.melriro.telematics.drawable.ViewIds;
import com.melriro.telematics.analytics.AnalyticsFactory;
import com.melriro.telematics.base.provider.ProviderRequest;
import com.melriro.telematics.base.provider.ProviderCallback;
import com.melriro.telematics.data.Automobiles;
import com.melriro.telematics.data.TripScore;
import com.melriro.telematics.data.activation.SessionManager;
import com.melriro.telematics.data.logbook.TripListAdapter;
import com.melriro.telematics.logbook.filter.model.LogbookFilter;
import com.melriro.telematics.logbook.model.LogbookData;
import com.melriro.telematics.logbook.model.LogbookEntry;
import com.melriro.telematics.logbook.model.LogbookTrip;
import com.melriro.telematics.logbook.provider.LogbookProvider;
import com.melriro.telematics.navigation.Navigator;
import com.melriro.telematics.network.ResponseParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class TripsFragment extends BaseFragment {
    public static final String TAG = TripsFragment.class.getSimpleName();

    private TextView errorView;
    private RecyclerView tripList;
    private TripListAdapter tripAdapter;
    private LogbookFilter filter;
    /**
     * Only checked for null in loadTrips, so trips load only after onAttach has created it.
     */
    protected ProviderRequest<List<TripScore>> tripRequest;
    private Calendar selectedDate;
    private TextView dateView;
    private ImageView calendarIcon;
    private UserProfile profile;
    private String userId;
    private Automobiles.Vehicle vehicle;
    //whether to configure logbook filter with all vehicles
    boolean useAllVehicles = true;
    /**
     * Set before each load and on failures; showTrips reads it to pick between the no-trips text
     * and the error text.
     */
    private TripListState state;

    private enum TripListState{
        OK,ERROR,NOT_AVAILABLE
    }

    /**
     * @return the localized date pattern used to display dates
     */
    private String getDatePattern() {
        // The skeleton asks for full month name, day and year, and the platform reorders it for
        // the locale, for example month name before day in US English.
        return DateFormat.getBestDateTimePattern(Locale.getDefault(), "MMMMdyyyy");
    }

    /**
     * formats the date according to locale
     * @param date date to be formatted
     * @return string formatted date according to current locale
     */
    private String formatDate(Calendar date) {
        String newPattern =  getDatePattern();
        SimpleDateFormat formatter = new SimpleDateFormat(newPattern, Locale.getDefault());
        return formatter.format(date.getTime());
    }

    /**
     * Always starts from a fresh filter, so nothing carries over between dates. The profile, when
     * present, is put first in the list. A single vehicle and its associated users are added only
     * when an argument vehicle switched useAllVehicles off. Associated users are skipped for OBD
     * data collection profiles. Both date bounds take the same instant from targetDate.
     */
    private void applyFilter(Calendar targetDate) {
        filter = new LogbookFilter();

        List<UserProfile> profiles = new ArrayList<>();
        if (profile != null) {
            profiles.add(0, profile);
        }
        Automobiles.Vehicle[] connectedDevices = Automobiles.getInstance().getVehicles();

        if (useAllVehicles) {
            if (connectedDevices != null) {
                int vehicleCount = connectedDevices.length;
            }

        } else {
            // we have single vehicle involved
            if (vehicle != null && vehicle.getVehicleId() != null) {
                // Add specific vehicle
                filter.selectVehicles(Arrays.asList(vehicle));
            }

            if (profile != null &&  profile.getDataCollectionType() != UserProfile.DATA_COLLECTION_TYPE_ENUM.OBD) {
                List<UserProfile> linked = profile.getAssociatedUsers();
                if (linked != null) {
                    profiles.addAll(linked);
                }
            }
        }

        // add profiles (if any)
        filter.addProfiles(profiles, true);

        // Set date range
        filter.setStartDate(targetDate.getTime());
        filter.setEndDate(targetDate.getTime());

    }

    private void showLoading(Calendar targetDate) {
        // The loading text hides the list until the response or error handler calls showTrips.
        errorView.setText(getResources().getString(StringResourceIds.trip_list_loading_trips, formatDate(selectedDate)));
        errorView.setVisibility(View.VISIBLE);
        tripList.setVisibility(View.GONE);
    }

    /**
     * Must be shown through the child fragment manager of a TripsFragment, as showDatePicker does,
     * because onDateSet casts getParentFragment to TripsFragment.
     */
    public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
        public static String TAG = DatePickerFragment.class.getSimpleName();

        public static String KEY_YEAR = "YEAR";
        public static String KEY_MONTH = "MONTH";
        public static String KEY_DAY = "DAY";

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            int year;
            int month;
            int day;

            // Use the current date as the default date in the picker
            final Calendar c = Calendar.getInstance();
            // Month arguments are zero-based Calendar.MONTH values, which is also what
            // DatePickerDialog expects, so no offset is applied either way.
            Bundle args = getArguments();
            if (args != null) {
                year = args.getInt(KEY_YEAR);
                month = args.getInt(KEY_MONTH);
                day = args.getInt(KEY_DAY);
            } else {
                year = c.get(Calendar.YEAR);
                month = c.get(Calendar.MONTH);
                day = c.get(Calendar.DAY_OF_MONTH);
            }

            // Create a new instance of DatePickerDialog and return it
            return new DatePickerDialog(getActivity(), StyleResources.AlertDialogTheme, this, year, month, day);
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            // GregorianCalendar uses the same zero-based month, and the result sits at midnight
            // with no time of day.
            Calendar date = new GregorianCalendar(year, month, day);
            ((TripsFragment)this.getParentFragment()).setDate(date);

            // Report the picked date for the screen that hosts the list
            Navigator tracker =
                    AnalyticsFactory.create(getActivity().getApplicationContext());
            // Only the two profile activities report the pick; any other host records nothing.
            if (getActivity() instanceof DriverProfileActivity) {
                tracker.trackDriverTripDate(date.getTime());
            } else if (getActivity() instanceof VehicleProfileActivity) {
                tracker.trackVehicleTripDate(date.getTime());
            }
        }
    }

    public void loadTrips(LogbookProvider provider, Calendar targetDate) {
        // Starts as NOT_AVAILABLE so that an early exit shows the no-trips message rather than the
        // error text.
        state = TripListState.NOT_AVAILABLE;
        // Loading is skipped only when both are missing: no profile (or one without a user id) and
        // no vehicle with an id.
        if (profile == null || profile.getUserId() == null) {
            // Empty profile or vehicle -> no trips to load
            if (vehicle == null || vehicle.getVehicleId() == null) {
                showTrips(null);
                if (getActivity() != null) {
                    AnalyticsFactory
                            .create(getActivity().getApplicationContext())
                            .logEvent(this.getScreenName(), "user profile or vehicle is null");
                }
                return;
            }
        }

        applyFilter(targetDate);
        if (tripRequest == null) {
            Log.e(TAG, "Request was null, displaying error case");
            state = TripListState.ERROR;
            showTrips(null);

        } else {
            // The user id comes from the argument profile when there is one, else from the session
            // user read in onCreateView; 50 caps the number of entries.
            provider.fetchLogbookLatest(profile != null ? profile.getUserId() : userId, 50, filter, new ProviderCallback<LogbookData>(this.getActivity()) {
                @Override
                public void onSuccess(LogbookData response) {
                    // This compares object identity: the response is dropped if setDate has since
                    // stored another Calendar object, so an older request cannot overwrite a newer
                    // day's list.
                    if (targetDate != selectedDate) {
                        return;
                    }
                    if (response != null && response.getEntries() != null) {
                        List<LogbookEntry> entries = response.getEntries();
                        if (TripsFragment.this.getActivity() != null) {
                            List<TripListAdapter.TripItem> tripScores = new ArrayList<>();
                            if (entries == null) {
                                state = TripListState.ERROR;
                            } else {
                                for (LogbookEntry entry : entries) {
                                    // Every entry is expected to be a LogbookTrip; any other entry
                                    // type makes the cast throw ClassCastException.
                                    tripScores.add(new TripListAdapter.TripItem(((LogbookTrip)entry).getTrip()));
                                }
                            }

                            showTrips(tripScores);
                        }
                    } else if (TripsFragment.this.getActivity() != null) {
                        state = TripListState.ERROR;
                        showTrips(null);
                    }
                }

                @Override
                public void onError(int status, String errorCode, String errorMessage) {
                    super.onError(status, errorCode, errorMessage);
                    Log.e(TAG, status + ", " + errorCode + ", " + errorMessage);
                    // The same identity check as in onSuccess guards stale errors, and the
                    // activity check avoids touching views after detach.
                    if (TripsFragment.this.getActivity() != null && targetDate == selectedDate) {
                        // HTTP 204 No Content is treated as a day without trips rather than as a
                        // failure.
                        if(status == 204){
                            state = TripListState.NOT_AVAILABLE;
                        }else {
                            state = TripListState.ERROR;
                        }
                        showTrips(null);
                    }
                }
            });
        }
    }

    public void loadTripsForDate(Calendar targetDate) {
        loadTrips(new LogbookProvider(getActivity()), targetDate);
    }

    public void refreshTrips() {
        if (tripAdapter != null) {
            tripAdapter.notifyDataSetChanged();
        }
    }

    public void setDate(Calendar date) {
        // Don't do anything if date hasn't changed
        if (this.selectedDate == null || this.selectedDate.compareTo(date) != 0) {
            this.selectedDate = date;
            dateView.setText(formatDate(date));
            // Show loading string while fetching trips
            showLoading(selectedDate);

            loadTripsForDate(selectedDate);
        }
    }

    /**
     * A non-empty list gets a new TripListAdapter each time, replacing the previous one. Null or
     * empty input shows the message chosen by state, and the view null checks let this run when
     * views are absent.
     */
    public void showTrips(List items) {

        //If we have trips, display
        if (items != null && items.size() > 0) {
            errorView.setVisibility(View.GONE);
            tripList.setVisibility(View.VISIBLE);

            tripAdapter = new TripListAdapter(getContext(), this);
            if (items != null) {
                tripAdapter.replaceItems(items, false);
            }
            tripList.setAdapter(tripAdapter);
        } else {
            if (errorView != null) {
                errorView.setVisibility(View.VISIBLE);
                // getHost is null once the fragment is detached, and getResources would then throw
                // IllegalStateException, so the text is left unchanged.
                if (getHost() != null)
                switch (state){
                    case OK:
                    case NOT_AVAILABLE:
                        errorView.setText(getResources().getString(StringResourceIds.trip_list_no_trips_available,formatDate(selectedDate)));
                    break;
                    default:
                        errorView.setText(getResources().getString(StringResourceIds.trip_list_error_loading_trips,formatDate(selectedDate)));
                    break;

                }

            }
            if (tripList != null) {
                tripList.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Request code 1 with RESULT_OK reloads the currently selected day.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            loadTripsForDate(selectedDate);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Parse failures return null and mark the state as ERROR.
        tripRequest = new ProviderRequest<List<TripScore>>(context) {
            @Override
            protected List<TripScore> parseResponse(com.android.volley.NetworkResponse response) {
                try {
                    return TripScore.parseTripList(ResponseParser.getBody(response));
                } catch (JSONException e) {
                    Log.e(TAG, e.toString(), e);
                    state = TripListState.ERROR;
                }

                return null;
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View root = inflater.inflate(LayoutRes.fragment_profile_trip_list, container, false);
        errorView = root.findViewById(ViewIds.profile_trip_list_error);
        tripList = root.findViewById(ViewIds.profile_trip_list);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        //noinspection ConstantConditions
        tripList.setLayoutManager(linearLayoutManager);



        Bundle args = getArguments();
        if (args != null) {
            try {
                // The cast result is stored before the session lookup, so a NullPointerException
                // from a missing session profile leaves profile set but userId null.
                profile = (UserProfile) args.getSerializable(UserProfile.EXTRA_PROFILE);
                userId = SessionManager.getInstance().loadUserProfile(getActivity()).getUserId();
            } catch (NullPointerException e) {
                Log.v(TAG, "No user profile provided.");
            }

            vehicle = args.getParcelable(Automobiles.Vehicle.EXTRA_VEHICLE);

            // A vehicle argument switches to single-vehicle filtering and also sets it as the
            // selected vehicle on the shared Automobiles instance.
            if (vehicle != null) {
                // This overrides default behavior of using all vehicles
                useAllVehicles = false;
                Automobiles.getInstance().setSelectedVehicle(vehicle);
            }
        }

        dateView = root.findViewById(ViewIds.view_profile_trip_list_date);
        dateView.setOnClickListener((v) -> showDatePicker());


        calendarIcon = root.findViewById(ViewIds.calendar_icon);

        if (calendarIcon.getDrawable() != null){
            DrawableCompat.setTint(calendarIcon.getDrawable(), ContextCompat.getColor(getContext(), ColorRes.calendar_icon_color));
        }

        // selectedDate is null on a new fragment, so setDate loads today. The else branch reloads
        // the stored date when the view is recreated.
        Calendar today = Calendar.getInstance();
        if (selectedDate == null) {
            setDate(today);
        } else {
            dateView.setText(formatDate(selectedDate));
            showLoading(selectedDate);
            loadTripsForDate(selectedDate);
        }

        return root;
    }

    /**
     * selectedDate is set in onCreateView before the date view can be tapped, so the reads here do
     * not meet null.
     */
    private void showDatePicker() {
        DatePickerFragment datePickerFragment = new DatePickerFragment();
        Bundle args = new Bundle();
        args.putInt(DatePickerFragment.KEY_YEAR, selectedDate.get(Calendar.YEAR));
        args.putInt(DatePickerFragment.KEY_MONTH, selectedDate.get(Calendar.MONTH));
        args.putInt(DatePickerFragment.KEY_DAY, selectedDate.get(Calendar.DAY_OF_MONTH));

        datePickerFragment.setArguments(args);
        datePickerFragment.show(getChildFragmentManager(), DatePickerFragment.TAG);
    }
}
