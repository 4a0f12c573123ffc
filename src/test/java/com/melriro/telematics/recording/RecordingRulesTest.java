/*
 * Drives the app's managers, receivers and upload classes directly, with few screens, to pin down
 * the rules behind trip recording. Because the application is the plain platform class, the
 * manifest's own application class does not run, so each test signs in through the fixtures,
 * grants location and starts detection itself. The portal started before each test answers sign-in
 * and uploads, and it is stopped after each test. The tests share the TripManager,
 * ServerTimeProvider and TripDetector singletons: a snooze stored in ServerTimeProvider decides
 * whether TripManager starts detection and whether TripDetector accepts a trip.
 */
package com.melriro.telematics.recording;

import static com.melriro.telematics.recording.RecordingFixtures.ANN_ID;
import static com.melriro.telematics.recording.RecordingFixtures.FLEXIBLE;
import static com.melriro.telematics.recording.RecordingFixtures.WITH_VEHICLE_IDENTIFIER;
import static com.melriro.telematics.recording.RecordingFixtures.app;
import static com.melriro.telematics.recording.RecordingFixtures.grantLocation;
import static com.melriro.telematics.recording.RecordingFixtures.idle;
import static com.melriro.telematics.recording.RecordingFixtures.signIn;
import static com.melriro.telematics.recording.RecordingFixtures.tripFile;
import static com.melriro.telematics.recording.RecordingFixtures.tripNotificationIntent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.widget.TextView;

import com.melriro.globaltrackingalgorithm.TripDetector;
import com.melriro.portal.PortalServer;
import com.melriro.telematics.R;
import com.melriro.telematics.TripRecordingActivity;
import com.melriro.telematics.data.AccountHelper;
import com.melriro.telematics.drawable.ViewIds;
import com.melriro.telematics.snooze.ServerTimeProvider;
import com.melriro.telematics.snooze.SnoozeActivity;
import com.melriro.telematics.snooze.SnoozeAlarmReceiver;
import com.melriro.telematics.snooze.SnoozeScheduler;
import com.melriro.telematics.snooze.SnoozeSetFragment;
import com.melriro.telematics.tripdetection.PendingTripQueue;
import com.melriro.telematics.tripdetection.TripDetectionManager;
import com.melriro.telematics.tripdetection.TripManager;
import com.melriro.telematics.uploadservice.SimpleUploader;
import com.melriro.telematics.uploadservice.TripUploadDirectory;
import com.melriro.telematics.uploadservice.UploadListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Calendar;
import java.util.concurrent.atomic.AtomicBoolean;

import shared.core.upload.Credential;
import shared.core.upload.HttpUploader;
import shared.core.upload.UploadResponse;

