package com.melriro.telematics.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.ListFragment;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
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
import com.melriro.telematics.alerts.AlertsActivity;
import com.melriro.telematics.alerts.Geofence;
import com.melriro.telematics.alerts.GeofenceAlertsActivity;
import com.melriro.telematics.alerts.GeofenceProvider;
import com.melriro.telematics.analytics.AnalyticsFactory;
import com.melriro.telematics.analytics.AnalyticsLoggerBase.ConsentState;
import com.melriro.telematics.base.provider.BaseProvider2;
import com.melriro.telematics.drawable.ViewIds;
import com.melriro.telematics.navigation2.SidenavBuilder;
import com.melriro.telematics.preferences.AppUsagePicker;
import com.melriro.telematics.preferences.DebugTripViewerFragment;
import com.melriro.telematics.preferences.GTAPreferenceFragment;
import com.melriro.telematics.preferences.LengthUnits;
import com.melriro.telematics.preferences.LengthUnitsPicker;
import com.melriro.telematics.preferences.OdometerPhotoFragment;
import com.melriro.telematics.preferences.SettingsActivity;
import com.melriro.telematics.preferences.TestScreensFragment;
import com.melriro.telematics.preferences.manager.RemoteSettingsManager;
import com.melriro.telematics.setup.StringResourceIds;

