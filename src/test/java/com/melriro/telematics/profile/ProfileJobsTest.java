/*
 * Runs end-to-end tests of the profile, vehicle, repair and leaderboard screens against a local
 * portal serving ProfileFixtures data. Before each test the portal starts with a picture size
 * limit, and a granted GPS fix is placed in San Francisco. Most tests then sign in from the
 * launcher through AppDriver, which leaves the main screen in main. Each screen is reached by a
 * menu tap or a click, then taken with AppDriver.next. Results go back to the calling screen
 * through handBackResult, and replies are awaited with bounded waits rather than asserted at once.
 */
package com.melriro.telematics.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.melriro.maps4.MapController;
import com.melriro.portal.PortalServer;
import com.melriro.telematics.AppDriver;
import com.melriro.telematics.BaseFragment;
import com.melriro.telematics.TelematicsActivity;
import com.melriro.telematics.authentication.onboarding.AccountTypeFragment;
import com.melriro.telematics.authentication.onboarding.OnBoardActivity;
import com.melriro.telematics.authentication.onboarding.WelcomeFragment;
import com.melriro.telematics.data.Automobiles;
import com.melriro.telematics.data.activation.SessionManager;
import com.melriro.telematics.data.carriage.vehicle.VehicleRequest;
import com.melriro.telematics.drawable.ViewIds;
import com.melriro.telematics.findmyvehicle.FindMyCarScreen;
import com.melriro.telematics.leaderboard.ui.LeaderboardListFragment;
import com.melriro.telematics.leaderboard.view.publiclb.PublicLeaderboardActivity;
import com.melriro.telematics.repairpal.FindServiceCenterActivity;
import com.melriro.telematics.repairpal.RepairPalCodeDetailsActivity;
import com.melriro.telematics.repairpal.RepairPalServiceLocationActivity;
import com.melriro.telematics.repairpal.SolutionDetailsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.net.URL;
import java.util.TimeZone;

