package com.melriro.telematics.leaderboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.util.Pair;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.melriro.portal.PortalServer;
import com.melriro.telematics.authentication.TicketClient;
import com.melriro.telematics.data.TicketGrantingTicket;
import com.melriro.telematics.data.activation.SessionManager;
import com.melriro.telematics.leaderboard.model.PersonalLeaderboard;
import com.melriro.telematics.profile.UserProfile;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.YearMonth;
import java.util.function.BooleanSupplier;

/**
 * What the leaderboard tests share: the portal's drivers with this month's scores and Ann's group,
 * signing in as one of them for the rules tests, and waiting for answers that arrive on the main
 * looper.
 *
 * This month: Ben 90 and Dana 70 are on the public leaderboard, Ann (80) and Cat (95) are not.
 * Ann owns the group "Family" (501): Ben takes part, Cat is invited.
 */
final class LeaderboardFixtures {
    static final String PASSWORD = "Drive2024!";
    static final String MONTH = YearMonth.now().toString();

    private LeaderboardFixtures() {
    }

    private static String profile(String id, String first, String last, String display, String gender, String birth) {
        return "{\"userId\": \"" + id + "\", \"firstName\": \"" + first + "\", \"lastName\": \"" + last + "\","
                + " \"publicDisplayName\": \"" + display + "\", \"email\": \"" + first.toLowerCase() + "@example.com\","
                + " \"gender\": \"" + gender + "\", \"dateOfBirth\": \"" + birth + "\", \"postalcode\": \"10115\","
                + " \"dataCollectionType\": \"MOBILE\", \"scoringType\": \"IMS\", \"enrollmentModelType\": \"MOBILE_FLEXIBLE\"}";
    }

    private static String user(String profile, boolean optedIn, int score, String more) {
        String email = profile.replaceAll(".*\"email\": \"([^\"]+)\".*", "$1");
        return "{\"username\": \"" + email + "\", \"password\": \"" + PASSWORD + "\", \"profile\": " + profile + ","
                + " \"leaderboard\": {\"optedIn\": " + optedIn + ", \"scores\": {\"" + MONTH + "\": " + score + "}}" + more + "}";
    }

    static final String ANN_PROFILE = profile("1001", "Ann", "Driver", "AnnD", "female", "1985-04");
    static final String BEN_PROFILE = profile("1002", "Ben", "Lee", "BenL", "male", "1999-01");

    static final String ANN = user(ANN_PROFILE, false, 80,
            ", \"personalLeaderboards\": [{\"id\": 501, \"name\": \"Family\", \"imageUrl\": null, \"members\": ["
                    + "{\"userId\": \"1002\", \"status\": \"PARTICIPANT\"}, {\"userId\": \"1003\", \"status\": \"INVITED\"}]}]");

    static final String PORTAL_DATA = "{\"users\": [" + ANN + ", "
            + user(BEN_PROFILE, true, 90,
                    ", \"vehicles\": [{\"vehicleId\": \"2002\", \"nickName\": \"Red\", \"make\": \"Example Motors\", \"model\": \"Hatch\"}]") + ", "
            + user(profile("1003", "Cat", "Ray", "CatR", "female", "1990-07"), false, 95, "") + ", "
            + user(profile("1004", "Dana", "King", "DanaK", "female", "1970-06"), true, 70, "") + "]}";

    /** Ann is the only driver: nobody to suggest for a group. */
    static final String ANN_ALONE = "{\"users\": [" + ANN + "]}";

    /** Ann's group as the list and the standings hand it on. */
    static PersonalLeaderboard family() {
        return new Gson().fromJson("{\"id\": 501, \"name\": \"Family\", \"ownerId\": \"1001\"}", PersonalLeaderboard.class);
    }

    /**
     * Starts the portal with the data on a free port and points the app at it, as the portal and
     * as the trial portal. As in a fresh process, no request of an earlier test waits in the
     * request manager's queue (it sends one a second), no auth call is pending, and the settings
     * are read anew for this test's application.
     */
    static PortalServer startPortal(String data) throws Exception {
        com.melriro.telematics.ProcessState.resetWithSettings();
        PortalServer portal = PortalServer.start(data, 0);
        System.setProperty("PortalUrl", portal.getBaseUrl());
        System.setProperty("TrialPortalURL", portal.getBaseUrl());
        return portal;
    }

    static void stopPortal(PortalServer portal) {
        System.clearProperty("PortalUrl");
        System.clearProperty("TrialPortalURL");
        portal.stop();
    }

    /**
     * Signs in through the app's ticket client, so the portal's session cookie is kept, and
     * stores the driver's profile as sign-in does.
     */
    static void signIn(String profileJson) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        UserProfile profile = new UserProfile(profileJson);
        Pair<TicketGrantingTicket, String> tickets = TicketClient.authenticate(profile.getEmail(), PASSWORD, null, context);
        assertEquals(0, TicketClient.validateServiceTicket(tickets.second, context));
        SessionManager.saveUserId(context, profile.getUserId());
        SessionManager.getInstance().saveUserProfile(context, profile);
    }

    /**
     * Lays the list out, so its rows exist, and returns the row at the position.
     */
    static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Answers the confirm dialog on screen with its positive button.
     */
    static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    static int count(RecyclerView list) {
        return list.getAdapter() != null ? list.getAdapter().getItemCount() : 0;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper until the condition holds, for at most ten seconds (the request
     * manager sends one request a second).
     */
    static void waitFor(BooleanSupplier condition) {
        com.melriro.telematics.MainLooper.waitFor(10000, condition);
    }
}
