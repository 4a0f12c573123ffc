package com.melriro.telematics.dashboard;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.melriro.portal.PortalServer;
import com.melriro.telematics.R;
import com.melriro.telematics.authentication.TicketClient;
import com.melriro.telematics.data.TicketGrantingTicket;
import com.melriro.telematics.data.activation.SessionManager;
import com.melriro.telematics.network.TelematicsRequestManager;
import com.melriro.telematics.profile.UserProfile;

import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

/**
 * What the dashboard tests share: the portal's data, signing in for the rules tests, a host
 * activity for rows they lay out alone and a bounded wait for answers that arrive on the main
 * looper.
 *
 * Ann (1001) drives "Blue hatchback" (2001), registered in January of last year: a trip today
 * scored 92 (a gold day) and one yesterday scored 84. She joined the public leaderboard. Ben
 * (1002) invited her to drive his "Red" (2002); Cat (1003) invited her to her group "Family"
 * (501). The portal has release notes newer than the app, a system message and a marketing text.
 */
final class DashboardFixtures {
    static final long HOUR = 60L * 60 * 1000;
    static final long DAY = 24 * HOUR;
    static final String PASSWORD = "Drive2024!";
    /** 10:00 UTC today. */
    static final long TODAY = System.currentTimeMillis() / DAY * DAY + 10 * HOUR;

    static final String ANN_PROFILE = "{\"userId\": \"1001\", \"firstName\": \"Ann\", \"lastName\": \"Driver\","
            + " \"publicDisplayName\": \"AnnD\", \"email\": \"ann@example.com\", \"accountRole\": \"OWNER\","
            + " \"dataCollectionType\": \"MOBILE\", \"scoringType\": \"IMS\","
            + " \"enrollmentModelType\": \"MOBILE_WITH_VEHICLE_IDENTIFIER\"}";
    static final String BEN_PROFILE = "{\"userId\": \"1002\", \"firstName\": \"Ben\", \"lastName\": \"Lee\","
            + " \"email\": \"ben@example.com\", \"dataCollectionType\": \"MOBILE\","
            + " \"enrollmentModelType\": \"MOBILE_WITH_VEHICLE_IDENTIFIER\"}";

    private DashboardFixtures() {
    }

    /**
     * 15 January of last year, noon UTC: policy years are calendar years.
     */
    static long januaryLastYear() {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        calendar.clear();
        calendar.set(Calendar.getInstance().get(Calendar.YEAR) - 1, Calendar.JANUARY, 15, 12, 0);
        return calendar.getTimeInMillis();
    }

    private static String trip(String id, long start, int score) {
        return "{\"tripId\": \"" + id + "\", \"vehicleId\": \"2001\", \"tripStartTimestampUtc\": " + start
                + ", \"tripEndTimestampUtc\": " + (start + 30 * 60000L) + ", \"timeZoneOffsetMillis\": 0,"
                + " \"kilometers\": 12.5, \"seconds\": 1800, \"tripScore\": " + score
                + ", \"tripScores\": {\"scores\": {\"overall\": " + score + ", \"harsh.acceleration\": " + score
                + ", \"harsh.braking\": " + score + ", \"speeding\": " + score + ", \"harsh.cornering\": " + score + "}},"
                + " \"transportMode\": \"DRIVER\", \"purpose\": \"PERSONAL\", \"private\": false}";
    }

