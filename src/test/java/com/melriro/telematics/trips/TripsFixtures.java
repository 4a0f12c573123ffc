package com.melriro.telematics.trips;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.util.Pair;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.melriro.portal.PortalServer;
import com.melriro.telematics.R;
import com.melriro.telematics.authentication.TicketClient;
import com.melriro.telematics.base.provider.ProviderRequest;
import com.melriro.telematics.data.Automobiles;
import com.melriro.telematics.data.TicketGrantingTicket;
import com.melriro.telematics.data.activation.SessionManager;
import com.melriro.telematics.data.carriage.horseless.provider.VehicleProvider;
import com.melriro.telematics.drawable.ViewIds;
import com.melriro.telematics.network.TelematicsRequestManager;
import com.melriro.telematics.profile.UserProfile;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

/**
 * What the trip tests share: the portal's data (a driver with one vehicle and her trips, relative
 * to now), the signed-in driver, a host for the side-menu fragments and a bounded wait for
 * answers that arrive on the main looper.
 */
final class TripsFixtures {
    static final long HOUR = 60L * 60 * 1000;
    static final long DAY = 24 * HOUR;
    static final String PROFILE = "{\"userId\": \"1001\", \"firstName\": \"Ann\", \"lastName\": \"Driver\","
            + " \"email\": \"ann.driver@example.com\", \"accountRole\": \"OWNER\", \"dataCollectionType\": \"MOBILE\","
            + " \"scoringType\": \"IMS\", \"enrollmentModelType\": \"MOBILE_FLEXIBLE\", \"enrollmentComplete\": true}";
    static final String VEHICLE = "{\"vehicleId\": \"2001\", \"nickName\": \"Blue hatchback\", \"make\": \"Example Motors\","
            + " \"model\": \"Hatch\", \"timeZoneName\": \"Europe/Berlin\", \"usersByRole\": {\"OWNER\": [" + PROFILE + "]}}";
    /** A route in Berlin, and the stretch of it where the speed limit was broken. */
    static final String ROUTE = "_cqdcBosdqXo}@owH_|BowH_|BowH";
    static final String STRETCH = "oasdcB_lnqXo}@_|Bo}@ozD";

    /** The start of the first trip: 10:00 UTC three days ago. */
    static final long T1 = (System.currentTimeMillis() / DAY - 3) * DAY + 10 * HOUR;

    private TripsFixtures() {
    }

    /**
     * Ann's trips: t1 (three days ago, scored 82, a braking event, a posted-speed-limit event and
     * a speed alert), t2 (two days ago, 95, business) and t3 (a day ago, as a passenger), plus
     * extra trips when a test pages through the logbook.
     */
    static String portalData(int extraTrips) {
        StringBuilder trips = new StringBuilder();
        trips.append(trip("t1", T1, 30, 12.5, 82, "DRIVER", "PERSONAL",
                ", \"geometry\": \"" + ROUTE + "\", \"maxKilometersPerHour\": 70, \"avgKilometersPerHour\": 25,"
                        + " \"events\": {\"MultiLevelBrakingViolation\": [{\"latitude\": 52.521, \"longitude\": 13.41,"
                        + " \"level\": 2, \"timeStamp\": " + (T1 + 300000) + ", \"kmPerHour\": 45}],"
                        + " \"PostedSpeedLimitViolation\": [{\"latitude\": 52.522, \"longitude\": 13.412, \"level\": 3,"
                        + " \"timeStamp\": " + (T1 + 600000) + ", \"kmPerHour\": 70, \"kmSpeedLimit\": 50,"
                        + " \"secondsOfDriving\": 40, \"geometry\": \"" + STRETCH + "\"}]},"
                        + " \"alerts\": [{\"alertType\": \"SPEED\", \"timeStamp\": " + (T1 + 600000) + ", \"kmPerHour\": 70}],"
                        + " \"speeds\": [{\"timeStamp\": " + (T1 + 60000) + ", \"kmPerHour\": 30},"
                        + " {\"timeStamp\": " + (T1 + 600000) + ", \"kmPerHour\": 70}]"));
        trips.append(',').append(trip("t2", T1 + DAY, 20, 30, 95, "DRIVER", "BUSINESS", ", \"geometry\": \"" + ROUTE + "\""));
        trips.append(',').append(trip("t3", T1 + 2 * DAY, 40, 20, 60, "CAR_PASSENGER", "PERSONAL", ""));
        for (int i = 0; i < extraTrips; i++) {
            trips.append(',').append(trip("x" + i, T1 - (i + 1) * HOUR, 10, 5, 70, "DRIVER", "PERSONAL", ""));
        }
        return "{\"users\": [{\"username\": \"ann.driver@example.com\", \"password\": \"Drive2024!\","
                + " \"profile\": " + PROFILE + ", \"vehicles\": [" + VEHICLE + "], \"trips\": [" + trips + "]},"
                + " {\"username\": \"ben.trial@example.com\", \"password\": \"Trial2024!\","
                + " \"profile\": {\"userId\": \"1002\", \"firstName\": \"Ben\", \"lastName\": \"Trial\"}}]}";
    }

