/*
 * Each test runs against a portal that startPortal seeds and stopPortal shuts down, so no state
 * carries from one test to the next. Screens are hosted through SafetyFixtures.host and driven by
 * clicks. The main looper is run with SafetyFixtures.idle before anything that depends on a click
 * is read. Push messages are delivered by building the messaging service with an intent. The
 * result is then read from Robolectric's shadows of the notification manager, pending intents,
 * drawables and toasts, through the private helpers at the end.
 */
package com.melriro.telematics.safety;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.melriro.portal.PortalServer;
import com.melriro.telematics.AppConfig;
import com.melriro.telematics.TelematicsActivity;
import com.melriro.telematics.drawable.DrawableResources;
import com.melriro.telematics.drawable.ViewIds;
import com.melriro.telematics.incident.IncidentDateLocationSection;
import com.melriro.telematics.incident.IncidentReportFragment;
import com.melriro.telematics.preferences.LengthUnits;
import com.melriro.telematics.pushnotification.PushNotificationRegistrationJob;
import com.melriro.telematics.pushnotification.PushNotificationsListenerService_Parser;
import com.melriro.telematics.pushnotification.PushRegistrar;
import com.melriro.telematics.roadsideassistance.RoadsideAssistanceFragment;
import com.melriro.telematics.roadsideassistance.UrgentlyWebviewActivity;
import com.melriro.telematics.setup.StringResourceIds;
import com.melriro.telematics.utils.NetworkException;
import com.melriro.telematics.views.widgets.NetworkStatusView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The rules the safety jobs rest on: incident dates and times in the past only, when a section
 * counts as done, which notification each kind of push message gives, the push token
 * registration, the roadside country check, and the error paths of the roadside and network
 * status screens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SafetyRulesTest {
    /**
     * The Robolectric application, shared by the tests and by the push helper for system services,
     * preferences and strings.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private PortalServer portal;

    /**
     * A fresh portal for each test keeps tokens, profiles and saved answers from leaking between
     * tests.
     */
    @Before
    public void startPortal() throws Exception {
        portal = SafetyFixtures.startPortal();
    }

    /**
     * Stopping the portal after each test frees it for the next test's startPortal.
     */
    @After
    public void stopPortal() {
        SafetyFixtures.stopPortal(portal);
    }

    @Test
    public void incidentDateAndTimeCannotLieInTheFuture() {
        SafetyFixtures.HostActivity host = SafetyFixtures.host(new IncidentReportFragment());
        // Row 1 of the section list opens the date and location section, which then sits in the
        // fragment container.
        SafetyFixtures.clickRow(host, ViewIds.incident_sections, 1);
        Fragment section = host.getSupportFragmentManager().findFragmentById(ViewIds.fragment_container);
        EditText date = host.findViewById(ViewIds.date_et);
        // The field starts filled, so its first text is kept to prove that a rejected date leaves
        // it untouched.
        String today = date.getText().toString();

        date.performClick();
        SafetyFixtures.idle();
        // The section shows its pickers as child fragments, so they are looked up on its child
        // fragment manager by tag, not on the activity's manager.
        IncidentDateLocationSection.DatePickerFragment datePicker = (IncidentDateLocationSection.DatePickerFragment)
                section.getChildFragmentManager().findFragmentByTag("DatePickerDialog");
        Calendar now = Calendar.getInstance();
        // January 1 of next year lies after now on any day the test runs, so the rejection does
        // not depend on the date.
        datePicker.onDateSet(null, now.get(Calendar.YEAR) + 1, 0, 1);
        assertEquals("You input a future date. Please Try again.", ShadowToast.getTextOfLatestToast());
        assertEquals(today, date.getText().toString());
        // January 1 of last year is always in the past, so it is accepted and the field's text
        // changes.
        datePicker.onDateSet(null, now.get(Calendar.YEAR) - 1, 0, 1);
        assertFalse(today.equals(date.getText().toString()));

        // With today as the date, a later hour is rejected.
        host.findViewById(ViewIds.time_et).performClick();
        SafetyFixtures.idle();
        IncidentDateLocationSection.TimePickerFragment timePicker = (IncidentDateLocationSection.TimePickerFragment)
                section.getChildFragmentManager().findFragmentByTag("TimePickerDialog");
        // The picker's year, month and day are set to today, so the chosen hour is compared with
        // the current hour of this very day.
        timePicker.year = now.get(Calendar.YEAR);
        timePicker.month = now.get(Calendar.MONTH);
        timePicker.day = now.get(Calendar.DAY_OF_MONTH);
        // From 23:00 on, hour + 1 would be 24, which is no valid hour, so the future-time check
        // only runs before 23:00.
        if (now.get(Calendar.HOUR_OF_DAY) < 23) {
            timePicker.onTimeSet(null, now.get(Calendar.HOUR_OF_DAY) + 1, 0);
            assertEquals("You input a future time. Please Try again.", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void aSectionCountsAsDoneOnceItHoldsAnAnswer() {
        SafetyFixtures.HostActivity host = SafetyFixtures.host(new IncidentReportFragment());
        // Row 3 starts with the empty check icon, and the submit button stays disabled until some
        // section holds an answer.
        assertEquals(DrawableResources.icon_checkcircle_empty, sectionIcon(host, 3));
        assertFalse(submitButton(host).isEnabled());

        SafetyFixtures.clickRow(host, ViewIds.incident_sections, 3);
        // A single "No" is enough answer for the section to count as done.
        host.findViewById(ViewIds.incident_injuries_no).performClick();
        // Back closes the section, and idling lets the list rebind so the icon and the button show
        // the new state.
        host.onBackPressed();
        SafetyFixtures.idle();
        assertEquals(DrawableResources.icon_checkcircle_filled, sectionIcon(host, 3));
        assertTrue(submitButton(host).isEnabled());

        // A "No" given in the collision section is shown again when the section is reopened, and
        // a damaged part leaves a picture of the damage for the report.
        SafetyFixtures.clickRow(host, ViewIds.incident_sections, 2);
        host.findViewById(ViewIds.incident_collision_drivable_no).performClick();
        host.findViewById(ViewIds.incident_details_front_bumper).performClick();
        host.onBackPressed();
        SafetyFixtures.idle();
        SafetyFixtures.clickRow(host, ViewIds.incident_sections, 2);
        assertTrue(((RadioButton) host.findViewById(ViewIds.incident_collision_drivable_no)).isChecked());
        // The collision picture is written to the external cache directory under this name once a
        // part is tapped.
        assertTrue(new File(context.getExternalCacheDir(), "car_collision.jpg").exists());
    }

    @Test
    public void eachKindOfPushMessageGivesItsNotification() {
        // Imperial units make the trip message below convert kilometres to miles.
        AppConfig.getInstance(context).setLengthUnits(LengthUnits.IMPERIAL);
        // A stored profile is needed before the messages are turned into notifications.
        SafetyFixtures.storeProfile();

        // title_loc_key and body_loc_key pick the texts, and body_loc_args is a JSON array whose
        // items fill the body's placeholders in order.
        Notification alert = push(data("title_loc_key", "ALERTS_TITLE", "body_loc_key", "ALERTS_GEOFENCE",
                "body_loc_args", "[\"Blue hatchback\"]"));
        assertEquals("Driving alert", text(alert, Notification.EXTRA_TITLE));
        assertEquals("Blue hatchback left the driving zone.", text(alert, Notification.EXTRA_TEXT));

        Notification rewards = push(data("title_loc_key", "POINTS_EARNED_FROM_TRIP_TITLE",
                "body_loc_key", "POINTS_EARNED_FROM_TRIP", "points", "25"));
        assertEquals("You earned 25 points on your last trip.", text(rewards, Notification.EXTRA_TEXT));
        // Tapping the rewards notification marks the launched screen with this boolean extra,
        // which defaults to false when absent.
        assertTrue(launchIntent(rewards).getBooleanExtra("rewardsNotifcationClicked", false));

        Notification odometer = push(data("title_loc_key", "ODOMETER_SNAPSHOT_REQUIRED_TITLE",
                "body_loc_key", "ODOMETER_SNAPSHOT_REQUIRED", "body_loc_args", "[\"Blue hatchback\"]", "vehicleId", "2001"));
        assertEquals("Odometer photo needed", text(odometer, Notification.EXTRA_TITLE));
        // The vehicleId sent in the message rides on the launch intent, and screen_id selects the
        // odometer screen.
        assertEquals("2001", launchIntent(odometer).getStringExtra("odometer_photo_activity_vehicleId"));
        assertEquals(ViewIds.screen_odometer, launchIntent(odometer).getIntExtra("screen_id", 0));

        // A distance sent in km is shown in miles to a driver who uses miles.
        Notification trip = push(data("title_loc_key", "END_OF_TRIP_TITLE", "body_loc_key", "END_OF_TRIP_KM_DRIVER",
                "body_loc_args", "[\"8.05\"]", "tripId", "T-77"));
        // 8.05 km divided by about 1.609 km per mile gives 5.0 mi, shown with one decimal.
        assertEquals("You drove 5.0 mi.", text(trip, Notification.EXTRA_TEXT));

        Notification plain = push(data("title_loc_key", "VEHICLE_ADDED_TITLE", "body_loc_key", "VEHICLE_ADDED",
                "body_loc_args", "[\"Red car\"]"));
        assertEquals("Red car was added to your account.", text(plain, Notification.EXTRA_TEXT));
        // A message with no special handling opens the main activity.
        assertEquals(TelematicsActivity.class.getName(), launchIntent(plain).getComponent().getClassName());
    }

    @Test
    public void aNewPushTokenIsRegisteredAndSignOutRemovesIt() {
        // Registration talks to the portal, so a signed-in session is needed first.
        SafetyFixtures.signIn();
        // This is the intent action the messaging service receives when a new token is issued.
        Intent newToken = new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "token-abc");
        Robolectric.buildService(PushNotificationsListenerService_Parser.class, newToken).create().startCommand(0, 1);
        // The service stores the token in the default shared preferences before scheduling its
        // registration.
        assertEquals("token-abc", PreferenceManager.getDefaultSharedPreferences(context).getString("c.i.t.GCM_TOKEN", null));
        List<JobInfo> jobs = context.getSystemService(JobScheduler.class).getAllPendingJobs();
        // The first pending job must be the registration job that sends the token to the portal.
        assertEquals(PushNotificationRegistrationJob.class.getName(), jobs.get(0).getService().getClassName());

        // true registers the token and false removes it. After that removal, a second removal
        // finds nothing and fails with RESOURCE_NOT_FOUND.
        new PushRegistrar().register(context, "token-abc", "phone-1", true);
        new PushRegistrar().register(context, "token-abc", "phone-1", false);
        try {
            new PushRegistrar().register(context, "token-abc", "phone-1", false);
            fail("the portal no longer knows the token");
        } catch (NetworkException e) {
            assertEquals(NetworkException.ErrorType.RESOURCE_NOT_FOUND, e.getErrorType());
        }
    }

    @Test
    public void roadsideAssistanceIsOfferedInTheUnitedStatesAndCanadaOnly() {
        // A country other than the two allowed ones shows the reason text and hides the button
        // that opens the provider.
        SafetyFixtures.setCountry("DE");
        SafetyFixtures.HostActivity host = SafetyFixtures.host(new RoadsideAssistanceFragment());
        TextView reason = host.findViewById(ViewIds.not_available_text);
        assertEquals(View.VISIBLE, reason.getVisibility());
        assertEquals("Urgent.ly roadside assistance is only available in the United States and Canada.", reason.getText().toString());
        assertEquals(View.GONE, host.findViewById(ViewIds.openRsa).getVisibility());

        // A new host is built after the country changes, and this time the button shows while the
        // reason text is hidden.
        SafetyFixtures.setCountry("CA");
        host = SafetyFixtures.host(new RoadsideAssistanceFragment());
        assertEquals(View.VISIBLE, host.findViewById(ViewIds.openRsa).getVisibility());
        assertEquals(View.GONE, host.findViewById(ViewIds.not_available_text).getVisibility());
    }

    @Test
    public void roadsideProviderWithoutAProfileShowsTheError() {
        // This test never signs in, so no profile is stored and the provider screen falls back to
        // its error view.
        UrgentlyWebviewActivity provider = Robolectric.buildActivity(UrgentlyWebviewActivity.class).setup().get();
        TextView error = provider.findViewById(ViewIds.errorview);
        assertEquals(View.VISIBLE, error.getVisibility());
        // The expected text is the app's string resource, formatted with the provider's name.
        assertEquals(context.getString(StringResourceIds.rsa_provider_not_available, "Urgent.ly"), error.getText().toString());
    }

    @Test
    public void theAirplaneModeMessageStaysOnTheNetworkBanner() {
        // A value of 1 turns airplane mode on in the global settings that the banner reads.
        Settings.Global.putInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 1);
        // The anonymous subclass sets the inherited isNetworkRequired flag in an instance
        // initializer, which runs after the superclass constructor and before updateStatus is
        // called.
        NetworkStatusView banner = new NetworkStatusView(context, null) {
            {
                isNetworkRequired = true;
            }
        };
        // updateStatus reads the airplane mode setting and must leave the banner visible with the
        // airplane message rather than hiding it.
        banner.updateStatus();
        TextView text = banner.findViewById(ViewIds.network_status_text_view);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(context.getString(StringResourceIds.status_airplane_network), text.getText().toString());
    }

    /**
     * Builds the message extras from alternating keys and values. An odd count would make
     * keysAndValues[i + 1] run past the end and throw.
     */
    private static Bundle data(String... keysAndValues) {
        Bundle data = new Bundle();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            data.putString(keysAndValues[i], keysAndValues[i + 1]);
        }
        return data;
    }

    /**
     * Delivers the message as the messaging service gets it and answers the newest notification.
     */
    private Notification push(Bundle message) {
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        // The notifications already posted are copied first, so the loop below can pick out only
        // the one this message adds.
        List<Notification> before = new ArrayList<>(shadowOf(manager).getAllNotifications());
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT").putExtras(message);
        // startCommand hands the intent to the service as the messaging library would, and the
        // service posts its notification synchronously.
        Robolectric.buildService(PushNotificationsListenerService_Parser.class, intent).create().startCommand(0, 1);
        for (Notification posted : shadowOf(manager).getAllNotifications()) {
            if (!before.contains(posted)) {
                return posted;
            }
        }
        // A message that posts no new notification fails the test here instead of returning null.
        throw new AssertionError("no notification posted");
    }

    private static String text(Notification notification, String key) {
        // String.valueOf turns a missing extra into the text "null", so the assertion fails with a
        // readable value instead of throwing.
        return String.valueOf(notification.extras.getCharSequence(key));
    }

    private static Intent launchIntent(Notification notification) {
        PendingIntent tap = notification.contentIntent;
        // The shadow returns the intent the pending intent was built from, which is what a tap on
        // the notification would start.
        return shadowOf(tap).getSavedIntent();
    }

    private static int sectionIcon(SafetyFixtures.HostActivity host, int row) {
        ImageView icon = SafetyFixtures.row(host, ViewIds.incident_sections, row).findViewById(ViewIds.incident_report_section_complete);
        // The drawable's shadow gives the resource id it was inflated from, which the tests
        // compare with the empty and filled check icons.
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    private static View submitButton(SafetyFixtures.HostActivity host) {
        RecyclerView sections = host.findViewById(ViewIds.incident_sections);
        // The submit button lives in the adapter's last row, at getItemCount() - 1.
        return SafetyFixtures.row(host, ViewIds.incident_sections, sections.getAdapter().getItemCount() - 1)
                .findViewById(ViewIds.incident_report_submit_button);
    }
}
