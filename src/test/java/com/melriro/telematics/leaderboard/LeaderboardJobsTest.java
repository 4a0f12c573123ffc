/*
 * Drives each leaderboard job through the app's own screens under Robolectric, against a local
 * portal seeded with the fixture drivers. Every test first calls signIn, which starts the portal
 * and signs in from the launcher. It then walks on through the helpers list, publicBoard and
 * groupInfo, where AppDriver.next takes up the activity that the previous screen started. The
 * fields portal, main and standings carry state between these helpers and the test body. The After
 * method stops the portal that signIn started.
 */
package com.melriro.telematics.leaderboard;

import static com.melriro.telematics.AppDriver.next;
import static com.melriro.telematics.AppDriver.waitFor;
import static com.melriro.telematics.leaderboard.LeaderboardFixtures.count;
import static com.melriro.telematics.leaderboard.LeaderboardFixtures.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.melriro.portal.PortalServer;
import com.melriro.telematics.AppDriver;
import com.melriro.telematics.LeaderboardFilterActivity;
import com.melriro.telematics.R;
import com.melriro.telematics.TelematicsActivity;
import com.melriro.telematics.drawable.ViewIds;
import com.melriro.telematics.leaderboard.ui.LeaderboardListFragment;
import com.melriro.telematics.leaderboard.view.create.CreatePersonalLeaderboardActivity;
import com.melriro.telematics.leaderboard.view.info.PersonalLeaderboardInfoActivity;
import com.melriro.telematics.leaderboard.view.personal.PersonalLeaderboardActivity;
import com.melriro.telematics.leaderboard.view.publiclb.PublicLeaderboardActivity;
import com.melriro.telematics.profile.LeaderboardProfileActivity;
import com.melriro.telematics.profile.UserProfile;
import com.melriro.telematics.setup.StringResourceIds;
import com.melriro.telematics.view.utilities.ImsSpinner;
import com.melriro.telematics.views.CircleImageWithRemoveButton;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * One test a leaderboard job, each reached as the app reaches it: a driver signs in from the
 * launcher and opens the side menu's Leaderboard (the list of leaderboards), then the public
 * leaderboard, a driver on it, its filters, a group's standings, the group's info from its title
 * and the list's create menu. Ann signs in unless a test says otherwise.
 */
@RunWith(RobolectricTestRunner.class)
public class LeaderboardJobsTest {
    /**
     * Set by signIn and stopped after each test, so every test must call signIn before anything
     * else.
     */
    private PortalServer portal;
    /**
     * The signed-in main screen; the side menu, the create menu and next() all start from it.
     */
    private TelematicsActivity main;
    /**
     * Set by groupInfo, so that once the info screen hands back its result a test can read the
     * renamed title on that same standings screen.
     */
    private PersonalLeaderboardActivity standings;

    /**
     * Starts the portal with the given data, then signs in through the launcher with the fixtures'
     * shared password. It keeps both the portal and the main screen in fields for the helpers and
     * for teardown.
     */
    private TelematicsActivity signIn(String data, String username) throws Exception {
        portal = AppDriver.startPortal(data);
        main = AppDriver.signIn(username, LeaderboardFixtures.PASSWORD);
        return main;
    }

    /**
     * Stops the portal the test started through signIn.
     */
    @After
    public void stopPortal() {
        AppDriver.stopPortal(portal);
    }

    /**
     * The side menu's list of leaderboards, once it holds the given number of rows.
     */
    private RecyclerView list(int rows) {
        // Taps the menu row on every call, so a test can call list again after a change, as
        // list(1) does after a delete, and wait for the new row count.
        AppDriver.tapMenuRow(main, "Leaderboard");
        RecyclerView list = AppDriver.shownScreen(main, LeaderboardListFragment.class).getView().findViewById(ViewIds.leadearboards_list);
        // Rows come from the portal asynchronously, so this waits for both the count and the
        // visibility. The count includes rows that are not groups: with PORTAL_DATA Ann sees 3
        // rows, with the public leaderboard at 0 and Family at 2.
        waitFor(() -> count(list) == rows && list.getVisibility() == View.VISIBLE);
        return list;
    }

