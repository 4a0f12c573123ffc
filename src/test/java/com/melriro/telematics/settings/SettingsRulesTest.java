/*
 * Checks four rules of the settings screens with Robolectric, against a portal server started
 * afresh for each test and reached through the PortalUrl system property, with the driver already
 * signed in by SettingsFixtures. The tests act as a user would, clicking a time field, zooming the
 * map or tapping a checkbox. They then read the outcome from the latest toast, from the activity's
 * own fields, or from the alert settings fetched back from the portal. One test stops the portal
 * partway through, and the teardown copes with that.
 */
package com.melriro.telematics.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceFragment;
import android.widget.EditText;
import android.widget.Switch;

import com.melriro.maps4.MapController;
import com.melriro.maps4.MapListener;
import com.melriro.portal.PortalServer;
import com.melriro.telematics.alerts.AlertsActivity;
import com.melriro.telematics.alerts.GeofenceAlertsActivity;
import com.melriro.telematics.drawable.ViewIds;
import com.melriro.telematics.preferences.LengthUnits;
import com.melriro.telematics.preferences.SettingsActivity;
import com.melriro.telematics.setup.StringResourceIds;

import lib.common.geo.GeoPoint;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The rules the settings jobs rest on: the late-night window of the driving alerts, the size
 * limits of a geofence, a settings change the portal could not take, and the length units.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SettingsRulesTest {
    /**
     * Set in startPortal and stopped in stopPortal; failedSettingsUploadPutsTheCheckboxBack stops
     * it early and sets it to null.
     */
    private PortalServer portal;
    private Context context;

    @Before
    public void startPortal() throws Exception {
        // Clears what an earlier test left in the process, so nothing carries over from one test
        // to the next.
        com.melriro.telematics.ProcessState.reset();
        portal = PortalServer.start(SettingsFixtures.PORTAL_DATA, 0);
        // Has to be set before the context is taken and the driver signs in, so that those
        // requests already go to this server.
        System.setProperty("PortalUrl", portal.getBaseUrl());
        context = SettingsFixtures.context();
        SettingsFixtures.signIn();
    }

    @After
    public void stopPortal() {
        // Cleared so that a later test never finds the address of a server that is no longer
        // running.
        System.clearProperty("PortalUrl");
        // Null when the upload-failure test has already stopped the server itself.
        if (portal != null) {
            portal.stop();
        }
    }

    /**
     * The window may run from 22:00 to 06:00 the next morning, the start before the end; a time
     * outside it is refused with a message and nothing is sent.
     */
    @Test
    public void lateNightWindowStaysBetweenTenAtNightAndSixInTheMorning() {
        AlertsActivity alerts = Robolectric.buildActivity(AlertsActivity.class).setup().get();
        Switch all = alerts.findViewById(ViewIds.switchallAlerts);
        // Waits until the alert settings have arrived from the portal and switched on the master
        // switch, so the times below are checked against loaded settings.
        SettingsFixtures.waitFor(all::isChecked);

        // Clicking the start field picks which time onTimeSet will fill; onTimeSet is then called
        // directly with hour and minute, as the time picker would report them.
        alerts.findViewById(ViewIds.StartTimeLateNight).performClick();
        // 21:00 falls before the 22:00 start of the window, so it is refused. The 23:00 set next
        // is accepted as the start.
        alerts.onTimeSet(null, 21, 0);
        assertEquals(alerts.getString(StringResourceIds.late_night_bad_start_time), ShadowToast.getTextOfLatestToast());
        alerts.onTimeSet(null, 23, 0);

        alerts.findViewById(ViewIds.endTimeLateNight).performClick();
        // 06:15 is past the 06:00 limit, and 22:30 on the next line falls before the 23:00 start
        // already chosen, so both bring the end-time message. 05:45 then passes.
        alerts.onTimeSet(null, 6, 15);
        assertEquals(alerts.getString(StringResourceIds.late_night_bad_end_time), ShadowToast.getTextOfLatestToast());
        alerts.onTimeSet(null, 22, 30);
        assertEquals(alerts.getString(StringResourceIds.late_night_bad_end_time), ShadowToast.getTextOfLatestToast());
        alerts.onTimeSet(null, 5, 45);

        // The portal keeps times as four digits, hour then minute, so 05:45 is stored as "0545".
        // The loop waits until the upload has reached the portal.
        SettingsFixtures.waitFor(() -> "0545".equals(SettingsFixtures.fetchVehicleAlerts().getLateNightEnd().value));
        assertEquals("2300", SettingsFixtures.fetchVehicleAlerts().getLateNightStart().value);
        assertFalse(((EditText) alerts.findViewById(ViewIds.endTimeLateNight)).getText().toString().isEmpty());
    }

    /**
     * The circle on the map may cover 1 km to 1000 km across; a zoom beyond either limit is undone
     * with a message.
     */
    @Test
    public void geofenceDiameterStaysBetweenOneAndAThousandKilometres() {
        Intent intent = new Intent(context, GeofenceAlertsActivity.class)
                .putExtra(GeofenceAlertsActivity.INTENT_VEHICLE_ID, SettingsFixtures.VEHICLE_ID)
                .putExtra(GeofenceAlertsActivity.INTENT_TARGET_TYPE, "VEHICLE");
        GeofenceAlertsActivity editor = Robolectric.buildActivity(GeofenceAlertsActivity.class, intent).setup().get();
        // mMap is only set once the map is ready, so the field is polled before it is read by
        // reflection.
        SettingsFixtures.waitFor(() -> ReflectionHelpers.getField(editor, "mMap") != null);
        MapController map = ReflectionHelpers.getField(editor, "mMap");
        MapListener listener = ReflectionHelpers.getField(editor, "mMapListener");
        GeoPoint center = new GeoPoint(45.50, -73.57);

        map.moveCamera(center, 10f);
        // The listener is given the same centre and zoom the camera was moved to, as a camera move
        // would report them.
        listener.onCameraChange(center, 10f, 0f);
        double accepted = editor.radiusInKm;
        // The accepted radius must be half of a 1 to 1000 km diameter, so it must lie strictly
        // between 0.5 and 500 km.
        assertTrue(accepted > 0.5 && accepted < 500);

        map.moveCamera(center, 3f);
        listener.onCameraChange(center, 3f, 0f);
        assertEquals(editor.getString(StringResourceIds.geofence_error_too_big_toast), ShadowToast.getTextOfLatestToast());
        // After a refused zoom the camera goes back to the last accepted zoom of 10. The radius,
        // checked at the end, keeps its accepted value.
        assertEquals(10f, map.getZoom(), 0f);

        map.moveCamera(center, 19f);
        listener.onCameraChange(center, 19f, 0f);
        assertEquals(editor.getString(StringResourceIds.geofence_error_too_small_toast), ShadowToast.getTextOfLatestToast());
        assertEquals(10f, map.getZoom(), 0f);
        assertEquals(accepted, editor.radiusInKm, 0);
    }

    /**
     * When the portal can't be reached, the checkbox goes back to what it was and the screen says
     * the change was not saved.
     */
    @Test
    public void failedSettingsUploadPutsTheCheckboxBack() {
        SettingsActivity settings = SettingsFixtures.openSettings();
        PreferenceFragment fragment = SettingsFixtures.shownFragment(settings);
        CheckBoxPreference inactivity = (CheckBoxPreference) fragment.findPreference(
                settings.getString(StringResourceIds.key_settings_inactivity_notification));
        CheckBoxPreference tripEnd = (CheckBoxPreference) fragment.findPreference(
                settings.getString(StringResourceIds.key_settings_trip_end_notification));
        // The trip-end box turning off shows that the settings from the portal have reached the
        // screen before the inactivity box is read.
        SettingsFixtures.waitFor(() -> !tripEnd.isChecked());
        assertTrue(inactivity.isChecked());

        portal.stop();
        // Set to null so that stopPortal does not stop the server a second time.
        portal = null;
        SettingsFixtures.tap(fragment, inactivity);
        SettingsFixtures.waitFor(() -> settings.getString(StringResourceIds.settings_upload_error).equals(ShadowToast.getTextOfLatestToast()));
        // The failed upload must leave the box as it was before the tap, even though the tap
        // toggled it.
        assertTrue(inactivity.isChecked());
    }

    /**
     * Distances and speeds are kept in km and km/h and shown in the chosen units.
     */
    @Test
    public void lengthUnitsConvertAndFormat() {
        // 16.0934 km is 10 miles, and the metric case returns the value unchanged.
        assertEquals(10.0, LengthUnits.IMPERIAL.convertDistance(16.0934), 1e-3);
        assertEquals(16.0934, LengthUnits.METRIC.convertDistance(16.0934), 0);
        assertEquals(1.609, LengthUnits.milesToKm(1f), 1e-3);
        // Formatting rounds to whole units. 16.2 km shows as "16 km", and 16.2 km is about 10.07
        // mi, shown as "10 mi".
        assertEquals("16 km", LengthUnits.METRIC.formatDistance(context, 16.2));
        assertEquals("10 mi", LengthUnits.IMPERIAL.formatDistance(context, 16.2));
        // 100 km/h is about 62.14 mph, shown as "62 mph".
        assertEquals("62 mph", LengthUnits.IMPERIAL.formatSpeed(context, 100));
        assertEquals("Kilometres", LengthUnits.METRIC.getDisplayName(context));
        assertEquals("Miles", LengthUnits.IMPERIAL.getDisplayName(context));
        assertEquals(LengthUnits.METRIC, LengthUnits.parse("imperial"));
    }
}