    private static String trip(String id, long start, int minutes, double km, int score, String mode, String purpose, String more) {
        return "{\"tripId\": \"" + id + "\", \"vehicleId\": \"2001\", \"tripStartTimestampUtc\": " + start
                + ", \"tripEndTimestampUtc\": " + (start + minutes * 60000L) + ", \"timeZoneOffsetMillis\": 3600000,"
                + " \"kilometers\": " + km + ", \"seconds\": " + minutes * 60 + ", \"tripScore\": " + score
                + ", \"tripScores\": {\"scores\": {\"overall\": " + score + ", \"harsh.acceleration\": " + score
                + ", \"harsh.braking\": " + score + ", \"speeding\": " + score + ", \"harsh.cornering\": " + score + "}},"
                + " \"transportMode\": \"" + mode + "\", \"purpose\": \"" + purpose + "\", \"private\": false" + more + "}";
    }

    /**
     * Stands in for the main screen: an app-compat activity without a window action bar (the
     * fragments put their own toolbar in its place) and with the fragment container.
     */
    public static class HostActivity extends AppCompatActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            setTheme(R.style.Theme_AppCompat_Light_NoActionBar);
            super.onCreate(savedInstanceState);
            FrameLayout container = new FrameLayout(this);
            container.setId(ViewIds.fragment_container);
            setContentView(container);
        }
    }

    static HostActivity host(Fragment fragment) {
        HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().replace(ViewIds.fragment_container, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return host;
    }

    /**
     * Signs in as the given user through the app's ticket client (the portal keeps the session
     * cookie), stores the profile and the sign-in time as the login task does, and loads the
     * vehicle list as sign-in does.
     */
    static void signIn(String username, String password, String profile) {
        Context context = RuntimeEnvironment.getApplication();
        Pair<TicketGrantingTicket, String> tickets = TicketClient.authenticate(username, password, null, context);
        assertTrue(TicketClient.validateServiceTicket(tickets.second.trim(), context) == 0);
        UserProfile user = new UserProfile(profile);
        SessionManager.saveUserId(context, user.getUserId());
        SessionManager.getInstance().saveUserProfile(context, user);
        TelematicsRequestManager.INSTANCE.setLastAuthTime(Calendar.getInstance());
        AtomicBoolean loaded = new AtomicBoolean();
        new VehicleProvider(context).fetchVehicles(user.getUserId(), new ProviderRequest.ProviderCallback<Automobiles>() {
            @Override
            public void onSuccess(Automobiles result) {
                loaded.set(true);
            }

            @Override
            public void onError(int statusCode, String errorCode, String errorMessage) {
                loaded.set(true);
            }
        });
        waitFor(loaded::get);
    }

    static void signInAnn() {
        signIn("ann.driver@example.com", "Drive2024!", PROFILE);
    }

    /**
     * Runs the main looper until the condition holds, for at most fifteen seconds (the request
     * manager sends one queued request a second).
     */
    static void waitFor(BooleanSupplier condition) {
        com.melriro.telematics.MainLooper.waitFor(15000, condition);
    }
}