import lib.common.geo.GeoPoint;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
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
 * geofence editor), each opened as the app opens it: the side menu's screen by its intent, a
 * settings entry by the fragment it names, a side-menu fragment in a host activity.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SettingsJobsTest {
    private PortalServer portal;
    private Context context;

    @Before
    public void startPortal() throws Exception {
        com.melriro.telematics.ProcessState.reset();
        portal = PortalServer.start(SettingsFixtures.PORTAL_DATA, 0);
        System.setProperty("PortalUrl", portal.getBaseUrl());
        context = SettingsFixtures.context();
        SettingsFixtures.signIn();
    }

    @After
    public void stopPortal() {
        System.clearProperty("PortalUrl");
        portal.stop();
    }

    private SharedPreferences userSettings() {
        return context.getSharedPreferences(SettingsFixtures.USER_ID, Context.MODE_PRIVATE);
    }

    /**
     * Downloads the settings again, as the main screen does at start, into the per-user store.
     */
    private void downloadSettings() {
        final boolean[] loaded = {false};
        new RemoteSettingsManager(context).downloadSettings(new RemoteSettingsManager.OnSettingsLoadFinished() {
            @Override
            public void onLoaded() {
                loaded[0] = true;
            }

            @Override
            public void onLoadFailed(int errorCode) {
            }
        });
        SettingsFixtures.waitFor(() -> loaded[0]);
    }

    @Test
    public void settingsScreenShowsThePortalsSettingsAndSavesAChange() {
        SettingsActivity settings = SettingsFixtures.openSettings(null);
        PreferenceFragment fragment = SettingsFixtures.shownFragment(settings);
        String key = settings.getString(StringResourceIds.key_settings_trip_end_notification);
        CheckBoxPreference tripEnd = (CheckBoxPreference) fragment.findPreference(key);
        SettingsFixtures.waitFor(() -> !tripEnd.isChecked());

        SettingsFixtures.tap(fragment, tripEnd);
        assertTrue(tripEnd.isChecked());
        SettingsFixtures.waitFor(() -> userSettings().getBoolean(key, false));

        // The portal kept it: the next download brings it back.
        userSettings().edit().putBoolean(key, false).commit();
        downloadSettings();
        assertTrue(userSettings().getBoolean(key, false));
    }

    @Test
    public void appUsagePickerSendsTheConsent() {
        SettingsActivity picker = SettingsFixtures.openSettings(AppUsagePicker.class);
        ListView rows = ((ListFragment) SettingsFixtures.shownFragment(picker)).getListView();
        int off = 2;
        assertEquals(picker.getString(StringResourceIds.app_usage_off), rows.getAdapter().getItem(off));
        rows.performItemClick(rows.getAdapter().getView(off, null, rows), off, off);
        SettingsFixtures.waitFor(picker::isFinishing);
        assertEquals(ConsentState.Off.getIndex(), AnalyticsFactory.create(context).getAppVersionCode(context));

        downloadSettings();
        assertEquals(ConsentState.Off.getCode(),
                userSettings().getInt(context.getString(StringResourceIds.key_app_usage_pref), -1));
    }

    @Test
    public void lengthUnitsPickerSetsTheUnits() {
        SettingsActivity picker = SettingsFixtures.openSettings(LengthUnitsPicker.class);
        ListView rows = ((ListFragment) SettingsFixtures.shownFragment(picker)).getListView();
        rows.performItemClick(rows.getAdapter().getView(1, null, rows), 1, 1);
        assertEquals(LengthUnits.IMPERIAL, AppConfig.getInstance(context).getLengthUnits());
        assertTrue(picker.isFinishing());

        SettingsActivity settings = SettingsFixtures.openSettings(null);
        PreferenceFragment fragment = SettingsFixtures.shownFragment(settings);
        Preference units = fragment.findPreference(settings.getString(StringResourceIds.key_settings_lengthUnits));
        assertEquals("Miles", units.getSummary().toString());
    }

    @Test
    public void developerPagesShowTheSensorsTheTestScreensAndTheTripFile() throws IOException {
        SettingsActivity sensors = SettingsFixtures.openSettings(GTAPreferenceFragment.class);
        RecyclerView sensorList = sensors.findViewById(ViewIds.gta_preferences_recycler_view);
        sensorList.measure(0, 0);
        sensorList.layout(0, 0, 480, 2000);
        assertTrue(sensorList.getAdapter().getItemCount() > 0);
        CheckBox first = (CheckBox) sensorList.findViewHolderForAdapterPosition(0).itemView;
        boolean before = first.isChecked();
        first.performClick();
        assertEquals(!before, first.isChecked());

        // The trip notification opens the screen the app's start registers.
        AppConfig.getInstance(context).setScreenRouter(new SidenavBuilder(context));
        SettingsActivity tests = SettingsFixtures.openSettings(TestScreensFragment.class);
        RecyclerView screens = tests.findViewById(ViewIds.preferences_test_screens_list);
        screens.measure(0, 0);
        screens.layout(0, 0, 480, 2000);
        screens.findViewHolderForAdapterPosition(1).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shadowOf(context.getSystemService(NotificationManager.class)).size());

        File trip = new File(context.getFilesDir(), "trip_1.csv");
        try (FileWriter out = new FileWriter(trip)) {
            out.write("TRIP_START_ID,1700000000\nGPS,45.5,-73.6\n");
        }
        SettingsActivity viewer = SettingsFixtures.openSettings(DebugTripViewerFragment.class);
        TextView text = viewer.findViewById(ViewIds.debug_trip_tv);
        assertTrue(text.getText().toString(), text.getText().toString().contains("GPS,45.5,-73.6"));
    }

    @Test
    public void logUploadSendsTheLogFiles() throws IOException {
        File logs = new File(context.getFilesDir(), "logs");
        logs.mkdirs();
        try (FileWriter out = new FileWriter(new File(logs, "log.txt"))) {
            out.write("2024-01-01 10:00:00 INFO {main onCreate()}: started\n");
        }
        SettingsActivity settings = SettingsFixtures.openSettings(null);
        PreferenceFragment fragment = SettingsFixtures.shownFragment(settings);
        SettingsFixtures.tap(fragment, fragment.findPreference(settings.getString(StringResourceIds.key_settings_uploadLogFiles)));
        SettingsFixtures.waitFor(() -> ShadowLog.getLogsForTag("UploadService").stream()
                .anyMatch(log -> log.msg.equals("1 file(s) uploaded")));
    }

    @Test
    public void odometerPhotoIsSentWithTheReading() {
        SettingsFixtures.HostActivity host = SettingsFixtures.host(new OdometerPhotoFragment());
        View loaded = host.findViewById(ViewIds.data_container);
        SettingsFixtures.waitFor(() -> loaded.getVisibility() == View.VISIBLE);
        // The first vehicle needs no photo; the driver picks the one that does.
        assertEquals(host.getString(StringResourceIds.odometer_no_actions_required),
                ((TextView) host.findViewById(ViewIds.info)).getText().toString());
        ((Spinner) host.findViewById(ViewIds.spinner_vehicle)).setSelection(1);
        View actions = host.findViewById(ViewIds.upload_actions_container);
        SettingsFixtures.waitFor(() -> actions.getVisibility() == View.VISIBLE);
        View addPhoto = host.findViewById(ViewIds.add_photo);

        addPhoto.performClick();
        Intent picker = shadowOf(host).getNextStartedActivityForResult().intent;
        Intent photo = new Intent().putExtra("data", android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888));
        shadowOf(host).receiveResult(picker, Activity.RESULT_OK, photo);
        host.findViewById(ViewIds.accept_btn).performClick();
        ((EditText) host.findViewById(ViewIds.odometer_num_et)).setText("48210");
        host.findViewById(ViewIds.send_btn).performClick();

        TextView distance = host.findViewById(ViewIds.distance_tv);
        SettingsFixtures.waitFor(() -> "48210".contentEquals(distance.getText()));
        assertEquals(host.getString(StringResourceIds.odometer_sent_msg),
                ((TextView) host.findViewById(ViewIds.info)).getText().toString());
    }

    @Test
    public void drivingAlertsShowTheVehiclesAlertsAndSaveAChange() {
        SettingsActivity settings = SettingsFixtures.openSettings(null);
        PreferenceFragment fragment = SettingsFixtures.shownFragment(settings);
        SettingsFixtures.tap(fragment, fragment.findPreference(settings.getString(StringResourceIds.key_settings_drivingAlerts)));
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(AlertsActivity.class.getName(), next.getComponent().getClassName());

        AlertsActivity alerts = Robolectric.buildActivity(AlertsActivity.class, next).setup().get();
        TextView speed = alerts.findViewById(ViewIds.alertSpeedNumber);
        SettingsFixtures.waitFor(() -> speed.getText().toString().startsWith("110"));
        Switch distracted = alerts.findViewById(ViewIds.switchDDAlerts);
        assertTrue(distracted.isChecked());
        distracted.performClick();
        SettingsFixtures.waitFor(() -> "0".equals(SettingsFixtures.fetchVehicleAlerts().getDistractedDriving().value));

        // The screen opened again shows it off.
        AlertsActivity again = Robolectric.buildActivity(AlertsActivity.class, next).setup().get();
        Switch all = again.findViewById(ViewIds.switchallAlerts);
        SettingsFixtures.waitFor(all::isChecked);
        assertFalse(((Switch) again.findViewById(ViewIds.switchDDAlerts)).isChecked());
    }

    @Test
    public void geofenceIsSetOnTheMapAndSaved() {
        AlertsActivity alerts = Robolectric.buildActivity(AlertsActivity.class).setup().get();
        Switch all = alerts.findViewById(ViewIds.switchallAlerts);
        SettingsFixtures.waitFor(all::isChecked);
        alerts.findViewById(ViewIds.geofenceAlertsButtonView).performClick();
        Intent intent = shadowOf(alerts).getNextStartedActivityForResult().intent;
        assertEquals(SettingsFixtures.VEHICLE_ID, intent.getStringExtra(GeofenceAlertsActivity.INTENT_VEHICLE_ID));
        GeofenceAlertsActivity editor = Robolectric.buildActivity(GeofenceAlertsActivity.class, intent).setup().get();
        SettingsFixtures.waitFor(() -> ReflectionHelpers.getField(editor, "mMap") != null);

        // The driver pans and zooms; the map reports where its camera settled.
        MapController map = ReflectionHelpers.getField(editor, "mMap");
        MapListener listener = ReflectionHelpers.getField(editor, "mMapListener");
        GeoPoint montreal = new GeoPoint(45.50, -73.57);
        map.moveCamera(montreal, 10f);
        listener.onCameraChange(montreal, 10f, 0f);
        editor.onBackPressed();
        SettingsFixtures.waitFor(editor::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());

        AtomicReference<Geofence> saved = new AtomicReference<>();
        new GeofenceProvider(context).fetchGeofence("get-by-target", "family", "VEHICLE", SettingsFixtures.VEHICLE_ID,
                SettingsFixtures.USER_ID, null, new BaseProvider2.ProviderCallback<Geofence>() {
                    @Override
                    public void onSuccess(Geofence geofence) {
                        saved.set(geofence);
                    }

                    @Override
                    public void onError(int statusCode, String errorCode, String errorMessage) {
                    }
                });
        SettingsFixtures.waitFor(() -> saved.get() != null);
        String[][] zone = saved.get().getDrivingZones()[0].getCoordinates();
        assertEquals(45.50, Double.parseDouble(zone[0][0]), 1e-6);
        assertEquals(-73.57, Double.parseDouble(zone[0][1]), 1e-6);
        assertTrue(Double.parseDouble(zone[1][0]) > 45.5);
    }
}
