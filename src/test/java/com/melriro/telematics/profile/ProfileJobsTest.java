package com.melriro.telematics.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.melriro.maps4.MapController;
import com.melriro.portal.PortalServer;
import com.melriro.telematics.BaseFragment;
import com.melriro.telematics.data.Automobiles;
import com.melriro.telematics.data.carriage.vehicle.VehicleRequest;
import com.melriro.telematics.data.carriage.vehicle.VehicleTimeZoneTask;
import com.melriro.telematics.drawable.ViewIds;
import com.melriro.telematics.findmyvehicle.FindMyCarScreen;
import com.melriro.telematics.repairpal.FindServiceCenterActivity;
import com.melriro.telematics.repairpal.RepairPalCodeDetailsActivity;
import com.melriro.telematics.repairpal.RepairPalServiceLocationActivity;
import com.melriro.telematics.repairpal.RepairPalTroubleCodeData;
import com.melriro.telematics.repairpal.SolutionDetailsActivity;
import com.melriro.telematics.base.provider.BaseProvider2;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicReference;

/**
 * One test a job of the profile and vehicle screens, each opened as the app opens it (its intent,
 * its menu item, or the fragment in its host), against the portal stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ProfileJobsTest {
    private PortalServer portal;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void startPortal() throws Exception {
        portal = ProfileFixtures.startPortal("\"AVATAR_IMAGE_MAX_SIZE\": \"500000\"");
        ProfileFixtures.signIn();
        // The limit is kept process-wide; another test class may have left a smaller one.
        EditPhotoActivity.maxImageSize = 0;
    }

    @After
    public void stopPortal() {
        System.clearProperty("PortalUrl");
        portal.stop();
    }

    private static void layOut(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 480, 800);
        ProfileFixtures.idle();
    }

    @Test
    public void driverProfileShowsTodaysTripsAndTheDrivingHistory() {
        Intent intent = new Intent(app, DriverProfileActivity.class).putExtra(UserProfile.EXTRA_PROFILE, new UserProfile(ProfileFixtures.ANN));
        DriverProfileActivity activity = Robolectric.buildActivity(DriverProfileActivity.class, intent).setup().get();
        layOut(activity);
        assertEquals("Ann Driver", ((TextView) activity.findViewById(ViewIds.view_profile_name)).getText().toString());
        ViewPager pager = activity.findViewById(ViewIds.activity_profile_view_pager);
        assertEquals(2, pager.getAdapter().getCount());

        RecyclerView trips = activity.findViewById(ViewIds.profile_trip_list);
        ProfileFixtures.waitFor(() -> trips.getAdapter() != null && trips.getAdapter().getItemCount() > 0);

        pager.setCurrentItem(1);
        layOut(activity);
        RecyclerView history = activity.findViewById(ViewIds.recycler);
        // The year's card and this month's (and the month before's) summaries.
        ProfileFixtures.waitFor(() -> history.getVisibility() == View.VISIBLE && history.getAdapter().getItemCount() >= 2);
    }

    @Test
    public void editedProfileIsSavedAndReturned() {
        UserProfile ann = new UserProfile(ProfileFixtures.ANN);
        ann.setPublicDisplayName("AnnD");
        Intent intent = new Intent(app, EditProfileActivity.class).putExtra("USER_PROFILE", ann);
        EditProfileActivity activity = Robolectric.buildActivity(EditProfileActivity.class, intent).setup().get();
        layOut(activity);
        ((EditText) activity.findViewById(ViewIds.first_name_et)).setText("Anna");
        ((EditText) activity.findViewById(ViewIds.city_et)).setText("San Jose");

        shadowOf(activity).clickMenuItem(ViewIds.save_option);
        ProfileFixtures.waitFor(activity::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        UserProfile saved = (UserProfile) shadowOf(activity).getResultIntent().getSerializableExtra("USER_PROFILE");
        assertEquals("Anna", saved.getFirstName());
        assertEquals("AnnD", saved.getDisplayName());
        assertEquals("San Jose", saved.getCity());
    }

    @Test
    public void croppedPictureBecomesTheAvatar() throws Exception {
        Intent picked = new Intent().putExtra("data", Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888));
        EditPhotoActivity crop = Robolectric.buildActivity(EditPhotoActivity.class,
                new Intent(app, EditPhotoActivity.class).putExtra("BITMAP_INTENT", picked)).setup().get();
        shadowOf(crop).clickMenuItem(ViewIds.save_option);
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        Uri cropped = shadowOf(crop).getResultIntent().getParcelableExtra("CROPPED_URI");
        // The editor deletes the cropped file once it is sent, so its size is taken now.
        long sent = new File(cropped.getPath()).length();
        assertTrue(sent > 0);

        UserProfile ann = new UserProfile(ProfileFixtures.ANN);
        ann.setPublicDisplayName("AnnD");
        EditProfileActivity editor = Robolectric.buildActivity(EditProfileActivity.class,
                new Intent(app, EditProfileActivity.class).putExtra("USER_PROFILE", ann)).setup().get();
        layOut(editor);
        Fragment basic = editor.getSupportFragmentManager().getFragments().get(0);
        basic.onActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("CROPPED_URI", cropped));
        shadowOf(editor).clickMenuItem(ViewIds.save_option);
        ProfileFixtures.waitFor(editor::isFinishing);

        UserProfile saved = (UserProfile) shadowOf(editor).getResultIntent().getSerializableExtra("USER_PROFILE");
        assertNotNull(saved.getAvatar());
        // The portal serves the picture it was sent.
        assertEquals(sent, new URL(saved.getAvatar()).openConnection().getContentLengthLong());
    }

    @Test
    public void accountScreenOpensThePasswordChange() {
        Intent intent = new Intent(app, AccountActivity.class).putExtra(UserProfile.EXTRA_PROFILE, new UserProfile(ProfileFixtures.ANN));
        AccountActivity account = Robolectric.buildActivity(AccountActivity.class, intent).setup().get();
        assertEquals("Ann Driver", ((TextView) account.findViewById(ViewIds.account_tv_name_value)).getText().toString());
        account.findViewById(ViewIds.account_bt_change_password).performClick();
        Intent next = shadowOf(account).getNextStartedActivity();
        assertEquals(ChangePasswordActivity.class.getName(), next.getComponent().getClassName());

        ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class, next).setup().get();
        ((EditText) change.findViewById(ViewIds.change_password_et_current_password)).setText("Drive2024!");
        ((EditText) change.findViewById(ViewIds.change_password_et_new_password)).setText("Better2025!");
        ((EditText) change.findViewById(ViewIds.change_password_et_confirm_new_password)).setText("Better2025!");
        change.findViewById(ViewIds.change_pasword_bt_save).performClick();
        ProfileFixtures.waitFor(change::isFinishing);
        assertEquals(change.getString(com.melriro.telematics.R.string.password_changed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void vehicleProfileEditSavesNicknameAndPlate() {
        Intent intent = new Intent(app, VehicleProfileActivity.class)
                .putExtra(Automobiles.Vehicle.EXTRA_VEHICLE, (Parcelable) ProfileFixtures.vehicle())
                .putExtra(UserProfile.EXTRA_PROFILE, new UserProfile(ProfileFixtures.ANN));
        VehicleProfileActivity profile = Robolectric.buildActivity(VehicleProfileActivity.class, intent).setup().get();
        TextView name = profile.findViewById(ViewIds.view_profile_name);
        ProfileFixtures.waitFor(() -> "Red car".contentEquals(name.getText()));

        shadowOf(profile).clickMenuItem(ViewIds.edit_option);
        Intent edit = shadowOf(profile).getNextStartedActivity();
        EditVehicleProfileActivity editor = Robolectric.buildActivity(EditVehicleProfileActivity.class, edit).setup().get();
        ((EditText) editor.findViewById(ViewIds.vehicle_nickname_et)).setText("Weekend car");
        ((EditText) editor.findViewById(ViewIds.vehicle_license_plate_part_one)).setText("XYZ");
        ((EditText) editor.findViewById(ViewIds.vehicle_license_plate_part_two)).setText("AB");
        ((EditText) editor.findViewById(ViewIds.vehicle_license_plate_part_three)).setText("123");
        shadowOf(editor).clickMenuItem(ViewIds.save_option);
        ProfileFixtures.waitFor(editor::isFinishing);

        Automobiles.Vehicle saved = shadowOf(editor).getResultIntent().getParcelableExtra(Automobiles.Vehicle.EXTRA_VEHICLE);
        assertEquals("Weekend car", saved.getNickname());
        assertEquals("XYZ-AB123", saved.getLicensePlate());
    }

    @Test
    public void vehicleHealthListsTheReportedTroubleCode() {
        VehicleHealthFragment health = new VehicleHealthFragment();
        Bundle args = new Bundle();
        args.putParcelable(Automobiles.Vehicle.EXTRA_VEHICLE, ProfileFixtures.vehicle());
        health.setArguments(args);
        ProfileFixtures.HostActivity host = ProfileFixtures.host(health);

        RecyclerView codes = host.findViewById(ViewIds.reported_codes_list);
        // The engine status, the code's card and the disclaimer.
        ProfileFixtures.waitFor(() -> codes.getAdapter() != null && codes.getAdapter().getItemCount() == 3);
        ProfileFixtures.laidOut(codes);
        assertEquals(host.getString(com.melriro.telematics.R.string.vh_on),
                ((TextView) codes.findViewById(ViewIds.engine_light_status)).getText().toString());
        assertEquals("P0300 Misfire", ((TextView) codes.findViewById(ViewIds.trouble_code)).getText().toString());
    }

    @Test
    public void troubleCodeDetailsLeadToTheRepairsCosts() throws Exception {
        ProfileFixtures.locateInSanFrancisco();
        RepairPalTroubleCodeData code = new RepairPalTroubleCodeData(new JSONArray("[{\"code\": \"P0300\", \"title\": \"P0300 Misfire\","
                + " \"section\": \"Engine\", \"description\": \"The engine misfires.\"}]"));
        Intent intent = new Intent(app, RepairPalCodeDetailsActivity.class)
                .putExtra(RepairPalCodeDetailsActivity.EXTRA_TROUBLE_CODE_DATA, code)
                .putExtra(RepairPalCodeDetailsActivity.EXTRA_VEHICLE, (Parcelable) ProfileFixtures.vehicle());
        RepairPalCodeDetailsActivity details = Robolectric.buildActivity(RepairPalCodeDetailsActivity.class, intent).setup().get();
        RecyclerView items = details.findViewById(ViewIds.solutions_list);
        // The code, its diagnosis, one repair and the footer.
        ProfileFixtures.waitFor(() -> items.getAdapter().getItemCount() == 4);
        ProfileFixtures.laidOut(items);
        assertEquals("$88 - $111", ((TextView) items.findViewById(ViewIds.diagnosis_estimate_cost)).getText().toString());
        ((View) items.findViewById(ViewIds.solution_name).getParent()).performClick();

        Intent solution = shadowOf(details).getNextStartedActivity();
        SolutionDetailsActivity repair = Robolectric.buildActivity(SolutionDetailsActivity.class, solution).setup().get();
        assertEquals("New plugs for every cylinder", ((TextView) repair.findViewById(ViewIds.solution_description_details)).getText().toString());
        assertEquals("$50 - $70", ((TextView) repair.findViewById(ViewIds.labor_price_range)).getText().toString());
        assertEquals("$20 - $40", ((TextView) repair.findViewById(ViewIds.parts_price_range)).getText().toString());
        assertEquals("$70 - $110", ((TextView) repair.findViewById(ViewIds.total_price_range)).getText().toString());
    }

    @Test
    public void serviceCentresNearTheDriverAreListedAndShown() {
        ProfileFixtures.locateInSanFrancisco();
        Intent intent = new Intent(app, FindServiceCenterActivity.class)
                .putExtra(FindServiceCenterActivity.EXTRA_VEHICLE, (Parcelable) ProfileFixtures.vehicle());
        FindServiceCenterActivity finder = Robolectric.buildActivity(FindServiceCenterActivity.class, intent).setup().get();
        RecyclerView shops = finder.findViewById(ViewIds.recycler);
        ProfileFixtures.waitFor(() -> {
            ProfileFixtures.laidOut(shops);
            TextView first = shops.findViewById(ViewIds.name);
            return first != null && "Bay Auto".contentEquals(first.getText());
        });
        ((View) shops.findViewById(ViewIds.name).getParent()).performClick();

        Intent shop = shadowOf(finder).getNextStartedActivity();
        RepairPalServiceLocationActivity details = Robolectric.buildActivity(RepairPalServiceLocationActivity.class, shop).setup().get();
        assertEquals("1 Main St\nSan Francisco, CA 94105",
                ((TextView) details.findViewById(ViewIds.service_location_address)).getText().toString());
    }

    @Test
    public void anotherDriversPublicProfileIsShown() {
        Intent intent = new Intent(app, LeaderboardProfileActivity.class).putExtra(UserProfile.EXTRA_PROFILE, new UserProfile(ProfileFixtures.BOB));
        LeaderboardProfileActivity activity = Robolectric.buildActivity(LeaderboardProfileActivity.class, intent).setup().get();
        View info = activity.findViewById(ViewIds.info_container);
        ProfileFixtures.waitFor(() -> info.getVisibility() == View.VISIBLE);
        assertEquals("Commuter", ((TextView) activity.findViewById(ViewIds.driver_type)).getText().toString());
        assertEquals("Drives to work", ((TextView) activity.findViewById(ViewIds.description)).getText().toString());
    }

    @Test
    public void displayNameUpdateIsSent() {
        AtomicReference<UserProfile> result = new AtomicReference<>();
        new UpdateProfileTask(app, "1001", "Ann", "Driver", "ann@example.com", "AnnieD", new BaseProvider2.ProviderCallback<UserProfile>() {
            @Override
            public void onSuccess(UserProfile profile) {
                result.set(profile);
            }

            @Override
            public void onError(int statusCode, String errorCode, String errorMessage) {
            }
        }).execute();
        ProfileFixtures.waitFor(() -> result.get() != null);
        assertEquals("AnnieD", result.get().getDisplayName());
    }

    @Test
    public void vehicleTimeZoneIsUploaded() {
        Automobiles.Vehicle vehicle = ProfileFixtures.vehicle();
        new VehicleTimeZoneTask(TimeZone.getTimeZone("America/Chicago"), app).execute(vehicle);
        ProfileFixtures.waitFor(() -> "America/Chicago".equals(vehicle.getTimeZoneId()));
        VehicleRequest.Builder builder = new VehicleRequest.Builder();
        builder.setUserId("1001");
        builder.setVehicleId("2001");
        Automobiles.Vehicle stored = builder.build(app).fetchVehicles(app, true).getVehicle("2001");
        assertEquals("America/Chicago", stored.getTimeZoneId());
    }

    @Test
    public void findMyCarMarksWhereTheLastTripEnded() throws Exception {
        ProfileFixtures.locateInSanFrancisco();
        FindMyCarScreen screen = new FindMyCarScreen();
        ProfileFixtures.host(screen);
        Method controller = BaseFragment.class.getDeclaredMethod("getMapController");
        controller.setAccessible(true);
        ProfileFixtures.waitFor(() -> {
            try {
                MapController map = (MapController) controller.invoke(screen);
                return map != null && !map.getTargets().isEmpty();
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        });
    }

    /**
     * A host for the time zone list, which is a framework ListFragment.
     */
    public static class TimeZoneHost extends Activity implements TimeZonePicker.TimeZoneSelectionListener {
        TimeZone selected;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            FrameLayout frame = new FrameLayout(this);
            frame.setId(ViewIds.fragment_container);
            setContentView(frame);
        }

        @Override
        public void onTimeZoneSelected(TimeZone item) {
            selected = item;
        }
    }

    @Test
    public void timeZonePickerListsZonesByOffsetAndReportsTheChoice() {
        TimeZoneHost host = Robolectric.buildActivity(TimeZoneHost.class).setup().get();
        TimeZonePicker picker = new TimeZonePicker();
        host.getFragmentManager().beginTransaction().replace(ViewIds.fragment_container, picker).commitNow();
        ProfileFixtures.idle();
        ListView list = picker.getListView();
        assertEquals(22, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        assertEquals("Pacific/Honolulu", host.selected.getID());
    }

    @Test
    public void singleValueEditorReturnsTheNewValue() {
        Intent intent = new Intent(app, EditSingleTextValueActivity.class)
                .putExtra("com.melriro.telematics.profile.NAME", "Nickname")
                .putExtra("com.melriro.telematics.profile.VALUE", "Red car")
                .putExtra("com.melriro.telematics.profile.ID", "nickName");
        EditSingleTextValueActivity activity = Robolectric.buildActivity(EditSingleTextValueActivity.class, intent).setup().get();
        EditText value = activity.findViewById(ViewIds.edit_single_et_value);
        value.setText("Blue car");
        activity.onEditorAction(value, EditorInfo.IME_ACTION_DONE, null);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("Blue car", shadowOf(activity).getResultIntent().getStringExtra("com.melriro.telematics.profile.VALUE"));
        assertEquals("nickName", shadowOf(activity).getResultIntent().getStringExtra("com.melriro.telematics.profile.ID"));
    }
}