    private PublicLeaderboardActivity publicBoard() {
        // Row 0 of the three-row list is the public leaderboard; next returns the activity that
        // this click started.
        row(list(3), 0).performClick();
        PublicLeaderboardActivity screen = next(main, PublicLeaderboardActivity.class);
        // Two rows, because only Ben (90) and Dana (70) have opted in; Ann (80) and Cat (95) have
        // not.
        waitFor(() -> count(screen.findViewById(ViewIds.leaders_list)) == 2);
        return screen;
    }

    /**
     * The info screen of the group in the row, opened from the title of its standings.
     */
    private PersonalLeaderboardInfoActivity groupInfo(RecyclerView list, int row, int members) {
        // The group's standings screen is kept in the field so that later steps can check its
        // title.
        row(list, row).performClick();
        standings = next(main, PersonalLeaderboardActivity.class);
        // Tapping the standings' toolbar title is what opens the group's info screen.
        standings.findViewById(ViewIds.toolbar_title).performClick();
        PersonalLeaderboardInfoActivity info = next(standings, PersonalLeaderboardInfoActivity.class);
        RecyclerView rows = info.findViewById(ViewIds.members_recycler);
        // The count is of all rows in the info list, headers and action rows included, so Ann as
        // owner of Family passes 7 and Ben as member passes 6.
        waitFor(() -> count(rows) == members && rows.getVisibility() == View.VISIBLE);
        return info;
    }

    private static String text(View row, int id) {
        // Used together with row(), which lays the list out first so that the view holder at the
        // position exists.
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listShowsTheGroupsAndJoinsThePublicLeaderboard() throws Exception {
        signIn(LeaderboardFixtures.PORTAL_DATA, "ann@example.com");
        RecyclerView list = list(3);
        assertEquals("Family", text(row(list, 2), ViewIds.title));
        // Ann has not opted in, so the public leaderboard's row offers her a join button.
        View join = row(list, 0).findViewById(ViewIds.join_button);
        assertEquals(View.VISIBLE, join.getVisibility());

        join.performClick();
        // The opt-in confirmation toast marks the portal's answer; after it the join button is
        // gone and the leaderboard-card preference is false.
        waitFor(() -> main.getString(StringResourceIds.leaderboard_opt_in_confirmation).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, row(list, 0).findViewById(ViewIds.join_button).getVisibility());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(main).getBoolean("needToShowLeaderboardCard", true));
    }

    @Test
    public void publicLeaderboardRanksTheDriversAndOpensTheirProfile() throws Exception {
        signIn(LeaderboardFixtures.PORTAL_DATA, "ann@example.com");
        PublicLeaderboardActivity screen = publicBoard();
        RecyclerView leaders = screen.findViewById(ViewIds.leaders_list);
        // Ben ranks first with 90, ahead of Dana with 70.
        assertEquals("1", text(row(leaders, 0), ViewIds.rank));
        assertEquals("BenL", text(row(leaders, 0), ViewIds.name));
        assertEquals("90", text(row(leaders, 0), ViewIds.score));
        assertEquals("DanaK", text(row(leaders, 1), ViewIds.name));
        // Ann has not joined, so she is invited to
        assertEquals(View.VISIBLE, screen.findViewById(ViewIds.leaderboard_opt_in).getVisibility());

        row(leaders, 0).performClick();
        LeaderboardProfileActivity profile = next(screen, LeaderboardProfileActivity.class);
        // The profile screen receives the tapped driver's profile as an extra; 1002 is Ben.
        assertEquals("1002", ((UserProfile) profile.getIntent().getSerializableExtra(UserProfile.EXTRA_PROFILE)).getUserId());
    }

