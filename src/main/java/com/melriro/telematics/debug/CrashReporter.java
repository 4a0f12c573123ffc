package com.melriro.telematics.debug;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.melriro.telematics.AppConfig;
import com.melriro.telematics.FeatureFlags;
import com.melriro.telematics.uploadservice.TripUploadDirectory;
import com.melriro.telematics.uploadservice.UploadService;

import java.io.File;
import java.util.EnumSet;
import java.util.Locale;
import java.util.Set;

import m.d.a.d_2;
import m.d.a.h_2;
import m.d.a.v.g_2;
import m.d.a.y.e_2;
import m.d.a.y.i_2;
import m.d.a.y.l_2;

/**
 * Sends exceptions, feedback and log output to Crashlytics, and sets up logging and log-file
 * upload.
 */
public class CrashReporter {

    // Test if crashlytics is working.
    public static void sendTestCrash(Context context) {
        FirebaseCrashlytics.getInstance().recordException(new Throwable("Test crash from app."));
    }

    public static boolean isCrashlyticsEnabled(Context context) {
        // Reporting needs the feature flag on and a build fingerprint other than "robolectric", so
        // Robolectric test runs never report.
        return AppConfig.getInstance(context).getBooleanResource(FeatureFlags.enable_crashlytics) && !Build.FINGERPRINT.equals("robolectric");
    }

    public static void recordException(Context applicationContext, String tripState, Exception e) {
        if (isCrashlyticsEnabled(applicationContext)) {
            FirebaseCrashlytics def = FirebaseCrashlytics.getInstance();
            // The key is set before recording so that this report carries the trip state.
            def.setCustomKey("Exception", tripState);
            def.recordException(new ReportedException(tripState, e));
        }
    }

    public static void recordFeedback(Context applicationContext, String tripState, String feedback) {
        if (isCrashlyticsEnabled(applicationContext)) {
            FirebaseCrashlytics def = FirebaseCrashlytics.getInstance();
            def.setCustomKey("Feedback", tripState);
            // The feedback text goes into the Crashlytics log first. The recorded
            // FeedbackException then sends that log along with a report.
            def.log(feedback);
            def.recordException(new FeedbackException(tripState));
        }
    }

    // define writer to send Logs to Crashlytics
    private static class CrashlyticsLogWriter implements l_2 {
        private final Object lock = new Object();

        @Override
        public Set<m.d.a.y.d_2> b() {
            return EnumSet.of(m.d.a.y.d_2.RENDERED_LOG_ENTRY);
        }

        @Override
        public void a(m.d.a.b event) {
            // Ignore
        }

        @Override
        public void c(m.d.a.i_2 entry) {
            // The lock makes concurrent writer calls forward entries to Crashlytics one at a time.
            synchronized (lock) {
                FirebaseCrashlytics.getInstance().log(entry.k());
            }
        }

        @Override
        public void flush() {

        }

        @Override
        public void close() {

        }
    }

    public static void initLogging(Context context) {
        if (isCrashlyticsEnabled(context)) {
            // Collection is only switched on here, never switched off.
            FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
        }
        d_2 log = d_2.h();
        // Set the default log format
        log.n(Locale.CANADA);
        log.j("{date:yyyy-MM-dd HH:mm:ss} {level} {{thread} {method}()}: {message}");
        log.o(50);
        // Output to the system log
        log.v(new e_2(), h_2.TRACE);
        // Add the writer for output to a file
        if (AppConfig.getInstance(context).getBooleanResource(FeatureFlags.enable_log_files)) {
            // Log files are kept under the app's internal files directory, in "logs".
            String logFileName = context.getFilesDir() + "/logs/log.txt";
            g_2 namingStrategy = new g_2("yyyy-MM-dd_HH-mm-ss");
            log.d(new i_2(logFileName, 5, false, namingStrategy, new m.d.a.w.c()),
                    h_2.TRACE);

            String debug = context.getFilesDir().getAbsolutePath() + "/logs";

            // listFiles() returns null when the directory is missing or unreadable. The listing
            // only goes to Logcat.
            File[] debugFiles = new File(debug).listFiles();
            if (debugFiles != null) {
                Log.d("log", "Number of debug files found " + debugFiles.length);
                for (File file : debugFiles) {
                    Log.d("log", "FileName:" + file.getName());
                }
            }

        }
        if (isCrashlyticsEnabled(context)) {
            // The Crashlytics writer is registered only while reporting is allowed.
            log.d(new CrashlyticsLogWriter(), h_2.TRACE);
        }
        // Activate the configuration
        log.a();
    }

    public static void uploadLogs(Context applicationContext) {
        uploadLogFile(applicationContext, new TripUploadDirectory(applicationContext, TripUploadDirectory.getDefaultDirectory(applicationContext).getPath()));
    }

    public static void uploadLogFile(Context applicationContext, TripUploadDirectory directory) {
        // Nothing is uploaded unless log files are enabled by the feature flag.
        if (AppConfig.getInstance(applicationContext).getBooleanResource(FeatureFlags.enable_log_files)) {
            UploadService us = new UploadService();
            us.prepare(directory, shared.platform.device.BatteryOptimizationUtil.getDeviceId(applicationContext));
            us.start(applicationContext);
        }
    }
}
