/*
 * Robolectric tests that drive the vehicle editor, profile editor, photo crop, leaderboard
 * profile, vehicle health and service-center screens against a local portal. Each test checks one
 * rule or error path through toasts, tooltips, field errors, result codes or view visibility.
 * Before each test the portal is started with an avatar size limit of 100, a driver is signed in,
 * and the static crop limit is reset. After each test the portal URL property is cleared and the
 * server stopped. Saves are triggered by clicking the save menu item, and answers that arrive
 * later are awaited with the fixtures' bounded wait instead of being asserted at once.
 */
package com.melriro.telematics.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.RequestQueue;
import com.melriro.portal.PortalServer;
import com.melriro.telematics.R;
import com.melriro.telematics.base.provider.ProviderRequest;
import com.melriro.telematics.data.Automobiles;
import com.melriro.telematics.data.carriage.vehicle.VehicleRequest;
import com.melriro.telematics.drawable.ViewIds;
import com.melriro.telematics.repairpal.FindServiceCenterActivity;
import com.melriro.telematics.repairpal.RepairPalClient;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The rules the profile and vehicle jobs rest on, and their error paths: the licence plate, the
 * display name, the picture's size, names the portal can't take, the vehicle's time zone, profiles
 * not shared, vehicles the repair service does not support, a vehicle's health left before it is
 * answered, the avatar's initials and places without repair shops.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ProfileRulesTest {
    /**
     * Started fresh for every test and stopped in stopPortal, so no test sees another's portal
     * data.
     */
    private PortalServer portal;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void startPortal() throws Exception {
        // The portal config sets AVATAR_IMAGE_MAX_SIZE to 100, the value the picture test later
        // waits to see in EditPhotoActivity.maxImageSize.
        portal = ProfileFixtures.startPortal("\"AVATAR_IMAGE_MAX_SIZE\": \"100\"");
        ProfileFixtures.signIn();
        // The limit is static, so it is reset to 0 here. A value learned in one test then can't
        // satisfy the picture test's wait before this test's crop screen has fetched it.
        EditPhotoActivity.maxImageSize = 0;
    }

    @After
    public void stopPortal() {
        // The property is cleared before the server stops, so nothing built afterwards points at a
        // server that is gone.
        System.clearProperty("PortalUrl");
        portal.stop();
    }

    /**
     * Opens the vehicle editor for the fixture vehicle with an empty policy number, fills the
     * three plate parts and presses save. The activity is returned so the caller can check whether
     * the save let it finish.
     */
    private EditVehicleProfileActivity vehicleEditor(String one, String two, String three) {
        Intent intent = new Intent(app, EditVehicleProfileActivity.class)
                .putExtra(Automobiles.Vehicle.EXTRA_VEHICLE, (Parcelable) ProfileFixtures.vehicle())
                .putExtra("policyNumber", "");
        EditVehicleProfileActivity editor = Robolectric.buildActivity(EditVehicleProfileActivity.class, intent).setup().get();
        ((EditText) editor.findViewById(ViewIds.vehicle_license_plate_part_one)).setText(one);
        ((EditText) editor.findViewById(ViewIds.vehicle_license_plate_part_two)).setText(two);
        ((EditText) editor.findViewById(ViewIds.vehicle_license_plate_part_three)).setText(three);
        shadowOf(editor).clickMenuItem(ViewIds.save_option);
        return editor;
    }

    /**
     * Returns the text of the most recent popup window, or null when none has been shown; the
     * popup's content view is taken to be a TextView.
     */
    private static String latestTooltip() {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return popup != null ? ((TextView) popup.getContentView()).getText().toString() : null;
    }

    @Test
    public void licencePlateIsSentWholeOrEmptyAndThePortalChecksIt() {
        // A partly filled plate is not sent.
        EditVehicleProfileActivity partly = vehicleEditor("AB", "", "");
        // Asserted without waiting, because the partly filled plate is caught in the editor before
        // any request goes out.
        assertEquals(app.getString(R.string.license_plate_not_filled_error), ShadowToast.getTextOfLatestToast());
        assertFalse(partly.isFinishing());

        // Lower-case letters pass the editor, and the portal refuses them.
        EditVehicleProfileActivity refused = vehicleEditor("abc", "de", "12");
        // The refusal arrives only with the portal's answer, so the tooltip is waited for rather
        // than checked at once.
        ProfileFixtures.waitFor(() -> app.getString(R.string.license_plate_validation_error).equals(latestTooltip()));
        assertFalse(refused.isFinishing());

        // An empty plate clears it.
        EditVehicleProfileActivity empty = vehicleEditor("", "", "");
        ProfileFixtures.waitFor(empty::isFinishing);
        // With all three parts empty the editor finishes and returns the vehicle in its result
        // intent. There the plate is null, not an empty string.
        Automobiles.Vehicle saved = shadowOf(empty).getResultIntent().getParcelableExtra(Automobiles.Vehicle.EXTRA_VEHICLE);
        assertNull(saved.getLicensePlate());
    }

    @Test
    public void emptyDisplayNameIsAskedForWhileTheLeaderboardHasDrivers() {
        // Ann's profile here has no public display name, so save shows the fragment tagged
        // EditProfileActivity.TAG instead of finishing.
        Intent intent = new Intent(app, EditProfileActivity.class).putExtra("USER_PROFILE", new UserProfile(ProfileFixtures.ANN));
        EditProfileActivity editor = Robolectric.buildActivity(EditProfileActivity.class, intent).setup().get();
        ProfileFixtures.layOut(editor);
        shadowOf(editor).clickMenuItem(ViewIds.save_option);
        ProfileFixtures.waitFor(() -> editor.getSupportFragmentManager().findFragmentByTag(EditProfileActivity.TAG) != null);
        assertFalse(editor.isFinishing());
    }

    @Test
    public void namesWithMarkupAreNotSaved() {
        UserProfile ann = new UserProfile(ProfileFixtures.ANN);
        // A display name is set so the empty-name prompt of the previous test can't intercept the
        // save; only the markup check on the first name is left in play.
        ann.setPublicDisplayName("AnnD");
        EditProfileActivity editor = Robolectric.buildActivity(EditProfileActivity.class,
                new Intent(app, EditProfileActivity.class).putExtra("USER_PROFILE", ann)).setup().get();
        ProfileFixtures.layOut(editor);
        EditText firstName = editor.findViewById(ViewIds.first_name_et);
        firstName.setText("<b>Ann</b>");
        shadowOf(editor).clickMenuItem(ViewIds.save_option);
        // Runs pending main-looper work so the field error is set before it is read.
        ProfileFixtures.idle();
        assertEquals(app.getString(R.string.edit_profile_invalid), firstName.getError().toString());
        assertFalse(editor.isFinishing());
    }

    @Test
    public void picturesOverTheSizeLimitAreRefused() throws Exception {
        // Once the limit is known, the crop screen reports a picture over it (result 1).
        Intent picked = new Intent().putExtra("data", Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888));
        EditPhotoActivity crop = Robolectric.buildActivity(EditPhotoActivity.class,
                new Intent(app, EditPhotoActivity.class).putExtra("BITMAP_INTENT", picked)).setup().get();
        // Save is pressed only after the crop screen has fetched the portal's limit of 100.
        ProfileFixtures.waitFor(() -> EditPhotoActivity.maxImageSize == 100);
        shadowOf(crop).clickMenuItem(ViewIds.save_option);
        assertEquals(1, shadowOf(crop).getResultCode());

        // The portal refuses such a picture too, and the editor stays open with its message.
        File big = new File(app.getCacheDir(), "big.jpg");
        try (FileOutputStream out = new FileOutputStream(big)) {
            // The file holds 1000 bytes, ten times the 100-byte limit, so it is the portal's size
            // check that refuses it.
            out.write(new byte[1000]);
        }
        UserProfile ann = new UserProfile(ProfileFixtures.ANN);
        ann.setPublicDisplayName("AnnD");
        EditProfileActivity editor = Robolectric.buildActivity(EditProfileActivity.class,
                new Intent(app, EditProfileActivity.class).putExtra("USER_PROFILE", ann)).setup().get();
        ProfileFixtures.layOut(editor);
        // The editor's first fragment is fed the crop result directly, with request code 1 and the
        // file's URI under CROPPED_URI.
        Fragment basic = editor.getSupportFragmentManager().getFragments().get(0);
        basic.onActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("CROPPED_URI", Uri.fromFile(big)));
        shadowOf(editor).clickMenuItem(ViewIds.save_option);
        // The message text comes back from the portal and carries the configured limit of 100.
        ProfileFixtures.waitFor(() -> "The picture is larger than 100 bytes.".equals(latestTooltip()));
        assertFalse(editor.isFinishing());
    }

    @Test
    public void displayNameOfAnotherDriverIsRefused() {
        AtomicReference<String> error = new AtomicReference<>();
        // Ann asks for the display name BobS, which the test expects the portal to hold for
        // another driver.
        new UpdateProfileTask(app, "1001", "Ann", "Driver", "ann@example.com", "BobS", new ProviderRequest.ProviderCallback<UserProfile>() {
            @Override
            public void onSuccess(UserProfile profile) {
                // A success also ends the wait, so a wrongly accepted name fails the assertion
                // instead of timing out.
                error.set("saved");
            }

            @Override
            public void onError(int statusCode, String errorCode, String errorMessage) {
                error.set(errorCode);
            }
        }).execute();
        ProfileFixtures.waitFor(() -> error.get() != null);
        assertEquals("display-name-taken", error.get());
    }

    @Test
    public void vehicleTimeZoneGoesWithATwoDigitHourOffset() throws Exception {
        VehicleRequest.Builder builder = new VehicleRequest.Builder();
        builder.setVehicleId(ProfileFixtures.vehicle().getVehicleId());
        builder.setUserId(ProfileFixtures.vehicle().getUserId());
        VehicleRequest request = builder.build(app);
        // St. John's standard offset is minus three and a half hours. It must come out as
        // GMT-03:30, with the hours padded to two digits and the half hour written as 30 minutes.
        request.updateTimeZone(app, TimeZone.getTimeZone("America/St_Johns"));
        assertEquals("GMT-03:30", new JSONObject(request.fetchVehicleJson(app)).getString("timeZoneOffset"));
    }

    @Test
    public void unsharedProfileShowsWhyNothingIsShown() {
        // The expected message names the profile by CleoP, the display name that CLEO's profile is
        // expected to carry.
        Intent intent = new Intent(app, LeaderboardProfileActivity.class).putExtra(UserProfile.EXTRA_PROFILE, new UserProfile(ProfileFixtures.CLEO));
        LeaderboardProfileActivity activity = Robolectric.buildActivity(LeaderboardProfileActivity.class, intent).setup().get();
        TextView message = activity.findViewById(ViewIds.public_off_message);
        ProfileFixtures.waitFor(() -> message.getVisibility() == View.VISIBLE);
        assertEquals("CleoP has not shared a public profile.", message.getText().toString());
        assertEquals(View.GONE, activity.findViewById(ViewIds.info_container).getVisibility());
    }

    @Test
    public void vehicleHealthOfAnUnsupportedMakeSaysSo() {
        VehicleHealthFragment health = new VehicleHealthFragment();
        Bundle args = new Bundle();
        // Vehicle "2003" from the Automobiles singleton is the one whose make the repair service
        // is expected not to support.
        args.putParcelable(Automobiles.Vehicle.EXTRA_VEHICLE, Automobiles.getInstance().getVehicle("2003"));
        health.setArguments(args);
        ProfileFixtures.HostActivity host = ProfileFixtures.host(health);
        RecyclerView codes = host.findViewById(ViewIds.reported_codes_list);
        ProfileFixtures.waitFor(() -> {
            // Exactly one row is expected, and it must hold the unsupported-make message rather
            // than any codes.
            if (codes.getAdapter() == null || codes.getAdapter().getItemCount() != 1) {
                return false;
            }
            TextView message = ProfileFixtures.laidOut(codes).findViewById(ViewIds.vehicle_health_unsupported_vin);
            return message != null && app.getString(R.string.vh_not_supported).contentEquals(message.getText());
        });
    }

    @Test
    public void vehicleHealthLeftBeforeTheRepairServiceAnswersStaysClosed() throws Exception {
        VehicleHealthFragment health = new VehicleHealthFragment();
        Bundle args = new Bundle();
        args.putParcelable(Automobiles.Vehicle.EXTRA_VEHICLE, Automobiles.getInstance().getVehicle("2003"));
        health.setArguments(args);
        ActivityController<ProfileFixtures.HostActivity> host = Robolectric.buildActivity(ProfileFixtures.HostActivity.class).setup();
        // commitNow attaches the fragment synchronously, so its vehicle lookup starts before the
        // host is torn down.
        host.get().getSupportFragmentManager().beginTransaction().replace(ViewIds.fragment_container, health).commitNow();
        // The driver leaves before the vehicle's lookup is answered and its data loaded.
        host.get().finish();
        // The host is finished and driven through pause, stop and destroy before the lookup can be
        // answered.
        host.pause().stop().destroy();
        // The client's private requestQueue is reached by reflection only to listen for the lookup
        // finishing.
        Field queueField = RepairPalClient.class.getDeclaredField("requestQueue");
        queueField.setAccessible(true);
        RequestQueue queue = (RequestQueue) queueField.get(RepairPalClient.getInstance(app));
        AtomicBoolean answered = new AtomicBoolean();
        RequestQueue.RequestFinishedListener<Object> listener = request -> {
            // Only requests whose URL starts with /vehicles/ count as the vehicle lookup.
            if (request.getUrl().startsWith("/vehicles/")) {
                answered.set(true);
            }
        };
        queue.addRequestFinishedListener(listener);
        try {
            // After the answer, queued requests and main-looper work are run out, so any callback
            // delivered to the destroyed fragment runs here; the test passes if none of it throws.
            ProfileFixtures.waitFor(answered::get);
            ProfileFixtures.waitForQueuedRequests();
            ProfileFixtures.idle();
        } finally {
            // The queue belongs to a singleton, so the listener is removed in finally to keep it
            // from outliving this test.
            queue.removeRequestFinishedListener(listener);
        }
    }

    /** With self-activation (the second test network) the avatar's initials come from the decoded display name. */
    @Test
    @Config(qualifiers = "mcc002")
    public void avatarInitialsComeFromTheDecodedDisplayName() {
        UserProfile ann = new UserProfile(ProfileFixtures.ANN);
        // The name is percent-encoded: %C3%89 is UTF-8 for É and + is a space, so it decodes to
        // "Émile Ng".
        ann.setPublicDisplayName("%C3%89mile+Ng");
        Intent intent = new Intent(app, DriverProfileActivity.class).putExtra(UserProfile.EXTRA_PROFILE, ann);
        DriverProfileActivity profile = Robolectric.buildActivity(DriverProfileActivity.class, intent).setup().get();
        ViewGroup avatar = profile.findViewById(ViewIds.view_profile_avatar);
        // The avatar's second child holds the initials, taken from the decoded name: É from Émile
        // and N from Ng.
        assertEquals("\u00c9N", ((TextView) avatar.getChildAt(1)).getText().toString());
    }

    @Test
    public void withoutTheDriversLocationNoShopIsNear() {
        // This test grants no location permission, so the finder has no position to search near.
        Intent intent = new Intent(app, FindServiceCenterActivity.class)
                .putExtra(FindServiceCenterActivity.EXTRA_VEHICLE, (Parcelable) ProfileFixtures.vehicle());
        FindServiceCenterActivity finder = Robolectric.buildActivity(FindServiceCenterActivity.class, intent).setup().get();
        RecyclerView shops = finder.findViewById(ViewIds.recycler);
        ProfileFixtures.waitFor(() -> ProfileFixtures.showsText(ProfileFixtures.laidOut(shops), app.getString(R.string.vh_no_shops)));
    }
}
