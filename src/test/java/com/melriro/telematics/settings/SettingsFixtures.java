package com.melriro.telematics.settings;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.util.Pair;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.melriro.telematics.AppDriver;
import com.melriro.telematics.TelematicsActivity;
import com.melriro.telematics.alerts.Alerts;
import com.melriro.telematics.alerts.AlertsProvider;
import com.melriro.telematics.base.provider.ProviderRequest;
import com.melriro.telematics.authentication.TicketClient;
import com.melriro.telematics.data.TicketGrantingTicket;
import com.melriro.telematics.data.activation.SessionManager;
import com.melriro.telematics.network.TelematicsRequestManager;
import com.melriro.telematics.preferences.SettingsActivity;
import com.melriro.telematics.preferences.model.Settings;
import com.melriro.telematics.preferences.provider.RemoteSettingsProvider;
import com.melriro.telematics.profile.UserProfile;
import com.melriro.telematics.setup.StringResourceIds;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Calendar;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/**
 * What the settings tests share: the portal's data (an OBD driver who owns one vehicle and drives
 * another's, listed first), the rules tests' sign-in, the settings screen opened from the side
 * menu (and, for the rules tests, by its intent), what the portal holds, and a bounded wait for
 * answers that arrive on the main looper.
 */
final class SettingsFixtures {
    static final String USER_ID = "1001";
    static final String VEHICLE_ID = "2001";

    static final String PROFILE = "{\"userId\": \"1001\", \"firstName\": \"Ann\", \"lastName\": \"Driver\","
            + " \"email\": \"ann.driver@example.com\", \"dataCollectionType\": \"MOBILE\","
            + " \"enrollmentModelType\": \"OBD\", \"accountRole\": \"OWNER\"}";

    static final String PORTAL_DATA = "{\"capabilities\": {\"ENABLE_ANALYTICS_GLOBAL\": \"true\"},"
            + " \"users\": [{\"username\": \"ann.driver@example.com\", \"password\": \"Drive2024!\","
            + " \"profile\": " + PROFILE + ","
            + " \"settings\": {\"enableTripEndNotification\": \"false\", \"enableUserAnalytics\": \"On\"},"
            + " \"vehicles\": [{\"vehicleId\": \"2000\", \"nickName\": \"Lent car\","
            + " \"usersByRole\": {\"OWNER\": [{\"userId\": \"1009\", \"firstName\": \"Carl\"}]}},"
            + " {\"vehicleId\": \"2001\", \"nickName\": \"Blue van\", \"make\": \"Ford\","
            + " \"model\": \"Transit\", \"odometerPhotoRequired\": true,"
            + " \"alerts\": {\"thresholdAlertSpeeding\": \"110\", \"enableLateNightDrivingAlert\": \"false\"}}]}]}";

    private SettingsFixtures() {
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Signs in through the app's ticket client, so the portal's session cookie is kept, and stores
     * the profile as sign-in does.
     */
    static void signIn() {
        Pair<TicketGrantingTicket, String> tickets = TicketClient.authenticate("ann.driver@example.com", "Drive2024!", null, context());
        assertTrue(TicketClient.validateServiceTicket(tickets.second.trim(), context()) == 0);
        SessionManager.saveUserId(context(), USER_ID);
        SessionManager.getInstance().saveUserProfile(context(), new UserProfile(PROFILE));
        TelematicsRequestManager.INSTANCE.setLastAuthTime(Calendar.getInstance());
    }

    /**
     * The settings screen, started by its intent as the side menu starts it.
     */
    static SettingsActivity openSettings() {
        Intent intent = new Intent(context(), SettingsActivity.class);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return settings;
    }

    @SuppressWarnings("deprecation")
    static <T extends android.app.Fragment> T shownFragment(Activity settings) {
        return (T) settings.getFragmentManager().getFragments().get(0);
    }

    /**
     * Taps the row of the preference in the fragment's list.
     */
    @SuppressWarnings("deprecation")
    static void tap(PreferenceFragment fragment, Preference preference) {
        ListView list = fragment.getView().findViewById(android.R.id.list);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) == preference) {
                list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("not on the screen: " + preference.getKey());
    }

    /**
     * The settings screen as the driver opens it from the side menu.
     */
    static SettingsActivity fromSideMenu(TelematicsActivity main) {
        AppDriver.tapMenuRow(main, main.getString(StringResourceIds.settings_title));
        return AppDriver.next(main, SettingsActivity.class);
    }

    /**
     * The driver's settings as the portal holds them now.
     */
    static Settings fetchSettings() {
        AtomicReference<Settings> answer = new AtomicReference<>();
        new RemoteSettingsProvider(context()).fetch(new ProviderRequest.ProviderCallback<Settings>() {
            @Override
            public void onSuccess(Settings settings) {
                answer.set(settings);
            }

            @Override
            public void onError(int statusCode, String errorCode, String errorMessage) {
            }
        });
        AppDriver.waitFor(() -> answer.get() != null);
        return answer.get();
    }

    /**
     * The vehicle's alerts as the portal holds them now.
     */
    static Alerts fetchVehicleAlerts() {
        AtomicReference<Alerts> answer = new AtomicReference<>();
        new AlertsProvider(context()).fetchAlerts(VEHICLE_ID, "VEHICLE", new StringBuilder(),
                new ProviderRequest.ProviderCallback<Alerts>() {
                    @Override
                    public void onSuccess(Alerts alerts) {
                        answer.set(alerts);
                    }

                    @Override
                    public void onError(int statusCode, String errorCode, String errorMessage) {
                    }
                });
        waitFor(() -> answer.get() != null);
        return answer.get();
    }

    /**
     * Runs the main looper, and its clock, until the condition holds, for at most fifteen seconds
     * (the request manager sends one queued request a second).
     */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
        assertTrue("condition not met in time", condition.getAsBoolean());
    }
}
