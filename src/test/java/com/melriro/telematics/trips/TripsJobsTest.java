package com.melriro.telematics.trips;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.melriro.maps4.ImsMapManager;
import com.melriro.portal.PortalServer;
import com.melriro.telematics.AppDriver;
import com.melriro.telematics.TelematicsActivity;
import com.melriro.telematics.TripDetailsActivity;
import com.melriro.telematics.discount.DiscountFragment;
import com.melriro.telematics.drawable.ViewIds;
import com.melriro.telematics.logbook.adapter.LogbookFragment;
import com.melriro.telematics.logbook.filter.model.LogbookFilter;
import com.melriro.telematics.logbook.filter.view.LogbookFilterActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * One test a job of the trip screens, each reached as the driver reaches it: Ann signs in from
 * the launcher and opens the logbook or the discount from the side menu, a trip's details from the
 * logbook, the editor from the details and the filter from the logbook. The portal stand-in holds
 * her trips.
 */
@RunWith(RobolectricTestRunner.class)
public class TripsJobsTest {
    private PortalServer portal;
    private TelematicsActivity main;

    @Before
    public void signIn() throws Exception {
        portal = AppDriver.startPortal(TripsFixtures.portalData(0));
        main = AppDriver.signIn("ann.driver@example.com", "Drive2024!");
    }

    @After
    public void stopPortal() {
        AppDriver.stopPortal(portal);
    }

    private RecyclerView openLogbook() {
        AppDriver.tapMenuRow(main, "Logbook");
        RecyclerView list = AppDriver.shownScreen(main, LogbookFragment.class).getView().findViewById(ViewIds.log_list_view);
        AppDriver.waitFor(() -> list.getAdapter().getItemCount() == 6);
        list.measure(0, 0);
        list.layout(0, 0, 480, 4000);
        return list;
    }

    /** Trip t1 (the oldest, with events) from the logbook: newest first, each under its day. */
    private TripDetailsActivity openFirstTrip() {
        openLogbook().findViewHolderForAdapterPosition(5).itemView.performClick();
        TripDetailsActivity details = AppDriver.next(main, TripDetailsActivity.class);
        AppDriver.waitFor(() -> details.findViewById(ViewIds.trip_page_layout) != null
                && details.findViewById(ViewIds.trip_page_layout).getVisibility() == View.VISIBLE);
        return details;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void logbookTripShowsItsEventsOnTheMapAndItsNeighbourTrip() {
        TripDetailsActivity details = openFirstTrip();
        // Start and end, their circles, the braking event and the posted-speed-limit event (the
        // pages share one map, where the page beside it draws its trip a moment later).
        AppDriver.waitFor(() -> ImsMapManager.getInstance().getMapController().getTargets().size() == 6);
        // The role follows once the driver's profile is in.
        View page = details.findViewById(ViewIds.trip_page_layout);
        AppDriver.waitFor(() -> text(page, ViewIds.trip_details_role).length() > 0);
        assertEquals("Driver", text(page, ViewIds.trip_details_role));
        assertEquals("Personal", text(page, ViewIds.trip_purpose));
        assertTrue(text(page, ViewIds.distance_value).startsWith("13"));
        RecyclerView alerts = page.findViewById(ViewIds.trip_info_recycler_alerts);
        assertEquals(1, alerts.getAdapter().getItemCount());

        // The page beside it shows t2.
        ViewPager pager = details.findViewById(ViewIds.trip_details_view_pager);
        pager.setCurrentItem(1);
        View neighbour = ((Fragment) pager.getAdapter().instantiateItem(pager, 1)).getView();
        AppDriver.waitFor(() -> "Business".equals(text(neighbour, ViewIds.trip_purpose)));
    }

    @Test
    public void editingATripSavesItsPurpose() {
        TripDetailsActivity details = openFirstTrip();
        AppDriver.waitFor(() -> {
            details.invalidateOptionsMenu();
            return shadowOf(details).clickMenuItem(ViewIds.edit_option);
        });
        EditTripDetailsActivity edit = AppDriver.next(details, EditTripDetailsActivity.class);
        edit.purposeSpinner.setSelection(0);
        shadowOf(edit).clickMenuItem(ViewIds.save_option);
        AppDriver.waitFor(edit::isFinishing);
        AppDriver.handBackResult(edit);
        // The details load the trip again, as the portal now holds it.
        AppDriver.waitFor(() -> "Business".equals(text(details.findViewById(ViewIds.trip_page_layout), ViewIds.trip_purpose)));
    }

    @Test
    public void logbookFilterKeepsTheTripsWithAlertsOldestFirst() {
        RecyclerView list = openLogbook();
        shadowOf(main).clickMenuItem(ViewIds.filter);
        LogbookFilterActivity filter = AppDriver.next(main, LogbookFilterActivity.class);
        ((CheckBox) filter.findViewById(ViewIds.alert_check_box)).setChecked(true);
        ((Spinner) filter.findViewById(ViewIds.sort_by)).setSelection(LogbookFilter.SortOrder.OLD_TO_NEW.ordinal());
        filter.findViewById(ViewIds.apply_btn).performClick();
        AppDriver.handBackResult(filter);

        AppDriver.waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("Filter results: Oldest first", text(main.getWindow().getDecorView(), ViewIds.filter_text));
    }

    @Test
    public void discountShowsTheProjectedDiscountAndTheDaysLeft() {
        AppDriver.tapMenuRow(main, "Discount");
        View discount = AppDriver.shownScreen(main, DiscountFragment.class).getView();
        AppDriver.waitFor(() -> discount.findViewById(ViewIds.discount_score_pb).getVisibility() == View.GONE);

        // Driving counts 30 days after the first trip; until then the days left are shown.
        long daysLeft = (long) Math.ceil((TripsFixtures.T1 + 30 * TripsFixtures.DAY - System.currentTimeMillis())
                / (double) TripsFixtures.DAY);
        assertEquals("Drive " + daysLeft + " more days to earn your discount", text(discount, ViewIds.discount_score_current_tv_error));
        // The score bars of the period: smoothness, time of day, road risk and distance.
        RecyclerView bars = discount.findViewById(ViewIds.score_bars_list);
        assertEquals(4, bars.getAdapter().getItemCount());
    }
}
