/*
 * Drives dashboard jobs end to end against a local portal loaded with the shared fixture data.
 * Before each test Ann signs in and the main activity she lands on is kept; after it the portal
 * stops. Each test first waits in dashboard() until today's badge shows her score of 92. It then
 * clicks a view and follows the started screen with AppDriver.next, waiting on the main looper for
 * answers that come back from the portal. Recycler rows are read only after a forced layout.
 */
package com.melriro.telematics.dashboard;

import static com.melriro.telematics.AppDriver.next;
import static com.melriro.telematics.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.BatteryManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melriro.portal.PortalServer;
import com.melriro.telematics.AppDriver;
import com.melriro.telematics.BadgeScoreActivity;
import com.melriro.telematics.PeerComparisonActivity;
import com.melriro.telematics.R;
import com.melriro.telematics.TelematicsActivity;
import com.melriro.telematics.awards.DashboardFragment;
import com.melriro.telematics.awards.HowToAchieveAwardActivity;
import com.melriro.telematics.awards.MedalsMonthlyActivity;
import com.melriro.telematics.awards.MedalsYearlyActivity;
import com.melriro.telematics.awards.RewardsFragment;
import com.melriro.telematics.drawable.DrawableResources;
import com.melriro.telematics.drawable.ViewIds;
import com.melriro.telematics.leaderboard.model.PersonalLeaderboard;
import com.melriro.telematics.leaderboard.view.personal.PersonalLeaderboardActivity;
import com.melriro.telematics.utils.DateTimeUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * One test a dashboard job, each reached as the app reaches it: Ann signs in from the launcher and
 * lands on the dashboard, then its month medal, year medal and day badge, the invite rows, the
 * policy-year medal's message, and the side menu's rewards screen.
 */
@RunWith(RobolectricTestRunner.class)
public class DashboardJobsTest {
    /**
     * Started anew for each test and stopped after it, so each test works against its own portal.
     */
    private PortalServer portal;
    /**
     * The screen Ann lands on after signing in; every flow here starts from it.
     */
    private TelematicsActivity main;

    @Before
    public void signIn() throws Exception {
        portal = AppDriver.startPortal(DashboardFixtures.portalData());
        // Points the rewards screen at the portal's own path, which
        // rewardsScreenSignsInToTheRewardsSite expects as the prefix of the loaded URL.
        System.setProperty("rewards_url", portal.getBaseUrl() + "/rewards");
        main = AppDriver.signIn("ann@example.com", DashboardFixtures.PASSWORD);
    }

    @After
    public void stopPortal() {
        // Cleared so the rewards address does not carry over to a later test in the same process.
        System.clearProperty("rewards_url");
        AppDriver.stopPortal(portal);
    }

