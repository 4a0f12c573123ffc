/*
 * Shows a vehicle's badges one policy year at a time as a list, with labels for the previous,
 * current and next year, and swipes or label taps to move between years. onCreate derives the
 * policy range and the number of years from the intent extras and starts the policy load. When
 * that load finishes, onLoadFinished starts the second load, and only the second result hides the
 * progress and builds the list. Moving between years only changes yearIndex and rebuilds the
 * period, list and labels from the two cached badge maps, with no new load. openMonthlyView, the
 * month selection callback, opens MedalsMonthlyActivity for the chosen month.
 */
package com.melriro.telematics.awards;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.melriro.telematics.ImsFragmentActivity;
import com.melriro.telematics.LayoutRes;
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

import androidx.core.view.GestureDetectorCompat;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class MedalsYearlyActivity extends ImsFragmentActivity implements MonthSelectionListener, androidx.loader.app.LoaderManager.LoaderCallbacks<BadgeResult> {

    /**
     * Loader ids double as request keys through String.valueOf, and onLoadFinished compares loader.getId() against
     * them to tell the results apart.
     */
    private int POLICY_LOADER_ID = 0;
    private int CURRENT_LOADER_ID = 1;

    /**
     * Zero-based index of the shown policy year; showNextYear and showPreviousYear move it only
     * within 0 to yearCount - 1.
     */
    int yearIndex = 0;
    /**
     * Number of policy years between policyStart and policyEnd, with a trailing part year counted
     * as one.
     */
    int yearCount;

    Automobiles.Vehicle vehicle;

    private View progressView;
    private TextView previousYearLabel;
    private TextView currentYearLabel;
    private TextView nextYearLabel;

    /**
     * Bounds of the shown year, set by refreshYearList and read by the labels and the badge
     * filter.
     */
    private Date periodStart;
    private Date periodEnd;

    /**
     * True for the single-year case and for the last of several years, false for every earlier
     * one.
     */
    private Boolean isFullYear;

    /**
     * Result of the second load, cut down to the shown period for the list rows.
     */
    private HashMap<Date, Badge> currentYearBadges;
    /**
     * Result of the first load, searched for a badge whose date falls in the shown year.
     */
    private HashMap<Date, Badge> policyBadges;

    private View.OnTouchListener touchListener; //Shared by the year labels and the list to handle swipe gestures

    private ListView yearList;
    private String vehicleId;
    private LinearLayout yearContainer;

    /**
     * Set once in onCreate together with policyStart; the pair spans every year the screen can
     * show.
     */
    private Date policyEnd;

    private Date policyStart;
    /**
     * All intent extras, copied into a fresh bundle for each request.
     */
    private Bundle requestArgs;

    /**
     * Returns the first policy badge whose date has the same calendar year as yearDate, or null
     * when none matches or the map is missing. The month is ignored, so for a period starting
     * April 2022 only badges dated in 2022 qualify; if several fall in that year, HashMap
     * iteration order decides which one is returned.
     */
    private Badge findBadgeForYear(Date yearDate) {
        Calendar date = Calendar.getInstance();
        date.setTime(yearDate);

        if (policyBadges != null) {
            Set<Date> badgeKeys = policyBadges.keySet();
            if (!badgeKeys.isEmpty()) {
                for (Date key : badgeKeys) {
                    Calendar badgeCalendar = Calendar.getInstance();
                    badgeCalendar.setTime(key);
                    if (badgeCalendar.get(Calendar.YEAR) == date.get(Calendar.YEAR)) {
                        return policyBadges.get(key);
                    }
                }
            }
        }

        return null;
    }

    /**
     * Does nothing on the last year, so a tap on the blank next label or an extra swipe has no
     * effect; otherwise it moves one year on and redraws the list and labels.
     */
    private void showNextYear() {
        if (yearIndex + 1 < yearCount) {
            yearIndex++;
            refreshYearList();
            updateYearLabels();
            bindYearNavigation();
        }
    }

    /**
     * Does nothing on the first year, mirroring showNextYear.
     */
    private void showPreviousYear() {
        if (yearIndex > 0 ) {
            yearIndex--;
            refreshYearList();
            updateYearLabels();
            bindYearNavigation();
        }
    }

    /**
     * Started from onLoadFinished once the policy badges are in; a still-started loader with the
     * same id is abandoned before the new request is queued.
     */
    private void loadCurrentYearBadges() {
        androidx.loader.content.Loader loader = getSupportLoaderManager().getLoader(CURRENT_LOADER_ID);
        if (loader != null && loader.isStarted()) {
            loader.abandon();
        }

        Bundle arguments = new Bundle();
        arguments.putAll(requestArgs);

        NetworkCallbacks callbacks = NetworkCallbacks.CallbacksFactory.create(this, this);
        ApiRequest request = new ApiRequest(callbacks, String.valueOf(CURRENT_LOADER_ID), null, arguments);
        ApiRequestLoader loaderRequest = new ApiRequestLoader(this, getSupportLoaderManager(),  RequestType.Loader, request);

        TelematicsRequestManager.INSTANCE.addRequest(loaderRequest);
    }

    /**
     * Reads periodStart, so it must run after refreshYearList, and every caller keeps that order.
     * A January start shows single years. Any other start shows split years, so a period from
     * April 2022 reads 2022/2023, with 2023/2024 next and 2021/2022 before it. The next label is
     * blank on the last year and the previous label on the first.
     */
    private void updateYearLabels() {

        Calendar curPeriodStart = Calendar.getInstance();
        Calendar policy = Calendar.getInstance();
        policy.setTime(periodStart);
        curPeriodStart.setTime(periodStart);

        if (policy.get(Calendar.MONTH) == 0) {
            currentYearLabel.setText(Integer.toString(curPeriodStart.get(Calendar.YEAR)));
        } else {
            int yearStart = curPeriodStart.get(Calendar.YEAR);
            int yearEnd = curPeriodStart.get(Calendar.YEAR) + 1;

            currentYearLabel.setText(yearStart + "/" + yearEnd);
        }

        if (yearCount != 1 && yearIndex + 1 < yearCount) {
            if (policy.get(Calendar.MONTH) == 0) {
                nextYearLabel.setText(Integer.toString(curPeriodStart.get(Calendar.YEAR) + 1));
            } else {
                int yearStart = curPeriodStart.get(Calendar.YEAR) + 1;
                int yearEnd = curPeriodStart.get(Calendar.YEAR) + 2;

                nextYearLabel.setText(yearStart + "/" + yearEnd);
            }
        } else {
            nextYearLabel.setText("");
        }

        if (yearCount != 1 && yearIndex > 0) {
            if (policy.get(Calendar.MONTH) == 0) {
                previousYearLabel.setText(Integer.toString(curPeriodStart.get(Calendar.YEAR) - 1));
            } else {
                int yearStart = curPeriodStart.get(Calendar.YEAR) - 1;
                int yearEnd = curPeriodStart.get(Calendar.YEAR);

                previousYearLabel.setText(yearStart + "/" + yearEnd);
            }
        } else {
            previousYearLabel.setText("");
        }
    }

    /**
     * Works out periodStart, periodEnd and isFullYear for yearIndex, then rebuilds the list from
     * them. A single year covers the whole policy. The last of several years runs from the shifted
     * start to policyEnd, and each earlier year ends one year on by the rule below.
     */
    private void refreshYearList() {

        if (yearCount == 1) {
            periodStart = policyStart;
            periodEnd = policyEnd;
            isFullYear = true;
        } else {
            Calendar curPeriodStart = Calendar.getInstance();
            Calendar curPeriodEnd;

            Calendar policy = Calendar.getInstance();
            policy.setTime(policyStart);
            curPeriodStart.setTime(policyStart);

            if (yearIndex != 0) {
                // The start moves by whole years from policyStart, so index 2 of a policy starting
                // 15 April 2021 begins on 15 April 2023.
                curPeriodStart.add(Calendar.YEAR, yearIndex);
            }

            if (yearCount == yearIndex + 1) {
                periodStart = curPeriodStart.getTime();
                periodEnd = policyEnd;
                isFullYear = true;
            } else {
                curPeriodEnd = Calendar.getInstance();
                curPeriodEnd.setTime(curPeriodStart.getTime());

                // A January start gives a calendar-year period ending in December of the same
                // year. Any other start ends in the month before the start month, one year later,
                // so a start of April 2022 ends in March 2023. The day of month is carried over
                // from the start date, capped at the length of the end month.
                if (policy.get(Calendar.MONTH) == 0) {
                    curPeriodEnd.set(Calendar.MONTH, Calendar.DECEMBER);
                } else {
                    int newMonth = policy.get(Calendar.MONTH) - 1;
                    int day = curPeriodEnd.get(Calendar.DAY_OF_MONTH);
                    // The day is set to 1 before the month changes so that a start day such as 31
                    // cannot roll the date into the following month. A start of 31 May gives an
                    // end of 30 April the next year.
                    curPeriodEnd.set(Calendar.DAY_OF_MONTH, 1);
                    curPeriodEnd.set(Calendar.MONTH, newMonth);
                    curPeriodEnd.add(Calendar.YEAR, 1);
                    curPeriodEnd.set(Calendar.DAY_OF_MONTH, Math.min(day, curPeriodEnd.getActualMaximum(Calendar.DAY_OF_MONTH)));
                }

                periodStart = curPeriodStart.getTime();
                periodEnd = curPeriodEnd.getTime();
                isFullYear = false;
            }
        }

        // The year badge comes from the policy map, and the rows come from the second map cut to
        // the period.
        Badge yearBadge = findBadgeForYear(periodStart);
        List<AwardsListAdapter.Item> rows = MedalsHelper.buildRows(getApplicationContext(), this, filterBadgesForRange(periodStart, periodEnd), periodStart, periodEnd, isFullYear, yearBadge, touchListener);

        // A new adapter is set on every refresh, so no rows from the previous year remain.
        yearList.setAdapter(new AwardsListAdapter(getApplicationContext(), rows));
        ((BaseAdapter) yearList.getAdapter()).notifyDataSetChanged();
    }

    /**
     * The listeners are replaced on each call, and the current-year label gets one that does
     * nothing.
     */
    private void bindYearNavigation() {
        currentYearLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        previousYearLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPreviousYear();
            }
        });

        nextYearLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNextYear();
            }
        });
    }

    /**
     * Keeps badges dated from the start month onward in the start year, or up to the end month in
     * the end year, comparing months only and ignoring days. For 15 April 2022 to 15 March 2023,
     * badges of 2 April 2022 and 20 March 2023 both stay. For a January period both years are the
     * same, and the first test keeps the whole year. Returns an empty map when the second load has
     * produced no badges.
     */
    private HashMap<Date, Badge> filterBadgesForRange(Date startYear, Date endYear) {
        Calendar startDate = Calendar.getInstance();
        Calendar endDate = Calendar.getInstance();

        startDate.setTime(startYear);
        endDate.setTime(endYear);

        HashMap<Date, Badge> filtered = new HashMap<Date, Badge>();

        if (currentYearBadges != null) {
            Set<Date> currentYearBadgeSet = currentYearBadges.keySet();
            if (!currentYearBadgeSet.isEmpty()) {
                for (Date currentDate : currentYearBadgeSet) {
                    Calendar badgeCalendar = Calendar.getInstance();
                    badgeCalendar.setTime(currentDate);
                    if (badgeCalendar.get(Calendar.MONTH) >= startDate.get(Calendar.MONTH) && badgeCalendar.get(Calendar.YEAR) == startDate.get(Calendar.YEAR)) {
                        filtered.put(currentDate, currentYearBadges.get(currentDate));
                    } else if (badgeCalendar.get(Calendar.MONTH) <= endDate.get(Calendar.MONTH) && badgeCalendar.get(Calendar.YEAR) == endDate.get(Calendar.YEAR)) {
                        filtered.put(currentDate, currentYearBadges.get(currentDate));
                    }
                }
            }
        }

        return filtered;
    }

    /**
     * When the layout has no progress view this does nothing at all, so the container is not
     * hidden either.
     */
    private void showProgress() {
        if (progressView != null) {
            progressView.setVisibility(View.VISIBLE);
            yearContainer.setVisibility(View.GONE);
        }
    }

    /**
     * The first of the two loads, started only from onCreate.
     */
    private void loadPolicyBadges() {
        androidx.loader.content.Loader loader = getSupportLoaderManager().getLoader(POLICY_LOADER_ID);
        if (loader != null && loader.isStarted()) {
            loader.abandon();
        }

        Bundle arguments = new Bundle();
        arguments.putAll(requestArgs);

        NetworkCallbacks callbacks = NetworkCallbacks.CallbacksFactory.create(this, this);
        ApiRequest request = new ApiRequest(callbacks, String.valueOf(POLICY_LOADER_ID), null, arguments);
        ApiRequestLoader loaderRequest = new ApiRequestLoader(this, getSupportLoaderManager(),  RequestType.Loader, request);

        TelematicsRequestManager.INSTANCE.addRequest(loaderRequest);
    }

    private void hideProgress() {
        if (progressView != null) {
            progressView.setVisibility(View.GONE);
            yearContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onLoadFinished(androidx.loader.content.Loader<BadgeResult> loader, BadgeResult badgeResult) {

        // A null result is ignored: the progress view stays up, and after a failed first load the
        // second load never starts.
        if (badgeResult != null) {
            if (loader.getId() == CURRENT_LOADER_ID) {
                //Now the policy days and current days have loaded, refresh the grid
                currentYearBadges = badgeResult.getBadges(0);
                hideProgress();
                refreshYearList();
                updateYearLabels();
                bindYearNavigation();
            } else if (loader.getId() == POLICY_LOADER_ID) { //Policy days loaded
                policyBadges = badgeResult.getBadges(0);
                loadCurrentYearBadges(); //Then start the loader for the current badges
            }
        }
    }

    @Override
    public void onLoaderReset(androidx.loader.content.Loader<BadgeResult> loader) {

    }

    /**
     * Runs for each load and shows progress until the second result arrives. Loads start only
     * after onCreate has found a vehicle, so the policy bounds are set by then. Both loads cover
     * the whole policy and differ only in the fifth argument.
     */
    @Override
    public androidx.loader.content.Loader<BadgeResult> onCreateLoader(int id, Bundle args) {
        showProgress();

        if (id == POLICY_LOADER_ID) {
            return new BadgesLoader(getApplicationContext(), vehicleId, policyStart.getTime(), policyEnd.getTime(), 0, true);
        }

        return new BadgesLoader(getApplicationContext(), vehicleId, policyStart.getTime(), policyEnd.getTime(), 1, true);
    }

    @Override
    public void openMonthlyView(Calendar monthDate) {
        Intent yearlyIntent = new Intent(getBaseContext(), MedalsMonthlyActivity.class);
        yearlyIntent.putExtra("parameter Vehicle", (Parcelable) vehicle);
        yearlyIntent.putExtra("parameter Dashboard Data", monthDate);
        startActivity(yearlyIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_medal_year);

        previousYearLabel = (TextView) findViewById(ViewIds.medal_previous_year);
        currentYearLabel = (TextView) findViewById(ViewIds.medal_current_year);
        nextYearLabel = (TextView) findViewById(ViewIds.medal_next_year);
        yearList = (ListView) findViewById(ViewIds.gridview);
        progressView = findViewById(ViewIds.dashboard_pb);
        yearContainer = (LinearLayout) findViewById(ViewIds.activity_year_container);
        LinearLayout containerLayout = (LinearLayout) findViewById(ViewIds.activity_year_layout);

        // The label detector is disabled, so it answers false on down and the labels and list keep
        // handling their own presses and scrolling. Later moves still reach the detector through
        // touchListener as long as the view itself takes the down. The container detector claims
        // the down so that the container keeps receiving the rest of the gesture.
        SwipeGestureListener gestureListener = new SwipeGestureListener();
        gestureListener.setEnabled(false);

        SwipeGestureListener containerGestureListener = new SwipeGestureListener();
        containerGestureListener.setEnabled(true);

        final GestureDetectorCompat labelGestureHelper = new GestureDetectorCompat(this, gestureListener);
        final GestureDetectorCompat containerGestureHelper = new GestureDetectorCompat(this, containerGestureListener);

        touchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return labelGestureHelper.onTouchEvent(event);
            }
        };

        containerLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return containerGestureHelper.onTouchEvent(event);
            }
        });


        // The list shares the label listener, so a horizontal fling over the rows also changes the
        // year.
        previousYearLabel.setOnTouchListener(touchListener);
        currentYearLabel.setOnTouchListener(touchListener);
        nextYearLabel.setOnTouchListener(touchListener);
        yearList.setOnTouchListener(touchListener);

        requestArgs = getIntent().getExtras();
        vehicle = requestArgs.getParcelable("parameter Vehicle");
        // Together with the registration date, this fixes the policy range through MedalsHelper.
        Date currentDate = (Date) requestArgs.get("current date");
        Integer currentPolicyStartYear = requestArgs.getInt("current starting policy year");

        if (vehicle != null) {
            vehicleId = vehicle.getVehicleId();

            Date registrationDate = new Date(vehicle.getRegistrationDate());

            policyStart = MedalsHelper.policyStartOf(registrationDate, currentDate);
            policyEnd = MedalsHelper.policyEndOf(policyStart);

            Calendar startDate = Calendar.getInstance();
            startDate.setTime(policyStart);
            Calendar endDate = Calendar.getInstance();
            endDate.setTime(policyEnd);
            // Counts calendar months from start to end inclusive: April 2021 to March 2024 gives 3
            // * 12 + (2 - 3) + 1 = 36.
            int monthsInView = ((endDate.get(Calendar.YEAR) - startDate.get(Calendar.YEAR)) * 12) + (endDate.get(Calendar.MONTH) - startDate.get(Calendar.MONTH)) + 1;

            // Rounds up to whole years, so 36 months give 3 years and 39 months give 4.
            yearCount = monthsInView / 12 + ((monthsInView % 12 > 0) ? 1 : 0);
            // The offset in years of the requested policy year from the first one: a range
            // starting in 2021 with a requested 2023 starts at index 2.
            yearIndex = currentPolicyStartYear - startDate.get(Calendar.YEAR);

            // Only the policy load starts here; the second load follows from onLoadFinished.
            loadPolicyBadges();

        }
    }

    class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {

        /**
         * Decides only what onDown returns, which is what the detector reports for the down event.
         */
        private boolean enabled = false;

        /**
         * The same acceptance test as the monthly screen uses: outside the touch slop, mostly
         * horizontal, and a horizontal speed within the fling limits.
         */
        private boolean isFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            ViewConfiguration vc = ViewConfiguration.get(MedalsYearlyActivity.this);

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

        public void setEnabled(boolean value) {
            enabled = value;
        }

        @Override
        public boolean onDown(MotionEvent motionEvent) {
            Log.d("Gestures", "onDown: " + motionEvent.toString());

            return enabled;
        }


        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Missing events skip the gesture, which is reported as unhandled.
            if (e1 == null || e2 == null) {
                return false;
            }

            Log.d("Gestures", String.format("onFling: (%f,%f) -> (%f,%f)", e1.getX(), e1.getY(), e2.getX(), e2.getY()));
            Log.d("Gestures", String.format("onFling: vX = %f, vY = %f", velocityX, velocityY));

            if (isFling(e1, e2, velocityX, velocityY)) {
                // A positive horizontal speed, a swipe to the right, goes back a year, and other
                // accepted flings go forward; both stop at the ends of the range.
                if (velocityX > 0) { //Going left -> right

                    showPreviousYear();

                } else { //Going right -> left

                    showNextYear();
                }
            }

            // Reported as handled even when the gesture was not a fling.
            return true;
        }
    }

    @Override
    protected String getScreenName() {
        return "YearlyMedals";
    }
}
