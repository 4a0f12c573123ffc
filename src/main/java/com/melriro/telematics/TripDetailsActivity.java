package com.melriro.telematics;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.melriro.maps4.ImsMapManager;
import com.melriro.maps4.MapController;
import com.melriro.telematics.analytics.AnalyticsFactory;
import com.melriro.telematics.data.TripSummary;

import lib.common.util.log.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TripDetailsActivity extends ImsFragmentActivity {
  private static final String logTag = TripDetailsActivity.class.getSimpleName();
  private ArrayList<TripSummary> trips;
  private ViewPager viewPager;

  /**
   * Creates an intent to view a single trip.
   *
   * @param context Activity context
   * @param trip Trip to view
   */
  public static Intent createIntentForTrip(Context context, TripSummary trip) {
    // The single trip is wrapped in an ArrayList because the list extra must be Serializable.
    return createIntentForList(context, new ArrayList<>(Arrays.asList(trip)), 0);
  }

  /**
   * Creates an intent to view a single trip.
   *
   * @param context Activity context
   * @param driverId User ID for driver
   * @param vehicleId Vehicle ID
   * @param tripId Trip ID
   */
  public static Intent createIntentForTripDetails(
      Context context, String driverId, String vehicleId, String tripId) {

    return createIntentForTrip(context, new TripSummary(driverId, vehicleId, tripId));
  }

  /**
   * Creates an intent to view a list of trips.
   *
   * @param context Activity context
   * @param list List of trips
   * @param position Starting position in list
   */
  public static Intent createIntentForList(Context context, ArrayList<TripSummary> list, int position) {
    Intent intent = new Intent(context, TripDetailsActivity.class);
    // With CLEAR_TOP and SINGLE_TOP, an existing instance in the task receives the intent through
    // onNewIntent instead of onCreate.
    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    intent.putExtra("c.i.t.trip_details_list", list);
    intent.putExtra("c.i.t.trip_details_list_index", position);
    return intent;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_trip_details);

    String source = getIntent().getStringExtra("com.melriro.telematics.SOURCE");
    viewPager = (ViewPager) findViewById(R.id.trip_details_view_pager);
    TripPagerAdapter tripPagerAdapter = new TripPagerAdapter(getSupportFragmentManager());
    if (getIntent().hasExtra("c.i.t.trip_details_list")) {
      // A list extra takes precedence. A lone tripId gives one trip with null driver and vehicle
      // IDs. With neither, a toast is shown and the pager stays empty.
      trips = (ArrayList<TripSummary>) getIntent().getSerializableExtra("c.i.t.trip_details_list");
    } else if (getIntent().hasExtra("tripId")) {
      trips =
          new ArrayList<>(
              Arrays.asList(
                  new TripSummary(null, null, getIntent().getStringExtra("tripId"))));
    } else {
      Logger.error(logTag, "Must provide trip details list or trip ID");
      Toast.makeText(this, R.string.unable_start_with_no_connection, Toast.LENGTH_LONG).show();
    }
    int position = getIntent().getIntExtra("c.i.t.trip_details_list_index", 0);
    if (trips != null) {
      // The position defaults to 0 and is reset to 0 when it is not an index of the list.
      if (position >= trips.size()) {
        position = 0;
      }
      tripPagerAdapter.setTrips(trips);
      // A driver is tracked only when the list is non-empty and the entry at the position is
      // non-null.
      if (!trips.isEmpty() && trips.get(position) != null) {
        AnalyticsFactory.create(this)
            .trackTripDetails(trips.get(position).getDriverId());
      }
    }
    // The adapter is set even without trips, so the pager shows zero pages.
    viewPager.setAdapter(tripPagerAdapter);
    viewPager.setCurrentItem(position);
    // The margin of 16 is in pixels. With an offscreen limit of 1, one page on each side stays
    // created.
    viewPager.setPageMargin(16);
    viewPager.setOffscreenPageLimit(1);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        onBackPressed();
        return true;
      default:
        return super.onOptionsItemSelected(item);
    }
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Clearing the bundle drops all saved activity, fragment and pager state, so a recreated
    // activity rebuilds from its intent extras.
    outState.clear();
  }

  @Override
  protected String getScreenName() {
    return "TripDetails";
  }

  private class TripPagerAdapter extends FragmentStatePagerAdapter {
    private List<TripSummary> trips;

    public TripPagerAdapter(FragmentManager fm) {
      super(fm);
    }

    @Override
    public int getCount() {
      // No list is set when the activity was started without trips
      return trips == null ? 0 : trips.size();
    }

    @Override
    public Fragment getItem(int position) {
      // This reads the activity's list, not the adapter's field; after setTrips both refer to the
      // same list.
      TripSummary trip = TripDetailsActivity.this.trips.get(position);
      // Every trip fragment gets the shared map controller.
      MapController mapController = ImsMapManager.getInstance().getMapController();
      Fragment fragment =
          TripDetailsFragment.newInstance(
              trip.getTripId(), trip.getDriverId(), trip.getVehicleId(), position, mapController);
      return fragment;
    }

    public void setTrips(List<TripSummary> list) {
      trips = list;
    }
  }
}