    @Test
    public void filterLimitsThePublicLeaderboard() throws Exception {
        signIn(LeaderboardFixtures.PORTAL_DATA, "ann@example.com");
        PublicLeaderboardActivity screen = publicBoard();
        // The filter opens once the vehicle makes have come
        waitFor(() -> {
            // The click is repeated inside waitFor until a started-for-result activity appears,
            // because the filter opens only once the vehicle makes have arrived.
            screen.findViewById(ViewIds.btn_filter).performClick();
            return shadowOf(screen).peekNextStartedActivityForResult() != null;
        });
        LeaderboardFilterActivity filterScreen = next(screen, LeaderboardFilterActivity.class);
        ((ImsSpinner) filterScreen.findViewById(R.id.gender_spinner)).setSelection(2);
        // Save is on the screen's action bar.
        Toolbar bar = filterScreen.findViewById(R.id.toolbar);
        assertTrue(bar.getMenu().findItem(R.id.leaderboard_filter_save).isVisible());
        bar.getMenu().performIdentifierAction(R.id.leaderboard_filter_save, 0);
        // Delivers the filter screen's result to the public leaderboard, which then reloads with
        // the filter applied.
        AppDriver.handBackResult(filterScreen);

        RecyclerView leaders = screen.findViewById(ViewIds.leaders_list);
        // With the gender at spinner index 2, which the filters label later shows as "Male", only
        // Ben of the two opted-in drivers remains.
        waitFor(() -> count(leaders) == 1 && leaders.getVisibility() == View.VISIBLE);
        assertEquals("BenL", text(row(leaders, 0), ViewIds.name));
        assertEquals("Male", ((TextView) screen.findViewById(ViewIds.filters)).getText().toString());
    }

    @Test
    public void groupStandingsRankItsMembers() throws Exception {
        signIn(LeaderboardFixtures.PORTAL_DATA, "ann@example.com");
        row(list(3), 2).performClick();
        // This local variable hides the standings field, which this test does not need.
        PersonalLeaderboardActivity standings = next(main, PersonalLeaderboardActivity.class);
        RecyclerView members = standings.findViewById(ViewIds.personal_leaderboard_list);
        // Cat is only invited, so she is not ranked
        waitFor(() -> count(members) == 2);
        assertEquals("Family", ((TextView) standings.findViewById(ViewIds.toolbar_title)).getText().toString());
        assertEquals("BenL", text(row(members, 0), ViewIds.name));
        // Ann's 80 places her second behind Ben's 90; Cat's 95 does not count because she is only
        // invited.
        assertEquals("2", text(row(members, 1), ViewIds.rank));
        assertEquals("AnnD", text(row(members, 1), ViewIds.name));
    }

    @Test
    public void ownerRemovesAMemberAndRenamesTheGroup() throws Exception {
        signIn(LeaderboardFixtures.PORTAL_DATA, "ann@example.com");
        // name, title, add driver, Ann, Ben, Cat, delete
        PersonalLeaderboardInfoActivity info = groupInfo(list(3), 2, 7);
        RecyclerView members = info.findViewById(ViewIds.members_recycler);
        assertEquals("BenL", text(row(members, 4), ViewIds.user_display_name));
        CircleImageWithRemoveButton avatar = row(members, 4).findViewById(ViewIds.user_avatar);
        // Clicks the avatar's second child, the remove control, for Ben's row.
        avatar.getChildAt(1).performClick();
        LeaderboardFixtures.confirm();
        // Once confirmed, the list shrinks from 7 rows to 6 and Cat moves up into Ben's old row 4.
        waitFor(() -> count(members) == 6);
        assertEquals("CatR", text(row(members, 4), ViewIds.user_display_name));

        ((EditText) row(members, 0).findViewById(ViewIds.leaderboard_name)).setText("Family and friends");
        shadowOf(info).clickMenuItem(ViewIds.save_option);
        waitFor(info::isFinishing);
        // Hands the info screen's result back to the standings kept by groupInfo, which then shows
        // the new name in its title.
        AppDriver.handBackResult(info);
        assertEquals("Family and friends", ((TextView) standings.findViewById(ViewIds.toolbar_title)).getText().toString());
    }

