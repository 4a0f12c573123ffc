package lib.common.util.log;

import android.util.Log;

/**
 * Stand-in for the maker's logging helper. The app imports it under many package names (and as
 * TraceLog, LogUtil, AppLogger, RemoteLog, Diagnostics and the minified e.e.k.c classes); all of
 * them point here. Every call hands on to android.util.Log. Calls without a tag log under "App".
 */
public final class Logger {
    private static final String DEFAULT_TAG = "App";

    private Logger() {
    }

    public static void log(String message) {
        Log.i(DEFAULT_TAG, String.valueOf(message));
    }

    public static void log(String tag, String message) {
        Log.i(tag, String.valueOf(message));
    }

    public static void logError(String message) {
        Log.e(DEFAULT_TAG, String.valueOf(message));
    }

    public static void logError(String tag, String message, Throwable error) {
        Log.e(tag, String.valueOf(message), error);
    }

    public static void logException(Throwable error, String tag, String message) {
        Log.e(tag, String.valueOf(message), error);
    }

    public static void debug(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void info(String message) {
        Log.i(DEFAULT_TAG, String.valueOf(message));
    }

    public static void info(String tag, String message) {
        Log.i(tag, String.valueOf(message));
    }

    public static void info(String tag, String message, Throwable error) {
        Log.i(tag, String.valueOf(message), error);
    }

    public static void warn(String tag, String message) {
        Log.w(tag, String.valueOf(message));
    }

    public static void warn(String tag, String message, Throwable error) {
        Log.w(tag, String.valueOf(message), error);
    }

    public static void error(String message) {
        Log.e(DEFAULT_TAG, String.valueOf(message));
    }

    public static void error(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }

    public static void error(String tag, String message, Throwable error) {
        Log.e(tag, String.valueOf(message), error);
    }

    public static void error(Throwable error, String tag, String message) {
        Log.e(tag, String.valueOf(message), error);
    }
}
