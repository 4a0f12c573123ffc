package com.melriro.telematics.shell;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.melriro.portal.PortalServer;
import com.melriro.telematics.authentication.Credentials;
import com.melriro.telematics.authentication.EulaStatus;
import com.melriro.telematics.authentication.LoginTask;
import com.melriro.telematics.authentication.TicketClient;
import com.melriro.telematics.data.AccountHelper;
import com.melriro.telematics.data.activation.SessionManager;
import com.melriro.telematics.network.TelematicsRequestManager;
import com.melriro.telematics.utils.NetworkException;
import com.melriro.utility.android.PreferenceHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/**
 * What the start-up and shell tests share: the portal's data (a driver with a car, and one whose
 * car is told apart by a Bluetooth device), a portal started on a free port with the app pointed
 * at it, sign-in, and helpers to start screens and wait for what arrives on the main looper.
 */
final class ShellFixtures {
    static final String ANN = "ann.driver@example.com";
    static final String ANN_PASSWORD = "Drive2024!";
    static final String ANN_ID = "1001";
    /** A driver whose vehicles are told apart by a Bluetooth device, none paired yet (Ann's password). */
    static final String VIC = "vic.van@example.com";

    private ShellFixtures() {
    }

    static String portalData() {
        return "{\"capabilities\": {\"ENABLE_ANALYTICS_GLOBAL\": \"true\"},"
                + " \"users\": [{\"username\": \"" + ANN + "\", \"password\": \"" + ANN_PASSWORD + "\","
                + "  \"profile\": {\"userId\": \"" + ANN_ID + "\", \"firstName\": \"Ann\", \"lastName\": \"Driver\","
                + "   \"email\": \"" + ANN + "\", \"accountRole\": \"OWNER\", \"dataCollectionType\": \"MOBILE\","
                + "   \"enrollmentModelType\": \"MOBILE_FLEXIBLE\"},"
                + "  \"vehicles\": [{\"vehicleId\": \"2001\", \"nickName\": \"Blue hatchback\", \"timeZoneName\": \"Europe/Berlin\"}]},"
                + " {\"username\": \"" + VIC + "\", \"password\": \"" + ANN_PASSWORD + "\","
                + "  \"profile\": {\"userId\": \"1002\", \"firstName\": \"Vic\", \"accountRole\": \"OWNER\","
                + "   \"dataCollectionType\": \"MOBILE\", \"enrollmentModelType\": \"MOBILE_WITH_VEHICLE_IDENTIFIER\"},"
                + "  \"vehicles\": [{\"vehicleId\": \"2002\", \"nickName\": \"Grey van\"}]}]}";
    }

    /**
     * Starts the portal, points the app at it and clears what an earlier test left signed in.
     */
    static PortalServer startPortal() throws Exception {
        com.melriro.telematics.ProcessState.reset();
        PortalServer portal = PortalServer.start(portalData(), 0);
        System.setProperty("PortalUrl", portal.getBaseUrl());
        System.setProperty("TrialPortalURL", portal.getBaseUrl());
        System.setProperty("GatewayUrl", portal.getBaseUrl());
        Context context = app();
        AccountHelper.logout(context);
        AccountHelper.disableTrialServer(context);
        SessionManager.getInstance().clearUserProfile(context);
        SessionManager.getInstance().clearUserId();
        CookieHandler.setDefault(new CookieManager(null, CookiePolicy.ACCEPT_ALL));
        TicketClient.setLastError(null);
        TelematicsRequestManager.INSTANCE.onAuthCallDone();
        return portal;
    }

    static void stopPortal(PortalServer portal) {
        com.melriro.telematics.AppDriver.stopPortal(portal);
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Signs Ann in as the sign-in screen does; the EULA counts as accepted.
     */
    static void signIn() {
        AtomicReference<NetworkException.ErrorType> result = new AtomicReference<>();
        LoginTask task = new LoginTask(app(), (t, error) -> result.set(error));
        task.setCredentials(new Credentials(ANN, ANN_PASSWORD));
        task.execute();
        waitFor(() -> result.get() != null);
        assertTrue("signed in: " + result.get(), result.get() == NetworkException.ErrorType.NA);
        new EulaStatus().setAccepted(app(), true);
    }

    /**
     * Signs Ann in as a driver who went through the permissions screen on an earlier sign-in.
     */
    static void signInReturning() {
        signIn();
        PreferenceHelper.putBoolean(app(), "isNewLogin", false);
    }

    static <T extends FragmentActivity> T start(Class<T> type) {
        return start(type, new Intent(app(), type));
    }

    static <T extends FragmentActivity> T start(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /**
     * The next activity the app started, waiting for it.
     */
    static Intent nextStarted() {
        AtomicReference<Intent> next = new AtomicReference<>();
        waitFor(() -> {
            if (next.get() == null) {
                next.set(shadowOf(app()).getNextStartedActivity());
            }
            return next.get() != null;
        });
        return next.get();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
    }

    /**
     * Runs the main looper until the condition holds, for at most fifteen seconds (background
     * tasks and the portal answer meanwhile; the request manager sends one request a second).
     */
    static void waitFor(BooleanSupplier condition) {
        com.melriro.telematics.MainLooper.waitFor(15000, condition);
    }
}
