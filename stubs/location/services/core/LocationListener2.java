package location.services.core;

import android.location.Location;

/**
 * Stand-in for the maker's location listener (imported from location.services.core and
 * platform.sensors.location). It receives each new fix.
 */
public interface LocationListener2 {
    void onLocationChanged(Location location);
}
