package ims.common.analytics;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for the maker's screen-view tracker (imported from ims.common.analytics and
 * shared.core.analytics). No analytics service is reached; each screen view is logged.
 */
public final class ScreenTracker {
    private static final String TAG = "ScreenTracker";
    private static ScreenTracker instance;

    private ScreenTracker() {
    }

    public static synchronized ScreenTracker getInstance() {
        if (instance == null) {
            instance = new ScreenTracker();
        }
        return instance;
    }

    public void trackScreen(Activity activity, String screenName) {
        Log.d(TAG, "Screen " + screenName + (activity != null ? " in " + activity.getClass().getSimpleName() : ""));
    }
}
