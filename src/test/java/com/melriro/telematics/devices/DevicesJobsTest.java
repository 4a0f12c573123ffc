/*
 * Runs the devices and guests jobs end to end against a local PortalServer seeded with
 * DevicesFixtures.portalData. Each test signs in through AppDriver and moves between screens with
 * taps, then checks what the screen shows and what the portal or the local stores hold afterwards.
 * setUp starts a fresh portal for each test. tearDown clears the device SDK's saved devices and
 * stops the portal, so neither reaches the next test. The helpers at the end read row and view
 * texts, fill the invite form, tick a vehicle and load invitations by waiting on the main looper.
 */
package com.melriro.telematics.devices;

import static com.melriro.telematics.devices.DevicesFixtures.PASSWORD;
import static com.melriro.telematics.devices.DevicesFixtures.app;
import static com.melriro.telematics.devices.DevicesFixtures.confirm;
import static com.melriro.telematics.devices.DevicesFixtures.idle;
import static com.melriro.telematics.devices.DevicesFixtures.pairRedDongle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melriro.portal.PortalServer;
import com.melriro.telematics.AppDriver;
import com.melriro.telematics.InvitationActivity;
import com.melriro.telematics.R;
import com.melriro.telematics.TelematicsActivity;
import com.melriro.telematics.association.DeviceAssociationService;
import com.melriro.telematics.awards.DashboardFragment;
import com.melriro.telematics.base.provider.ProviderRequest;
import com.melriro.telematics.bluetoothOBD.BluetoothObdFragment;
import com.melriro.telematics.bluetoothOBD.OBDManager;
import com.melriro.telematics.bluetoothOBD.BluetoothWizardSuccessFragment;
import com.melriro.telematics.data.ApiRequest;
import com.melriro.telematics.data.Automobiles;
import com.melriro.telematics.data.OBDDevice;
import com.melriro.telematics.data.activation.SessionManager;
import com.melriro.telematics.data.carriage.vehicle.VehicleRequest;
import com.melriro.telematics.data.guests.Invite;
import com.melriro.telematics.drawable.ViewIds;
import com.melriro.telematics.guests.InvitesProvider;
import com.melriro.telematics.profile.DriverProfileActivity;
import com.melriro.telematics.profile.RemoveGuestDriver;
import com.melriro.telematics.screens.PermissionsActivityNewUi;
import com.norsatia.mobile.devices.DeviceManager;
import com.norsatia.mobile.devices.ExternalDevice;
import com.norsatia.mobile.devices.ExternalDevices;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import shared.platform.device.BatteryOptimizationUtil;

/**
 * One test a job of the devices and guests area, each reached as the driver reaches it: signed in
 * from the launcher, the OBD screens from the side menu, the guest screens from the side menu's
 * guest rows, the status list from the dashboard's status bar, the notice and the invitations on
 * the dashboard. The phone's part (a dongle paired in its settings, the Bluetooth service it runs,
 * a beacon its device SDK found) is played by the test.
 */
@RunWith(RobolectricTestRunner.class)
public class DevicesJobsTest {
    /**
     * Ann is the OBD owner in the portal data, with the red car and the blue van.
     */
    private static final String ANN = "ann@example.com";

    private PortalServer portal;

    @Before
    public void setUp() throws Exception {
        portal = AppDriver.startPortal(DevicesFixtures.portalData());
    }

    @After
    public void tearDown() {
        // Saving null clears the devices the status-list test stored, which would otherwise
        // survive into later tests.
        DeviceManager.getInstance().save(app(), null);
        AppDriver.stopPortal(portal);
    }

    /**
     * The wizard pairs the dongle it finds; the service's report of it connected
     * reaches the app, which associates the dongle with its vehicle on the portal.
     */
    @Test
    public void pairingWizardPairsTheDongleAndAssociatesIt() {
        pairRedDongle(AppDriver.signIn(ANN, PASSWORD));
        // The paired dongles are keyed by MAC address, so the red dongle is looked up by
        // RED_DONGLE.
        OBDDevice paired = OBDManager.getDevices(app()).get(DevicesFixtures.RED_DONGLE);
        assertEquals("OBDLink-1", paired.getName());
        assertTrue(paired.isConnected());
        // The association is looked up by this phone's device id, vehicle 2001 and dongle d-1, as
        // they appear in RED.
        String phone = BatteryOptimizationUtil.getDeviceId(app());
        AppDriver.waitFor(() -> {
            try {
                // A failed lookup counts as not found, so the wait retries until the association
                // exists or time runs out.
                return new DeviceAssociationService().findAssociation(app(), phone, "2001", "d-1") != null;
            } catch (Exception e) {
                return false;
            }
        });
    }