    static String portalData() {
        return "{\"releaseNotes\": {\"versionCode\": 999999, \"notes\": \"Medals now show on the dashboard.\", \"html\": \"<p>Medals</p>\"},"
                + " \"systemMessage\": {\"message\": \"Maintenance tonight from 22:00.\", \"date\": " + TODAY + "},"
                + " \"i18nContent\": {\"mobileApp.dashboard.marketing\": \"Drive safely this winter.\"},"
                + " \"users\": ["
                + "{\"username\": \"ann@example.com\", \"password\": \"" + PASSWORD + "\", \"profile\": " + ANN_PROFILE + ","
                + " \"leaderboard\": {\"optedIn\": true, \"scores\": {}},"
                + " \"vehicles\": [{\"vehicleId\": \"2001\", \"nickName\": \"Blue hatchback\", \"make\": \"Example Motors\","
                + " \"model\": \"Hatch\", \"registrationDate\": " + januaryLastYear() + "}],"
                + " \"trips\": [" + trip("t1", TODAY, 92) + ", " + trip("t0", TODAY - DAY, 84) + "]},"
                + "{\"username\": \"ben@example.com\", \"password\": \"" + PASSWORD + "\", \"profile\": " + BEN_PROFILE + ","
                + " \"vehicles\": [{\"vehicleId\": \"2002\", \"nickName\": \"Red\"}],"
                + " \"invitations\": [{\"invitationId\": \"i-1\", \"type\": \"vehicle\", \"toUserId\": \"1001\","
                + " \"vehicleId\": \"2002\", \"status\": \"PENDING\", \"creationTimestamp\": 1}]},"
                + "{\"username\": \"cat@example.com\", \"password\": \"" + PASSWORD + "\","
                + " \"profile\": {\"userId\": \"1003\", \"firstName\": \"Cat\", \"lastName\": \"Ray\"},"
                + " \"personalLeaderboards\": [{\"id\": 501, \"name\": \"Family\", \"members\": [{\"userId\": \"1001\", \"status\": \"INVITED\"}]}]}"
                + "]}";
    }

    /**
     * Starts the portal with the data on a free port and points the app at it; the rewards site
     * is the portal's.
     */
    static PortalServer startPortal(String data) throws Exception {
        freshProcess();
        PortalServer portal = PortalServer.start(data, 0);
        System.setProperty("PortalUrl", portal.getBaseUrl());
        System.setProperty("rewards_url", portal.getBaseUrl() + "/rewards");
        return portal;
    }

    /**
     * As in a fresh process: no request of an earlier test waits in the request manager's queue
     * (it sends one a second), no auth call is pending, and the settings (which keep the rewards
     * site's address once seen) are read anew for this test's application.
     */
    static void freshProcess() throws Exception {
        com.melriro.telematics.ProcessState.resetWithSettings();
    }

    static void stopPortal(PortalServer portal) {
        System.clearProperty("PortalUrl");
        System.clearProperty("rewards_url");
        portal.stop();
    }

    /**
     * Signs in through the app's ticket client (the ticket trimmed as the login task trims it; the
     * portal keeps the session cookie) and stores the profile and the sign-in time as the login
     * task does.
     */
    static void signIn(String username, String profileJson) {
        Context context = RuntimeEnvironment.getApplication();
        Pair<TicketGrantingTicket, String> tickets = TicketClient.authenticate(username, PASSWORD, null, context);
        assertTrue(TicketClient.validateServiceTicket(tickets.second.trim(), context) == 0);
        UserProfile profile = new UserProfile(profileJson);
        SessionManager.saveUserId(context, profile.getUserId());
        SessionManager.getInstance().saveUserProfile(context, profile);
        TelematicsRequestManager.INSTANCE.setLastAuthTime(Calendar.getInstance());
    }

    /**
     * An app-compat activity without a window action bar, with an empty container.
     */
    public static class HostActivity extends AppCompatActivity {
        static final int CONTAINER = View.generateViewId();

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            setTheme(R.style.Theme_AppCompat_Light_NoActionBar);
            super.onCreate(savedInstanceState);
            FrameLayout container = new FrameLayout(this);
            container.setId(CONTAINER);
            setContentView(container);
        }
    }

    /**
     * Runs the main looper until the condition holds, for at most a minute (the request manager
     * sends one queued request a second; the dashboard queues some twenty as it starts and after
     * each badge load, and a screen opened from it waits behind them).
     */
    static void waitFor(BooleanSupplier condition) {
        com.melriro.telematics.MainLooper.waitFor(60000, condition);
    }

    /**
     * Lays the view out at phone size, so list rows and grid cells exist.
     */
    static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, 480, view.getMeasuredHeight());
    }
}
