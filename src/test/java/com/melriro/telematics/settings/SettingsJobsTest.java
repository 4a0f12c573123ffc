/*
 * Every test starts the portal with SettingsFixtures.PORTAL_DATA, signs in through the launcher
 * and keeps the main activity. It then reaches the screen as the driver would, through AppDriver
 * and SettingsFixtures taps. A test checks a change in one of three places: the user's shared
 * preferences, AppConfig, or a fresh fetch from the portal. Requests are queued and answered on
 * the main looper, so results are awaited with bounded waitFor calls rather than read at once.
 * stopPortal closes the portal after each test, so the next sign-in starts from the same data.
 */
package com.melriro.telematics.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ListFragment;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melriro.maps4.MapController;
import com.melriro.maps4.MapListener;
import com.melriro.portal.PortalServer;
import com.melriro.telematics.AppConfig;
import com.melriro.telematics.AppDriver;
import com.melriro.telematics.R;
import com.melriro.telematics.TelematicsActivity;
import com.melriro.telematics.alerts.AlertsActivity;
import com.melriro.telematics.alerts.Geofence;
import com.melriro.telematics.alerts.GeofenceAlertsActivity;
import com.melriro.telematics.alerts.GeofenceProvider;
import com.melriro.telematics.analytics.AnalyticsFactory;
import com.melriro.telematics.analytics.AnalyticsLoggerBase.ConsentState;
import com.melriro.telematics.base.provider.ProviderRequest;
import com.melriro.telematics.debug.DebugTripViewerFilterActivity;
import com.melriro.telematics.drawable.ViewIds;
import com.melriro.telematics.preferences.LengthUnits;
import com.melriro.telematics.preferences.OdometerPhotoFragment;
import com.melriro.telematics.preferences.SettingsActivity;
import com.melriro.telematics.setup.StringResourceIds;

import lib.common.geo.GeoPoint;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicReference;

