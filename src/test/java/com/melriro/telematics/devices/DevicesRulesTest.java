package com.melriro.telematics.devices;

import static com.melriro.telematics.devices.DevicesFixtures.app;
import static com.melriro.telematics.devices.DevicesFixtures.confirm;
import static com.melriro.telematics.devices.DevicesFixtures.idle;
import static com.melriro.telematics.devices.DevicesFixtures.signIn;
import static com.melriro.telematics.devices.DevicesFixtures.start;
import static com.melriro.telematics.devices.DevicesFixtures.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.melriro.portal.PortalServer;
import com.melriro.telematics.InvitationActivity;
import com.melriro.telematics.R;
import com.melriro.telematics.TelematicsActivity;
import com.melriro.telematics.bluetoothOBD.BluetoothOBDWizardFragment;
import com.melriro.telematics.bluetoothOBD.OBDManager;
import com.melriro.telematics.data.Automobiles;
import com.melriro.telematics.data.OBDDevice;
import com.melriro.telematics.data.activation.SessionManager;
import com.melriro.telematics.drawable.ViewIds;
import com.melriro.telematics.profile.RemoveGuestDriver;
import com.melriro.telematics.profile.UserProfile;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

/**
 * The rules and error paths the devices and guests jobs rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class DevicesRulesTest {
    private PortalServer portal;

    @Before
    public void setUp() throws Exception {
        portal = DevicesFixtures.startPortal();
        signIn();
    }

    @After
    public void tearDown() {
        OBDManager.clearDevices(app());
        DevicesFixtures.stopPortal(portal);
    }

    /** With every vehicle's dongle paired there is nothing to pair: no scan, a dialog says so. */
    @Test
    public void wizardWithEveryDonglePairedScansForNothing() {
        DevicesFixtures.pairInSettings("OBDLink-1", DevicesFixtures.RED_DONGLE);
        storePaired("2001");
        storePaired("2002");
        TelematicsActivity main = screen(ViewIds.screen_bt_wizard);
        waitFor(() -> shown(main) instanceof BluetoothOBDWizardFragment);
        ViewPager pager = shown(main).getView().findViewById(ViewIds.pager);
        shadowOf(app()).clearStartedServices();
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        idle();
        assertEquals(app().getString(R.string.bt_obd_no_devices_detail),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(shadowOf(app()).getNextStartedService());
    }

    /** A dongle that never connects: after the 30 s timeout the wizard says so and pairs nothing. */
    @Test
    public void pairingThatNeverConnectsTimesOut() {
        DevicesFixtures.pairInSettings("OBDLink-1", DevicesFixtures.RED_DONGLE);
        TelematicsActivity main = screen(ViewIds.screen_bt_wizard);
        waitFor(() -> shown(main) instanceof BluetoothOBDWizardFragment);
        ViewPager pager = shown(main).getView().findViewById(ViewIds.pager);
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        idle();
        // The connect request goes out, but the service never reports the dongle connected.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        waitFor(35000, () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(app().getString(R.string.bt_obd_disconnect_detail),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(OBDManager.hasDevices(app()));
        assertTrue(shown(main) instanceof BluetoothOBDWizardFragment);
    }

    /** A driver with no vehicle has none to share: the invitation screen says so and sends nothing. */
    @Test
    public void driverWithNoVehicleCannotInviteAGuest() {
        Automobiles.fromJson("[]", app());
        InvitationActivity screen = start(InvitationActivity.class, new Intent(app(), InvitationActivity.class));
        assertEquals(app().getString(R.string.error_guest_invitation), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.findViewById(ViewIds.invite_guest_btn_invite).hasOnClickListeners());
    }

    /** An invitation needs a vehicle: without one checked the invite button stays off. */
    @Test
    public void invitationWithoutAVehicleCannotBeSent() {
        InvitationActivity screen = start(InvitationActivity.class, new Intent(app(), InvitationActivity.class));
        DevicesJobsTest.fillGuest(screen, "dee@example.com");
        assertFalse(screen.findViewById(ViewIds.invite_guest_btn_invite).isEnabled());
        DevicesJobsTest.check(screen, "Blue van");
        assertTrue(screen.findViewById(ViewIds.invite_guest_btn_invite).isEnabled());
    }

    /** A refused invitation (already invited) says why and lets the driver try again. */
    @Test
    public void refusedInvitationSaysWhyAndReenablesTheButton() {
        InvitationActivity screen = start(InvitationActivity.class, new Intent(app(), InvitationActivity.class));
        DevicesJobsTest.fillGuest(screen, "eve@example.com");
        DevicesJobsTest.check(screen, "Blue van");
        View invite = screen.findViewById(ViewIds.invite_guest_btn_invite);
        invite.performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(app().getString(R.string.user_already_invited),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(invite.isEnabled());
        confirm();
        assertTrue(invite.isEnabled());
        assertFalse(screen.isFinishing());
    }

    /** A removal the portal refuses (the guest is no longer on that vehicle) keeps the screen open. */
    @Test
    public void refusedRemovalKeepsTheScreenOpen() {
        // The app's list is older than the portal's: it still shows Gus on the blue van.
        Automobiles.fromJson("[" + DevicesFixtures.BLUE.replace("}]}", "}], \"userId\": \"1001\","
                + " \"usersByRole\": {\"GUEST\": [" + DevicesFixtures.GUS + "]}}") + "]", app());
        RemoveGuestDriver screen = start(RemoveGuestDriver.class, removeGuest());
        ListView list = screen.findViewById(ViewIds.lv_remove_guestdriver);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        screen.findViewById(ViewIds.btn_remove).performClick();
        waitFor(() -> app().getString(R.string.error_occurred).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());
    }

    /** No notice while the phone's Android is at the configured minimum or above. */
    @Test
    public void noNoticeAtTheMinimumAndroid() {
        System.setProperty("minimumSupportedVersionAndroid", "35");
        try {
            TelematicsActivity main = start(TelematicsActivity.class, new Intent(app(), TelematicsActivity.class));
            // The cards are bound (the notice is checked as they bind).
            waitFor(() -> DevicesJobsTest.texts(main.getWindow().getDecorView()).contains("Maintenance tonight."));
            assertNull(shadowOf(app().getSystemService(NotificationManager.class)).getNotification(0));
        } finally {
            System.clearProperty("minimumSupportedVersionAndroid");
        }
    }

    // helpers

    /** The main screen showing this screen, as the screen router opens it. */
    static TelematicsActivity screen(int screenId) {
        return start(TelematicsActivity.class, new Intent(app(), TelematicsActivity.class).putExtra("screen_id", screenId));
    }

    static Fragment shown(TelematicsActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(ViewIds.fragment_container);
    }

    /**
     * The vehicle's dongle stored as paired on this phone, as the wizard stores it.
     */
    static void storePaired(String vehicleId) {
        HashMap<String, OBDDevice> devices = OBDManager.getDevices(app());
        OBDDevice dongle = Automobiles.getInstance().getVehicle(vehicleId).getObdDevice();
        dongle.setPaired(true);
        devices.put(dongle.getAddress(), dongle);
        OBDManager.storeDevices(app(), devices);
    }

    /**
     * Gus's remove screen, as the driver profile's remove menu opens it.
     */
    static Intent removeGuest() {
        return new Intent(app(), RemoveGuestDriver.class)
                .putExtra("GUEST_PROFILE", new UserProfile(DevicesFixtures.GUS))
                .putExtra("USER_PROFILE", SessionManager.getInstance().loadUserProfile(app()));
    }
}
