package lib.common.sdk.setup;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the maker's SDK start-up. The stand-in SDK has nothing to start, so both calls
 * only log; the app's handle is not used.
 */
public final class SdkInitializer {
    private static final String TAG = "SdkInitializer";

    private SdkInitializer() {
    }

    public static void initialize(Context context, Object sdkHandle) {
        Log.d(TAG, "initialized for " + context.getPackageName());
    }

    public static void shutdown() {
        Log.d(TAG, "shut down");
    }
}
