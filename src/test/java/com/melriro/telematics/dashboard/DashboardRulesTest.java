/*
 * Checks the date and selection rules behind the dashboard under Robolectric with a plain
 * Application. Pure rules (policy-year starts and ends, calendar paging, badge medal maps, card
 * filtering, reward links) are called directly with fixed local dates. The jobs that need answers
 * start a local PortalServer from DashboardFixtures, sign Ann in, poll the main looper with
 * waitFor until a callback or view changes, and stop the server in a finally block. That way a
 * failing assertion never leaves the server running for the next test.
 */
package com.melriro.telematics.dashboard;

import static com.melriro.telematics.dashboard.DashboardFixtures.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.melriro.portal.PortalServer;
import com.melriro.telematics.AppConfig;
import com.melriro.telematics.BadgeScoreActivity;
import com.melriro.telematics.awards.AwardDateUtils;
import com.melriro.telematics.awards.DashboardFragment;
import com.melriro.telematics.awards.LeaderboardCardFilter;
import com.melriro.telematics.awards.MedalsHelper;
import com.melriro.telematics.awards.MedalsMonthlyActivity;
import com.melriro.telematics.awards.PolicyYearHelper;
import com.melriro.telematics.awards.RewardsFragment;
import com.melriro.telematics.base.provider.ProviderRequest;
import com.melriro.telematics.cards.CardFactory;
import com.melriro.telematics.data.Automobiles;
import com.melriro.telematics.data.BadgeResult;
import com.melriro.telematics.data.DashboardCard;
import com.melriro.telematics.data.badges.Badge;
import com.melriro.telematics.data.guests.Invite;
import com.melriro.telematics.data.systemMessage.SystemMessage;
import com.melriro.telematics.drawable.ViewIds;
import com.melriro.telematics.guests.InvitesProvider;
import com.melriro.telematics.invites.InviteListeners;
import com.melriro.telematics.leaderboard.view.personal.PersonalLeaderboardActivity;
import com.melriro.telematics.leaderboardnav.invite.InviteBinder;
import com.melriro.telematics.profile.StatisticScore;
import com.melriro.telematics.profile.UserProfile;
import com.melriro.telematics.setup.StringResourceIds;
import com.melriro.telematics.trips.provider.TripProvider;
import com.melriro.telematics.utils.DateTimeUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The rules the dashboard jobs rest on: the policy-year and calendar date ranges, the medal lists
 * of a badge load, finding the tapped day, which cards show, which binder binds an invite row,
 * the answers the portal refuses, the seven-day score and the rewards gate.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DashboardRulesTest {

    /**
     * Builds a local-time Date on the whole hour, with the zero-based Calendar month, so
     * date(2022, Calendar.APRIL, 15, 10) is 15 April 2022 at 10:00 in the default zone and
     * compares exactly with the helpers' midnight results.
     */
    private static Date date(int year, int month, int day, int hour) {
        return new GregorianCalendar(year, month, day, hour, 0).getTime();
    }

    /**
     * Parses an awarded badge from JSON as the badge loader does; every badge built here shares
     * the same six-entry level array, so only date, type and level differ between them.
     */
    private static Badge badge(long date, String type, int level) throws Exception {
        return Badge.parseBadge(new int[]{0, 49, 69, 79, 89, 100}, new JSONObject()
                .put("date", date).put("badgeType", type).put("state", "AWARDED").put("level", level));
    }

    @Test
    public void policyYearsRunFromTheRegistrationMonth() {
        // A registration on 15 April 2022 at 10:00, seen on 10 May 2024, starts its policy years
        // on 1 April 2022 at midnight, the first of the registration month, not the registration
        // day or hour.
        assertEquals(date(2022, Calendar.APRIL, 1, 0), MedalsHelper.policyStartOf(date(2022, Calendar.APRIL, 15, 10), date(2024, Calendar.MAY, 10, 9)));
        // Unknown or later registration: calendar years from January of the current date's year
        assertEquals(date(2024, Calendar.JANUARY, 1, 0), MedalsHelper.policyStartOf(new Date(0), date(2024, Calendar.MAY, 10, 9)));
        // March 2025 lies after the current date of 10 May 2024, so it falls back exactly like the
        // epoch date above.
        assertEquals(date(2024, Calendar.JANUARY, 1, 0), MedalsHelper.policyStartOf(date(2025, Calendar.MARCH, 3, 0), date(2024, Calendar.MAY, 10, 9)));

        // The range ends with the policy year that holds today, on the last day of its last month
        Calendar start = Calendar.getInstance();
        // Registration two years back plus one month: if today were 10 May 2024 this gives 10 June
        // 2022, so the policy year holding today runs June 2023 to May 2024 and its end falls at
        // the close of 31 May 2024.
        start.add(Calendar.YEAR, -2);
        start.add(Calendar.MONTH, 1);
        Date policyStart = MedalsHelper.policyStartOf(start.getTime(), new Date());
        Calendar end = Calendar.getInstance();
        end.setTime(MedalsHelper.policyEndOf(policyStart));
        Calendar next = (Calendar) end.clone();
        // One millisecond past the end must land on the first day of the registration month, two
        // years after the registration year, which is what the next three assertions check.
        next.add(Calendar.MILLISECOND, 1);
        // The end must still lie after now, otherwise the range would stop short of the year that
        // holds today.
        assertTrue(end.getTime().after(new Date()));
        assertEquals(1, next.get(Calendar.DAY_OF_MONTH));
        assertEquals(start.get(Calendar.MONTH), next.get(Calendar.MONTH));
        assertEquals(start.get(Calendar.YEAR) + 2, next.get(Calendar.YEAR));

        // An April start crosses into the next calendar year; a January start and the epoch
        // fallback each stay within one calendar year.
        assertTrue(PolicyYearHelper.isSpanningYears(date(2022, Calendar.APRIL, 1, 0)));
        assertFalse(PolicyYearHelper.isSpanningYears(date(2022, Calendar.JANUARY, 1, 0)));
        assertFalse(PolicyYearHelper.isSpanningYears(new Date(0)));

        // The month calendar pages up to the end of the current policy year
        assertEquals(date(2024, Calendar.APRIL, 15, 0), AwardDateUtils.resolveDate(date(2022, Calendar.APRIL, 15, 0), date(2024, Calendar.MAY, 10, 0)));
        // resolveDate turned 15 April 2022, seen on 10 May 2024, into 15 April 2024; adjustDate
        // then adds exactly one year, giving 15 April 2025.
        assertEquals(date(2025, Calendar.APRIL, 15, 0), AwardDateUtils.adjustDate(date(2024, Calendar.APRIL, 15, 0)));
        Date today = new Date();
        // Without a registration date, resolveDate hands back the current date it was given.
        assertEquals(today, AwardDateUtils.resolveDate(null, today));
    }

    @Test
    public void badgeLoadsListTheirMedalsByDate() throws Exception {
        // Integer division followed by multiplication drops the remainder below
        // DashboardFixtures.DAY, so the badge dates are whole multiples of it and the second DAY
        // badge sits exactly one DAY later.
        long day = 1_700_000_000_000L / DashboardFixtures.DAY * DashboardFixtures.DAY;
        Badge month = badge(day, "MONTH", 1);
        // The wrapper only carries the related DAY badges (levels 2 and 3 on consecutive days);
        // set as the next badge, its list becomes index 1 of the result.
        Badge wrapper = new Badge(new int[6]);
        wrapper.setRelatedBadges(new ArrayList<>(Arrays.asList(badge(day, "DAY", 2), badge(day + DashboardFixtures.DAY, "DAY", 3))));
        BadgeResult result = new BadgeResult();
        result.setNextBadge(wrapper);
        result.setRelatedBadges(month);
        result.setBadge(month);

        // The monthly calendar reads index 1 (the next badge's list), the yearly screen index 0
        assertEquals(2, result.getBadges(1).size());
        // The medal map is keyed by each badge's local-date millis, so the Date of the first DAY
        // badge finds its level 2 and, in the score map, its icon value.
        Date first = new Date(wrapper.relatedBadges.get(0).getLocalDateMillis());
        assertEquals(2, result.getBadges(1).get(first).getLevel());
        assertEquals(Integer.valueOf(wrapper.relatedBadges.get(0).getIcon()), result.getBadgeScores(1).get(first));
        // The MONTH badge has no related list, so index 0 has no medal map; its date still comes
        // from the badge's local date, and a result with no badge answers null.
        assertNull(result.getBadges(0));
        assertEquals(new Date(month.getLocalDateMillis()), result.getDate(0));
        assertNull(new BadgeResult().getDate(0));
    }

    @Test
    public void aTappedDayFindsItsMedalWhateverTheTimeOfDay() throws Exception {
        // Without a load there is no map: a tap opens nothing
        MedalsMonthlyActivity empty = Robolectric.buildActivity(MedalsMonthlyActivity.class).setup().get();
        // Built without an intent, the activity never loads, so a tap on today finds no medal map
        // and starts no activity.
        empty.onDaySelected(new Date());
        assertNull(shadowOf(empty).getNextStartedActivity());

        PortalServer portal = DashboardFixtures.startPortal(DashboardFixtures.portalData());
        try {
            DashboardFixtures.signIn("ann@example.com", DashboardFixtures.ANN_PROFILE);
            // The vehicle 2001 and the Calendar of the month to show go in under the extra keys
            // the activity reads; the vehicle is cast so the Parcelable overload of putExtra is
            // chosen.
            Intent intent = new Intent()
                    .putExtra("parameter Vehicle", (android.os.Parcelable) new Automobiles.Vehicle(new JSONObject("{\"vehicleId\": \"2001\"}")))
                    .putExtra("parameter Dashboard Data", Calendar.getInstance());
            MedalsMonthlyActivity month = Robolectric.buildActivity(MedalsMonthlyActivity.class, intent).setup().get();
            // The calendar turning visible is taken as the sign that the month's badges have
            // loaded and the medal map exists.
            waitFor(() -> month.findViewById(ViewIds.calendar_view).getVisibility() == View.VISIBLE);
            // A tap at 15:30 instead of midnight checks that the lookup matches the medal by day,
            // not by the exact millis it is stored under.
            Calendar afternoon = Calendar.getInstance();
            afternoon.set(Calendar.HOUR_OF_DAY, 15);
            afternoon.set(Calendar.MINUTE, 30);
            month.onDaySelected(afternoon.getTime());
            Intent day = shadowOf(month).getNextStartedActivity();
            assertEquals(BadgeScoreActivity.class.getName(), day.getComponent().getClassName());
            // The day extra is compared by calendar day rather than by equality, since the test
            // only requires the opened screen to show the tapped day.
            assertTrue(DateTimeUtils.isSameDay(afternoon.getTime(), (Date) day.getSerializableExtra("day")));
        } finally {
            DashboardFixtures.stopPortal(portal);
        }
    }

    @Test
    public void cardsShowWhenTheirDataHasComeAndTheirGroupIsOn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CardFactory factory = new CardFactory(app);
        // Eight cards: six built from the factory instance, plus the rewards card and a system
        // message card, both built by static factory methods.
        List<DashboardCard> all = Arrays.asList(factory.createTripCard(), factory.createRateCard(), factory.createTop10Card(),
                factory.createLeaderboardCard(), factory.createVersionCard(), factory.createHopeCard(),
                CardFactory.createRewardsCard(app),
                CardFactory.createSystemMessageCard(app, new SystemMessage(new JSONObject().put("message", "Hello").put("date", 1))));
        // The filter reads its group switches from the default shared preferences, so a new filter
        // starts with every group at its default.
        LeaderboardCardFilter filter = new LeaderboardCardFilter(app);
        // No leaderboard, award or release data yet: only the cards that need none
        assertEquals(Arrays.asList(DashboardCard.CardId.GOOD_CARD_ID, DashboardCard.CardId.REWARDS_CARD_ID, DashboardCard.CardId.SYSTEM_MESSAGE_CARD_ID),
                ids(filter.selectCards(all)));

        // The driver switches "Driving feedback" off in the dashboard menu (item 1 of its items)
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(AppConfig.getInstance(app).getDashboardMenuPrefKey(1), false).apply();
        // The switch written above only takes effect once loadPreferences re-reads the preferences
        // before selecting again.
        filter.loadPreferences();
        // Turning group 1 off removes GOOD_CARD_ID alone; the rewards and system message cards
        // stay, and the order of the rest is kept.
        assertEquals(Arrays.asList(DashboardCard.CardId.REWARDS_CARD_ID, DashboardCard.CardId.SYSTEM_MESSAGE_CARD_ID),
                ids(filter.selectCards(all)));
    }

    /**
     * Maps cards to their ids in order, so the list comparisons in the test also check the order
     * the filter returns.
     */
    private static List<DashboardCard.CardId> ids(List<DashboardCard> cards) {
        List<DashboardCard.CardId> ids = new ArrayList<>();
        for (DashboardCard card : cards) {
            ids.add(card.getCardId());
        }
        return ids;
    }

    /**
     * A positive leaderboardId makes a group invite named "Family"; zero or less makes a vehicle
     * invite for vehicle 2002, nicknamed Red. The invitee is always Ann.
     */
    private static Invite invite(String id, String status, long created, int leaderboardId, String fromJson) throws Exception {
        Invite invite = new Invite();
        invite.invitationId = id;
        invite.status = status;
        invite.creationTimestamp = created;
        invite.fromUser = new UserProfile(new JSONObject(fromJson));
        invite.toUser = new UserProfile(new JSONObject(DashboardFixtures.ANN_PROFILE));
        if (leaderboardId > 0) {
            invite.leaderboardId = leaderboardId;
            invite.leaderboardName = "Family";
        } else {
            invite.vehicle = new Automobiles.Vehicle(new JSONObject("{\"vehicleId\": \"2002\", \"nickName\": \"Red\"}"));
        }
        return invite;
    }

    /**
     * Creates the holder for the position's view type, then binds it, the same two calls
     * RecyclerView makes; no layout pass is needed to read the row.
     */
    private static RecyclerView.ViewHolder row(DashboardFragment.GuestInvitesAdapter adapter, FrameLayout parent, int position) {
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(parent, adapter.getItemViewType(position));
        adapter.onBindViewHolder(holder, position);
        return holder;
    }

    @Test
    public void eachInviteRowIsBoundByTheBinderThatAcceptedItsInvite() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The binder has to be registered before the rows bind, so that the adapter can offer each
        // invite to it.
        InviteListeners.addListener(new InviteBinder(app));
        DashboardFixtures.HostActivity host = Robolectric.buildActivity(DashboardFixtures.HostActivity.class).setup().get();
        FrameLayout parent = host.findViewById(DashboardFixtures.HostActivity.CONTAINER);
        // GuestInvitesAdapter is an inner class, so it needs a DashboardFragment instance to be
        // created; the fragment is never attached to the host.
        DashboardFragment.GuestInvitesAdapter adapter = new DashboardFragment().new GuestInvitesAdapter();
        // Oldest first, as the portal answers: the list shows them newest first
        adapter.setInvites(Arrays.asList(invite("i-1", "PENDING", 1, 0, DashboardFixtures.BEN_PROFILE),
                invite("lb-501", "ACCEPTED", 2, 501, "{\"userId\": \"1003\", \"firstName\": \"Cat\", \"lastName\": \"Ray\"}")));

        // Row 0, the group, has the leaderboard binder's presenter: a tap opens the group
        row(adapter, parent, 0).itemView.performClick();
        // The group screen is started through the application context, so it is read from the
        // application's shadow, not the host activity's.
        Intent group = shadowOf(app).getNextStartedActivity();
        assertEquals(PersonalLeaderboardActivity.class.getName(), group.getComponent().getClassName());
        // Row 1, the guest invite, has no binder and no presenter
        View guest = row(adapter, parent, 1).itemView;
        // The message joins the sender's names from BEN_PROFILE with the vehicle's nickname Red.
        assertEquals("Ben Lee invited you to drive Red.", ((android.widget.TextView) guest.findViewById(ViewIds.message)).getText().toString());
        guest.performClick();
        // A row with no presenter ignores the tap, so nothing is queued after the group screen was
        // already taken off above.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void anAnswerThePortalRefusesLeavesTheInviteOpen() throws Exception {
        PortalServer portal = DashboardFixtures.startPortal(DashboardFixtures.portalData());
        try {
            DashboardFixtures.signIn("ann@example.com", DashboardFixtures.ANN_PROFILE);
            Application app = RuntimeEnvironment.getApplication();
            // Declined meanwhile, elsewhere
            AtomicReference<String> declined = new AtomicReference<>();
            // Declining i-1 straight at the portal first means that the later accept from the row
            // reaches an invite that is no longer pending.
            new InvitesProvider(app).answerInvite("i-1", "DECLINED", new ProviderRequest.ProviderCallback<Void>() {
                @Override
                public void onSuccess(Void result) {
                    declined.set("ok");
                }

                @Override
                public void onError(int statusCode, String errorCode, String errorMessage) {
                    declined.set("error " + statusCode);
                }
            });
            waitFor(() -> declined.get() != null);
            // The decline must have succeeded; otherwise the refusal below would have a different
            // cause.
            assertEquals("ok", declined.get());

            DashboardFixtures.HostActivity host = Robolectric.buildActivity(DashboardFixtures.HostActivity.class).setup().get();
            FrameLayout parent = host.findViewById(DashboardFixtures.HostActivity.CONTAINER);
            DashboardFragment.GuestInvitesAdapter adapter = new DashboardFragment().new GuestInvitesAdapter();
            adapter.setInvites(Arrays.asList(invite("i-1", "PENDING", 1, 0, DashboardFixtures.BEN_PROFILE)));
            View row = row(adapter, parent, 0).itemView;
            row.findViewById(ViewIds.btn_accept).performClick();
            // The accept button is disabled right after the click, before any answer, so a second
            // tap cannot send the answer twice.
            assertFalse(row.findViewById(ViewIds.btn_accept).isEnabled());

            String error = app.getString(StringResourceIds.error_guest_invitation);
            waitFor(() -> error.equals(ShadowToast.getTextOfLatestToast()));
            // Once the portal refuses and the error toast shows, the button is enabled again, so
            // the driver can still answer the invite.
            assertTrue(row.findViewById(ViewIds.btn_accept).isEnabled());
        } finally {
            DashboardFixtures.stopPortal(portal);
        }
    }

    @Test
    public void theSevenDayScoreIsTheAverageOfItsDays() throws Exception {
        PortalServer portal = DashboardFixtures.startPortal(DashboardFixtures.portalData());
        try {
            DashboardFixtures.signIn("ann@example.com", DashboardFixtures.ANN_PROFILE);
            AtomicReference<StatisticScore> stats = new AtomicReference<>();
            // Now is one HOUR past TODAY, so data dated today lies inside a window that reaches
            // back seven DAYs from it.
            Date now = new Date(DashboardFixtures.TODAY + DashboardFixtures.HOUR);
            new TripProvider(RuntimeEnvironment.getApplication()).getStatistics(false, "1001",
                    new Date(now.getTime() - 7 * DashboardFixtures.DAY), now, new ProviderRequest.ProviderCallback<StatisticScore>() {
                        @Override
                        public void onSuccess(StatisticScore result) {
                            stats.set(result);
                        }

                        // Errors are ignored, so a failed call leaves stats null and the wait
                        // below runs to its limit.
                        @Override
                        public void onError(int statusCode, String errorCode, String errorMessage) {
                        }
                    });
            waitFor(() -> stats.get() != null);
            // Two daily scores with a high of 92 and an average of 88 mean the other day scored
            // 84, if the average is their plain mean.
            assertEquals(88, stats.get().getAverageScore());
            assertEquals(92, stats.get().getHighScore());
            assertEquals(2, stats.get().getDailyScores().size());
        } finally {
            DashboardFixtures.stopPortal(portal);
        }
    }

    @Test
    public void rewardsLinkWithAQueryGetsTheFrenchCultureAsOneMoreParameter() {
        String site = "https://rewards.example.com";
        // With the third argument true, a link that already has a query gets "&culture=fr-CA"
        // appended instead of a second "?".
        assertEquals(site + "/Home?page=2&culture=fr-CA", new RewardsFragment().appendCulture(site, site + "/Home?page=2", true));
        // A link that already carries the culture parameter comes back unchanged, with no
        // duplicate.
        assertEquals(site + "/Home?culture=fr-CA", new RewardsFragment().appendCulture(site, site + "/Home?culture=fr-CA", true));
    }

    @Test
    public void rewardsNeedARewardsSite() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // freshProcess runs before any portal starts, so no rewards site is known and the gate
        // reports false.
        DashboardFixtures.freshProcess();
        assertFalse(RewardsFragment.isRewardsEnabled(app));
        PortalServer portal = DashboardFixtures.startPortal(DashboardFixtures.portalData());
        try {
            // While the portal runs, the same call on the same application reports rewards
            // enabled.
            assertTrue(RewardsFragment.isRewardsEnabled(app));
        } finally {
            DashboardFixtures.stopPortal(portal);
        }
    }
}
