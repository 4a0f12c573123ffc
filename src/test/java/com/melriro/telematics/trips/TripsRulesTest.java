/*
 * Checks the trip screens' rules one at a time, each test building only what it needs. Some tests
 * parse trip JSON from TripsFixtures straight into TripScore, TopNEventLimiter or TripMapLayers
 * with no server at all. Others call startPortal, sign in through TripsFixtures and then host a
 * fragment, activity or loader that talks to that portal. stopPortal runs after every test,
 * clearing the URL property and stopping any server, so no test reaches a server left by the one
 * before. A test that needs the portal must start it before signing in.
 */
package com.melriro.telematics.trips;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.melriro.maps4.MapController;
import com.melriro.maps4.MapTarget;
import com.melriro.portal.PortalServer;
import com.melriro.telematics.TripDetailsActivity;
import com.melriro.telematics.data.Automobiles;
import com.melriro.telematics.data.TopNEventLimiter;
import com.melriro.telematics.data.TripScore;
import com.melriro.telematics.data.TripScoreLoader;
import com.melriro.telematics.data.TripSummary;
import com.melriro.telematics.drawable.ViewIds;
import com.melriro.telematics.logbook.adapter.LogbookFragment;
import com.melriro.telematics.logbook.filter.model.LogbookFilter;
import com.melriro.telematics.logbook.filter.view.LogbookFilterActivity;
import com.melriro.telematics.map.EventFilter;
import com.melriro.telematics.map.MarkerFactory;
import com.melriro.telematics.map.TripMapLayers;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The rules the trip screens rest on: which trip each details page fetches, event limits and the
 * map's event filter, the logbook's paging, filter and empty list, and the date and id each score
 * loader asks for.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TripsRulesTest {
    /**
     * Stays null in tests that never start a server, which is why stopPortal checks it before
     * stopping.
     */
    private PortalServer portal;
    /**
     * The Robolectric application context, shared by the intents, loaders, map layers and vehicle
     * list built below.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * extraTrips goes to TripsFixtures.portalData; only the paging test passes more than zero (42,
     * giving the 45 trips it counts on).
     */
    private void startPortal(int extraTrips) throws Exception {
        // ProcessState is reset before a new server starts and before anyone signs in against it.
        com.melriro.telematics.ProcessState.reset();
        portal = PortalServer.start(TripsFixtures.portalData(extraTrips), 0);
        // Publishes the new server's base URL under the PortalUrl system property; the three steps
        // here are repeated by hand where a test edits the data first.
        System.setProperty("PortalUrl", portal.getBaseUrl());
    }

    @After
    public void stopPortal() {
        // The property is cleared even when no server was started, so a later test never sees a
        // stale URL.
        System.clearProperty("PortalUrl");
        if (portal != null) {
            portal.stop();
        }
    }

    @Test
    public void eachDetailsPageFetchesItsOwnTripAndABadIndexOpensTheFirst() {
        // The second summary has no vehicle id, so its page must carry a null vehicle argument.
        ArrayList<TripSummary> trips = new ArrayList<>(Arrays.asList(
                new TripSummary("1001", "2001", "t1"), new TripSummary("1003", null, "t9")));
        // Index 2 is past the end of this two-trip list, so the pager falls back to the first
        // page, as the assertion below checks.
        Intent intent = TripDetailsActivity.createIntentForList(context, trips, 2);
        TripDetailsActivity details = Robolectric.buildActivity(TripDetailsActivity.class, intent).create().get();

        androidx.viewpager.widget.ViewPager pager = details.findViewById(ViewIds.trip_details_view_pager);
        assertEquals(0, pager.getCurrentItem());
        // instantiateItem builds page 1's fragment without scrolling to it, so its arguments can
        // be read from the second summary: user 1003, trip t9, no vehicle.
        Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, 1);
        assertEquals("t9", page.getArguments().getString("c.i.t.trip_id"));
        assertEquals("1003", page.getArguments().getString("c.i.t.user_id"));
        assertEquals(null, page.getArguments().getString("c.i.t.vehicle_id"));
    }

    @Test
    public void speedEventsKeepTheMostSevereInTimeOrder() throws Exception {
        TripScore.TripEvent[] events = new TripScore.TripEvent[4];
        // The four events get timestamps 0, 1000, 2000 and 3000 and levels 1, 3, 2 and 3.
        int[] levels = {1, 3, 2, 3};
        for (int i = 0; i < events.length; i++) {
            events[i] = new TripScore.TripEvent(new JSONObject("{\"latitude\": 52.5, \"longitude\": 13.4, \"level\": "
                    + levels[i] + ", \"timeStamp\": " + (1000L * i) + "}"), EventFilter.SPEED);
        }
        // With a limit of 2 the two level-3 events survive (indices 1 and 3), returned in time
        // order; levels 1 and 2 are dropped.
        List<TripScore.TripEvent> kept = new TopNEventLimiter(2).limit(events);
        assertEquals(Arrays.asList(events[1], events[3]), kept);
    }

    /** A phone set to a language with its own digits reads the trip's time zone all the same. */
    @Test
    @Config(qualifiers = "ar-rEG")
    public void tripTimeZoneIsReadUnderALocaleWithOtherDigits() throws Exception {
        JSONObject data = new JSONObject(TripsFixtures.portalData(0));
        TripScore trip = new TripScore(data.getJSONArray("users").getJSONObject(0).getJSONArray("trips").getJSONObject(0).toString());
        // 3600000 ms is a raw offset of one hour ahead of UTC, read from the first trip of the
        // first user in the fixture data.
        assertEquals(3600000, trip.getTimeZone().getRawOffset());
    }

    @Test
    public void mapFilterShowsOneKindOfEventAndSpeedLimitEventsWithSpeeding() throws Exception {
        JSONObject data = new JSONObject(TripsFixtures.portalData(0));
        JSONObject trip = data.getJSONArray("users").getJSONObject(0).getJSONArray("trips").getJSONObject(0);
        // The vehicle is added to the trip JSON before TripScore parses it, so showTrip has
        // vehicle data when it draws the markers.
        trip.put("vehicle", new JSONObject(TripsFixtures.VEHICLE));
        MapController map = new MapController();
        TripMapLayers layers = new TripMapLayers(map, context);
        layers.showTrip(context, new TripScore(trip.toString()));

        // Every marker, the posted-speed-limit one too, carries the kind the filter reads.
        List<EventFilter> kinds = new ArrayList<>();
        // Each target's tag is read back through MarkerTag.fromMarker; containsAll ignores order
        // and any extra markers.
        for (MapTarget target : map.getTargets()) {
            kinds.add(MarkerFactory.MarkerTag.fromMarker(target).markerType);
        }
        assertTrue(kinds.containsAll(Arrays.asList(EventFilter.TRIP_START, EventFilter.TRIP_END,
                EventFilter.TRIP_START_CIRCLE, EventFilter.TRIP_END_CIRCLE, EventFilter.BRAKING, EventFilter.PSL)));
        // The speed filter leaves the posted-speed-limit marker as the only visible event; the
        // braking filter then leaves only the braking one.
        layers.applyFilter(EventFilter.SPEED);
        assertEquals(Arrays.asList(EventFilter.PSL), visibleEvents(map));
        layers.applyFilter(EventFilter.BRAKING);
        assertEquals(Arrays.asList(EventFilter.BRAKING), visibleEvents(map));
    }

    /** The kinds of the visible event markers (the trip's start and end left out). */
    private static List<EventFilter> visibleEvents(MapController map) {
        List<EventFilter> kinds = new ArrayList<>();
        for (MapTarget target : map.getTargets()) {
            EventFilter kind = MarkerFactory.MarkerTag.fromMarker(target).markerType;
            // Start and end markers and their circles are skipped, so the list holds only event
            // kinds, in the map's target order.
            if (target.isVisible() && kind != EventFilter.TRIP_START && kind != EventFilter.TRIP_END
                    && kind != EventFilter.TRIP_START_CIRCLE && kind != EventFilter.TRIP_END_CIRCLE) {
                kinds.add(kind);
            }
        }
        return kinds;
    }

    @Test
    public void logbookPagesOnAtTheEndOfTheList() throws Exception {
        startPortal(42);
        TripsFixtures.signInAnn();
        TripsFixtures.HostActivity host = TripsFixtures.host(new LogbookFragment());
        RecyclerView list = host.findViewById(ViewIds.log_list_view);
        // The first page holds 40 of the 45 trips (the larger of the page limit and 40).
        TripsFixtures.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 40);
        int firstPage = list.getAdapter().getItemCount();

        // Scrolling to the last row and laying the list out at an exact 480 by 800 binds the end
        // of the list, which is what starts loading the next page.
        list.scrollToPosition(firstPage - 1);
        list.measure(android.view.View.MeasureSpec.makeMeasureSpec(480, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(800, android.view.View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        // The second page adds exactly five rows; the last of them, at firstPage + 4, has view
        // type 1.
        TripsFixtures.waitFor(() -> list.getAdapter().getItemCount() == firstPage + 5);
        assertEquals(1, list.getAdapter().getItemViewType(firstPage + 4));
    }

    @Test
    public void anEmptyLogbookSaysThereAreNoTrips() throws Exception {
        startPortal(0);
        // Ben, user 1002, signs in with his own profile JSON, and portalData(0) gives him no
        // trips, so the logbook shows its error view.
        TripsFixtures.signIn("ben.trial@example.com", "Trial2024!", "{\"userId\": \"1002\", \"firstName\": \"Ben\","
                + " \"dataCollectionType\": \"MOBILE\", \"enrollmentModelType\": \"MOBILE_FLEXIBLE\"}");
        TripsFixtures.HostActivity host = TripsFixtures.host(new LogbookFragment());
        TextView error = host.findViewById(ViewIds.error_message);
        TripsFixtures.waitFor(() -> error.getVisibility() == android.view.View.VISIBLE);
        assertEquals("No trips yet.", error.getText().toString());
    }

    @Test
    public void aTripOfOneWholeHourShowsNoExtraMinute() throws Exception {
        JSONObject data = new JSONObject(TripsFixtures.portalData(0));
        JSONObject t2 = data.getJSONArray("users").getJSONObject(0).getJSONArray("trips").getJSONObject(1);
        // t2 now ends exactly one hour after it starts, so its duration must show zero minutes,
        // not a rounded extra one.
        t2.put("tripEndTimestampUtc", t2.getLong("tripStartTimestampUtc") + TripsFixtures.HOUR);
        com.melriro.telematics.ProcessState.reset();
        // The data is edited before the server starts, so startPortal cannot be used here.
        portal = PortalServer.start(data.toString(), 0);
        System.setProperty("PortalUrl", portal.getBaseUrl());
        TripsFixtures.signInAnn();
        RecyclerView list = TripsFixtures.host(new LogbookFragment()).findViewById(ViewIds.log_list_view);
        TripsFixtures.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 6);
        // measure(0, 0) and a 4000-pixel-tall layout give all six rows view holders;
        // findViewHolderForAdapterPosition returns null for a row that is not laid out.
        list.measure(0, 0);
        list.layout(0, 0, 480, 4000);
        // Newest first, each under its day: t2 is the fourth row.
        TextView duration = list.findViewHolderForAdapterPosition(3).itemView.findViewById(ViewIds.duration);
        assertEquals("1 hr, 0 mins", duration.getText().toString());
    }

    @Test
    public void filterAppliesWhenItsVehicleListIsHidden() throws Exception {
        startPortal(0);
        TripsFixtures.signInAnn();
        // Two vehicles, but a flexible enrollment hides the vehicle list.
        Automobiles.fromJson("[" + TripsFixtures.VEHICLE + ", {\"vehicleId\": \"2002\", \"nickName\": \"Van\"}]", context);
        LogbookFilter filter = new LogbookFilter();
        // Both parsed vehicles are put into the filter, yet the vehicle container is expected to
        // be GONE.
        filter.setVehicles(Arrays.asList(Automobiles.getInstance().getVehicles()), false);
        Intent intent = new Intent(context, LogbookFilterActivity.class).putExtra("logbook_filter", filter);
        LogbookFilterActivity screen = Robolectric.buildActivity(LogbookFilterActivity.class, intent).setup().get();
        assertEquals(android.view.View.GONE, screen.findViewById(ViewIds.vehicle_container).getVisibility());

        screen.findViewById(ViewIds.apply_btn).performClick();
        // Apply still answers RESULT_OK while the vehicle list is hidden, and the returned filter
        // has no vehicle labels.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        LogbookFilter applied = shadowOf(screen).getResultIntent().getParcelableExtra("logbook_filter");
        assertEquals(null, applied.getVehicleLabels(context));
    }

    @Test
    public void aDriversLatestTripIsAskedForByUserNotByDevice() throws Exception {
        startPortal(0);
        TripsFixtures.signInAnn();
        // Called with user id 1001 and a null vehicle id, loadInBackground runs synchronously here
        // and must return t3.
        TripScore latest = new TripScoreLoader(context, "1001", null, "0", false).loadInBackground();
        assertEquals("t3", latest.getTripId());
    }

    @Test
    public void detailsOfATripThatCanNotBeFoundShowTheError() throws Exception {
        startPortal(0);
        TripsFixtures.signInAnn();
        // "nope" matches no trip in the portal data, so loading the details fails.
        Intent intent = TripDetailsActivity.createIntentForTripDetails(context, "1001", null, "nope");
        TripDetailsActivity details = Robolectric.buildActivity(TripDetailsActivity.class, intent).setup().get();
        // The lambda checks for null first, since the error view may not be found before the
        // layout is in place.
        TripsFixtures.waitFor(() -> details.findViewById(ViewIds.error_message) != null
                && details.findViewById(ViewIds.error_message).getVisibility() == android.view.View.VISIBLE);
        assertEquals("The trip could not be loaded.",
                ((TextView) details.findViewById(ViewIds.error_message)).getText().toString());
    }
}
