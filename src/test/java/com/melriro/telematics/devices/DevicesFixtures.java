package com.melriro.telematics.devices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.melriro.portal.PortalServer;
import com.melriro.telematics.AppDriver;
import com.melriro.telematics.TelematicsActivity;
import com.melriro.telematics.authentication.Credentials;
import com.melriro.telematics.authentication.EulaStatus;
import com.melriro.telematics.authentication.LoginTask;
import com.melriro.telematics.authentication.TicketClient;
import com.melriro.telematics.bluetoothOBD.BluetoothOBDWizardFragment;
import com.melriro.telematics.bluetoothOBD.BluetoothObdFragment;
import com.melriro.telematics.bluetoothOBD.BluetoothWizardSuccessFragment;
import com.melriro.telematics.bluetoothOBD.service.BluetoothObdService;
import com.melriro.telematics.data.AccountHelper;
import com.melriro.telematics.data.activation.SessionManager;
import com.melriro.telematics.drawable.ViewIds;
import com.melriro.telematics.network.TelematicsRequestManager;
import com.melriro.telematics.utils.NetworkException;
import com.melriro.utility.android.PreferenceHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/**
 * What the devices tests share: the portal's data (Ann, an OBD driver with two vehicles, each with
 * its dongle; Gus, her guest on the red car; her pending invitation of Eve to the blue van; Mia, a
 * phone-only driver), the rules tests' sign-in and screens, Bluetooth with a dongle paired in the
 * phone's settings, pairing it through the app's wizard, and a bounded wait.
 */
final class DevicesFixtures {
    static final String PASSWORD = "Drive2024!";
    static final String GUS = "{\"userId\": \"1002\", \"firstName\": \"Gus\", \"lastName\": \"Guest\", \"email\": \"gus@example.com\"}";
    static final String RED_DONGLE = "00:11:22:33:44:01";
    static final String RED = "{\"vehicleId\": \"2001\", \"nickName\": \"Red car\", \"devices\": [{\"type\": \"BLUETOOTH_OBD\","
            + " \"id\": \"d-1\", \"name\": \"OBDLink-1\", \"macAddress\": \"" + RED_DONGLE + "\"}]";
    static final String BLUE = "{\"vehicleId\": \"2002\", \"nickName\": \"Blue van\", \"devices\": [{\"type\": \"BLUETOOTH_OBD\","
            + " \"id\": \"d-2\", \"name\": \"OBDLink-2\", \"macAddress\": \"00:11:22:33:44:02\"}]}";

    private DevicesFixtures() {
    }

    static String portalData() {
        String ann = "{\"userId\": \"1001\", \"accountId\": \"3001\", \"firstName\": \"Ann\", \"lastName\": \"Driver\","
                + " \"email\": \"ann@example.com\", \"accountRole\": \"OWNER\", \"dataCollectionType\": \"OBD\","
                + " \"enrollmentModelType\": \"OBD\", \"activationId\": \"A-1001\", \"guestDrivers\": [" + GUS + "]}";
        String mia = "{\"userId\": \"1003\", \"firstName\": \"Mia\", \"lastName\": \"Mobile\", \"email\": \"mia@example.com\","
                + " \"accountRole\": \"OWNER\", \"dataCollectionType\": \"MOBILE\", \"enrollmentModelType\": \"MOBILE_WITH_VEHICLE_IDENTIFIER\"}";
        return "{\"systemMessage\": {\"message\": \"Maintenance tonight.\", \"date\": " + System.currentTimeMillis() + "},"
                + " \"users\": [{\"username\": \"ann@example.com\", \"password\": \"" + PASSWORD + "\", \"profile\": " + ann + ","
                + "  \"vehicles\": [" + RED + ", \"usersByRole\": {\"OWNER\": [" + ann + "], \"GUEST\": [" + GUS + "]}}, " + BLUE + "],"
                + "  \"invitations\": [{\"invitationId\": \"i-0\", \"type\": \"vehicle\", \"vehicleId\": \"2002\", \"status\": \"PENDING\","
                + "   \"creationTimestamp\": 1, \"toUser\": {\"firstName\": \"Eve\", \"lastName\": \"Early\", \"email\": \"eve@example.com\"}}]},"
                + " {\"username\": \"gus@example.com\", \"password\": \"" + PASSWORD + "\", \"profile\": " + GUS + "},"
                + " {\"username\": \"mia@example.com\", \"password\": \"" + PASSWORD + "\", \"profile\": " + mia + ","
                + "  \"vehicles\": [{\"vehicleId\": \"2003\", \"nickName\": \"Green car\", \"userId\": \"1003\"}]}]}";
    }