    /**
     * Casts the view found under the id to a TextView, so a missing view or a view of another kind
     * fails the test at this lookup.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * The texts of the list's rows, read from the view with the given id in each row.
     */
    private static List<String> rowTexts(RecyclerView list, int id) {
        // Laying out first makes the recycler create its visible rows; before that getChildCount
        // is zero and the list would read as empty.
        DashboardFixtures.layout(list);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView view = list.getChildAt(i).findViewById(id);
            // Rows without that view are skipped, so only rows that have it give texts.
            if (view != null) {
                texts.add(view.getText().toString());
            }
        }
        return texts;
    }

    /**
     * The dashboard the main screen opens with, once today's badge has come.
     */
    private View dashboard() {
        View view = AppDriver.shownScreen(main, DashboardFragment.class).getView();
        // Ann's trip today scored 92, so this text appears once the badge has loaded; waiting here
        // keeps every test from clicking on a dashboard still loading.
        waitFor(() -> "92".equals(text(view, ViewIds.badgeometer_tv_needle)));
        return view;
    }

    @Test
    public void dashboardShowsTheDayBadgeTheMedalsTheCardsAndTheInvites() {
        View view = dashboard();
        assertEquals(View.VISIBLE, view.findViewById(ViewIds.dashboard_badges).getVisibility());
        Calendar now = Calendar.getInstance();
        // The month label is the long month name in the default locale, the same name Calendar
        // gives.
        assertEquals(now.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault()), text(view, ViewIds.dashboard_label_month));
        assertEquals(String.valueOf(now.get(Calendar.YEAR)), text(view, ViewIds.dashboard_label_year));

        RecyclerView cards = view.findViewById(ViewIds.dashboard_layout_updates_rv);
        // The release notes, the system message and the marketing text each show as a card;
        // containsAll lets other cards and any order pass.
        waitFor(() -> rowTexts(cards, ViewIds.update_card_tv_detail).containsAll(Arrays.asList(
                "Medals now show on the dashboard.", "Maintenance tonight from 22:00.", "Drive safely this winter.")));
        RecyclerView invites = view.findViewById(ViewIds.rv_guestinvitation);
        // Two pending invites: Ben's vehicle and Cat's group Family.
        waitFor(() -> invites.getAdapter().getItemCount() == 2);
        assertEquals(View.VISIBLE, view.findViewById(ViewIds.dashboard_layout_invites).getVisibility());
        // Newest first: Ben's vehicle, then Cat's group.
        assertEquals(Arrays.asList("Ben Lee invited you to drive Red.", "Cat Ray invited you to the leaderboard group Family."),
                rowTexts(invites, ViewIds.message));
    }

    @Test
    public void batteryDroppingToTenPercentTurnsTheStatusBarChargeIconRed() {
        ImageView charge = dashboard().findViewById(R.id.imgBatteryStatus);
        // A sticky broadcast is also delivered to receivers that register after it is sent, so the
        // status bar sees level 10 whenever it registered.
        main.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 10));
        // Runs the queued main-looper work so the receiver has updated the icon before it is
        // checked.
        AppDriver.idle(0);
        // The icon is checked by the resource id its drawable was created from.
        assertEquals(DrawableResources.ic_icon_battery_charge_red, shadowOf(charge.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void acceptingAGroupInviteOpensTheGroupAndDecliningAVehicleRemovesIt() {
        View view = dashboard();
        RecyclerView invites = view.findViewById(ViewIds.rv_guestinvitation);
        waitFor(() -> invites.getAdapter().getItemCount() == 2);
        // Ann has joined the leaderboards, as the dashboard learnt from the portal.
        waitFor(() -> PreferenceManager.getDefaultSharedPreferences(main).getBoolean("isOptIn", false));

        // The rows must exist before a button inside one can be clicked.
        DashboardFixtures.layout(invites);
        // Row 1 is Cat's group invite, as the rows come newest first.
        invites.getChildAt(1).findViewById(ViewIds.btn_accept).performClick();
        // The answer waits behind the dashboard's requests.
        waitFor(() -> shadowOf(AppDriver.app()).peekNextStartedActivity() != null);
        PersonalLeaderboardActivity group = next(main, PersonalLeaderboardActivity.class);
        // 501 is the group Cat invited Ann to, handed to the group screen as a parcelable extra.
        assertEquals(501, ((PersonalLeaderboard) group.getIntent().getParcelableExtra("PERSONAL_LEADERBOARD")).getId());
        // The accepted invite leaves the list, so only Ben's vehicle row remains.
        waitFor(() -> invites.getAdapter().getItemCount() == 1);

        // Laid out again after the list changed, so that child 0 is the one remaining row.
        DashboardFixtures.layout(invites);
        invites.getChildAt(0).findViewById(ViewIds.btn_decline).performClick();
        waitFor(() -> invites.getAdapter().getItemCount() == 0);
        // With no invites left, the whole invite section is gone, not just an empty list.
        assertEquals(View.GONE, view.findViewById(ViewIds.dashboard_layout_invites).getVisibility());
    }

    @Test
    public void monthMedalOpensTheCalendarWhereADayOpensItsScore() {
        dashboard().findViewById(ViewIds.dashboard_layout_month).performClick();
        MedalsMonthlyActivity month = next(main, MedalsMonthlyActivity.class);
        waitFor(() -> month.findViewById(ViewIds.calendar_view).getVisibility() == View.VISIBLE);
        GridView grid = month.findViewById(ViewIds.calendar_grid);
        // Stays -1 unless a grid cell falls on today's date.
        int today = -1;
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (DateTimeUtils.isSameDay((Date) grid.getAdapter().getItem(i), new Date())) {
                today = i;
            }
        }
        // The cell's view is built from the adapter and clicked directly, without laying the grid
        // out.
        grid.getAdapter().getView(today, null, grid).performClick();

        BadgeScoreActivity day = next(month, BadgeScoreActivity.class);
        RecyclerView list = day.findViewById(ViewIds.generic_cards_recycler);
        // The day's score card, then today's trip under its day's header; 92 earns gold.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
        DashboardFixtures.layout(list);
        assertEquals("92", text(list, ViewIds.badgeometer_tv_needle));
        ImageView medal = list.findViewById(ViewIds.badgeometer_img_circle);
        // A score of 92 shows the small gold icon, checked by the resource its drawable was
        // created from.
        assertEquals(DrawableResources.icon_gold_small, shadowOf(medal.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void yearMedalOpensThePolicyYearWhereAMonthOpensItsCalendarAndTheMedalSaysHowToEarnIt() {
        dashboard().findViewById(ViewIds.dashboard_layout_year).performClick();
        MedalsYearlyActivity year = next(main, MedalsYearlyActivity.class);
        ListView rows = year.findViewById(ViewIds.gridview);
        // The year medal, the chart, then the twelve months four to a row.
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 5);
        int thisYear = Calendar.getInstance().get(Calendar.YEAR);
        assertEquals(String.valueOf(thisYear), text(year, ViewIds.medal_current_year));
        // Both this year and last year are labelled, since policy years are calendar years.
        assertEquals(String.valueOf(thisYear - 1), text(year, ViewIds.medal_previous_year));

        // The year is not over: its medal tells how to earn the award.
        View medal = rows.getAdapter().getView(0, null, rows);
        // Read before the click, so the next screen's text can be compared with what the medal
        // showed.
        String message = text(medal, ViewIds.award_badge_details);
        medal.performClick();
        assertEquals(message, text(next(year, HowToAchieveAwardActivity.class), ViewIds.how_to_achieve_award_tv));

        int month = Calendar.getInstance().get(Calendar.MONTH);
        // Months start after the two leading rows, four to a row: in May, month 4, the row is 2 +
        // 4 / 4 = 3 and the cell is 4 % 4 = 0.
        ViewGroup months = (ViewGroup) rows.getAdapter().getView(2 + month / 4, null, rows);
        months.getChildAt(month % 4).findViewById(ViewIds.image_award_img).performClick();
        MedalsMonthlyActivity calendar = next(year, MedalsMonthlyActivity.class);
        // The calendar screen receives a Calendar under this extra key, and its month must be the
        // one tapped.
        assertEquals(month, ((Calendar) calendar.getIntent().getSerializableExtra("parameter Dashboard Data")).get(Calendar.MONTH));
    }

    @Test
    public void dayBadgeShowsTheDaysTripsAndComparesTheScoreWithPeers() {
        dashboard().findViewById(ViewIds.dashboard_badgeometer).performClick();
        BadgeScoreActivity day = next(main, BadgeScoreActivity.class);
        RecyclerView list = day.findViewById(ViewIds.generic_cards_recycler);
        // The badge card, then today's trip under its day's header.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
        // The first item is expected to be of view type 2, the badge card's type in this list.
        assertEquals(2, list.getAdapter().getItemViewType(0));

        View compare = day.findViewById(ViewIds.badge_score_btn_peer_comparison);
        assertEquals(View.VISIBLE, compare.getVisibility());
        compare.performClick();
        PeerComparisonActivity peers = next(day, PeerComparisonActivity.class);
        // The score of 92 is passed to the comparison screen under this extra key.
        assertEquals(92, peers.getIntent().getIntExtra("com.melriro.telematics.score", 0));
        // Without peer figures the group runs from 10 to 100 with its median at 75.
        assertEquals("17 points above the median of your group", text(peers, ViewIds.award_view));
        assertEquals("10", text(peers, ViewIds.lowtickscore));
        assertEquals("100", text(peers, ViewIds.hightickscore));
    }

    @Test
    public void rewardsScreenSignsInToTheRewardsSite() {
        // Opened from the side menu by its row label, as a user would.
        AppDriver.tapMenuRow(main, "Rewards");
        WebView web = AppDriver.shownScreen(main, RewardsFragment.class).getView().findViewById(ViewIds.webview);
        waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
        // The web view loads the sign-in path under the rewards address set in signIn.
        assertEquals(portal.getBaseUrl() + "/rewards/Authenticate/SignIn", shadowOf(web).getLastLoadedUrl());
        // The sign-in carries a bearer token whose value starts with RW-.
        assertTrue(shadowOf(web).getLastAdditionalHttpHeaders().get("Authorization").startsWith("Bearer RW-"));
    }
}
