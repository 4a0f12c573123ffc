package com.melriro.telematics.devices;

import static com.melriro.telematics.devices.DevicesFixtures.app;
import static com.melriro.telematics.devices.DevicesFixtures.confirm;
import static com.melriro.telematics.devices.DevicesFixtures.idle;
import static com.melriro.telematics.devices.DevicesFixtures.nextStarted;
import static com.melriro.telematics.devices.DevicesFixtures.signIn;
import static com.melriro.telematics.devices.DevicesFixtures.start;
import static com.melriro.telematics.devices.DevicesFixtures.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.melriro.portal.PortalServer;
import com.melriro.telematics.InvitationActivity;
import com.melriro.telematics.R;
import com.melriro.telematics.TelematicsActivity;
import com.melriro.telematics.association.DeviceAssociationService;
import com.melriro.telematics.base.provider.BaseProvider2;
import com.melriro.telematics.bluetoothOBD.BluetoothOBDWizardFragment;
import com.melriro.telematics.bluetoothOBD.BluetoothObdFragment;
import com.melriro.telematics.bluetoothOBD.BluetoothWizardSuccessFragment;
import com.melriro.telematics.bluetoothOBD.OBDManager;
import com.melriro.telematics.bluetoothOBD.service.BluetoothDeviceInfo;
import com.melriro.telematics.bluetoothOBD.service.BluetoothObdService;
import com.melriro.telematics.bluetoothOBD.service.ConnectionState;
import com.melriro.telematics.data.ApiRequest;
import com.melriro.telematics.data.Automobiles;
import com.melriro.telematics.data.OBDDevice;
import com.melriro.telematics.data.activation.SessionManager;
import com.melriro.telematics.data.carriage.vehicle.VehicleRequest;
import com.melriro.telematics.data.guests.Invite;
import com.melriro.telematics.drawable.ViewIds;
import com.melriro.telematics.guests.InvitesProvider;
import com.melriro.telematics.profile.RemoveGuestDriver;
import com.melriro.telematics.profile.UserProfile;
import com.melriro.telematics.screens.PermissionsActivityNewUi;
import com.norsatia.mobile.devices.DeviceManager;
import com.norsatia.mobile.devices.ExternalDevice;
import com.norsatia.mobile.devices.ExternalDevices;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import shared.platform.device.BatteryOptimizationUtil;

/**
 * One test a job of the devices and guests area, each reached as the app reaches it: the OBD
 * screens through the main screen's screen id, the status list, the notice and the guest screens
 * by their activities.
 */
@RunWith(RobolectricTestRunner.class)
public class DevicesJobsTest {
    private PortalServer portal;

    @Before
    public void setUp() throws Exception {
        portal = DevicesFixtures.startPortal();
        signIn();
    }

    @After
    public void tearDown() {
        DeviceManager.getInstance().save(app(), null);
        OBDManager.clearDevices(app());
        DevicesFixtures.stopPortal(portal);
    }

    /** E8/J18: the OBD list sorts vehicles into paired and not paired, and forgets a dongle. */
    @Test
    public void obdListShowsPairedAndUnpairedVehiclesAndForgetsADongle() {
        DevicesFixtures.pairInSettings("OBDLink-1", DevicesFixtures.RED_DONGLE);
        storePaired("2001");
        TelematicsActivity main = screen(ViewIds.screen_obd);
        waitFor(() -> shown(main) instanceof BluetoothObdFragment);
        RecyclerView list = shown(main).getView().findViewById(ViewIds.bt_obd_recycler_view);
        String notConnected = app().getString(R.string.bt_obd_not_connected_devices);
        String notPaired = app().getString(R.string.bt_obd_not_paired_devices);
        waitFor(() -> rows(list).size() == 4);
        assertEquals(Arrays.asList(notConnected, "Red car", notPaired, "Blue van"), rows(list));

        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        idle();
        confirm();
        assertFalse(OBDManager.hasDevices(app()));
        assertEquals(Arrays.asList(notPaired, "Red car", "Blue van"), rows(list));
    }

    /** E8/J19: the wizard's last page pairs the dongle found in the phone's settings. */
    @Test
    public void pairingWizardPairsTheDongleItFinds() {
        DevicesFixtures.pairInSettings("OBDLink-1", DevicesFixtures.RED_DONGLE);
        TelematicsActivity main = screen(ViewIds.screen_bt_wizard);
        waitFor(() -> shown(main) instanceof BluetoothOBDWizardFragment);
        ViewPager pager = shown(main).getView().findViewById(ViewIds.pager);
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        idle();

        // The system runs the service with the connect request the wizard sent.
        Intent request;
        do {
            request = shadowOf(app()).getNextStartedService();
        } while (request != null && request.getAction() == null);
        assertEquals(BluetoothObdService.class.getName(), request.getComponent().getClassName());
        Robolectric.buildService(BluetoothObdService.class, request).create().startCommand(0, 1);

        waitFor(() -> shown(main) instanceof BluetoothWizardSuccessFragment);
        OBDDevice paired = OBDManager.getDevices(app()).get(DevicesFixtures.RED_DONGLE);
        assertEquals("OBDLink-1", paired.getName());
        assertTrue(paired.isConnected());
    }

    /** E10/J20: a dongle reported connected is associated with its vehicle on the portal. */
    @Test
    public void connectedDongleIsAssociatedWithItsVehicle() {
        storePaired("2001");
        HashMap<BluetoothDeviceInfo, ConnectionState> states = new HashMap<>();
        states.put(new BluetoothDeviceInfo("OBDLink-1", DevicesFixtures.RED_DONGLE), ConnectionState.CONNECTED);
        // The service's state broadcast, as the system delivers it to the manifest's receiver.
        new OBDManager().onReceive(app(), new Intent("").putExtra("", states));

        assertTrue(OBDManager.getDevices(app()).get(DevicesFixtures.RED_DONGLE).isConnected());
        String phone = BatteryOptimizationUtil.getDeviceId(app());
        waitFor(() -> {
            try {
                return new DeviceAssociationService().findAssociation(app(), phone, "2001", "d-1") != null;
            } catch (Exception e) {
                return false;
            }
        });
    }

