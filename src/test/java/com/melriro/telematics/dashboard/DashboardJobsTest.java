package com.melriro.telematics.dashboard;

import static com.melriro.telematics.dashboard.DashboardFixtures.open;
import static com.melriro.telematics.dashboard.DashboardFixtures.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melriro.portal.PortalServer;
import com.melriro.telematics.BadgeScoreActivity;
import com.melriro.telematics.PeerComparisonActivity;
import com.melriro.telematics.awards.DashboardFragment;
import com.melriro.telematics.awards.HowToAchieveAwardActivity;
import com.melriro.telematics.awards.MedalsMonthlyActivity;
import com.melriro.telematics.awards.MedalsYearlyActivity;
import com.melriro.telematics.awards.RewardsFragment;
import com.melriro.telematics.drawable.ViewIds;
import com.melriro.telematics.invites.InviteListeners;
import com.melriro.telematics.leaderboard.model.PersonalLeaderboard;
import com.melriro.telematics.leaderboard.view.personal.PersonalLeaderboardActivity;
import com.melriro.telematics.leaderboardnav.invite.InviteBinder;
import com.melriro.telematics.utils.DateTimeUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * One test a dashboard job, each reached as the app reaches it: the dashboard (the side menu's
 * first screen), then its month medal, year medal and day badge, the invite rows, the
 * policy-year medal's message, and the rewards screen. Ann is signed in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DashboardJobsTest {
    private PortalServer portal;
    private Application app;

    @Before
    public void signIn() throws Exception {
        app = RuntimeEnvironment.getApplication();
        portal = DashboardFixtures.startPortal(DashboardFixtures.portalData());
        DashboardFixtures.signIn("ann@example.com", DashboardFixtures.ANN_PROFILE);
        // As the application does at start-up.
        InviteListeners.addListener(new InviteBinder(app));
    }

    @After
    public void stopPortal() {
        DashboardFixtures.stopPortal(portal);
    }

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
        DashboardFixtures.layout(list);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView view = list.getChildAt(i).findViewById(id);
            if (view != null) {
                texts.add(view.getText().toString());
            }
        }
        return texts;
    }

    private DashboardFixtures.HostActivity dashboard(DashboardFragment dashboard) {
        DashboardFixtures.HostActivity host = DashboardFixtures.host(dashboard);
        waitFor(() -> "92".equals(text(dashboard.getView(), ViewIds.badgeometer_tv_needle)));
        return host;
    }

    @Test
    public void dashboardShowsTheDayBadgeTheMedalsTheCardsAndTheInvites() {
        DashboardFragment dashboard = new DashboardFragment();
        dashboard(dashboard);
        View view = dashboard.getView();
        assertEquals(View.VISIBLE, view.findViewById(ViewIds.dashboard_badges).getVisibility());
        Calendar now = Calendar.getInstance();
        assertEquals(now.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault()), text(view, ViewIds.dashboard_label_month));
        assertEquals(String.valueOf(now.get(Calendar.YEAR)), text(view, ViewIds.dashboard_label_year));

        RecyclerView cards = view.findViewById(ViewIds.dashboard_layout_updates_rv);
        waitFor(() -> rowTexts(cards, ViewIds.update_card_tv_detail).containsAll(java.util.Arrays.asList(
                "Medals now show on the dashboard.", "Maintenance tonight from 22:00.", "Drive safely this winter.")));
        RecyclerView invites = view.findViewById(ViewIds.rv_guestinvitation);
        waitFor(() -> invites.getAdapter().getItemCount() == 2);
        assertEquals(View.VISIBLE, view.findViewById(ViewIds.dashboard_layout_invites).getVisibility());
        // Newest first: Ben's vehicle, then Cat's group.
        assertEquals(java.util.Arrays.asList("Ben Lee invited you to drive Red.", "Cat Ray invited you to the leaderboard group Family."),
                rowTexts(invites, ViewIds.message));
    }

    @Test
    public void acceptingAGroupInviteOpensTheGroupAndDecliningAVehicleRemovesIt() {
        DashboardFragment dashboard = new DashboardFragment();
        dashboard(dashboard);
        RecyclerView invites = dashboard.getView().findViewById(ViewIds.rv_guestinvitation);
        waitFor(() -> invites.getAdapter().getItemCount() == 2);
        // Ann has joined the leaderboards, as the dashboard learnt from the portal.
        waitFor(() -> PreferenceManager.getDefaultSharedPreferences(app).getBoolean("isOptIn", false));

        DashboardFixtures.layout(invites);
        invites.getChildAt(1).findViewById(ViewIds.btn_accept).performClick();
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent group = shadowOf(app).getNextStartedActivity();
        assertEquals(PersonalLeaderboardActivity.class.getName(), group.getComponent().getClassName());
        assertEquals(501, ((PersonalLeaderboard) group.getParcelableExtra("PERSONAL_LEADERBOARD")).getId());
        waitFor(() -> invites.getAdapter().getItemCount() == 1);

        DashboardFixtures.layout(invites);
        invites.getChildAt(0).findViewById(ViewIds.btn_decline).performClick();
        waitFor(() -> invites.getAdapter().getItemCount() == 0);
        assertEquals(View.GONE, dashboard.getView().findViewById(ViewIds.dashboard_layout_invites).getVisibility());
    }

    @Test
    public void monthMedalOpensTheCalendarWhereADayOpensItsScore() {
        DashboardFragment dashboard = new DashboardFragment();
        DashboardFixtures.HostActivity host = dashboard(dashboard);
        dashboard.getView().findViewById(ViewIds.dashboard_layout_month).performClick();

        MedalsMonthlyActivity month = open(MedalsMonthlyActivity.class, shadowOf(host).getNextStartedActivity());
        waitFor(() -> month.findViewById(ViewIds.calendar_view).getVisibility() == View.VISIBLE);
        GridView grid = month.findViewById(ViewIds.calendar_grid);
        int today = -1;
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (DateTimeUtils.isSameDay((Date) grid.getAdapter().getItem(i), new Date())) {
                today = i;
            }
        }
        grid.getAdapter().getView(today, null, grid).performClick();

        Intent day = shadowOf(month).getNextStartedActivity();
        assertEquals(BadgeScoreActivity.class.getName(), day.getComponent().getClassName());
        assertTrue(DateTimeUtils.isSameDay(new Date(), (Date) day.getSerializableExtra("day")));
    }

    @Test
    public void yearMedalOpensThePolicyYearWhereAMonthOpensItsCalendarAndTheMedalSaysHowToEarnIt() {
        DashboardFragment dashboard = new DashboardFragment();
        DashboardFixtures.HostActivity host = dashboard(dashboard);
        dashboard.getView().findViewById(ViewIds.dashboard_layout_year).performClick();

        MedalsYearlyActivity year = open(MedalsYearlyActivity.class, shadowOf(host).getNextStartedActivity());
        ListView rows = year.findViewById(ViewIds.gridview);
        // The year medal, the chart, then the twelve months four to a row.
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 5);
        int thisYear = Calendar.getInstance().get(Calendar.YEAR);
        assertEquals(String.valueOf(thisYear), text(year, ViewIds.medal_current_year));
        assertEquals(String.valueOf(thisYear - 1), text(year, ViewIds.medal_previous_year));

        int month = Calendar.getInstance().get(Calendar.MONTH);
        ViewGroup months = (ViewGroup) rows.getAdapter().getView(2 + month / 4, null, rows);
        months.getChildAt(month % 4).findViewById(ViewIds.image_award_img).performClick();
        Intent calendar = shadowOf(year).getNextStartedActivity();
        assertEquals(MedalsMonthlyActivity.class.getName(), calendar.getComponent().getClassName());
        assertEquals(month, ((Calendar) calendar.getSerializableExtra("parameter Dashboard Data")).get(Calendar.MONTH));

        // The year is not over: its medal tells how to earn the award.
        View medal = rows.getAdapter().getView(0, null, rows);
        String message = text(medal, ViewIds.award_badge_details);
        medal.performClick();
        HowToAchieveAwardActivity howTo = open(HowToAchieveAwardActivity.class, shadowOf(app).getNextStartedActivity());
        assertEquals(message, text(howTo, ViewIds.how_to_achieve_award_tv));
    }

    @Test
    public void dayBadgeShowsTheDaysTripsAndComparesTheScoreWithPeers() {
        DashboardFragment dashboard = new DashboardFragment();
        DashboardFixtures.HostActivity host = dashboard(dashboard);
        dashboard.getView().findViewById(ViewIds.dashboard_badgeometer).performClick();

        BadgeScoreActivity day = open(BadgeScoreActivity.class, shadowOf(host).getNextStartedActivity());
        RecyclerView list = day.findViewById(ViewIds.generic_cards_recycler);
        // The badge card, then today's trip under its day's header.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
        assertEquals(2, list.getAdapter().getItemViewType(0));

        View compare = day.findViewById(ViewIds.badge_score_btn_peer_comparison);
        assertEquals(View.VISIBLE, compare.getVisibility());
        compare.performClick();
        Intent peersIntent = shadowOf(day).getNextStartedActivity();
        assertEquals(92, peersIntent.getIntExtra("com.melriro.telematics.score", 0));

        PeerComparisonActivity peers = open(PeerComparisonActivity.class, peersIntent);
        DashboardFixtures.idle();
        // Without peer figures the group runs from 10 to 100 with its median at 75.
        assertEquals("17 points above the median of your group", text(peers, ViewIds.award_view));
        assertEquals("10", text(peers, ViewIds.lowtickscore));
        assertEquals("100", text(peers, ViewIds.hightickscore));
    }

    @Test
    public void rewardsScreenSignsInToTheRewardsSite() {
        assertTrue(RewardsFragment.isRewardsEnabled(app));
        RewardsFragment rewards = new RewardsFragment();
        DashboardFixtures.host(rewards);
        WebView web = rewards.getView().findViewById(ViewIds.webview);

        waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
        assertEquals(portal.getBaseUrl() + "/rewards/Authenticate/SignIn", shadowOf(web).getLastLoadedUrl());
        assertTrue(shadowOf(web).getLastAdditionalHttpHeaders().get("Authorization").startsWith("Bearer RW-"));
    }
}
