/*
 * Tests the leaderboard filter model, its filter screen and the error paths of the leaderboard
 * screens under Robolectric. Tests that reach the network call signIn first, which starts a portal
 * from fixture data and signs the sample driver in. stopPortal then stops that portal after each
 * test. Filter screens are built by filterScreen, which packs the filter, one offered make and a
 * profile into the launching intent. Portal replies arrive asynchronously, so list checks poll
 * through the fixtures' waitFor and count helpers rather than asserting at once.
 */
package com.melriro.telematics.leaderboard;

import static com.melriro.telematics.leaderboard.LeaderboardFixtures.count;
import static com.melriro.telematics.leaderboard.LeaderboardFixtures.row;
import static com.melriro.telematics.leaderboard.LeaderboardFixtures.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.melriro.portal.PortalServer;
import com.melriro.telematics.LeaderboardFilterActivity;
import com.melriro.telematics.LeaderboardFilterAge;
import com.melriro.telematics.R;
import com.melriro.telematics.base.provider.ProviderRequest;
import com.melriro.telematics.data.AccountHelper;
import com.melriro.telematics.data.activation.SessionManager;
import com.melriro.telematics.data.carriage.VehicleMake;
import com.melriro.telematics.drawable.ViewIds;
import com.melriro.telematics.leaderboard.model.LeaderboardFilter;
import com.melriro.telematics.leaderboard.model.LeaderboardFilterGender;
import com.melriro.telematics.leaderboard.provider.LeaderboardProvider;
import com.melriro.telematics.leaderboard.view.create.CreatePersonalLeaderboardActivity;
import com.melriro.telematics.leaderboard.view.info.PersonalLeaderboardInfoActivity;
import com.melriro.telematics.leaderboard.view.publiclb.PublicLeaderboardActivity;
import com.melriro.telematics.profile.UserProfile;
import com.melriro.telematics.setup.StringResourceIds;
import com.melriro.telematics.view.utilities.ImsSpinner;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The rules the leaderboard jobs rest on and their error paths: the filter and its summary, the
 * trial account's leaderboard and filter, an empty suggestion list, a search without match, a
 * failed delete.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LeaderboardRulesTest {
    /**
     * Set only by signIn, so it stays null in tests that never contact the portal.
     */
    private PortalServer portal;

    /**
     * Must run before any screen is built, so that the portal is up and the session holds the
     * sample profile when the screen loads.
     */
    private void signIn(String data) throws Exception {
        portal = LeaderboardFixtures.startPortal(data);
        LeaderboardFixtures.signIn(LeaderboardFixtures.ANN_PROFILE);
    }

    @After
    public void stopPortal() {
        // The pure filter test never starts a portal, so the null check keeps teardown from
        // stopping one that does not exist.
        if (portal != null) {
            LeaderboardFixtures.stopPortal(portal);
        }
    }

    @Test
    public void filterSummaryListsItsLimitsAndSurvivesTheTrip() {
        // A filter with all five limits set, built in the order age, gender, make, model,
        // location.
        LeaderboardFilter filter = new LeaderboardFilter(new LeaderboardFilterAge("25 - 34", "25", "35"),
                new LeaderboardFilterGender("Female", "female"), "Example Motors", "Hatch", "10115");
        // The summary joins the display labels in constructor order with ", ". The gender shows
        // its label "Female", not its value "female", and the age shows "25 - 34", not its bounds.
        assertEquals("25 - 34, Female, Example Motors, Hatch, 10115", filter.getSummary());
        assertTrue(filter.isApplied());

        // A round trip through a Parcel must give back an equal filter, since filters travel
        // between screens as intent extras.
        Parcel parcel = Parcel.obtain();
        filter.writeToParcel(parcel, 0);
        // Reading starts wherever the position is, so it must be rewound to 0 after writing, or
        // createFromParcel would read past the data.
        parcel.setDataPosition(0);
        assertEquals(filter, LeaderboardFilter.CREATOR.createFromParcel(parcel));
        parcel.recycle();

        // With every limit null the filter counts as empty and not applied, and its summary is the
        // empty string.
        LeaderboardFilter none = new LeaderboardFilter(null, null, null, null, null);
        assertTrue(none.isEmpty());
        assertFalse(none.isApplied());
        assertEquals("", none.getSummary());
        assertNotEquals(none, filter);
        // Two filters that differ only in the model are unequal, so equality compares the model
        // too.
        assertNotEquals(new LeaderboardFilter(null, null, "Example Motors", null, null),
                new LeaderboardFilter(null, null, "Example Motors", "Hatch", null));
    }

    /**
     * The filter screen as the public leaderboard opens it, offering one make with one model.
     */
    private static LeaderboardFilterActivity filterScreen(LeaderboardFilter filter) {
        // Uses the sample driver's profile. Tests that need a screen without a profile call the
        // two-argument form with null.
        return filterScreen(filter, new UserProfile(LeaderboardFixtures.ANN_PROFILE));
    }

    /**
     * The filter goes under "LEADERBOARD_FILTER" and the make list under "MAKE_MODEL_INFO". The
     * single make is parsed with Gson from the same JSON shape the app reads.
     */
    private static LeaderboardFilterActivity filterScreen(LeaderboardFilter filter, UserProfile profile) {
        VehicleMake make = new Gson().fromJson("{\"name\": \"Example Motors\", \"models\": [\"Hatch\"]}", VehicleMake.class);
        Intent intent = new Intent(Intent.ACTION_MAIN)
                .putExtra("LEADERBOARD_FILTER", filter)
                .putParcelableArrayListExtra("MAKE_MODEL_INFO", new ArrayList<>(Arrays.asList(make)))
                .putExtra(UserProfile.EXTRA_PROFILE, profile);
        // setup() takes the screen through create, start and resume, so the spinners are filled
        // before the test looks at them.
        return Robolectric.buildActivity(LeaderboardFilterActivity.class, intent).setup().get();
    }

    @Test
    public void filterNamingAMakeNoLongerOfferedOpensWithAllModels() throws Exception {
        signIn(LeaderboardFixtures.PORTAL_DATA);
        LeaderboardFilterActivity screen = filterScreen(new LeaderboardFilter(new LeaderboardFilterAge(
                RuntimeEnvironment.getApplication().getString(R.string.leaderboard_filter_ages_35_54), "35", "55"),
                null, "Gone Motors", "Coupe", null));
        // The filter names a make and model the screen does not offer, and the test expects the
        // model spinner to hold a single entry.
        assertEquals(1, ((ImsSpinner) screen.findViewById(R.id.model_spinner)).getCount());
        // The age spinner is expected to select index 3, matching the filter's age label, which is
        // read from the same string resource the screen uses.
        assertEquals(3, ((ImsSpinner) screen.findViewById(R.id.age_spinner)).getSelectedItemPosition());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.location_checkbox).getVisibility());
    }

    @Test
    public void savingAFilterWithALocationButNoProfileSavesItWithoutLocation() throws Exception {
        signIn(LeaderboardFixtures.PORTAL_DATA);
        // The filter carries only a location, and the profile extra is null.
        LeaderboardFilterActivity screen = filterScreen(new LeaderboardFilter(null, null, null, null, "A1B2C3"), null);
        shadowOf(screen).clickMenuItem(R.id.leaderboard_filter_save);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // With no profile present, the saved result keeps no location. The screen still returns
        // RESULT_OK.
        assertNull(((LeaderboardFilter) shadowOf(screen).getResultIntent().getParcelableExtra("LEADERBOARD_FILTER")).location);
    }

    @Test
    public void trialAccountCannotFilterByMakeOrModel() throws Exception {
        signIn(LeaderboardFixtures.PORTAL_DATA);
        Context context = RuntimeEnvironment.getApplication();
        // Saves a copy of the profile with its type string swapped, so the session profile differs
        // from the one signIn stored.
        SessionManager.getInstance().saveUserProfile(context, new UserProfile(
                LeaderboardFixtures.ANN_PROFILE.replace("MOBILE_FLEXIBLE", "MOBILE_WITH_VEHICLE_IDENTIFIER")));
        // Must come after the profile is saved and before the screen is built, so that the screen
        // opens in trial mode.
        AccountHelper.enableTrialServer(context);

        LeaderboardFilterActivity screen = filterScreen(new LeaderboardFilter(null, null, null, null, null));
        ImsSpinner makes = screen.findViewById(R.id.make_spinner);
        assertEquals(View.VISIBLE, makes.getVisibility());
        // A tap on the spinner shows the locked-feature dialog, not the makes
        View spinner = makes.findViewById(ViewIds.spinner);
        // A down event followed by an up event at (1, 1) makes a tap on the inner spinner view.
        spinner.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        spinner.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        LeaderboardFixtures.idle();
        // The latest dialog is the locked-feature message, which takes the app name twice.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        String appName = screen.getString(StringResourceIds.app_name);
        assertEquals(screen.getString(StringResourceIds.locked_feature_msg, appName, appName),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        // The make selection stays at index 0, so the tap did not pick a make.
        assertEquals(0, makes.getSelectedItemPosition());
    }

    @Test
    public void trialAccountGetsThePublicLeaderboardInPlaceOfTheList() throws Exception {
        signIn(LeaderboardFixtures.PORTAL_DATA);
        AccountHelper.enableTrialServer(RuntimeEnvironment.getApplication());

        // Built with no intent extras, as the trial account opens it in place of the leaderboard
        // list.
        Activity screen = Robolectric.buildActivity(PublicLeaderboardActivity.class).setup().get();
        // The trial layout has no list of leaderboards at all, so the lookup returns null.
        assertNull(screen.findViewById(ViewIds.leadearboards_list));
        RecyclerView leaders = screen.findViewById(ViewIds.leaders_list);
        // Passes once the leaders list shows two rows from the fixture data.
        waitFor(() -> count(leaders) == 2);
    }

    @Test
    public void emptySuggestionListSaysSo() throws Exception {
        // Signs in against the data set where the driver has no one to suggest.
        signIn(LeaderboardFixtures.ANN_ALONE);
        CreatePersonalLeaderboardActivity create = Robolectric.buildActivity(CreatePersonalLeaderboardActivity.class).setup().get();
        RecyclerView drivers = create.findViewById(ViewIds.drivers_list);
        // The list must be visible and hold three rows. The third row, index 2, carries the
        // empty-suggestions text.
        waitFor(() -> drivers.getVisibility() == View.VISIBLE && count(drivers) == 3);
        assertEquals(create.getString(StringResourceIds.no_suggested_drivers),
                ((TextView) row(drivers, 2).findViewById(ViewIds.text)).getText().toString());
    }

    @Test
    public void searchWithoutMatchSaysSo() throws Exception {
        signIn(LeaderboardFixtures.PORTAL_DATA);
        CreatePersonalLeaderboardActivity create = Robolectric.buildActivity(CreatePersonalLeaderboardActivity.class).setup().get();
        RecyclerView drivers = create.findViewById(ViewIds.drivers_list);
        // Before searching, the list shows four rows.
        waitFor(() -> count(drivers) == 4);

        EditText search = create.findViewById(ViewIds.edit_text);
        search.setText("Zed");
        // Sends the keyboard's search action, which starts the query for a name that has no match.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The instanceof check comes first because, until the reply arrives, row 2 may hold a view
        // that is not a TextView, and casting it would throw.
        waitFor(() -> count(drivers) == 3 && row(drivers, 2).findViewById(ViewIds.text) instanceof TextView
                && create.getString(StringResourceIds.no_results).equals(
                        ((TextView) row(drivers, 2).findViewById(ViewIds.text)).getText().toString()));
    }

    @Test
    public void failedDeleteKeepsTheGroupScreen() throws Exception {
        signIn(LeaderboardFixtures.PORTAL_DATA);
        // The screen opens on the family leaderboard fixture, passed under "PERSONAL_LEADERBOARD".
        Intent intent = new Intent(Intent.ACTION_MAIN).putExtra("PERSONAL_LEADERBOARD", LeaderboardFixtures.family());
        PersonalLeaderboardInfoActivity info = Robolectric.buildActivity(PersonalLeaderboardInfoActivity.class, intent).setup().get();
        RecyclerView members = info.findViewById(ViewIds.members_recycler);
        // Waits for all seven member rows to be bound and the list to be shown.
        waitFor(() -> count(members) == 7 && members.getVisibility() == View.VISIBLE);

        // Meanwhile the group was deleted elsewhere, so this delete finds nothing
        boolean[] gone = new boolean[1];
        // Deletes group 501 straight through the provider. An array element holds the flag because
        // the anonymous callback can only change state it reaches through a final reference.
        new LeaderboardProvider(info).deleteLeaderboard(501, new ProviderRequest.ProviderCallback<Void>() {
            @Override
            public void onSuccess(Void result) {
                // Set only on success. An error leaves the flag false, so the wait below does not
                // pass.
                gone[0] = true;
            }

            @Override
            public void onError(int statusCode, String errorCode, String errorMessage) {
            }
        });
        // Must finish before the on-screen delete, so that the screen's own delete request finds
        // no group.
        waitFor(() -> gone[0]);

        // Row 6 is the last of the seven rows, and tapping it starts the delete, which the
        // fixture's confirm then accepts.
        row(members, 6).performClick();
        LeaderboardFixtures.confirm();
        assertNotNull(ShadowDialog.getLatestDialog());
        // A progress dialog appears and then goes away once the failed reply comes back.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(info).getNextStartedActivity());
        // After the failure no screen is started and the group screen stays open.
        assertFalse(info.isFinishing());
    }
}
