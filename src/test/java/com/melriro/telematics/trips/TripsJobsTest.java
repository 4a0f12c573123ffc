package com.melriro.telematics.trips;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melriro.maps4.ImsMapManager;
import com.melriro.portal.PortalServer;
import com.melriro.telematics.TripDetailsActivity;
import com.melriro.telematics.base.provider.BaseProvider2;
import com.melriro.telematics.data.BadgeResult;
import com.melriro.telematics.data.BadgesLoader;
import com.melriro.telematics.data.ScoreLoader;
import com.melriro.telematics.data.TripScore;
import com.melriro.telematics.discount.DiscountFragment;
import com.melriro.telematics.drawable.ViewIds;
import com.melriro.telematics.logbook.adapter.LogbookFragment;
import com.melriro.telematics.logbook.filter.model.LogbookFilter;
import com.melriro.telematics.logbook.filter.view.LogbookFilterActivity;
import com.melriro.telematics.trips.provider.TripProvider;
import com.melriro.telematics.trips.scores.TripScoreManager;

import core.common.provider.result.ProviderError;
import core.common.provider.result.ResultListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

/**
 * One test a job of the trip screens, each opened as the app opens it: trip details from a trip's
 * intent, the edit screen from its menu, the logbook and the discount as side-menu fragments, the
 * filter from the logbook, and the score and badge loaders as their screens start them. The
 * portal stand-in holds the driver's trips.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TripsJobsTest {
    private PortalServer portal;
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void startPortal() throws Exception {
        com.melriro.telematics.ProcessState.reset();
        portal = PortalServer.start(TripsFixtures.portalData(0), 0);
        System.setProperty("PortalUrl", portal.getBaseUrl());
        TripsFixtures.signInAnn();
    }

    @After
    public void stopPortal() {
        System.clearProperty("PortalUrl");
        portal.stop();
    }

    private TripDetailsActivity openTrip(String tripId) {
        Intent intent = TripDetailsActivity.createIntentForTripDetails(context, "1001", null, tripId);
        TripDetailsActivity details = Robolectric.buildActivity(TripDetailsActivity.class, intent).setup().get();
        TripsFixtures.waitFor(() -> details.findViewById(ViewIds.trip_page_layout) != null
                && details.findViewById(ViewIds.trip_page_layout).getVisibility() == View.VISIBLE);
        return details;
    }

    @Test
    public void tripDetailsShowTheTripWithItsEventsOnTheMap() {
        TripDetailsActivity details = openTrip("t1");
        // The role follows once the driver's profile is in.
        TextView role = details.findViewById(ViewIds.trip_details_role);
        TripsFixtures.waitFor(() -> role.getText().length() > 0);

        assertEquals("Driver", ((TextView) details.findViewById(ViewIds.trip_details_role)).getText().toString());
        assertEquals("Personal", ((TextView) details.findViewById(ViewIds.trip_purpose)).getText().toString());
        assertTrue(((TextView) details.findViewById(ViewIds.distance_value)).getText().toString().startsWith("13"));
        // Start and end, their circles, the braking event and the posted-speed-limit event.
        assertEquals(6, ImsMapManager.getInstance().getMapController().getTargets().size());
        // The alert list names the speed alert.
        RecyclerView alerts = details.findViewById(ViewIds.trip_info_recycler_alerts);
        assertEquals(1, alerts.getAdapter().getItemCount());
    }

    @Test
    public void editingATripSavesItsPurposeAndPrivacy() {
        TripDetailsActivity details = openTrip("t1");
        TripsFixtures.waitFor(() -> {
            details.invalidateOptionsMenu();
            return shadowOf(details).clickMenuItem(ViewIds.edit_option)
                    && shadowOf(details).peekNextStartedActivityForResult() != null;
        });
        Intent editIntent = shadowOf(details).getNextStartedActivityForResult().intent;
        assertEquals(EditTripDetailsActivity.class.getName(), editIntent.getComponent().getClassName());

        EditTripDetailsActivity edit = Robolectric.buildActivity(EditTripDetailsActivity.class, editIntent).setup().get();
        ((Switch) edit.findViewById(ViewIds.private_trip_switch)).setChecked(true);
        edit.purposeSpinner.setSelection(0);
        assertEquals("Business", edit.purposeSpinner.getSelectedItem());
        shadowOf(edit).clickMenuItem(ViewIds.save_option);
        TripsFixtures.waitFor(edit::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());

        AtomicReference<TripScore> saved = new AtomicReference<>();
        new TripProvider(context).fetchTrip("1001", null, "t1", callback(saved));
        TripsFixtures.waitFor(() -> saved.get() != null);
        assertTrue(saved.get().isPrivate());
        assertEquals(TripPurpose.BUSINESS, saved.get().getPurpose());
    }

    @Test
    public void logbookListsTheTripsByDayAndOpensOne() {
        LogbookFragment logbook = new LogbookFragment();
        TripsFixtures.HostActivity host = TripsFixtures.host(logbook);
        RecyclerView list = host.findViewById(ViewIds.log_list_view);
        TripsFixtures.waitFor(() -> list.getAdapter().getItemCount() >= 6);

        // Newest first, each trip under a header of its day.
        assertEquals(6, list.getAdapter().getItemCount());
        assertEquals(0, list.getAdapter().getItemViewType(0));
        assertEquals(1, list.getAdapter().getItemViewType(1));
        list.measure(0, 0);
        list.layout(0, 0, 480, 4000);
        list.findViewHolderForAdapterPosition(5).itemView.performClick();
        Intent opened = shadowOf(host).getNextStartedActivity();
        assertEquals(TripDetailsActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(2, opened.getIntExtra("c.i.t.trip_details_list_index", -1));
        assertEquals(3, ((ArrayList<?>) opened.getSerializableExtra("c.i.t.trip_details_list")).size());
    }

    @Test
    public void logbookFilterKeepsTheTripsWithAlertsOldestFirst() {
        LogbookFragment logbook = new LogbookFragment();
        TripsFixtures.HostActivity host = TripsFixtures.host(logbook);
        RecyclerView list = host.findViewById(ViewIds.log_list_view);
        TripsFixtures.waitFor(() -> list.getAdapter().getItemCount() == 6);
        shadowOf(host).clickMenuItem(ViewIds.filter);
        Intent filterIntent = shadowOf(host).getNextStartedActivityForResult().intent;

        LogbookFilterActivity filter = Robolectric.buildActivity(LogbookFilterActivity.class, filterIntent).setup().get();
        ((CheckBox) filter.findViewById(ViewIds.alert_check_box)).setChecked(true);
        ((Spinner) filter.findViewById(ViewIds.sort_by)).setSelection(LogbookFilter.SortOrder.OLD_TO_NEW.ordinal());
        filter.findViewById(ViewIds.apply_btn).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(filter).getResultCode());

        logbook.onActivityResult(2, Activity.RESULT_OK, shadowOf(filter).getResultIntent());
        TripsFixtures.waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("Filter results: Oldest first", ((TextView) host.findViewById(ViewIds.filter_text)).getText().toString());
    }

    @Test
    public void latestTripScoreComesFromTheVehiclesNewestTrip() {
        AtomicReference<TripScore> latest = new AtomicReference<>();
        TripScoreManager.getInstance().getTripScore(context, "1001", "2001", new ResultListener<TripScore>() {
            @Override
            public void onResult(TripScore result) {
                latest.set(result);
            }

            @Override
            public void onError(ProviderError error) {
            }
        });
        TripsFixtures.waitFor(() -> latest.get() != null);
        assertEquals("t3", latest.get().getTripId());
    }

    @Test
    public void dayScoresAndMonthBadgesComeFromTheVehiclesTrips() {
        ScoreLoader.LoadResult day = new ScoreLoader(context, "2001", TripsFixtures.T1).loadInBackground();
        assertEquals(1, day.scores.size());
        assertEquals("t1", day.scores.get(0).trip.getTripId());

        BadgeResult month = new BadgesLoader(context, "2001", TripsFixtures.T1 - TripsFixtures.DAY,
                TripsFixtures.T1 + 3 * TripsFixtures.DAY, 2, true).loadInBackground();
        // One daily badge for each day with trips: 82 is silver, 95 gold, 60 neutral.
        assertEquals(3, month.getNextBadge().relatedBadges.size());
        assertEquals(2, month.getNextBadge().relatedBadges.get(0).getLevel());
        assertEquals(1, month.getNextBadge().relatedBadges.get(1).getLevel());
    }

    @Test
    public void discountShowsTheProjectedDiscountAndTheDaysLeft() {
        TripsFixtures.HostActivity host = TripsFixtures.host(new DiscountFragment());
        TripsFixtures.waitFor(() -> host.findViewById(ViewIds.discount_score_pb).getVisibility() == View.GONE);

        // Driving counts 30 days after the first trip; until then the days left are shown.
        long daysLeft = (long) Math.ceil((TripsFixtures.T1 + 30 * TripsFixtures.DAY - System.currentTimeMillis())
                / (double) TripsFixtures.DAY);
        TextView current = host.findViewById(ViewIds.discount_score_current_tv_error);
        assertEquals(View.VISIBLE, current.getVisibility());
        assertEquals("Drive " + daysLeft + " more days to earn your discount", current.getText().toString());
        // The score bars of the period: smoothness, time of day, road risk and distance.
        RecyclerView bars = host.findViewById(ViewIds.score_bars_list);
        assertEquals(4, bars.getAdapter().getItemCount());
    }

    static <T> BaseProvider2.ProviderCallback<T> callback(AtomicReference<T> result) {
        return new BaseProvider2.ProviderCallback<T>() {
            @Override
            public void onSuccess(T value) {
                result.set(value);
            }

            @Override
            public void onError(int statusCode, String errorCode, String errorMessage) {
            }
        };
    }
}
