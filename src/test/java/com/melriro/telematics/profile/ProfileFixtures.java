package com.melriro.telematics.profile;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.melriro.portal.PortalServer;
import com.melriro.telematics.R;
import com.melriro.telematics.TelematicsActivity;
import com.melriro.telematics.authentication.TicketClient;
import com.melriro.telematics.data.Automobiles;
import com.melriro.telematics.data.TicketGrantingTicket;
import com.melriro.telematics.data.activation.SessionManager;
import com.melriro.telematics.drawable.ViewIds;
import com.melriro.telematics.network.TelematicsRequestManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

/**
 * What the profile tests share: the portal's data (Ann with her vehicles, a trouble code and her
 * trips; Bob, who shares his profile; Cleo, who does not; Dan, who records by phone and has no
 * display name; the repair service's catalogue and shops), signing in, a host for fragments, the
 * side menu's profile row, the phone's location and bounded waits.
 */
final class ProfileFixtures {
    static final long HOUR = 60L * 60 * 1000;
    /** Halfway between midnight and now: a trip of today (the trips tab shows today). */
    static final long TODAY = startOfToday() + (System.currentTimeMillis() - startOfToday()) / 2;
    /** A route in Berlin (an encoded polyline, precision 6): the end point of Ann's trip. */
    static final String ROUTE = "_cqdcBosdqXo}@owH_|BowH_|BowH";
    static final double LATITUDE = 37.7749;
    static final double LONGITUDE = -122.4194;

    static final String ANN = "{\"userId\": \"1001\", \"firstName\": \"Ann\", \"lastName\": \"Driver\","
            + " \"email\": \"ann@example.com\", \"accountRole\": \"OWNER\", \"dataCollectionType\": \"OBD\","
            + " \"scoringType\": \"IMS\", \"enrollmentModelType\": \"OBD\", \"gender\": \"female\"}";
    static final String VEHICLE = "{\"vehicleId\": \"2001\", \"userId\": \"1001\", \"nickName\": \"Red car\", \"make\": \"Honda\","
            + " \"model\": \"Civic\", \"trim\": \"LX\", \"plate\": \"ABC-DE1234\", \"vin\": \"1HGCM82633A004352\","
            + " \"health\": {\"engineOn\": true, \"troubleCodes\": [\"P0300\"]}}";
    /** A make the repair service does not support. */
    static final String FORD = "{\"vehicleId\": \"2003\", \"userId\": \"1001\", \"nickName\": \"Old truck\","
            + " \"make\": \"Ford\", \"vin\": \"1FTRX18L1XKB12345\", \"health\": {\"engineOn\": false, \"troubleCodes\": [\"P0420\"]}}";
    static final String BOB = "{\"userId\": \"1002\", \"firstName\": \"Bob\", \"lastName\": \"Shared\","
            + " \"publicDisplayName\": \"BobS\", \"shareUserProfile\": true, \"driverType\": \"COMMUTER\","
            + " \"selfDescription\": \"Drives to work\", \"city\": \"Oakland\", \"subdivision\": \"CA\","
            + " \"gender\": \"male\", \"dateOfBirth\": \"1980-05-01\"}";
    static final String CLEO = "{\"userId\": \"1003\", \"firstName\": \"Cleo\", \"lastName\": \"Private\","
            + " \"publicDisplayName\": \"CleoP\", \"shareUserProfile\": false}";

    private ProfileFixtures() {
    }

    private static long startOfToday() {
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return day.getTimeInMillis();
    }

    static String trip(String id, long start, int minutes, double km, int score) {
        return "{\"tripId\": \"" + id + "\", \"vehicleId\": \"2001\", \"tripStartTimestampUtc\": " + start
                + ", \"tripEndTimestampUtc\": " + (start + minutes * 60000L) + ", \"timeZoneOffsetMillis\": "
                + TimeZone.getDefault().getOffset(start) + ", \"geometry\": \"" + ROUTE + "\","
                + " \"kilometers\": " + km + ", \"seconds\": " + minutes * 60 + ", \"tripScore\": " + score
                + ", \"tripScores\": {\"scores\": {\"overall\": " + score + ", \"harsh.acceleration\": " + score
                + ", \"harsh.braking\": " + score + ", \"speeding\": " + score + "}}, \"transportMode\": \"DRIVER\","
                + " \"purpose\": \"PERSONAL\", \"private\": false}";
    }