/**
 * One test a job of the profile and vehicle screens, each reached as the driver reaches it: Ann
 * (or Dan) signs in from the launcher, and each screen opens from the side menu or the screen
 * before it, against the portal stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {
    /**
     * Started before each test and stopped after it, so every test sees fresh fixture data.
     */
    private PortalServer portal;
    /**
     * Set by signIn. Later helpers tap the side menu and start screens from it, so a test must
     * sign in before using them.
     */
    private TelematicsActivity main;

    @Before
    public void startPortal() throws Exception {
        // The capability passed here is the avatar size limit of 500000, and it ends up in the
        // data file's "capabilities" object.
        portal = AppDriver.startPortal(ProfileFixtures.portalData("\"AVATAR_IMAGE_MAX_SIZE\": \"500000\""));
        // Set before sign-in so that location-based screens find permission granted and a last
        // known fix.
        ProfileFixtures.locateInSanFrancisco();
    }

    private void signInAnn() {
        main = AppDriver.signIn("ann@example.com", "Drive2024!");
    }

    @After
    public void stopPortal() {
        AppDriver.stopPortal(portal);
    }

    /**
     * Reads the text of a view that must be a TextView, which keeps the assertions short.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The side menu's first row is the driver's own. Tapping it starts the driver profile screen,
     * which is then laid out at 480 x 800 so its lists bind.
     */
    private DriverProfileActivity openDriverProfile() {
        ProfileFixtures.tapProfileRow(main);
        DriverProfileActivity profile = AppDriver.next(main, DriverProfileActivity.class);
        ProfileFixtures.layOut(profile);
        return profile;
    }

    /** The profile editor, from the driver's profile, with the display name the leaderboard asks for. */
    private EditProfileActivity openProfileEditor(DriverProfileActivity profile) {
        // The edit menu item starts the profile editor from the profile screen.
        shadowOf(profile).clickMenuItem(ViewIds.edit_option);
        EditProfileActivity editor = AppDriver.next(profile, EditProfileActivity.class);
        // Laid out before typing, then given a display name because the leaderboard requires one.
        ProfileFixtures.layOut(editor);
        ((EditText) editor.findViewById(ViewIds.display_name_et)).setText("AnnD");
        return editor;
    }

    /**
     * Taps the side-menu row for the vehicle and then waits until the vehicle profile shows that
     * name, since the vehicle data arrives after the screen opens.
     */
    private VehicleProfileActivity openVehicle(String name) {
        AppDriver.tapMenuRow(main, name);
        VehicleProfileActivity vehicle = AppDriver.next(main, VehicleProfileActivity.class);
        AppDriver.waitFor(() -> name.contentEquals(((TextView) vehicle.findViewById(ViewIds.view_profile_name)).getText()));
        return vehicle;
    }

    @Test
    public void driverProfileShowsTodaysTripsAndTheDrivingHistory() {
        signInAnn();
        DriverProfileActivity profile = openDriverProfile();
        assertEquals("Ann Driver", text(profile, ViewIds.view_profile_name));
        RecyclerView trips = profile.findViewById(ViewIds.profile_trip_list);
        // Ann's trip t1 starts at TODAY, so the trips list for today is expected to be non-empty.
        AppDriver.waitFor(() -> trips.getAdapter() != null && trips.getAdapter().getItemCount() > 0);

        ViewPager pager = profile.findViewById(ViewIds.activity_profile_view_pager);
        // Page 1 is the driving history. The screen is laid out again so the newly selected page
        // binds its views.
        pager.setCurrentItem(1);
        ProfileFixtures.layOut(profile);
        RecyclerView history = profile.findViewById(ViewIds.recycler);
        // The year's card and this month's (and the month before's) summaries.
        AppDriver.waitFor(() -> history.getVisibility() == View.VISIBLE && history.getAdapter().getItemCount() >= 2);
    }

    @Test
    public void editedProfileIsSavedAndShown() {
        signInAnn();
        DriverProfileActivity profile = openDriverProfile();
        EditProfileActivity editor = openProfileEditor(profile);
        ((EditText) editor.findViewById(ViewIds.first_name_et)).setText("Anna");
        ((EditText) editor.findViewById(ViewIds.city_et)).setText("San Jose");
        // The save menu item sends the edited profile, and the screen finishes only after the
        // reply.
        shadowOf(editor).clickMenuItem(ViewIds.save_option);
        AppDriver.waitFor(editor::isFinishing);
        // Hands the editor's result back to the profile screen, which then shows the new first
        // name with the kept last name: "Anna" + " " + "Driver".
        AppDriver.handBackResult(editor);

        assertEquals("Anna Driver", text(profile, ViewIds.view_profile_name));
        // The saved profile travels back as a Serializable extra under "USER_PROFILE".
        UserProfile saved = (UserProfile) shadowOf(editor).getResultIntent().getSerializableExtra("USER_PROFILE");
        assertEquals("San Jose", saved.getCity());
    }

    @Test
    public void pickedAndCroppedPictureBecomesTheAvatar() throws Exception {
        signInAnn();
        EditProfileActivity editor = openProfileEditor(openDriverProfile());
        // Tapping the photo starts the picture picker for a result.
        editor.findViewById(ViewIds.profile_photo).performClick();
        // The driver picks a picture in the phone's picker.
        ShadowActivity.IntentForResult picker = shadowOf(editor).getNextStartedActivityForResult();
        // Takes the start recorded on the application off its queue, so it is not mistaken for a
        // later screen.
        shadowOf(AppDriver.app()).getNextStartedActivity();
        // A 40 x 40 bitmap returned under "data" stands for the chosen picture, and receiving it
        // opens the crop screen.
        shadowOf(editor).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888)));
        EditPhotoActivity crop = AppDriver.next(editor, EditPhotoActivity.class);
        // Saving the crop hands the cropped picture back to the editor, which must happen before
        // the profile itself is saved.
        shadowOf(crop).clickMenuItem(ViewIds.save_option);
        AppDriver.handBackResult(crop);

        // Saving the profile uploads the picture, and the saved profile's avatar holds the URL
        // where the portal serves it.
        shadowOf(editor).clickMenuItem(ViewIds.save_option);
        AppDriver.waitFor(editor::isFinishing);
        UserProfile saved = (UserProfile) shadowOf(editor).getResultIntent().getSerializableExtra("USER_PROFILE");
        // The portal serves the picture it was sent.
        assertTrue(new URL(saved.getAvatar()).openConnection().getContentLengthLong() > 0);
    }

    @Test
    public void passwordChangedOnTheAccountScreenSignsIn() throws Exception {
        signInAnn();
        AppDriver.tapMenuRow(main, "Change Password");
        AccountActivity account = AppDriver.next(main, AccountActivity.class);
        // Waits until the account screen has loaded the name, so the change-password button is
        // ready.
        AppDriver.waitFor(() -> "Ann Driver".equals(text(account, ViewIds.account_tv_name_value)));
        AppDriver.tap(account.getWindow().getDecorView(), ViewIds.account_bt_change_password);
        ChangePasswordActivity change = AppDriver.next(account, ChangePasswordActivity.class);
        ((EditText) change.findViewById(ViewIds.change_password_et_current_password)).setText("Drive2024!");
        ((EditText) change.findViewById(ViewIds.change_password_et_new_password)).setText("Better2025!");
        ((EditText) change.findViewById(ViewIds.change_password_et_confirm_new_password)).setText("Better2025!");
        // The current password and two matching new ones go in, and the screen finishes once the
        // change is accepted.
        change.findViewById(ViewIds.change_pasword_bt_save).performClick();
        AppDriver.waitFor(change::isFinishing);

        // Signs out once the main screen has loaded, and in again with the new password on the
        // sign-in screen the app opens.
        ProfileFixtures.waitForQueuedRequests();
        // Signing out opens the onboarding screen. The welcome, account-type and credentials steps
        // then follow in that order.
        AppDriver.tapMenuRow(main, "Sign out");
        OnBoardActivity onboarding = AppDriver.next(main, OnBoardActivity.class);
        AppDriver.tap(AppDriver.shown(onboarding, WelcomeFragment.class), ViewIds.sign_in_btn);
        AppDriver.tap(AppDriver.shown(onboarding, AccountTypeFragment.class), ViewIds.primary_server_button);
        AppDriver.enterCredentials(onboarding, "ann@example.com", "Better2025!");
        // Reaching the main screen with the new password is the check that the change took effect.
        AppDriver.next(onboarding, TelematicsActivity.class);
    }

    @Test
    public void vehicleProfileEditSavesNicknameAndPlateAndKeepsTheOtherVehicle() {
        signInAnn();
        VehicleProfileActivity vehicle = openVehicle("Red car");
        // The same edit menu id as the driver profile starts the vehicle editor here.
        shadowOf(vehicle).clickMenuItem(ViewIds.edit_option);
        EditVehicleProfileActivity editor = AppDriver.next(vehicle, EditVehicleProfileActivity.class);
        ((EditText) editor.findViewById(ViewIds.vehicle_nickname_et)).setText("Weekend car");
        ((EditText) editor.findViewById(ViewIds.vehicle_license_plate_part_one)).setText("XYZ");
        ((EditText) editor.findViewById(ViewIds.vehicle_license_plate_part_two)).setText("AB");
        ((EditText) editor.findViewById(ViewIds.vehicle_license_plate_part_three)).setText("123");
        // The nickname and the three parts of the plate are sent together when the editor saves.
        shadowOf(editor).clickMenuItem(ViewIds.save_option);
        AppDriver.waitFor(editor::isFinishing);
        AppDriver.handBackResult(editor);
        // After the result is handed back, the vehicle screen shows the new nickname.
        assertEquals("Weekend car", text(vehicle, ViewIds.view_profile_name));

        // Back in the side menu, both vehicles are still there.
        vehicle.onBackPressed();
        // Waiting for the other vehicle's name to appear checks that it is still in the side menu
        // after the edit.
        openVehicle("Old truck");
    }

    @Test
    public void vehicleNicknameTypedWithSpacesAfterItIsSavedWithoutThem() {
        signInAnn();
        VehicleProfileActivity vehicle = openVehicle("Red car");
        shadowOf(vehicle).clickMenuItem(ViewIds.edit_option);
        EditVehicleProfileActivity editor = AppDriver.next(vehicle, EditVehicleProfileActivity.class);
        // A long nickname, typed with two trailing spaces.
        String nickname = "The red car we take to the lake every summer day";
        ((EditText) editor.findViewById(ViewIds.vehicle_nickname_et)).setText(nickname + "  ");
        shadowOf(editor).clickMenuItem(ViewIds.save_option);
        AppDriver.waitFor(editor::isFinishing);
        AppDriver.handBackResult(editor);
        // The trailing spaces are dropped, and the rest of the nickname is kept in full.
        assertEquals(nickname, text(vehicle, ViewIds.view_profile_name));
    }

    @Test
    public void vehicleHealthListsTheTroubleCodeAndItsRepairCosts() {
        signInAnn();
        VehicleProfileActivity vehicle = openVehicle("Red car");
        ((ViewPager) vehicle.findViewById(ViewIds.activity_profile_view_pager)).setCurrentItem(1);
        // Page 1 is the health tab, laid out so that its list binds.
        ProfileFixtures.layOut(vehicle);
        RecyclerView codes = vehicle.findViewById(ViewIds.reported_codes_list);
        // The engine status, the code's card and the disclaimer.
        AppDriver.waitFor(() -> codes.getAdapter() != null && codes.getAdapter().getItemCount() == 3);
        // The list is measured up to 4000 pixels high so that all three rows bind before their
        // views are looked up.
        ProfileFixtures.laidOut(codes);
        // The fixture reports engineOn true, so the status shows the "on" string.
        assertEquals(vehicle.getString(com.melriro.telematics.R.string.vh_on), text(vehicle, ViewIds.engine_light_status));
        TextView code = codes.findViewById(ViewIds.trouble_code);
        // The title comes from the trouble code's catalogue entry.
        assertEquals("P0300 Misfire", code.getText().toString());

        ((View) code.getParent()).performClick();
        RepairPalCodeDetailsActivity details = AppDriver.next(vehicle, RepairPalCodeDetailsActivity.class);
        RecyclerView items = details.findViewById(ViewIds.solutions_list);
        // The code, its diagnosis, one repair and the footer.
        AppDriver.waitFor(() -> items.getAdapter().getItemCount() == 4);
        ProfileFixtures.laidOut(items);
        // The diagnosis range comes from the repair data: minPrice 88 and maxPrice 111.
        assertEquals("$88 - $111", text(details, ViewIds.diagnosis_estimate_cost));
        ((View) items.findViewById(ViewIds.solution_name).getParent()).performClick();
        SolutionDetailsActivity repair = AppDriver.next(details, SolutionDetailsActivity.class);
        assertEquals("$50 - $70", text(repair, ViewIds.labor_price_range));
        // The total adds labour and parts at each end: 50 + 20 = 70 and 70 + 40 = 110.
        assertEquals("$70 - $110", text(repair, ViewIds.total_price_range));
    }

    @Test
    public void serviceCentresNearTheDriverAreListedAndShown() {
        signInAnn();
        AppDriver.tapMenuRow(main, "Service locations");
        FindServiceCenterActivity finder = AppDriver.next(main, FindServiceCenterActivity.class);
        RecyclerView shops = finder.findViewById(ViewIds.recycler);
        // The list is laid out again on every poll, because rows bind only at layout. The test
        // expects the San Francisco shop to come first, nearest the GPS fix.
        AppDriver.waitFor(() -> {
            TextView first = ProfileFixtures.laidOut(shops).findViewById(ViewIds.name);
            return first != null && "Bay Auto".contentEquals(first.getText());
        });
        ((View) shops.findViewById(ViewIds.name).getParent()).performClick();
        RepairPalServiceLocationActivity shop = AppDriver.next(finder, RepairPalServiceLocationActivity.class);
        // The address is shown as the street, a newline, then "city, state zip".
        assertEquals("1 Main St\nSan Francisco, CA 94105", text(shop, ViewIds.service_location_address));
    }

    @Test
    public void leaderboardAsksForADisplayNameAndShowsAnotherDriversProfile() {
        // Dan records by phone and has no display name yet.
        main = AppDriver.signIn("dan@example.com", "Dan2024!");
        // Dan has no display name, so joining a board first asks for one.
        AppDriver.tapMenuRow(main, "Leaderboard");
        RecyclerView boards = AppDriver.shownScreen(main, LeaderboardListFragment.class).getView().findViewById(ViewIds.leadearboards_list);
        AppDriver.waitFor(() -> ProfileFixtures.laidOut(boards).findViewById(ViewIds.join_button) != null);
        AppDriver.tap(boards, ViewIds.join_button);
        // The latest dialog is the name prompt, and its positive button saves the name.
        AlertDialog name = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) name.findViewById(ViewIds.input_text)).setText("DanM");
        name.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The name is saved, then Dan joins.
        AppDriver.waitFor(() -> "DanM".equals(SessionManager.getInstance().loadUserProfile(main).getDisplayLabel()));
        // Joining happens only after the name is saved. The join button then goes away.
        AppDriver.waitFor(() -> ProfileFixtures.laidOut(boards).findViewById(ViewIds.join_button).getVisibility() == View.GONE);

        ((View) boards.findViewById(ViewIds.title).getParent()).performClick();
        // Clicking a board title opens the public leaderboard.
        PublicLeaderboardActivity board = AppDriver.next(main, PublicLeaderboardActivity.class);
        RecyclerView leaders = board.findViewById(ViewIds.leaders_list);
        AppDriver.waitFor(() -> ProfileFixtures.laidOut(leaders).getChildCount() > 0);
        // The first leader is Bob, who opted in with a score for the current month.
        leaders.getChildAt(0).performClick();
        LeaderboardProfileActivity bob = AppDriver.next(board, LeaderboardProfileActivity.class);
        // Bob shares his profile, so the info block is shown, and his driverType COMMUTER reads as
        // "Commuter".
        AppDriver.waitFor(() -> bob.findViewById(ViewIds.info_container).getVisibility() == View.VISIBLE);
        assertEquals("Commuter", text(bob, ViewIds.driver_type));
        assertEquals("Drives to work", text(bob, ViewIds.description));
    }

    @Test
    public void vehicleTimeZoneIsUploadedAtStart() {
        signInAnn();
        // A vehicle request for Ann's first vehicle, used below to fetch the vehicle list again
        // from the portal.
        VehicleRequest.Builder builder = new VehicleRequest.Builder();
        builder.setUserId("1001");
        builder.setVehicleId("2001");
        // Waits until the cached vehicle holds the device's time zone id, which is set at start.
        AppDriver.waitFor(() -> TimeZone.getDefault().getID().equals(Automobiles.getInstance().getVehicle("2001").getTimeZoneId()));
        // Fetching again must return the same id, so the id reached the portal and was not only
        // cached.
        assertEquals(TimeZone.getDefault().getID(), builder.build(main).fetchVehicles(main, true).getVehicle("2001").getTimeZoneId());
    }

    @Test
    public void findMyCarMarksWhereTheLastTripEndedOrSaysTheVehicleHasNone() throws Exception {
        signInAnn();
        AppDriver.tapMenuRow(main, "Find my car");
        FindMyCarScreen screen = AppDriver.shownScreen(main, FindMyCarScreen.class);
        // getMapController is declared on BaseFragment and is not accessible from here, so it is
        // made accessible and invoked by reflection.
        Method controller = BaseFragment.class.getDeclaredMethod("getMapController");
        controller.setAccessible(true);
        MapController map = (MapController) controller.invoke(screen);
        // The first vehicle's last trip gives the map a target.
        AppDriver.waitFor(() -> !map.getTargets().isEmpty());

        ((Spinner) screen.getView().findViewById(ViewIds.find_my_vehicle_spinner_vehicle)).setSelection(1);
        // Selecting index 1 picks the second vehicle, which has no trips in the fixture data.
        TextView error = screen.getView().findViewById(ViewIds.activity_find_my_vehicle_tv_error);
        // With no trip to show, the screen displays the need-a-trip message instead of a target.
        AppDriver.waitFor(() -> main.getString(com.melriro.telematics.R.string.find_my_vehicle_need_trip).contentEquals(error.getText()));
    }
}