    /** E11/J26: the status list shows the devices the device SDK holds, under their vehicle. */
    @Test
    public void statusListShowsTheSdkDevicesByVehicle() {
        ExternalDevices devices = new ExternalDevices();
        devices.addDevice(new ExternalDevice("BleDevice", "ble-1", "AA:BB:CC:DD:EE:01", "2002", 90));
        DeviceManager.getInstance().save(app(), devices);
        PermissionsActivityNewUi screen = start(PermissionsActivityNewUi.class, new Intent(app(), PermissionsActivityNewUi.class));
        View root = screen.getWindow().getDecorView();
        waitFor(() -> texts(root).contains(app().getString(R.string.devices)));
        // The row names the device's vehicle, then the device.
        waitFor(() -> texts(root).contains("Blue van - ble-1"));
        assertTrue(texts(root).contains(app().getString(R.string.str_connected)));
    }

    /** E12/J24: with the phone's Android below the configured minimum, the dashboard notifies. */
    @Test
    public void dashboardNoticesAnAndroidBelowTheMinimum() {
        System.setProperty("minimumSupportedVersionAndroid", "99");
        try {
            start(TelematicsActivity.class, new Intent(app(), TelematicsActivity.class));
            NotificationManager manager = app().getSystemService(NotificationManager.class);
            waitFor(() -> shadowOf(manager).getNotification(0) != null);
            Notification notice = shadowOf(manager).getNotification(0);
            String name = app().getString(R.string.app_name);
            assertEquals(app().getString(R.string.minimum_supported_version, name),
                    notice.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        } finally {
            System.clearProperty("minimumSupportedVersionAndroid");
        }
    }

    /** E13/J15: a guest is invited to a vehicle; the portal then lists the invitation. */
    @Test
    public void guestIsInvitedToAVehicle() {
        InvitationActivity screen = start(InvitationActivity.class, new Intent(app(), InvitationActivity.class));
        fillGuest(screen, "dee@example.com");
        check(screen, "Red car");
        View invite = screen.findViewById(ViewIds.invite_guest_btn_invite);
        assertTrue(invite.isEnabled());
        invite.performClick();
        waitFor(screen::isFinishing);
        assertEquals(app().getString(R.string.invitation_sent), ShadowToast.getTextOfLatestToast());

        List<Invite> invites = loadInvites();
        assertEquals(2, invites.size());
        Invite sent = invites.get(1);
        assertEquals("Dee", sent.toUser.getFirstName());
        assertEquals("Red car", sent.vehicle.getName());
    }

    /** E13/J16: the invitations the driver sent are loaded. */
    @Test
    public void invitationsAreLoaded() {
        List<Invite> invites = loadInvites();
        assertEquals(1, invites.size());
        assertEquals("Eve", invites.get(0).toUser.getFirstName());
        assertEquals("PENDING", invites.get(0).status);
    }

    /** E14/J14: a guest is taken off the checked vehicle, and the app returns to its main screen. */
    @Test
    public void guestIsRemovedFromTheCheckedVehicle() {
        RemoveGuestDriver screen = start(RemoveGuestDriver.class, removeGuest());
        ListView list = screen.findViewById(ViewIds.lv_remove_guestdriver);
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        screen.findViewById(ViewIds.btn_remove).performClick();
        waitFor(screen::isFinishing);
        assertEquals(TelematicsActivity.class.getName(), nextStarted().getComponent().getClassName());

        ApiRequest.ApiRequestBuilder builder = new VehicleRequest.Builder();
        builder.setUserId("1001");
        Automobiles reloaded = ((VehicleRequest) builder.build(app())).fetchVehicles(app(), true);
        assertTrue(reloaded.getVehicle("2001").getGuestDrivers().isEmpty());
    }

    // helpers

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
     * The texts of the list's rows: headers and vehicle names, laid out first.
     */
    static List<String> rows(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 480, 4000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            TextView text = row.findViewById(ViewIds.obd_header_text);
            rows.add((text != null ? text : (TextView) row.findViewById(ViewIds.vehicle_name)).getText().toString());
        }
        return rows;
    }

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
        idle();
    }

    static void check(InvitationActivity screen, String vehicle) {
        ViewGroup rows = screen.findViewById(ViewIds.invite_guest_lv_vehicles);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (vehicle.contentEquals(((CheckedTextView) rows.getChildAt(i)).getText())) {
                rows.getChildAt(i).performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no vehicle row " + vehicle);
    }

    /**
     * Gus's remove screen, as the driver profile's remove menu opens it.
     */
    static Intent removeGuest() {
        return new Intent(app(), RemoveGuestDriver.class)
                .putExtra("GUEST_PROFILE", new UserProfile(DevicesFixtures.GUS))
                .putExtra("USER_PROFILE", SessionManager.getInstance().loadUserProfile(app()));
    }

    static List<Invite> loadInvites() {
        AtomicReference<List<Invite>> loaded = new AtomicReference<>();
        new InvitesProvider(app()).loadInvites(SessionManager.loadUserId(app()), new BaseProvider2.ProviderCallback<List<Invite>>() {
            @Override
            public void onSuccess(List<Invite> invites) {
                loaded.set(invites);
            }

            @Override
            public void onError(int code, String type, String message) {
                throw new AssertionError(code + " " + message);
            }
        });
        waitFor(() -> loaded.get() != null);
        return loaded.get();
    }
}
