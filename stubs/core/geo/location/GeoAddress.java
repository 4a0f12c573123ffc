package core.geo.location;

import android.content.Context;
import android.location.Address;

import lib.common.geo.GeoPoint;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the maker's geocoded address (also imported as LocationAddress and AddressResult,
 * and as the minified e.e.g.f_2 and e.e.g.g_2). It wraps the best android.location.Address of a
 * lookup and keeps the other matches, best first.
 */
public final class GeoAddress {
    /**
     * POI gives the full first address line; TRIP gives the short "street, city" form.
     */
    public enum Format {
        POI,
        TRIP
    }

    public enum Component {
        COUNTRY,
        POSTAL_CODE
    }

    private final Address address;
    private final List<GeoAddress> matches;

    GeoAddress(Address address, List<GeoAddress> matches) {
        this.address = address;
        this.matches = matches;
    }

    /**
     * Wraps the lookup's addresses; null when there are none.
     */
    static GeoAddress of(List<Address> addresses) {
        if (addresses == null || addresses.isEmpty()) {
            return null;
        }
        List<GeoAddress> matches = new ArrayList<>();
        for (Address address : addresses) {
            matches.add(new GeoAddress(address, null));
        }
        return new GeoAddress(addresses.get(0), Collections.unmodifiableList(matches));
    }

    /**
     * Every match of the lookup, this one first.
     */
    public List<GeoAddress> getMatches() {
        return matches != null ? matches : Collections.singletonList(this);
    }

    /**
     * COUNTRY gives the ISO code ("US"), or the country name when the code is missing.
     */
    public String get(Component component) {
        switch (component) {
            case COUNTRY:
                return address.getCountryCode() != null ? address.getCountryCode() : address.getCountryName();
            case POSTAL_CODE:
                return address.getPostalCode();
            default:
                return null;
        }
    }

    /**
     * The address's coordinates, or null when the geocoder gave none.
     */
    public GeoPoint getPoint() {
        return address.hasLatitude() && address.hasLongitude()
                ? new GeoPoint(address.getLatitude(), address.getLongitude()) : null;
    }

    public String format(Context context, Format format) {
        String line = address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : null;
        if (format == Format.TRIP) {
            StringBuilder text = new StringBuilder();
            append(text, address.getThoroughfare() != null && address.getSubThoroughfare() != null
                    ? address.getThoroughfare() + " " + address.getSubThoroughfare() : address.getThoroughfare());
            append(text, address.getLocality());
            if (text.length() > 0) {
                return text.toString();
            }
        }
        return line != null ? line : address.getFeatureName();
    }

    private static void append(StringBuilder text, String part) {
        if (part != null && !part.isEmpty()) {
            if (text.length() > 0) {
                text.append(", ");
            }
            text.append(part);
        }
    }
}
