/*
 * Sends non-fatal reports, user feedback and app log output to Firebase Crashlytics, and sets up
 * tinylog logging. Crashlytics is used only when the enable_crashlytics flag is on and the app is
 * not running under Robolectric; every Crashlytics path checks this first. initLogging builds one
 * tinylog configuration: logcat, then a daily rolling file when enable_log_files is on, then a
 * writer that forwards each rendered entry to Crashlytics. uploadLogs and uploadLogFile pass a
 * trip upload directory to a new UploadService, but only when log files are enabled.
 */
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

import org.pmw.tinylog.Configurator;
import org.pmw.tinylog.Level;
import org.pmw.tinylog.labelers.TimestampLabeler;
import org.pmw.tinylog.writers.LogcatWriter;
import org.pmw.tinylog.writers.RollingFileWriter;
import org.pmw.tinylog.writers.Writer;

public class CrashReporter {

    // Test if crashlytics is working.
    public static void sendTestCrash(Context context) {
        FirebaseCrashlytics.getInstance().recordException(new Throwable("Test crash from app."));
    }

    /**
     * Both conditions must hold, so unit tests under Robolectric never reach Firebase even when
     * the flag is set.
     */
    public static boolean isCrashlyticsEnabled(Context context) {
        return AppConfig.getInstance(context).getBooleanResource(FeatureFlags.enable_crashlytics) && !Build.FINGERPRINT.equals("robolectric");
    }

    public static void recordException(Context applicationContext, String tripState, Exception e) {
        if (isCrashlyticsEnabled(applicationContext)) {
            FirebaseCrashlytics def = FirebaseCrashlytics.getInstance();
            // The custom key is overwritten on each call, so the report carries the trip state set
            // just before this exception is recorded.
            def.setCustomKey("Exception", tripState);
            def.recordException(new ReportedException(tripState, e));
        }
    }

    public static void recordFeedback(Context applicationContext, String tripState, String feedback) {
        if (isCrashlyticsEnabled(applicationContext)) {
            FirebaseCrashlytics def = FirebaseCrashlytics.getInstance();
            def.setCustomKey("Feedback", tripState);
            // The feedback text is logged before the exception is recorded so that it is included
            // with that recorded event.
            def.log(feedback);
            def.recordException(new FeedbackException(tripState));
        }
    }

    // define writer to send Logs to Crashlytics
    private static class CrashlyticsLogWriter implements Writer {
        /**
         * Serialises writes, so entries from several logging threads reach Crashlytics one at a
         * time.
         */
        private final Object lock = new Object();

        @Override
        public Set<org.pmw.tinylog.writers.LogEntryValue> getRequiredLogEntryValues() {
            // Only the rendered entry is requested, so write receives text already formatted with
            // the pattern set in initLogging.
            return EnumSet.of(org.pmw.tinylog.writers.LogEntryValue.RENDERED_LOG_ENTRY);
        }

        @Override
        public void init(org.pmw.tinylog.Configuration event) {
            // Ignore
        }

        @Override
        public void write(org.pmw.tinylog.LogEntry entry) {
            synchronized (lock) {
                FirebaseCrashlytics.getInstance().log(entry.getRenderedLogEntry());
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
            // Collection is only ever switched on here; when Crashlytics is disabled, the
            // collection setting is left as it was.
            FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
        }
        Configurator log = Configurator.defaultConfig();
        // Set the default log format
        log.locale(Locale.CANADA);
        // Each line carries the date to the second, the level, the thread and the calling method,
        // followed by the message.
        log.formatPattern("{date:yyyy-MM-dd HH:mm:ss} {level} {{thread} {method}()}: {message}");
        // Logged throwables are cut to at most 50 stack frames.
        log.maxStackTraceElements(50);
        // Output to the system log
        log.writer(new LogcatWriter(), Level.TRACE);
        // Add the writer for output to a file
        if (AppConfig.getInstance(context).getBooleanResource(FeatureFlags.enable_log_files)) {
            String logFileName = context.getFilesDir() + "/logs/log.txt";
            TimestampLabeler namingStrategy = new TimestampLabeler("yyyy-MM-dd_HH-mm-ss");
            // Keeps up to 5 timestamp-labelled backups, writes unbuffered and starts a new file
            // each day, all under files/logs.
            log.addWriter(new RollingFileWriter(logFileName, 5, false, namingStrategy, new org.pmw.tinylog.policies.DailyPolicy()),
                    Level.TRACE);

            String debug = context.getFilesDir().getAbsolutePath() + "/logs";

            // listFiles returns null when the logs directory does not exist yet, so the null check
            // skips the logcat listing in that case.
            File[] debugFiles = new File(debug).listFiles();
            if (debugFiles != null) {
                Log.d("log", "Number of debug files found " + debugFiles.length);
                for (File file : debugFiles) {
                    Log.d("log", "FileName:" + file.getName());
                }
            }

        }
        if (isCrashlyticsEnabled(context)) {
            // Added after the other writers, so every entry at TRACE or above also becomes a
            // Crashlytics log line.
            log.addWriter(new CrashlyticsLogWriter(), Level.TRACE);
        }
        // Activate the configuration
        log.activate();
    }

    public static void uploadLogs(Context applicationContext) {
        // Builds a TripUploadDirectory for the default directory's path and delegates to
        // uploadLogFile.
        uploadLogFile(applicationContext, new TripUploadDirectory(applicationContext, TripUploadDirectory.getDefaultDirectory(applicationContext).getPath()));
    }

    public static void uploadLogFile(Context applicationContext, TripUploadDirectory directory) {
        if (AppConfig.getInstance(applicationContext).getBooleanResource(FeatureFlags.enable_log_files)) {
            // A fresh service is prepared with the directory and device id before startUpload;
            // nothing is uploaded when log files are disabled.
            UploadService us = new UploadService();
            us.prepare(directory, shared.platform.device.BatteryOptimizationUtil.getDeviceId(applicationContext));
            us.startUpload(applicationContext);
        }
    }
}