    /** The OBD list sorts vehicles into paired and not paired, and forgets a dongle. */
    @Test
    public void obdListShowsPairedAndUnpairedVehiclesAndForgetsADongle() {
        TelematicsActivity main = AppDriver.signIn(ANN, PASSWORD);
        BluetoothWizardSuccessFragment success = pairRedDongle(main);
        // The success page's action returns to the OBD list.
        AppDriver.tap(success.getView(), ViewIds.bt_obd_success_action);
        RecyclerView list = AppDriver.shownScreen(main, BluetoothObdFragment.class).getView().findViewById(ViewIds.bt_obd_recycler_view);
        String connected = app().getString(R.string.bt_obd_connected_devices);
        String notPaired = app().getString(R.string.bt_obd_not_paired_devices);
        // The expected order is the connected header, the paired red car, the not-paired header
        // and then the blue van; the wait lets the list settle.
        AppDriver.waitFor(() -> rows(list).equals(Arrays.asList(connected, "Red car", notPaired, "Blue van")));

        // Position 1 is the red car's row; tapping it raises the forget dialog, which confirm
        // accepts.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        idle();
        confirm();
        assertFalse(OBDManager.hasDevices(app()));
        // Once forgotten, the connected header is gone and both vehicles are listed under the
        // not-paired header.
        assertEquals(Arrays.asList(notPaired, "Red car", "Blue van"), rows(list));
    }

    /** The status list, from the dashboard's status bar, shows the SDK's devices by vehicle. */
    @Test
    public void statusListShowsTheSdkDevicesByVehicle() {
        // Mia is the phone-only driver, whose only vehicle is 2003, the green car.
        TelematicsActivity main = AppDriver.signIn("mia@example.com", PASSWORD);
        // The device SDK has found the beacon of Mia's car.
        ExternalDevices devices = new ExternalDevices();
        // Vehicle id 2003 ties the beacon to Mia's green car, and the status list names it that
        // way.
        devices.addDevice(new ExternalDevice("BleDevice", "ble-1", "AA:BB:CC:DD:EE:01", "2003", 90));
        // The devices are saved before the status bar is read, so the dashboard can show it.
        DeviceManager.getInstance().save(app(), devices);
        View statusBar = AppDriver.shownScreen(main, DashboardFragment.class).getView().findViewById(ViewIds.status_bar_container);
        assertEquals(View.VISIBLE, statusBar.getVisibility());
        statusBar.performClick();
        // Tapping the status bar opens the permissions screen, which holds the devices list.
        View root = AppDriver.next(main, PermissionsActivityNewUi.class).getWindow().getDecorView();
        AppDriver.waitFor(() -> texts(root).contains(app().getString(R.string.devices)));
        // The row names the device's vehicle, then the device.
        AppDriver.waitFor(() -> texts(root).contains("Green car - ble-1"));
        assertTrue(texts(root).contains(app().getString(R.string.str_connected)));
    }

