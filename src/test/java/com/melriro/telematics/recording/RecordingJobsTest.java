package com.melriro.telematics.recording;

import static com.melriro.telematics.recording.RecordingFixtures.ANN;
import static com.melriro.telematics.recording.RecordingFixtures.ANN_ID;
import static com.melriro.telematics.recording.RecordingFixtures.ANN_PASSWORD;
import static com.melriro.telematics.recording.RecordingFixtures.app;
import static com.melriro.telematics.recording.RecordingFixtures.idle;
import static com.melriro.telematics.recording.RecordingFixtures.tripFile;
import static com.melriro.telematics.recording.RecordingFixtures.tripNotification;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.melriro.globaltrackingalgorithm.TripDetector;
import com.melriro.portal.PortalServer;
import com.melriro.telematics.AppDriver;
import com.melriro.telematics.DrivingFactActivity;
import com.melriro.telematics.TelematicsActivity;
import com.melriro.telematics.TripRecordingActivity;
import com.melriro.telematics.drawable.ViewIds;
import com.melriro.telematics.drivingfacts.Fact;
import com.melriro.telematics.preferences.SettingsActivity;
import com.melriro.telematics.snooze.ServerTimeProvider;
import com.melriro.telematics.snooze.SnoozeActivity;
import com.melriro.telematics.snooze.SnoozeInProgressFragment;
import com.melriro.telematics.snooze.SnoozeSetFragment;
import com.melriro.telematics.tripdetection.TripManager;
import com.melriro.telematics.uploadservice.TripUploadDirectory;
import com.melriro.telematics.uploadservice.UploadJob;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;