    /**
     * The data file; extraCapabilities (e.g. a picture size limit) goes into "capabilities".
     */
    static String portalData(String capabilities) {
        return "{\"capabilities\": {" + capabilities + "},"
                + " \"repairPal\": {\"supportedMakes\": [\"Honda\"],"
                + "  \"troubleCodes\": {\"P0300\": {\"title\": \"P0300 Misfire\", \"details\": \"Random misfire detected\","
                + "   \"urgent\": true, \"section\": \"Engine\", \"description\": \"The engine misfires.\","
                + "   \"problems\": [\"Worn spark plugs\"], \"symptoms\": [\"Rough idle\"]}},"
                + "  \"repairs\": {\"P0300\": {\"diagnosis\": {\"minPrice\": 88, \"maxPrice\": 111},"
                + "   \"estimates\": [{\"name\": \"Replace spark plugs\", \"summary\": \"New plugs for every cylinder\","
                + "    \"laborMinPrice\": 50, \"laborMaxPrice\": 70, \"partsMinPrice\": 20, \"partsMaxPrice\": 40,"
                + "    \"parts\": [\"Spark plug\"]}]}},"
                + "  \"serviceLocations\": ["
                + "   {\"id\": \"s-1\", \"name\": \"Bay Auto\", \"phoneNumber\": \"4155550100\", \"address\": \"1 Main St\","
                + "    \"city\": \"San Francisco\", \"state\": \"CA\", \"zipCode\": \"94105\", \"latitude\": 37.78,"
                + "    \"longitude\": -122.41, \"rating\": 4.5, \"makes\": [\"Honda\"]},"
                + "   {\"id\": \"s-2\", \"name\": \"Corner Garage\", \"phoneNumber\": \"4155550101\", \"address\": \"9 Elm St\","
                + "    \"city\": \"Oakland\", \"state\": \"CA\", \"zipCode\": \"94607\", \"latitude\": 37.80,"
                + "    \"longitude\": -122.27, \"rating\": 3.5, \"makes\": [\"Ford\"]},"
                + "   {\"id\": \"s-3\", \"name\": \"Far Away Motors\", \"address\": \"5 Oak St\", \"city\": \"Fresno\","
                + "    \"latitude\": 36.74, \"longitude\": -119.78, \"makes\": [\"Honda\"]}]},"
                + " \"users\": ["
                + "  {\"username\": \"ann@example.com\", \"password\": \"Drive2024!\", \"profile\": " + ANN + ","
                + "   \"vehicles\": [" + VEHICLE + ", " + FORD + "],"
                + "   \"trips\": [" + trip("t1", TODAY, 30, 20, 80) + ", " + trip("t2", TODAY - 30 * 24 * HOUR, 60, 60, 90) + "]},"
                + "  {\"username\": \"bob@example.com\", \"password\": \"Bob2024!\", \"profile\": " + BOB + ","
                + "   \"vehicles\": [{\"vehicleId\": \"2002\", \"nickName\": \"Bob's van\", \"make\": \"Ford\"}],"
                + "   \"leaderboard\": {\"optedIn\": true, \"scores\": {\"" + new SimpleDateFormat("yyyy-MM", Locale.US).format(new Date()) + "\": 87}},"
                + "   \"trips\": [" + trip("b1", TODAY, 60, 50, 70) + "]},"
                + "  {\"username\": \"cleo@example.com\", \"password\": \"Cleo2024!\", \"profile\": " + CLEO + "},"
                + "  {\"username\": \"dan@example.com\", \"password\": \"Dan2024!\", \"profile\": {\"userId\": \"1004\","
                + "   \"firstName\": \"Dan\", \"lastName\": \"Mobile\", \"dataCollectionType\": \"MOBILE\"}}]}";
    }

    /**
     * Stands in for the main screen: an app-compat activity without a window action bar and with
     * the fragment container.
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
        idle();
        return host;
    }

    /**
     * Signs Ann in through the app's ticket client (the portal keeps the session cookie), stores
     * her profile and her vehicles as sign-in does.
     */
    static void signIn() {
        Context context = RuntimeEnvironment.getApplication();
        Pair<TicketGrantingTicket, String> tickets = TicketClient.authenticate("ann@example.com", "Drive2024!", null, context);
        assertTrue(TicketClient.validateServiceTicket(tickets.second.trim(), context) == 0);
        UserProfile ann = new UserProfile(ANN);
        SessionManager.saveUserId(context, "1001");
        SessionManager.getInstance().saveUserProfile(context, ann);
        TelematicsRequestManager.INSTANCE.setLastAuthTime(Calendar.getInstance());
        Automobiles.fromJson("[" + VEHICLE + ", " + FORD + "]", context);
    }

    static Automobiles.Vehicle vehicle() {
        return Automobiles.getInstance().getVehicle("2001");
    }

    /**
     * Location permission granted and a GPS fix in San Francisco.
     */
    static void locateInSanFrancisco() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = app.getSystemService(LocationManager.class);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(LATITUDE);
        fix.setLongitude(LONGITUDE);
        fix.setTime(System.currentTimeMillis());
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Lays the screen out as a phone's 480 x 800 window would.
     */
    static void layOut(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 480, 800);
        idle();
    }

    /**
     * Opens the side menu and taps its first row, the driver's own (a header without a row title).
     */
    static void tapProfileRow(TelematicsActivity main) {
        ((DrawerLayout) main.findViewById(ViewIds.drawer_layout)).openDrawer(Gravity.START);
        idle();
        ExpandableListView menu = main.findViewById(ViewIds.left_drawer);
        View row = menu.getExpandableListAdapter().getChildView(0, 0, false, null, menu);
        menu.performItemClick(row, menu.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0)), 0);
        idle();
    }

    /**
     * Whether a text view under the view shows exactly this text.
     */
    static boolean showsText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (showsText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Waits until the app has sent every queued request (the main screen queues about twenty as
     * it starts, sent one a second), as a driver who has used the app for a while.
     */
    static void waitForQueuedRequests() throws ReflectiveOperationException {
        Field queue = TelematicsRequestManager.class.getDeclaredField("requestQueue");
        queue.setAccessible(true);
        Collection<?> requests = (Collection<?>) queue.get(TelematicsRequestManager.INSTANCE);
        com.melriro.telematics.AppDriver.waitFor(requests::isEmpty);
    }

    /**
     * Lays the list out so that it binds its rows.
     */
    static RecyclerView laidOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 480, 4000);
        return list;
    }

    /**
     * Runs the main looper until the condition holds, for at most fifteen seconds (the request
     * manager sends one queued request a second).
     */
    static void waitFor(BooleanSupplier condition) {
        com.melriro.telematics.MainLooper.waitFor(15000, condition);
    }

    static PortalServer startPortal(String capabilities) throws Exception {
        com.melriro.telematics.ProcessState.reset();
        PortalServer portal = PortalServer.start(portalData(capabilities), 0);
        System.setProperty("PortalUrl", portal.getBaseUrl());
        return portal;
    }
}
