/*
 * Shows one month of daily badge scores for a vehicle in a calendar grid, and lets the user swipe
 * between months or open a day's score screen. onCreate takes the vehicle and month from the
 * intent extras, clears the time of day and queues loader 1 with the request manager.
 * onCreateLoader turns the shared calendar into a first-to-last-day range, and onLoadFinished
 * fills the grid from the result. A month change reported by the calendar view replaces the
 * calendar and repeats the load. Horizontal flings on the grid or the activity become previous or
 * next month calls on the calendar view.
 */
package com.melriro.telematics.awards;

import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melriro.telematics.BadgeScoreActivity;
import com.melriro.telematics.ImsFragmentActivity;
import com.melriro.telematics.LayoutRes;
import com.melriro.telematics.setup.StringResourceIds;
import com.melriro.telematics.drawable.ViewIds;
import com.melriro.telematics.data.Automobiles;
import com.melriro.telematics.data.BadgeResult;
import com.melriro.telematics.data.BadgesLoader;
import com.melriro.telematics.data.badges.Badge;
import com.melriro.telematics.network.ApiRequest;
import com.melriro.telematics.network.ApiRequestLoader;
import com.melriro.telematics.network.NetworkCallbacks;
import com.melriro.telematics.network.RequestType;
import com.melriro.telematics.network.TelematicsRequestManager;
import com.melriro.telematics.utils.DateTimeUtils;
import com.melriro.telematics.utils.NetworkException;

import androidx.core.view.GestureDetectorCompat;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;

public class MedalsMonthlyActivity extends ImsFragmentActivity implements CalendarMonthView.EventHandler, androidx.loader.app.LoaderManager.LoaderCallbacks<BadgeResult> {

	private CalendarMonthView calendarView;
	private Calendar calendar;
	/**
	 * Badges from the last load result, keyed by date; stays null until a non-null result arrives.
	 */
	protected HashMap<Date, Badge> badges;
	/**
	 * Set from the vehicle's registration date and handed to populateGrid with every result.
	 */
	private Date selectedDate;
	/**
	 * Stays null when the intent carries no vehicle; the loader and the day screen receive it as
	 * it is.
	 */
	private String vehicleId;
	private View dashboardProgress;
	private GestureDetectorCompat gestureHelper;

	/**
	 * Queues a new request for loader 1, first abandoning that loader if it is still started, so
	 * the running load gives way to the new month.
	 */
	private void loadBadges() {
		androidx.loader.content.Loader loader = getSupportLoaderManager().getLoader(1);
		if (loader != null && loader.isStarted()) {
			loader.abandon();
		}

		Bundle arguments = new Bundle();
		arguments.putString("vehicleId", vehicleId);

		// The request key is the loader id as a string, so it matches the id looked up above.
		NetworkCallbacks callbacks = NetworkCallbacks.CallbacksFactory.create(this, this);
		ApiRequest request = new ApiRequest(callbacks, String.valueOf(1), null, arguments);
		ApiRequestLoader loaderRequest = new ApiRequestLoader(getApplicationContext(), getSupportLoaderManager(),  RequestType.Loader, request);

		TelematicsRequestManager.INSTANCE.addRequest(loaderRequest);
	}

	private void showProgress() {
		if (dashboardProgress != null) {
			dashboardProgress.setVisibility(View.VISIBLE);
		}
	}