    @Test
    public void ownerDeletesTheGroup() throws Exception {
        signIn(LeaderboardFixtures.PORTAL_DATA, "ann@example.com");
        PersonalLeaderboardInfoActivity info = groupInfo(list(3), 2, 7);
        RecyclerView members = info.findViewById(ViewIds.members_recycler);
        // For the owner, the last of the seven rows, row 6, is the delete action.
        assertEquals(info.getString(StringResourceIds.delete_group), text(row(members, 6), ViewIds.holder_text));
        row(members, 6).performClick();
        LeaderboardFixtures.confirm();
        // Back to the main screen, where the group is gone from the list.
        waitFor(() -> shadowOf(info).peekNextStartedActivity() != null);
        // Deleting sends the driver back to the main screen.
        assertEquals(TelematicsActivity.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());
        // The list falls from three rows to one once the group is gone.
        list(1);
    }

    @Test
    public void memberLeavesTheGroup() throws Exception {
        signIn(LeaderboardFixtures.PORTAL_DATA, "ben@example.com");
        // name, title, Ann, Ben, Cat, leave: Ben can't add or remove drivers
        PersonalLeaderboardInfoActivity info = groupInfo(list(3), 2, 6);
        RecyclerView members = info.findViewById(ViewIds.members_recycler);
        // For a member the list has six rows and the last one, row 5, is the leave action.
        assertEquals(info.getString(StringResourceIds.leave_group), text(row(members, 5), ViewIds.holder_text));

        row(members, 5).performClick();
        LeaderboardFixtures.confirm();
        waitFor(() -> shadowOf(info).peekNextStartedActivity() != null);
        assertEquals(TelematicsActivity.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());
        list(1);
    }

    @Test
    public void createsAGroupWithASuggestedDriver() throws Exception {
        // Ann has joined the public leaderboard, which creating a group asks for.
        signIn(LeaderboardFixtures.PORTAL_DATA.replaceFirst("\"optedIn\": false", "\"optedIn\": true"), "ann@example.com");
        // Loads the list first so that the main screen's create menu item is available.
        list(3);
        shadowOf(main).clickMenuItem(ViewIds.create_new_leaderboard);
        CreatePersonalLeaderboardActivity create = next(main, CreatePersonalLeaderboardActivity.class);
        RecyclerView drivers = create.findViewById(ViewIds.drivers_list);
        // selected strip, title, Ben, Dana
        waitFor(() -> count(drivers) == 4);
        // The suggestions are Ben and Dana, at rows 2 and 3 below the selected strip and the
        // title.
        assertEquals("BenL", text(row(drivers, 2), ViewIds.text));
        row(drivers, 2).findViewById(ViewIds.check_box).performClick();
        // Checking a driver switches the action bar title to the invite text.
        assertEquals(create.getString(StringResourceIds.invite), create.getSupportActionBar().getTitle());

        shadowOf(create).clickMenuItem(ViewIds.action_next);
        // Runs the tasks pending on the main looper so that the name step is on screen before the
        // field is filled.
        AppDriver.idle(0);
        ((EditText) create.findViewById(ViewIds.leaderboard_name)).setText("Road trip");
        shadowOf(create).clickMenuItem(ViewIds.action_create);
        waitFor(create::isFinishing);

        // Ben is invited to the new group
        RecyclerView list = list(4);
        // The new group is the fourth row, after the three that were there before.
        assertEquals("Road trip", text(row(list, 3), ViewIds.title));
        // Six rows for the owner of a group with Ann and Ben: name, title, add driver, Ann, Ben,
        // delete.
        RecyclerView members = groupInfo(list, 3, 6).findViewById(ViewIds.members_recycler);
        assertEquals("BenL", text(row(members, 4), ViewIds.user_display_name));
        // A non-empty status marks Ben's membership in the new group.
        assertTrue(text(row(members, 4), ViewIds.user_status).length() > 0);
    }
}