    /** With the phone's Android below the configured minimum, the dashboard notifies. */
    @Test
    public void dashboardNoticesAnAndroidBelowTheMinimum() {
        // The minimum is read from a system property; 99 is far above the SDK level Robolectric
        // runs, so the check must fail, and the property is cleared in finally.
        System.setProperty("minimumSupportedVersionAndroid", "99");
        try {
            AppDriver.signIn(ANN, PASSWORD);
            NotificationManager manager = app().getSystemService(NotificationManager.class);
            // The notice is posted with id 0 after sign-in, so the test waits for it rather than
            // reading it at once.
            AppDriver.waitFor(() -> shadowOf(manager).getNotification(0) != null);
            Notification notice = shadowOf(manager).getNotification(0);
            String name = app().getString(R.string.app_name);
            // The expected text is built from the same resource, with the app name, so the
            // comparison holds whatever the locale.
            assertEquals(app().getString(R.string.minimum_supported_version, name),
                    notice.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        } finally {
            System.clearProperty("minimumSupportedVersionAndroid");
        }
    }

    /** A guest is invited to a vehicle from the side menu; the portal then lists the invitation. */
    @Test
    public void guestIsInvitedToAVehicle() {
        TelematicsActivity main = AppDriver.signIn(ANN, PASSWORD);
        // The menu row is found by the text of the add-new-driver string.
        AppDriver.tapMenuRow(main, app().getString(R.string.add_new_driver));
        InvitationActivity screen = AppDriver.next(main, InvitationActivity.class);
        fillGuest(screen, "dee@example.com");
        check(screen, "Red car");
        View invite = screen.findViewById(ViewIds.invite_guest_btn_invite);
        assertTrue(invite.isEnabled());
        invite.performClick();
        // The invite screen finishing is the sign that the portal accepted the invitation.
        AppDriver.waitFor(screen::isFinishing);
        assertEquals(app().getString(R.string.invitation_sent), ShadowToast.getTextOfLatestToast());

        List<Invite> invites = loadInvites();
        // Ann already had the seeded invitation of Eve (i-0), so sending one more makes two, with
        // the new one listed second.
        assertEquals(2, invites.size());
        Invite sent = invites.get(1);
        assertEquals("Dee", sent.toUser.getFirstName());
        assertEquals("Red car", sent.vehicle.getName());
    }

    /** The dashboard shows the invitations the driver sent. */
    @Test
    public void sentInvitationsAreShownOnTheDashboard() {
        TelematicsActivity main = AppDriver.signIn(ANN, PASSWORD);
        RecyclerView invites = AppDriver.shownScreen(main, DashboardFragment.class).getView().findViewById(ViewIds.rv_guestinvitation);
        // The expected row uses the same format resource with Eve's full name and the blue van's
        // nickname.
        String eve = app().getString(R.string.invite_pending_sent, "Eve Early", "Blue van");
        AppDriver.waitFor(() -> texts(invites).contains(eve));
    }

    /**
     * A guest is taken off the checked vehicle from the guest's profile, and the app
     * returns to its main screen.
     */
    @Test
    public void guestIsRemovedFromTheCheckedVehicle() {
        TelematicsActivity main = AppDriver.signIn(ANN, PASSWORD);
        // The guest's menu row is named after Gus, Ann's guest on the red car.
        AppDriver.tapMenuRow(main, "Gus Guest");
        DriverProfileActivity gus = AppDriver.next(main, DriverProfileActivity.class);
        shadowOf(gus).clickMenuItem(R.id.guestdriver_btn_remove);
        RemoveGuestDriver screen = AppDriver.next(gus, RemoveGuestDriver.class);
        ListView list = screen.findViewById(ViewIds.lv_remove_guestdriver);
        // Gus is a guest on the red car only, so the removal list shows a single vehicle.
        assertEquals(1, list.getAdapter().getCount());
        // performItemClick ticks the only row before remove is pressed.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        screen.findViewById(ViewIds.btn_remove).performClick();
        // After the removal the app returns to its main screen, which next waits for.
        AppDriver.next(screen, TelematicsActivity.class);

        ApiRequest.ApiRequestBuilder builder = new VehicleRequest.Builder();
        builder.setUserId("1001");
        // The vehicles are fetched again from the portal, so the check reads the portal's state
        // rather than the screen's.
        Automobiles reloaded = ((VehicleRequest) builder.build(app())).fetchVehicles(app(), true);
        assertTrue(reloaded.getVehicle("2001").getGuestDrivers().isEmpty());
    }

    // helpers

    /**
     * The texts of the list's rows: headers and vehicle names, laid out first.
     */
    static List<String> rows(RecyclerView list) {
        // Measuring and laying the list out at 480 by 4000 makes RecyclerView create a holder for
        // every row; without it findViewHolderForAdapterPosition would return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 480, 4000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            TextView text = row.findViewById(ViewIds.obd_header_text);
            // Header rows have obd_header_text; vehicle rows fall back to vehicle_name.
            rows.add((text != null ? text : (TextView) row.findViewById(ViewIds.vehicle_name)).getText().toString());
        }
        return rows;
    }

    /**
     * Collects texts depth first, from TextViews that are shown only, so views that are hidden, or
     * inside a hidden parent, do not count.
     */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView && view.isShown()) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    static void fillGuest(InvitationActivity screen, String email) {
        ((EditText) screen.findViewById(ViewIds.invite_guest_et_first_name)).setText("Dee");
        ((EditText) screen.findViewById(ViewIds.invite_guest_et_last_name)).setText("Driver");
        ((EditText) screen.findViewById(ViewIds.invite_guest_et_mobile_phone_number)).setText("+1 415 555 0100");
        ((EditText) screen.findViewById(ViewIds.invite_guest_et_email_address)).setText(email);
        // Idling lets the main looper run the work queued by the text changes before the test goes
        // on.
        idle();
    }

    static void check(InvitationActivity screen, String vehicle) {
        ViewGroup rows = screen.findViewById(ViewIds.invite_guest_lv_vehicles);
        for (int i = 0; i < rows.getChildCount(); i++) {
            // Rows are matched on their exact text; the first match is tapped and idled, and if no
            // row matches an AssertionError is thrown.
            if (vehicle.contentEquals(((CheckedTextView) rows.getChildAt(i)).getText())) {
                rows.getChildAt(i).performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no vehicle row " + vehicle);
    }

    static List<Invite> loadInvites() {
        AtomicReference<List<Invite>> loaded = new AtomicReference<>();
        // Loads the signed-in driver's invitations; an error fails the test from inside the
        // callback.
        new InvitesProvider(app()).loadInvites(SessionManager.loadUserId(app()), new ProviderRequest.ProviderCallback<List<Invite>>() {
            @Override
            public void onSuccess(List<Invite> invites) {
                loaded.set(invites);
            }

            @Override
            public void onError(int code, String type, String message) {
                throw new AssertionError(code + " " + message);
            }
        });
        // The call answers on the main looper, so the test waits until the list arrives before
        // returning it.
        AppDriver.waitFor(() -> loaded.get() != null);
        return loaded.get();
    }
}