/**
 * One test a job of trip recording (D1, D2, D9 to D11), each reached as the driver reaches it,
 * signed in from the launcher: the trip notification that the detector's trips bring, the upload
 * job that an ended trip schedules, the snooze screen and feedback from the side menu, the driving
 * fact from the settings' test screens. The detector stand-in is told when trips start and end;
 * the portal stand-in holds the driver.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordingJobsTest {
    private PortalServer portal;

    @Before
    public void setUp() throws Exception {
        portal = AppDriver.startPortal(RecordingFixtures.portalData());
    }

    @After
    public void tearDown() {
        RecordingFixtures.stopDetection();
        AppDriver.stopPortal(portal);
    }

    private static TextView text(Activity activity, int id) {
        return activity.findViewById(id);
    }

    /** A detected trip shows the recording screen; ending it there shows it complete. */
    @Test
    public void recordingScreenFollowsTheDetectedTrip() throws Exception {
        TelematicsActivity main = AppDriver.signIn(ANN, ANN_PASSWORD);
        assertTrue(TripManager.getInstance(app()).isTripDetectionStarted());

        assertTrue(TripDetector.getInstance().startTrip("trip-1", "2001", tripFile("trip-1.csv").getPath()));
        // The recording screen pulses without end; frames wait for the clock, which stays still.
        ShadowChoreographer.setPaused(true);
        TripRecordingActivity recording = tapTripNotification(main);
        assertEquals(app().getString(com.melriro.telematics.R.string.drive_trip_recording),
                text(recording, ViewIds.trip_recording_title).getText().toString());
        assertEquals(View.VISIBLE, recording.findViewById(ViewIds.trip_passenger_btn).getVisibility());

        recording.findViewById(ViewIds.trip_passenger_btn).performClick();
        assertTrue(recording.isFinishing());
        assertFalse(TripManager.getInstance(app()).isRecording(app()));

        TripRecordingActivity complete = tapTripNotification(main);
        assertEquals(app().getString(com.melriro.telematics.R.string.drive_complete),
                text(complete, ViewIds.trip_recording_title).getText().toString());
        complete.findViewById(ViewIds.trip_close_button).performClick();
        assertNull(tripNotification());
        AppDriver.next(complete, TelematicsActivity.class);
    }

    /** The driver taps the trip notification; the screen it opens. */
    private static TripRecordingActivity tapTripNotification(Activity current) throws Exception {
        tripNotification().contentIntent.send();
        return AppDriver.next(current, TripRecordingActivity.class);
    }

    /** An ended trip's file goes to the upload folder; the upload job sends it. */
    @Test
    public void endedTripIsUploadedAndRemoved() throws Exception {
        AppDriver.signIn(ANN, ANN_PASSWORD);
        TripDetector.getInstance().startTrip("trip-2", "2001", tripFile("trip-2.csv").getPath());
        TripDetector.getInstance().endTrip(true);

        File queued = new File(TripUploadDirectory.getDefaultDirectory(app()), "trip-2.csv");
        assertTrue(queued.exists());
        // The phone runs the upload job the ended trip scheduled.
        JobScheduler scheduler = app().getSystemService(JobScheduler.class);
        JobInfo info = scheduler.getAllPendingJobs().stream()
                .filter(job -> UploadJob.class.getName().equals(job.getService().getClassName())).findFirst().get();

        UploadJob job = Robolectric.setupService(UploadJob.class);
        assertTrue(job.onStartJob(new JobParameters(null, null, info.getId(), info.getExtras(), null, null, 0,
                false, false, false, null, null, null)));
        AppDriver.waitFor(() -> shadowOf(job).getIsJobFinished());
        assertFalse(shadowOf(job).getIsRescheduleNeeded());
        assertEquals(1, portal.uploadedFiles(ANN_ID).size());
        assertEquals("trip-2.csv", portal.uploadedFiles(ANN_ID).get(0));
        assertFalse(queued.exists());
    }

    /** A snooze set now runs at once, counts down, and unsnoozing ends it. */
    @Test
    public void snoozeIsSetShownInProgressAndCleared() throws Exception {
        TelematicsActivity main = AppDriver.signIn(ANN, ANN_PASSWORD);
        // The form starts at the minute it opens, built with Calendar.set calls that keep the
        // current milliseconds: saved in the first seconds of that minute the start can lie a
        // second ahead (the snooze then waits for its alarm), and saved in the next minute it lies
        // more than 59 s back (refused). The driver opens it a few seconds into a minute and saves
        // within that minute.
        ServerTimeProvider snooze = ServerTimeProvider.getInstance(app());
        AppDriver.waitFor(() -> snooze.getCurrentTime() % 60 >= 3 && snooze.getCurrentTime() % 60 < 40);
        AppDriver.tapMenuRow(main, app().getString(com.melriro.telematics.R.string.settings_snooze_title));
        SnoozeActivity activity = AppDriver.next(main, SnoozeActivity.class);
        assertTrue(page(activity) instanceof SnoozeSetFragment);

        shadowOf(activity).clickMenuItem(ViewIds.save_option);
        idle();
        assertTrue(snooze.isActive());
        assertEquals(3600, snooze.getDuration());
        assertFalse(TripManager.getInstance(app()).isTripDetectionStarted());
        assertTrue(page(activity) instanceof SnoozeInProgressFragment);
        assertEquals("00", text(activity, ViewIds.days_num).getText().toString());

        activity.findViewById(ViewIds.unsnooze_button).performClick();
        idle();
        assertFalse(snooze.isActive());
        assertTrue(TripManager.getInstance(app()).isTripDetectionStarted());
        assertTrue(page(activity) instanceof SnoozeSetFragment);
        activity.finish();
    }

    private static Fragment page(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(ViewIds.fragment_container);
    }

    /**
     * The test screens' "Driving Fact" row opens a fact, which shows its question, whether it
     * is true and its explanation.
     */
    @Test
    @Config(qualifiers = "xlarge-land")
    public void drivingFactIsShown() {
        TelematicsActivity main = AppDriver.signIn(ANN, ANN_PASSWORD);
        AppDriver.tapMenuRow(main, app().getString(com.melriro.telematics.R.string.settings_title));
        SettingsActivity settings = AppDriver.next(main, SettingsActivity.class);
        // On a tablet the settings list their pages beside them.
        AppDriver.tapRow(settings.getListView(), app().getString(com.melriro.telematics.R.string.settings_developer_test_screens_title));
        RecyclerView rows = settings.findViewById(ViewIds.preferences_test_screens_list);
        rows.measure(0, 0);
        rows.layout(0, 0, 480, 2000);
        rows.findViewHolderForAdapterPosition(2).itemView.performClick();
        DrivingFactActivity activity = AppDriver.next(settings, DrivingFactActivity.class);
        assertEquals(app().getString(Fact.SPEEDING_1.getQuestionResId()), text(activity, ViewIds.fact_question).getText().toString());
        assertEquals(app().getString(com.melriro.telematics.R.string.True), text(activity, ViewIds.fact_true_tv).getText().toString());
        assertEquals(app().getString(Fact.SPEEDING_1.getContentResId()), text(activity, ViewIds.fact_content).getText().toString());
        // Recreated from its saved state, as when the tablet is turned, the screen shows the fact again.
        activity = Robolectric.buildActivity(DrivingFactActivity.class, activity.getIntent()).setup(new Bundle()).get();
        assertEquals(app().getString(Fact.SPEEDING_1.getQuestionResId()), text(activity, ViewIds.fact_question).getText().toString());
    }

    /** Feedback from the side menu goes by email to the configured address. */
    @Test
    public void feedbackIsHandedToTheMailApp() throws Exception {
        TelematicsActivity main = AppDriver.signIn(ANN, ANN_PASSWORD);
        // The phone has a mail app.
        ComponentName chooser = new ComponentName("android", "com.android.internal.app.ChooserActivity");
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(chooser);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(chooser, new IntentFilter(Intent.ACTION_CHOOSER));
        ComponentName mail = new ComponentName("com.example.mail", "com.example.mail.Compose");
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(mail);
        IntentFilter mailto = new IntentFilter(Intent.ACTION_SENDTO);
        mailto.addDataScheme("mailto");
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(mail, mailto);

        AppDriver.tapMenuRow(main, app().getString(com.melriro.telematics.R.string.feedback));
        Intent started = shadowOf(app()).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(Intent.ACTION_CHOOSER, started.getAction());
        Intent email = started.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(email.getDataString().startsWith("mailto:feedback@example.com?subject="));
        assertTrue(email.getDataString().contains(ANN_ID));
        assertEquals("com.example.mail",
                app().getPackageManager().queryIntentActivities(email, 0).get(0).activityInfo.packageName);
    }
}
