package com.melriro.telematics.leaderboard;

import static com.melriro.telematics.leaderboard.LeaderboardFixtures.count;
import static com.melriro.telematics.leaderboard.LeaderboardFixtures.row;
import static com.melriro.telematics.leaderboard.LeaderboardFixtures.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melriro.portal.PortalServer;
import com.melriro.telematics.LeaderboardFilterActivity;
import com.melriro.telematics.R;
import com.melriro.telematics.TelematicsActivity;
import com.melriro.telematics.drawable.ViewIds;
import com.melriro.telematics.leaderboard.model.LeaderboardFilter;
import com.melriro.telematics.leaderboard.model.PersonalLeaderboard;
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
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * One test a leaderboard job, each opened as the app opens it: the leaderboard screen (the list,
 * or the public leaderboard), a row of it, the filter button, the group's title, the create menu.
 * Ann is signed in unless a test says otherwise.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LeaderboardJobsTest {
    private PortalServer portal;

    @Before
    public void signIn() throws Exception {
        portal = LeaderboardFixtures.startPortal(LeaderboardFixtures.PORTAL_DATA);
        LeaderboardFixtures.signIn(LeaderboardFixtures.ANN_PROFILE);
    }

    @After
    public void stopPortal() {
        LeaderboardFixtures.stopPortal(portal);
    }

    private static PublicLeaderboardActivity publicBoard() {
        Intent intent = new Intent(Intent.ACTION_MAIN).putExtra("isPublicLeaderboard", true);
        return Robolectric.buildActivity(PublicLeaderboardActivity.class, intent).setup().get();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listShowsTheGroupsAndJoinsThePublicLeaderboard() {
        Activity screen = Robolectric.buildActivity(PublicLeaderboardActivity.class).setup().get();
        RecyclerView list = screen.findViewById(ViewIds.leadearboards_list);
        waitFor(() -> count(list) == 3);
        assertEquals("Family", text(row(list, 2), ViewIds.title));
        View join = row(list, 0).findViewById(ViewIds.join_button);
        assertEquals(View.VISIBLE, join.getVisibility());

        join.performClick();
        waitFor(() -> screen.getString(StringResourceIds.leaderboard_opt_in_confirmation).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, row(list, 0).findViewById(ViewIds.join_button).getVisibility());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(screen).getBoolean("needToShowLeaderboardCard", true));
    }

    @Test
    public void publicLeaderboardRanksTheDriversAndOpensTheirProfile() {
        PublicLeaderboardActivity screen = publicBoard();
        RecyclerView leaders = screen.findViewById(ViewIds.leaders_list);
        waitFor(() -> count(leaders) == 2);
        assertEquals("1", text(row(leaders, 0), ViewIds.rank));
        assertEquals("BenL", text(row(leaders, 0), ViewIds.name));
        assertEquals("90", text(row(leaders, 0), ViewIds.score));
        assertEquals("DanaK", text(row(leaders, 1), ViewIds.name));
        // Ann has not joined, so she is invited to
        assertEquals(View.VISIBLE, screen.findViewById(ViewIds.leaderboard_opt_in).getVisibility());

        row(leaders, 0).performClick();
        Intent profile = shadowOf(screen).getNextStartedActivity();
        assertEquals(LeaderboardProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("1002", ((UserProfile) profile.getSerializableExtra(UserProfile.EXTRA_PROFILE)).getUserId());
    }

    @Test
    public void filterLimitsThePublicLeaderboard() {
        PublicLeaderboardActivity screen = publicBoard();
        RecyclerView leaders = screen.findViewById(ViewIds.leaders_list);
        waitFor(() -> count(leaders) == 2);
        // The filter opens once the vehicle makes have come
        waitFor(() -> {
            screen.findViewById(ViewIds.btn_filter).performClick();
            return shadowOf(screen).peekNextStartedActivityForResult() != null;
        });
        Intent request = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(LeaderboardFilterActivity.class.getName(), request.getComponent().getClassName());

        LeaderboardFilterActivity filterScreen = Robolectric.buildActivity(LeaderboardFilterActivity.class, request).setup().get();
        ((ImsSpinner) filterScreen.findViewById(R.id.gender_spinner)).setSelection(2);
        shadowOf(filterScreen).clickMenuItem(R.id.leaderboard_filter_save);
        Intent result = shadowOf(filterScreen).getResultIntent();
        assertEquals("Male", ((LeaderboardFilter) result.getParcelableExtra("LEADERBOARD_FILTER")).getSummary());

        shadowOf(screen).receiveResult(request, Activity.RESULT_OK, result);
        waitFor(() -> count(leaders) == 1 && leaders.getVisibility() == View.VISIBLE);
        assertEquals("BenL", text(row(leaders, 0), ViewIds.name));
        assertEquals("Male", ((TextView) screen.findViewById(ViewIds.filters)).getText().toString());
    }

    @Test
    public void groupStandingsRankItsMembers() {
        Activity listScreen = Robolectric.buildActivity(PublicLeaderboardActivity.class).setup().get();
        RecyclerView list = listScreen.findViewById(ViewIds.leadearboards_list);
        waitFor(() -> count(list) == 3);
        row(list, 2).performClick();
        Intent open = shadowOf(listScreen).getNextStartedActivity();
        assertEquals(PersonalLeaderboardActivity.class.getName(), open.getComponent().getClassName());

        Activity standings = Robolectric.buildActivity(PersonalLeaderboardActivity.class, open).setup().get();
        RecyclerView members = standings.findViewById(ViewIds.personal_leaderboard_list);
        // Cat is only invited, so she is not ranked
        waitFor(() -> count(members) == 2);
        assertEquals("Family", ((TextView) standings.findViewById(ViewIds.toolbar_title)).getText().toString());
        assertEquals("BenL", text(row(members, 0), ViewIds.name));
        assertEquals("2", text(row(members, 1), ViewIds.rank));
        assertEquals("AnnD", text(row(members, 1), ViewIds.name));
    }

    private static PersonalLeaderboardInfoActivity groupInfo() {
        Intent intent = new Intent(Intent.ACTION_MAIN).putExtra("PERSONAL_LEADERBOARD", LeaderboardFixtures.family());
        PersonalLeaderboardInfoActivity info = Robolectric.buildActivity(PersonalLeaderboardInfoActivity.class, intent).setup().get();
        RecyclerView members = info.findViewById(ViewIds.members_recycler);
        // name, title, add driver, Ann, Ben, Cat, delete
        waitFor(() -> count(members) == 7 && members.getVisibility() == View.VISIBLE);
        return info;
    }

    @Test
    public void ownerRemovesAMemberAndRenamesTheGroup() {
        PersonalLeaderboardInfoActivity info = groupInfo();
        RecyclerView members = info.findViewById(ViewIds.members_recycler);
        assertEquals("BenL", text(row(members, 4), ViewIds.user_display_name));
        CircleImageWithRemoveButton avatar = row(members, 4).findViewById(ViewIds.user_avatar);
        avatar.getChildAt(1).performClick();
        LeaderboardFixtures.confirm();
        waitFor(() -> count(members) == 6);
        assertEquals("CatR", text(row(members, 4), ViewIds.user_display_name));

        ((EditText) row(members, 0).findViewById(ViewIds.leaderboard_name)).setText("Family and friends");
        shadowOf(info).clickMenuItem(ViewIds.save_option);
        LeaderboardFixtures.waitForFinish(info);
        PersonalLeaderboard saved = shadowOf(info).getResultIntent().getParcelableExtra("PERSONAL_LEADERBOARD");
        assertEquals("Family and friends", saved.getName());
    }

    @Test
    public void ownerDeletesTheGroup() throws Exception {
        PersonalLeaderboardInfoActivity info = groupInfo();
        RecyclerView members = info.findViewById(ViewIds.members_recycler);
        assertEquals(info.getString(StringResourceIds.delete_group), text(row(members, 6), ViewIds.holder_text));
        row(members, 6).performClick();
        LeaderboardFixtures.confirm();
        waitFor(() -> shadowOf(info).peekNextStartedActivity() != null);
        assertEquals(TelematicsActivity.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());

        // The group is gone from Ann's list
        Activity listScreen = Robolectric.buildActivity(PublicLeaderboardActivity.class).setup().get();
        RecyclerView list = listScreen.findViewById(ViewIds.leadearboards_list);
        waitFor(() -> list.getVisibility() == View.VISIBLE);
        assertEquals(1, count(list));
    }

    @Test
    public void memberLeavesTheGroup() throws Exception {
        LeaderboardFixtures.signIn(LeaderboardFixtures.BEN_PROFILE);
        Intent intent = new Intent(Intent.ACTION_MAIN).putExtra("PERSONAL_LEADERBOARD", LeaderboardFixtures.family());
        PersonalLeaderboardInfoActivity info = Robolectric.buildActivity(PersonalLeaderboardInfoActivity.class, intent).setup().get();
        RecyclerView members = info.findViewById(ViewIds.members_recycler);
        // name, title, Ann, Ben, Cat, leave: Ben can't add or remove drivers
        waitFor(() -> count(members) == 6 && members.getVisibility() == View.VISIBLE);
        assertEquals(info.getString(StringResourceIds.leave_group), text(row(members, 5), ViewIds.holder_text));

        row(members, 5).performClick();
        LeaderboardFixtures.confirm();
        waitFor(() -> shadowOf(info).peekNextStartedActivity() != null);
        assertEquals(TelematicsActivity.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void createsAGroupWithASuggestedDriver() {
        CreatePersonalLeaderboardActivity create = Robolectric.buildActivity(CreatePersonalLeaderboardActivity.class).setup().get();
        RecyclerView drivers = create.findViewById(ViewIds.drivers_list);
        // selected strip, title, Ben, Dana
        waitFor(() -> count(drivers) == 4);
        assertEquals("BenL", text(row(drivers, 2), ViewIds.text));
        row(drivers, 2).findViewById(ViewIds.check_box).performClick();
        assertEquals(create.getString(StringResourceIds.invite), create.getSupportActionBar().getTitle());

        shadowOf(create).clickMenuItem(ViewIds.action_next);
        LeaderboardFixtures.idle();
        ((EditText) create.findViewById(ViewIds.leaderboard_name)).setText("Road trip");
        shadowOf(create).clickMenuItem(ViewIds.action_create);
        LeaderboardFixtures.waitForFinish(create);

        // Ben is invited to the new group
        Activity listScreen = Robolectric.buildActivity(PublicLeaderboardActivity.class).setup().get();
        RecyclerView list = listScreen.findViewById(ViewIds.leadearboards_list);
        waitFor(() -> count(list) == 4);
        assertEquals("Road trip", text(row(list, 3), ViewIds.title));
        row(list, 3).performClick();
        Intent open = shadowOf(listScreen).getNextStartedActivity();
        PersonalLeaderboard group = open.getParcelableExtra("PERSONAL_LEADERBOARD");
        Intent intent = new Intent(Intent.ACTION_MAIN).putExtra("PERSONAL_LEADERBOARD", group);
        PersonalLeaderboardInfoActivity info = Robolectric.buildActivity(PersonalLeaderboardInfoActivity.class, intent).setup().get();
        RecyclerView members = info.findViewById(ViewIds.members_recycler);
        waitFor(() -> count(members) == 6);
        assertEquals("BenL", text(row(members, 4), ViewIds.user_display_name));
        assertTrue(text(row(members, 4), ViewIds.user_status).length() > 0);
    }
}
