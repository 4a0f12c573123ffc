package com.melriro.telematics.recording;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.util.Pair;

import com.melriro.globaltrackingalgorithm.TripDetector;
import com.melriro.portal.PortalServer;
import com.melriro.telematics.AppConfig;
import com.melriro.telematics.authentication.TicketClient;
import com.melriro.telematics.data.AccountHelper;
import com.melriro.telematics.data.TicketGrantingTicket;
import com.melriro.telematics.data.activation.SessionManager;
import com.melriro.telematics.navigation2.SidenavBuilder;
import com.melriro.telematics.profile.UserProfile;
import com.melriro.telematics.tripdetection.TripManager;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

/**
 * What the recording tests share: the portal's data (one driver), the portal started on a free
 * port with the app (portal and gateway) pointed at it, the app's screens, sign-in, the phone's location permission,
 * a recorded trip file, the trip notification and a bounded wait.
 */
final class RecordingFixtures {
    static final String ANN = "ann.driver@example.com";
    static final String ANN_PASSWORD = "Drive2024!";
    static final String ANN_ID = "1001";
    static final String FLEXIBLE = "MOBILE_FLEXIBLE";
    /** The enrollment that needs a Bluetooth-identified vehicle for each trip. */
    static final String WITH_VEHICLE_IDENTIFIER = "MOBILE_WITH_VEHICLE_IDENTIFIER";
    static final int TRIP_NOTIFICATION_ID = 4711;

    private RecordingFixtures() {
    }

    static String profile(String enrollment) {
        return "{\"userId\": \"" + ANN_ID + "\", \"firstName\": \"Ann\", \"lastName\": \"Driver\","
                + " \"email\": \"" + ANN + "\", \"accountRole\": \"OWNER\", \"dataCollectionType\": \"MOBILE\","
                + " \"enrollmentModelType\": \"" + enrollment + "\"}";
    }

    static String portalData() {
        return "{\"users\": [{\"username\": \"" + ANN + "\", \"password\": \"" + ANN_PASSWORD + "\", \"profile\": " + profile(FLEXIBLE) + "}]}";
    }

    static PortalServer startPortal() throws Exception {
        com.melriro.telematics.ProcessState.reset();
        PortalServer portal = PortalServer.start(portalData(), 0);
        System.setProperty("PortalUrl", portal.getBaseUrl());
        System.setProperty("TrialPortalURL", portal.getBaseUrl());
        System.setProperty("GatewayUrl", portal.getBaseUrl());
        AccountHelper.logout(app());
        SessionManager.getInstance().clearUserProfile(app());
        SessionManager.getInstance().clearUserId();
        CookieHandler.setDefault(new CookieManager(null, CookiePolicy.ACCEPT_ALL));
        // The screens, as the app's Application registers them
        AppConfig.getInstance(app()).setScreenRouter(new SidenavBuilder(app()));
        return portal;
    }

    /**
     * Detection is stopped without a report, so nothing of this test reaches the next.
     */
    static void stopDetection() {
        TripDetector.getInstance().stop();
        TripManager.getInstance(app()).setRecordingWindow(app(), 0, 0);
    }

    static void stopPortal(PortalServer portal) {
        stopDetection();
        System.clearProperty("PortalUrl");
        System.clearProperty("TrialPortalURL");
        System.clearProperty("GatewayUrl");
        portal.stop();
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Signs Ann in with the app's ticket client and stores her ticket and profile as sign-in does.
     */
    static void signIn(String enrollment) throws Exception {
        Context context = app();
        Pair<TicketGrantingTicket, String> tickets = TicketClient.authenticate(ANN, ANN_PASSWORD, null, context);
        // The service ticket comes with a line end, which sign-in trims as well.
        assertTrue(TicketClient.validateServiceTicket(tickets.second.trim(), context) == 0);
        AccountHelper.saveAccount(context, tickets.first);
        SessionManager.saveUserId(context, ANN_ID);
        SessionManager.getInstance().saveUserProfile(context, new UserProfile(profile(enrollment)));
    }

    static void grantLocation() {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /**
     * A trip file as the detector writes it, in the app's files.
     */
    static File tripFile(String name) throws IOException {
        File file = new File(app().getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("time,lat,lon,speed\n0,52.52,13.40,0\n".getBytes(StandardCharsets.UTF_8));
        }
        return file;
    }

    /**
     * The trip notification, or null without it.
     */
    static Notification tripNotification() {
        return shadowOf(app().getSystemService(NotificationManager.class)).getNotification(TRIP_NOTIFICATION_ID);
    }

    /**
     * What a tap on the trip notification opens.
     */
    static Intent tripNotificationIntent() {
        return shadowOf(tripNotification().contentIntent).getSavedIntent();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper until the condition holds, for at most fifteen seconds.
     */
    static void waitFor(BooleanSupplier condition) {
        com.melriro.telematics.MainLooper.waitFor(15000, condition);
    }
}