	private void hideProgress() {
		if (dashboardProgress != null) {
			dashboardProgress.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutRes.activity_medals_month);

		calendarView = (CalendarMonthView) findViewById(ViewIds.calendar_view);
		calendarView.setEventHandler(this);
		// Hidden until the badge result arrives. The result handler shows it after filling the
		// grid, and onCreateLoader hides it again for each new load.
		calendarView.setVisibility(View.INVISIBLE);
		dashboardProgress = findViewById(ViewIds.dashboard_pb);

		// With no extras the calendar stays null, nothing is loaded and the grid stays hidden.
		Bundle selected = getIntent().getExtras();

		if (selected != null) {
			// These keys match the extras that MedalsYearlyActivity.openMonthlyView puts.
			Automobiles.Vehicle vehicle = selected.getParcelable("parameter Vehicle");
			if (vehicle != null) {
				vehicleId = vehicle.getVehicleId();
				selectedDate = new Date(vehicle.getRegistrationDate());
			}

			// A missing month extra falls back to the current date in the default locale.
			Calendar dashboardData = (Calendar) selected.get("parameter Dashboard Data");

			if (dashboardData != null) {
				calendar = dashboardData;
			} else {
				calendar = new GregorianCalendar(Locale.getDefault());
			}

			// Time fields are cleared here so the range built in onCreateLoader starts at midnight of day 1 and
			// ends at midnight of the last day.
			if (calendar != null) {
				calendar.set(Calendar.HOUR_OF_DAY, 0);
				calendar.set(Calendar.MINUTE, 0);
				calendar.set(Calendar.SECOND, 0);
				calendar.set(Calendar.MILLISECOND, 0);

				calendarView.setCurrentDate(calendar);

				loadBadges();
			}
		}

		gestureHelper = new GestureDetectorCompat(this, new GestureListener());

		// Touches on the calendar view are checked cell by cell before they reach the gesture
		// detector.
		gridTouchListener = new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean processed = false;
				if (v instanceof GridView) {
					GridView gridView = (GridView) v;
					// A point outside every cell gives no child view, so the touch goes straight
					// to the gesture detector.
					int gridChildPosition = gridView.pointToPosition((int)event.getX(), (int)event.getY());
					View view = gridView.getChildAt(gridChildPosition);

					LinearLayout label = (LinearLayout) view;
					if (label != null) {
						TextView monthItemTv = (TextView) label.findViewById(ViewIds.month_item_tv);
						// A cell whose day label is not shown swallows the touch, so it neither
						// selects a day nor starts a swipe.
						if (monthItemTv != null && !monthItemTv.isShown()) {
							return true;
						}
					}
					processed = gestureHelper.onTouchEvent(event);
				}

				return processed;
			}
		};

		calendarView.setOnTouchListener(gridTouchListener);
	}

	View.OnTouchListener gridTouchListener;

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item != null && item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// Touches that reach the activity, because no view consumed them, also feed the detector,
		// so a fling there changes the month too.
		gestureHelper.onTouchEvent(event);

		return super.onTouchEvent(event);
	}

	@Override
	public void onDaySelected(Date selected) {
		// Only days present in the badge map open the day score screen. The map's dates carry the
		// badge's time of day and the cells the calendar's, so the day is matched as the grid
		// matches it. No map (a failed load) opens nothing.
		Badge dayBadge = null;
		if (badges != null) {
			for (Date date : badges.keySet()) {
				if (DateTimeUtils.isSameDay(date, selected)) {
					dayBadge = badges.get(date);
				}
			}
		}
		if (dayBadge != null) {
			BadgeScoreActivity.startDayScore(this, selected, vehicleId, dayBadge.maximumValues);
		}
	}

	@Override
	protected String getScreenName() {
		return "MonthlyMedals";
	}

	@Override
	public androidx.loader.content.Loader<BadgeResult> onCreateLoader(int id, Bundle args) {
		// The first day of the month
		int firstDayofMonth = calendar.getActualMinimum(GregorianCalendar.DAY_OF_MONTH);
		int lastDayofMonth = calendar.getActualMaximum(GregorianCalendar.DAY_OF_MONTH);
		// firstDay is the activity's own calendar, not a copy, so setting day 1 also moves the
		// stored calendar to the first of the month. The clone for lastDay is taken afterwards.
		// For February 2024 the range runs from the 1st to the 29th, both at the calendar's time
		// of day.
		Calendar firstDay = calendar;
		firstDay.set(GregorianCalendar.DAY_OF_MONTH, firstDayofMonth);

		Calendar lastDay = (Calendar) calendar.clone();
		lastDay.set(GregorianCalendar.DAY_OF_MONTH, lastDayofMonth);

		// Each new load hides the grid and shows progress until onLoadFinished runs.
		calendarView.setVisibility(View.INVISIBLE);
		showProgress();

		return new BadgesLoader(getBaseContext(), vehicleId, firstDay.getTime().getTime(), lastDay.getTime().getTime(), 2, true);
	}

	@Override
	public void onLoadFinished(androidx.loader.content.Loader<BadgeResult> loader, final BadgeResult result) {
		// UI updates are posted to the main thread, whatever thread delivers the result.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				HashMap<Date, Integer> daysBadgeScores = null;
				if (result != null) {
					// A null result keeps the previous badges map, so onDaySelected still works
					// against the last month loaded.
					badges = result.getBadges(1);
					daysBadgeScores = result.getBadgeScores(1);
				}

				// Without scores the grid is filled from an empty map. An error type other than NA
				// shows a toast: the no-connection case gets the network message and every other
				// type the generic one.
				if (daysBadgeScores == null) {
					daysBadgeScores = new HashMap<Date, Integer>();

					if (((BadgesLoader) loader).getErrorType() != NetworkException.ErrorType.NA) {
						if (((BadgesLoader) loader).getErrorType() == NetworkException.ErrorType.NO_INTERNET_CONNECTION) {
							Toast.makeText(getBaseContext(), getString(StringResourceIds.error_network), Toast.LENGTH_LONG).show();
						} else {
							Toast.makeText(getBaseContext(), getString(StringResourceIds.error_occurred), Toast.LENGTH_LONG).show();
						}
					}
				}

				if (daysBadgeScores != null) {
					calendarView.populateGrid(daysBadgeScores, selectedDate);
					calendarView.setVisibility(View.VISIBLE);
				} else {
					View stubNoData = findViewById(ViewIds.dashboard_stub_no_data);
					if (stubNoData != null)
						stubNoData.setVisibility(View.VISIBLE);
				}

				hideProgress();
			}
		});
	}

	@Override
	public void onLoaderReset(androidx.loader.content.Loader<BadgeResult> loader) {

	}

	@Override
	public void onMonthChanged(final Calendar calendar) {
		// The calendar from the view replaces the stored one, and onCreateLoader will move it to
		// day 1 of its month.
		this.calendar = calendar;
		loadBadges();
	}


	class GestureListener extends GestureDetector.SimpleOnGestureListener {

		/**
		 * Accepts a gesture only if it leaves the touch slop on at least one axis, moves at least
		 * as far horizontally as vertically, and has a horizontal speed within the platform fling
		 * limits. A drag of 200 px across and 50 px down passes the direction check, while 50
		 * across and 200 down is rejected as a vertical scroll.
		 */
		private boolean isFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			ViewConfiguration vc = ViewConfiguration.get(MedalsMonthlyActivity.this);

			if (Math.abs(e1.getX() - e2.getX()) < vc.getScaledTouchSlop()
					&& Math.abs(e1.getY() - e2.getY()) < vc.getScaledTouchSlop()) {
				Log.d("Gestures", "Sloppy touch event");
				return false;
			}

			if (Math.abs(e1.getY() - e2.getY()) > Math.abs(e1.getX() - e2.getX())) {
				Log.d("Gestures", "Possible vertical scroll");
				return false;
			}

			if (Math.abs(velocityX) < vc.getScaledMinimumFlingVelocity() ||
					Math.abs(velocityX) > vc.getScaledMaximumFlingVelocity()) {
				Log.d("Gestures", "Fling velocity too low or too high: " + velocityX);
				return false;
			}

			Log.d("Gestures", "Fling gesture detected!");

			return true;
		}

		@Override
		public boolean onDown(MotionEvent motionEvent) {
			Log.d("Gestures", "onDown: " + motionEvent.toString());

			// The detector reports this value for the down event, so the grid touch listener
			// returns false on down and the view's own handling of taps still runs.
			return false;
		}


		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// If either event is missing, nothing is done and the fling is not claimed.
			if (e1 == null || e2 == null) {
				return false;
			}

			Log.d("Gestures", String.format("onFling: (%f,%f) -> (%f,%f)", e1.getX(), e1.getY(), e2.getX(), e2.getY()));
			Log.d("Gestures", String.format("onFling: vX = %f, vY = %f", velocityX, velocityY));

			if (isFling(e1, e2, velocityX, velocityY)) {
				// A positive horizontal speed is a swipe to the right, which goes back a month;
				// any other accepted fling goes forward.
				if (velocityX > 0) { //Going left -> right
					calendarView.showPreviousMonth();
				} else { //Going right -> left
					calendarView.showNextMonth();
				}
			}

			// Any fling with both events present is reported as handled, even when isFling
			// rejected it.
			return true;
		}
	}
}
