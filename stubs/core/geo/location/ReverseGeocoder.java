package core.geo.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import lib.common.geo.GeoPoint;

import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the maker's geocoder (also the minified e.e.g.l_2, with AddressLookup.Callback and
 * e.e.g.h_2.a folded into Callback). Lookups hand on to android.location.Geocoder on a background
 * thread; the callback runs on the main thread with the best address, or null when nothing was
 * found or no geocoder is available.
 */
public final class ReverseGeocoder {
    private static final String TAG = "ReverseGeocoder";
    private static final int MAX_RESULTS = 5;
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    public interface Callback {
        void onResult(GeoAddress address);
    }

    private ReverseGeocoder() {
    }

    /**
     * Looks up the address at a point.
     */
    public static void reverseGeocode(Context context, final GeoPoint point, final Callback callback) {
        final Geocoder geocoder = new Geocoder(context.getApplicationContext(), Locale.getDefault());
        run(callback, () -> geocoder.getFromLocation(point.latitude, point.longitude, MAX_RESULTS));
    }

    /**
     * Looks up addresses matching free text, such as a postal code.
     */
    public static void geocode(Context context, final String query, final Callback callback) {
        final Geocoder geocoder = new Geocoder(context.getApplicationContext(), Locale.getDefault());
        run(callback, () -> geocoder.getFromLocationName(query, MAX_RESULTS));
    }

    private interface Lookup {
        List<Address> find() throws IOException;
    }

    private static void run(final Callback callback, final Lookup lookup) {
        final Handler main = new Handler(Looper.getMainLooper());
        if (!Geocoder.isPresent()) {
            main.post(() -> callback.onResult(null));
            return;
        }
        EXECUTOR.execute(() -> {
            GeoAddress result = null;
            try {
                result = GeoAddress.of(lookup.find());
            } catch (IOException | IllegalArgumentException e) {
                Log.w(TAG, "Lookup failed", e);
            }
            final GeoAddress address = result;
            main.post(() -> callback.onResult(address));
        });
    }
}