/**
 * The rules the recording jobs rest on: when trips are detected, what a trip without the required
 * vehicle shows, which files are uploaded, and the times and lengths of a snooze.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RecordingRulesTest {
    /**
     * Started fresh for each test; the upload tests read from it the files it received for the
     * driver.
     */
    private PortalServer portal;

    @Before
    public void setUp() throws Exception {
        portal = RecordingFixtures.startPortal();
    }

    @After
    public void tearDown() {
        RecordingFixtures.stopPortal(portal);
    }

    /** Detection needs a signed-in driver, fine location, and no running snooze. */
    @Test
    public void detectionRunsOnlyWhenAllowed() throws Exception {
        // Each step adds one condition and calls startTripDetection again, so every refusal is
        // checked with the other conditions unchanged; this first call happens signed out.
        TripManager manager = TripManager.getInstance(app());
        manager.startTripDetection(app());
        assertFalse("signed out", manager.isTripDetectionStarted());

        signIn(FLEXIBLE);
        manager.startTripDetection(app());
        // Signed in with the flexible profile, but location is not yet granted.
        assertFalse("no location permission", manager.isTripDetectionStarted());

        grantLocation();
        manager.startTripDetection(app());
        assertTrue(manager.isTripDetectionStarted());

        ServerTimeProvider snooze = ServerTimeProvider.getInstance(app());
        // The snooze began 60 s ago and lasts 3600 s, so the current time lies inside it; marking
        // it active is what the allowed check reads.
        snooze.setSnooze(snooze.getCurrentTime() - 60, 3600);
        snooze.setActive(true);
        assertFalse(manager.isTripDetectionAllowed(app()));
        manager.startTripDetection(app());
        assertFalse("snoozed", manager.isTripDetectionStarted());
        // Even called directly, the detector returns false for a trip start while the snooze runs.
        assertFalse(TripDetector.getInstance().startTrip("t", "2001", tripFile("t.csv").getPath()));
    }

    /**
     * Where each trip needs a Bluetooth-identified vehicle, a trip without one ends "not
     * confirmed", and the main screen hears of it once.
     */
    @Test
    public void tripWithoutRequiredVehicleIsNotConfirmed() throws Exception {
        // This profile requires each trip to be identified by a Bluetooth vehicle, and none is set
        // up here.
        signIn(WITH_VEHICLE_IDENTIFIER);
        grantLocation();
        TripManager.getInstance(app()).startTripDetection(app());
        TripDetector.getInstance().startTrip("t-3", "2001", tripFile("t-3.csv").getPath());
        // Ending the trip with false leads to the "not verified" texts asserted below.
        TripDetector.getInstance().endTrip(false);

        // Built from the same intent the trip notification carries, so the screen sees what a tap
        // on the notification would give it.
        TripRecordingActivity complete = Robolectric.buildActivity(TripRecordingActivity.class, tripNotificationIntent()).setup().get();
        assertEquals(app().getString(R.string.drive_complete_header_not_verified_by_bluetooth),
                ((TextView) complete.findViewById(ViewIds.trip_recording_title)).getText().toString());
        assertEquals(app().getString(R.string.drive_complete_message_not_verified_by_bluetooth),
                ((TextView) complete.findViewById(ViewIds.drive_complete_message)).getText().toString());
        // The flag is read and cleared in one call: true the first time, then false, so the main
        // screen reacts only once.
        assertTrue(TripDetectionManager.consumeTripNotVerifiedFlag(app()));
        assertFalse(TripDetectionManager.consumeTripNotVerifiedFlag(app()));
    }

    /** A trip that ends while signed out waits in the queue, and goes to the upload folder later. */
    @Test
    public void tripEndedSignedOutWaitsForTheQueue() throws Exception {
        signIn(FLEXIBLE);
        grantLocation();
        TripManager.getInstance(app()).startTripDetection(app());
        TripDetector.getInstance().startTrip("t-4", "2001", tripFile("t-4.csv").getPath());
        // Signing out between start and end makes the trip end with no driver.
        AccountHelper.logout(app());
        TripDetector.getInstance().endTrip(true);

        // A new queue instance still counts the trip, so the count comes from stored state rather
        // than from one object.
        PendingTripQueue queue = new PendingTripQueue(app());
        assertEquals(1, queue.count());
        // The detector also counts the trip as discarded, although it is kept in the queue.
        assertEquals(1, TripManager.getInstance(app()).getTripDetector().getDiscardedTripCount());
        // Flushing after the fact moves the queued file into the upload folder and empties the
        // queue.
        queue.flush(app());
        assertEquals(0, queue.count());
        assertTrue(new File(TripUploadDirectory.getDefaultDirectory(app()), "t-4.csv").exists());
    }

    /**
     * Only plain files are sent; a file the gateway took is deleted, one it refused stays and asks
     * for another run. The stuck-trip sweep moves only the "_3.csv" files.
     */
    @Test
    public void uploaderSendsPlainFilesAndKeepsRefusedOnes() throws Exception {
        signIn(FLEXIBLE);
        // The folder holds one trip file and one subfolder; the subfolder must survive every run,
        // since only plain files are sent.
        File folder = new File(app().getCacheDir(), "upload-rules");
        assertTrue(new File(folder, "sub").mkdirs());
        File trip = new File(folder, "a.csv");
        assertTrue(tripFile("a.csv").renameTo(trip));

        String tgt = AccountHelper.getUserId(app());
        // A credential whose first value the gateway does not accept: the uploader returns true
        // (run again), keeps the file, and the portal receives nothing.
        assertTrue(upload(folder, new Credential("TGT-unknown", "d", ANN_ID, "k")));
        assertTrue(trip.exists());
        assertTrue(portal.uploadedFiles(ANN_ID).isEmpty());

        // With the signed-in user's id as the first value, the upload is taken: no rerun is needed
        // and the sent file is deleted.
        assertFalse(upload(folder, new Credential(tgt, "d", ANN_ID, "k")));
        assertFalse(trip.exists());
        assertTrue(new File(folder, "sub").isDirectory());
        assertEquals(1, portal.uploadedFiles(ANN_ID).size());

        // Both files land in the app's files folder, which the sweep is pointed at; only the
        // "_3.csv" one should move.
        tripFile("9_3.csv");
        tripFile("9_2.csv");
        new TripUploadDirectory(app(), null).moveStuckTrips(app(), app().getFilesDir());
        assertTrue(new File(TripUploadDirectory.getDefaultDirectory(app()), "9_3.csv").exists());
        assertTrue(new File(app().getFilesDir(), "9_2.csv").exists());
    }

    /** Runs one upload; answers whether the uploader asked for another run. */
    private static boolean upload(File folder, Credential credential) {
        // Stays false unless onUploadFinished sets it, and it is read as soon as start returns, so
        // the result depends on the callback having run by then.
        AtomicBoolean reschedule = new AtomicBoolean();
        new SimpleUploader(app(), folder, new HttpUploader(app(), new UploadResponse(), credential), new UploadListener() {
            @Override
            public void onUploadStarted() {
            }

            @Override
            public void onUploadFinished(boolean needsReschedule) {
                reschedule.set(needsReschedule);
            }
        }).start();
        return reschedule.get();
    }

    /**
     * A later snooze waits for its alarm at the start; the alarm starts it, stops detection and
     * sets the recording window; remaining time counts to the end; a snooze already over is
     * cleared.
     */
    @Test
    public void snoozeStartsAtItsTimeAndLastsItsDuration() throws Exception {
        signIn(FLEXIBLE);
        grantLocation();
        TripManager manager = TripManager.getInstance(app());
        manager.startTripDetection(app());
        ServerTimeProvider snooze = ServerTimeProvider.getInstance(app());
        // In seconds: the alarm check below multiplies it by 1000 to get the trigger time in
        // milliseconds.
        long now = snooze.getCurrentTime();

        // Starts in 600 s and lasts 7200 s, so the snooze is only scheduled: detection keeps
        // running, an alarm is set at the start time, and the remaining time is 600 + 7200 = 7800
        // s, with 2 s of tolerance.
        snooze.setSnooze(now + 600, 7200);
        new SnoozeScheduler(app()).applySnooze(snooze);
        assertTrue(snooze.isScheduled());
        assertTrue(manager.isTripDetectionStarted());
        AlarmManager alarms = app().getSystemService(AlarmManager.class);
        assertEquals((now + 600) * 1000, snoozeAlarm(alarms));
        assertEquals(7800, snooze.getRemainingSeconds(), 2);

        snooze.setSnooze(now - 1, 7200);
        // The receiver is called as the alarm would call it (no intent is needed). The start is 1
        // s past, so the snooze becomes active, detection stops, the recording window opens, and
        // 7200 - 1 = 7199 s remain.
        new SnoozeAlarmReceiver().onReceive(app(), null);
        assertTrue(snooze.isActive());
        assertFalse(manager.isTripDetectionStarted());
        assertTrue(TripDetector.getInstance().isInRecordingWindow(System.currentTimeMillis()));
        assertEquals(7199, snooze.getRemainingSeconds(), 2);

        // Started 7300 s ago with 7200 s to run, it ended 100 s ago; the receiver clears it, sets
        // the duration to 0 and restarts detection.
        snooze.setSnooze(now - 7300, 7200);
        snooze.setActive(true);
        new SnoozeAlarmReceiver().onReceive(app(), null);
        assertFalse(snooze.isActive());
        assertEquals(0, snooze.getDuration());
        assertTrue(manager.isTripDetectionStarted());
        assertFalse(TripDetector.getInstance().isInRecordingWindow(System.currentTimeMillis()));
    }

    /** When the snooze alarm goes off, or -1 when none is set. */
    private static long snoozeAlarm(AlarmManager alarms) {
        // Alarms without a PendingIntent are skipped; the first alarm whose saved intent targets
        // the snooze receiver gives the answer, in milliseconds.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            if (alarm.operation != null && SnoozeAlarmReceiver.class.getName().equals(
                    shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName())) {
                return alarm.triggerAtTime;
            }
        }
        return -1;
    }

    /** A snooze set to start yesterday is refused and nothing is stored. */
    @Test
    public void snoozeInThePastIsRefused() throws Exception {
        signIn(FLEXIBLE);
        SnoozeActivity activity = Robolectric.buildActivity(SnoozeActivity.class).setup().get();
        SnoozeSetFragment form = (SnoozeSetFragment) activity.getSupportFragmentManager().findFragmentById(ViewIds.fragment_container);
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        // Passed through the form's date callback with no picker, as if the driver had picked the
        // date; the time of day stays as the form set it.
        form.onDateSet(null, yesterday.get(Calendar.YEAR), yesterday.get(Calendar.MONTH), yesterday.get(Calendar.DAY_OF_MONTH));
        shadowOf(activity).clickMenuItem(ViewIds.save_option);
        idle();
        // The refusal shows as a toast, and neither the scheduled nor the active state is stored.
        assertEquals(app().getString(R.string.snooze_error_message), ShadowToast.getTextOfLatestToast());
        assertFalse(ServerTimeProvider.getInstance(app()).isScheduled());
        assertFalse(ServerTimeProvider.getInstance(app()).isActive());
    }
}