/**
 * One test a job of the settings area (the settings screen, the analytics consent and length
 * units pickers, the developer pages, the log upload, the odometer photo, driving alerts and the
 * geofence editor), each opened as the driver opens it, signed in from the launcher: the settings
 * from the side menu and each page from its entry there (the developer pages from the headers a
 * tablet lists beside the settings), the odometer photo from the side menu.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {
    /** The trip notification's id. */
    private static final int TRIP_NOTIFICATION_ID = 4711;

    /**
     * Seeded before each test and stopped after it.
     */
    private PortalServer portal;
    private Context context;
    /**
     * The launcher's activity after sign-in, from which the side menu opens the settings and the
     * odometer photo screen.
     */
    private TelematicsActivity main;

    @Before
    public void signIn() throws Exception {
        portal = AppDriver.startPortal(SettingsFixtures.PORTAL_DATA);
        context = SettingsFixtures.context();
        main = AppDriver.signIn("ann.driver@example.com", "Drive2024!");
    }

    @After
    public void stopPortal() {
        AppDriver.stopPortal(portal);
    }

    /**
     * The user's settings are kept in a preferences file named by the user id, and saved switches
     * land there.
     */
    private SharedPreferences userSettings() {
        return context.getSharedPreferences(SettingsFixtures.USER_ID, Context.MODE_PRIVATE);
    }

    /** Taps the settings screen's entry with this key. */
    private static void tapEntry(SettingsActivity settings, int key) {
        PreferenceFragment fragment = SettingsFixtures.shownFragment(settings);
        // The key is a string resource, so it is resolved through the activity before the
        // preference is looked up.
        SettingsFixtures.tap(fragment, fragment.findPreference(settings.getString(key)));
    }

    /** The driving alerts, opened from the settings. */
    private AlertsActivity openAlerts(SettingsActivity settings) {
        tapEntry(settings, StringResourceIds.key_settings_drivingAlerts);
        // AppDriver.next takes the activity that the tap started from the settings screen.
        return AppDriver.next(settings, AlertsActivity.class);
    }

    @Test
    public void settingsScreenShowsThePortalsSettingsAndSavesAChange() {
        SettingsActivity settings = SettingsFixtures.fromSideMenu(main);
        PreferenceFragment fragment = SettingsFixtures.shownFragment(settings);
        String key = settings.getString(StringResourceIds.key_settings_trip_end_notification);
        CheckBoxPreference tripEnd = (CheckBoxPreference) fragment.findPreference(key);
        // The portal data sets enableTripEndNotification to false, so the check box shows
        // unchecked only once the portal's answer has arrived.
        AppDriver.waitFor(() -> !tripEnd.isChecked());

        SettingsFixtures.tap(fragment, tripEnd);
        assertTrue(tripEnd.isChecked());
        // The local copy is written first. Only after it holds true is the portal asked, and it
        // must then answer "true".
        AppDriver.waitFor(() -> userSettings().getBoolean(key, false));
        assertEquals("true", SettingsFixtures.fetchSettings().getTripEndNotification().value);
    }

    @Test
    public void appUsagePickerSendsTheConsent() {
        SettingsActivity settings = SettingsFixtures.fromSideMenu(main);
        tapEntry(settings, StringResourceIds.key_app_usage_pref);
        ListView rows = ((ListFragment) SettingsFixtures.shownFragment(settings)).getListView();
        // Row 2 of the picker is the "off" choice, as the next assertion confirms before it is
        // clicked.
        int off = 2;
        assertEquals(settings.getString(StringResourceIds.app_usage_off), rows.getAdapter().getItem(off));
        rows.performItemClick(rows.getAdapter().getView(off, null, rows), off, off);
        // Once the portal took it, the picker goes back (on this host, back closes the screen).
        AppDriver.waitFor(settings::isFinishing);
        // The analytics logger must now report ConsentState.Off's index through getAppVersionCode.
        assertEquals(ConsentState.Off.getIndex(), AnalyticsFactory.create(context).getAppVersionCode(context));
        // The portal data starts the consent as "On", so the loop waits until the portal reads it
        // back as Off.
        AppDriver.waitFor(() -> ConsentState.fromValue(SettingsFixtures.fetchSettings().getUserAnalytics().value) == ConsentState.Off);
    }

    @Test
    public void lengthUnitsPickerSetsTheUnits() {
        SettingsActivity settings = SettingsFixtures.fromSideMenu(main);
        tapEntry(settings, StringResourceIds.key_settings_lengthUnits);
        ListView rows = ((ListFragment) SettingsFixtures.shownFragment(settings)).getListView();
        // Row 1 picks miles. The change lands in AppConfig at once, so no wait is needed before
        // the assertion.
        rows.performItemClick(rows.getAdapter().getView(1, null, rows), 1, 1);
        assertEquals(LengthUnits.IMPERIAL, AppConfig.getInstance(context).getLengthUnits());
        // The picker goes back (on this host, back closes the screen); the settings opened again show the units.
        assertTrue(settings.isFinishing());
        SettingsActivity again = SettingsFixtures.fromSideMenu(main);
        PreferenceFragment fragment = SettingsFixtures.shownFragment(again);
        Preference units = fragment.findPreference(again.getString(StringResourceIds.key_settings_lengthUnits));
        // A settings screen opened again rebuilds its summaries and shows the new unit as "Miles".
        assertEquals("Miles", units.getSummary().toString());
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void developerPagesShowTheSensorsTheTestScreensAndTheFilteredTripFile() throws IOException {
        // The xlarge-land qualifier makes the settings list its page headers beside the content,
        // which is how the developer pages are reached.
        SettingsActivity settings = SettingsFixtures.fromSideMenu(main);
        ListView pages = settings.getListView();
        AppDriver.tapRow(pages, settings.getString(R.string.settings_developer_sensors_title));
        RecyclerView sensorList = settings.findViewById(ViewIds.gta_preferences_recycler_view);
        // A RecyclerView binds view holders only after measure and layout, so without these calls
        // findViewHolderForAdapterPosition would return null.
        sensorList.measure(0, 0);
        sensorList.layout(0, 0, 480, 2000);
        assertTrue(sensorList.getAdapter().getItemCount() > 0);
        CheckBox first = (CheckBox) sensorList.findViewHolderForAdapterPosition(0).itemView;
        boolean before = first.isChecked();
        first.performClick();
        // A click flips the sensor's check box whatever its starting state.
        assertEquals(!before, first.isChecked());

        AppDriver.tapRow(pages, settings.getString(R.string.settings_developer_test_screens_title));
        RecyclerView screens = settings.findViewById(ViewIds.preferences_test_screens_list);
        screens.measure(0, 0);
        screens.layout(0, 0, 480, 2000);
        // The test screen at position 1 must post the trip notification under
        // TRIP_NOTIFICATION_ID.
        screens.findViewHolderForAdapterPosition(1).itemView.performClick();
        AppDriver.idle(0);
        assertNotNull(shadowOf(context.getSystemService(NotificationManager.class)).getNotification(TRIP_NOTIFICATION_ID));

        // A trip file as the trip detector writes it.
        File trip = new File(context.getFilesDir(), "trip_1.csv");
        // The file is written to the app's files directory before the viewer opens, so its first
        // reading already includes it.
        try (FileWriter out = new FileWriter(trip)) {
            out.write("TRIP_START_ID,1700000000\nGPS,45.5,-73.6\n");
        }
        AppDriver.tapRow(pages, settings.getString(R.string.settings_developer_trip_viewer_title));
        TextView text = settings.findViewById(ViewIds.debug_trip_tv);
        assertTrue(text.getText().toString(), text.getText().toString().contains("GPS,45.5,-73.6"));

        // Its filter keeps the lines of the picked kinds, from the viewer's next reading on.
        AppDriver.tap(settings.getWindow().getDecorView(), ViewIds.debug_trip_btn_filters);
        DebugTripViewerFilterActivity filters = AppDriver.next(settings, DebugTripViewerFilterActivity.class);
        // Only the TRIP_START_ID kind is picked, so every other kind, GPS among them, is filtered
        // out.
        AppDriver.tapRow(filters.findViewById(ViewIds.debug_trip_filter_lv), "TRIP_START_ID TRIP_START_ID");
        filters.onBackPressed();
        // The filter activity's result is handed back to the settings screen, which makes the
        // viewer read the file again.
        AppDriver.handBackResult(filters);
        // The viewer rereads the file asynchronously, so the test waits until the GPS line is
        // gone.
        AppDriver.waitFor(() -> !text.getText().toString().contains("GPS"));
        // Only the TRIP_START_ID line is left, at the start of the text.
        assertTrue(text.getText().toString(), text.getText().toString().startsWith("TRIP_START_ID,1700000000"));
    }

    @Test
    public void logUploadSendsTheLogFiles() {
        SettingsActivity settings = SettingsFixtures.fromSideMenu(main);
        PreferenceFragment fragment = SettingsFixtures.shownFragment(settings);
        // Tapping the entry starts the upload. Its outcome is seen only in the UploadService log.
        SettingsFixtures.tap(fragment, fragment.findPreference(settings.getString(StringResourceIds.key_settings_uploadLogFiles)));
        // The app's own log file goes up.
        AppDriver.waitFor(() -> ShadowLog.getLogsForTag("UploadService").stream()
                .anyMatch(log -> log.msg.equals("1 file(s) uploaded")));
    }

    @Test
    public void odometerPhotoIsSentWithTheReading() {
        AppDriver.tapMenuRow(main, context.getString(StringResourceIds.odometer_photo));
        // AppDriver.shownScreen gives the odometer fragment that the menu tap put on screen.
        View screen = AppDriver.shownScreen(main, OdometerPhotoFragment.class).getView();
        View loaded = screen.findViewById(ViewIds.data_container);
        // The data container becomes visible once the vehicles have loaded from the portal.
        AppDriver.waitFor(() -> loaded.getVisibility() == View.VISIBLE);
        // The first vehicle needs no photo; the driver picks the one that does.
        assertEquals(context.getString(StringResourceIds.odometer_no_actions_required),
                ((TextView) screen.findViewById(ViewIds.info)).getText().toString());
        ((Spinner) screen.findViewById(ViewIds.spinner_vehicle)).setSelection(1);
        View actions = screen.findViewById(ViewIds.upload_actions_container);
        AppDriver.waitFor(() -> actions.getVisibility() == View.VISIBLE);

        // The camera answers with a photo.
        screen.findViewById(ViewIds.add_photo).performClick();
        // The camera intent the screen started for a result is captured and answered with a 40 by
        // 30 bitmap under the "data" extra.
        Intent camera = shadowOf(main).getNextStartedActivityForResult().intent;
        Intent photo = new Intent().putExtra("data", android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888));
        shadowOf(main).receiveResult(camera, Activity.RESULT_OK, photo);
        screen.findViewById(ViewIds.accept_btn).performClick();
        ((EditText) screen.findViewById(ViewIds.odometer_num_et)).setText("48210");
        screen.findViewById(ViewIds.send_btn).performClick();

        TextView distance = screen.findViewById(ViewIds.distance_tv);
        // The distance field shows the sent reading only after the portal accepted it, so the test
        // waits for it.
        AppDriver.waitFor(() -> "48210".contentEquals(distance.getText()));
        assertEquals(context.getString(StringResourceIds.odometer_sent_msg),
                ((TextView) screen.findViewById(ViewIds.info)).getText().toString());
    }

    @Test
    public void drivingAlertsShowTheVehiclesAlertsAndSaveAChange() {
        SettingsActivity settings = SettingsFixtures.fromSideMenu(main);
        AlertsActivity alerts = openAlerts(settings);
        TextView speed = alerts.findViewById(ViewIds.alertSpeedNumber);
        // 110 is the speeding threshold that the portal data sets for vehicle 2001.
        AppDriver.waitFor(() -> speed.getText().toString().startsWith("110"));
        Switch distracted = alerts.findViewById(ViewIds.switchDDAlerts);
        assertTrue(distracted.isChecked());
        distracted.performClick();
        // Switching distracted-driving alerts off must be stored on the portal as "0".
        AppDriver.waitFor(() -> "0".equals(SettingsFixtures.fetchVehicleAlerts().getDistractedDriving().value));

        // Back in the settings, the screen opened again shows it off.
        alerts.onBackPressed();
        AlertsActivity again = openAlerts(settings);
        Switch all = again.findViewById(ViewIds.switchallAlerts);
        // The reopened screen fills its switches after the portal answers, so the all-alerts
        // switch being checked marks that the load is done.
        AppDriver.waitFor(all::isChecked);
        assertFalse(((Switch) again.findViewById(ViewIds.switchDDAlerts)).isChecked());
    }

    @Test
    public void geofenceIsSetOnTheMapAndSaved() {
        AlertsActivity alerts = openAlerts(SettingsFixtures.fromSideMenu(main));
        Switch all = alerts.findViewById(ViewIds.switchallAlerts);
        // The switches must be loaded from the portal before the geofence button is used.
        AppDriver.waitFor(all::isChecked);
        alerts.findViewById(ViewIds.geofenceAlertsButtonView).performClick();
        GeofenceAlertsActivity editor = AppDriver.next(alerts, GeofenceAlertsActivity.class);
        // The editor is opened for the vehicle with alerts, 2001, passed as an intent extra.
        assertEquals(SettingsFixtures.VEHICLE_ID, editor.getIntent().getStringExtra(GeofenceAlertsActivity.INTENT_VEHICLE_ID));
        // The map is ready only once the editor's mMap field is set.
        AppDriver.waitFor(() -> ReflectionHelpers.getField(editor, "mMap") != null);

        // The driver pans and zooms; the map reports where its camera settled.
        MapController map = ReflectionHelpers.getField(editor, "mMap");
        MapListener listener = ReflectionHelpers.getField(editor, "mMapListener");
        GeoPoint montreal = new GeoPoint(45.50, -73.57);
        map.moveCamera(montreal, 10f);
        // The listener is called by hand with the same point and zoom, as the map would report a
        // settled camera.
        listener.onCameraChange(montreal, 10f, 0f);
        editor.onBackPressed();
        AppDriver.waitFor(editor::isFinishing);
        // Back with a settled camera ends the editor with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        // Handing the result back to the alerts screen is the step that saves the geofence to the
        // portal.
        AppDriver.handBackResult(editor);

        AtomicReference<Geofence> saved = new AtomicReference<>();
        // The saved geofence is read back from the portal by its vehicle target.
        new GeofenceProvider(context).fetchGeofence("get-by-target", "family", "VEHICLE", SettingsFixtures.VEHICLE_ID,
                SettingsFixtures.USER_ID, null, new ProviderRequest.ProviderCallback<Geofence>() {
                    @Override
                    public void onSuccess(Geofence geofence) {
                        saved.set(geofence);
                    }

                    @Override
                    public void onError(int statusCode, String errorCode, String errorMessage) {
                    }
                });
        AppDriver.waitFor(() -> saved.get() != null);
        // Coordinates are kept as strings in latitude, longitude order.
        String[][] zone = saved.get().getDrivingZones()[0].getCoordinates();
        assertEquals(45.50, Double.parseDouble(zone[0][0]), 1e-6);
        assertEquals(-73.57, Double.parseDouble(zone[0][1]), 1e-6);
        // The first point equals where the camera settled, and the second point lies further
        // north.
        assertTrue(Double.parseDouble(zone[1][0]) > 45.5);
    }
}
