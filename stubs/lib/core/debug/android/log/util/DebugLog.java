package lib.core.debug.android.log.util;

import android.util.Log;

/**
 * Stand-in for the maker's debug log (imported from lib.core.debug.android.log.util and
 * shared.core.logging.android.utils.debug). The first argument is the calling object; its simple
 * class name is the tag. Calls hand on to android.util.Log.
 */
public final class DebugLog {
    private DebugLog() {
    }

    public static void log(Object source, String message) {
        Log.i(tagOf(source), String.valueOf(message));
    }

    public static void debug(Object source, String message) {
        Log.d(tagOf(source), String.valueOf(message));
    }

    public static void error(Object source, String message) {
        Log.e(tagOf(source), String.valueOf(message));
    }

    private static String tagOf(Object source) {
        return source == null ? "DebugLog" : source.getClass().getSimpleName();
    }
}