    /**
     * Starts the portal, points the app at it and clears what an earlier test left behind.
     */
    static PortalServer startPortal() throws Exception {
        PortalServer portal = PortalServer.start(portalData(), 0);
        System.setProperty("PortalUrl", portal.getBaseUrl());
        System.setProperty("TrialPortalURL", portal.getBaseUrl());
        System.setProperty("GatewayUrl", portal.getBaseUrl());
        AccountHelper.logout(app());
        SessionManager.getInstance().clearUserProfile(app());
        SessionManager.getInstance().clearUserId();
        CookieHandler.setDefault(new CookieManager(null, CookiePolicy.ACCEPT_ALL));
        TicketClient.setLastError(null);
        TelematicsRequestManager.INSTANCE.onAuthCallDone();
        com.melriro.telematics.ProcessState.reset();
        return portal;
    }

    static void stopPortal(PortalServer portal) {
        System.clearProperty("PortalUrl");
        System.clearProperty("TrialPortalURL");
        System.clearProperty("GatewayUrl");
        portal.stop();
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Signs Ann in as the sign-in screen does, as a driver who went through the permissions
     * screen before.
     */
    static void signIn() {
        AtomicReference<NetworkException.ErrorType> result = new AtomicReference<>();
        LoginTask task = new LoginTask(app(), (t, error) -> result.set(error));
        task.setCredentials(new Credentials("ann@example.com", PASSWORD));
        task.execute();
        waitFor(() -> result.get() != null);
        assertTrue("signed in: " + result.get(), result.get() == NetworkException.ErrorType.NA);
        new EulaStatus().setAccepted(app(), true);
        PreferenceHelper.putBoolean(app(), "isNewLogin", false);
    }

    /**
     * Bluetooth on, with the dongle of this name and address paired in the phone's settings.
     */
    static void pairInSettings(String name, String address) {
        shadowOf(app()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice dongle = adapter.getRemoteDevice(address);
        shadowOf(dongle).setName(name);
        shadowOf(adapter).setBondedDevices(Collections.singleton(dongle));
    }

    static <T extends FragmentActivity> T start(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /**
     * With the red car's dongle paired in the phone's settings, the driver opens the OBD screen
     * from the side menu, adds a dongle and swipes to the wizard's last page; the phone runs the
     * Bluetooth service the app starts. The wizard's success page.
     */
    static BluetoothWizardSuccessFragment pairRedDongle(TelematicsActivity main) {
        pairInSettings("OBDLink-1", RED_DONGLE);
        AppDriver.tapMenuRow(main, "OBD device");
        AppDriver.tap(AppDriver.shownScreen(main, BluetoothObdFragment.class).getView(), ViewIds.bt_obd_add_button);
        ViewPager pager = AppDriver.shownScreen(main, BluetoothOBDWizardFragment.class).getView().findViewById(ViewIds.pager);
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        idle();
        Intent request;
        do {
            request = shadowOf(app()).getNextStartedService();
        } while (request != null && request.getAction() == null);
        assertEquals(BluetoothObdService.class.getName(), request.getComponent().getClassName());
        Robolectric.buildService(BluetoothObdService.class, request).create().startCommand(0, 1);
        return AppDriver.shownScreen(main, BluetoothWizardSuccessFragment.class);
    }

    /**
     * Taps the positive button of the alert on screen.
     */
    static void confirm() {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper until the condition holds, for at most fifteen seconds.
     */
    static void waitFor(BooleanSupplier condition) {
        waitFor(15000, condition);
    }

    /**
     * Runs the main looper until the condition holds, for at most the given milliseconds.
     */
    static void waitFor(long millis, BooleanSupplier condition) {
        com.melriro.telematics.MainLooper.waitFor(millis, condition);
    }
}
