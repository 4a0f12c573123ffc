/*
 * Parses repair shops from the service's answer and passes them between screens as Parcelables.
 * parseLocations builds the list through the JSON constructor. The Parcel constructor and
 * writeToParcel carry the same fields in the same order. The position is held in an android
 * Location with an empty provider name, and only its latitude and longitude are set and parcelled,
 * so no other Location value survives. equals and hashCode both use only id, so lists and sets
 * treat two shops with the same id as one.
 */
package com.melriro.telematics.repairpal;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A repair shop from the repair service: name, phone, address, position, rating (0 to 5) and
 * whether it is certified. Two shops are equal when they have the same id.
 */
public class ServiceLocation implements Parcelable {
    public final String id;
    public final String name;
    public final String phoneNumber;
    public final String address;
    public final String city;
    public final String state;
    public final String zipCode;
    public final Location location;
    private final double rating;
    private final boolean certified;

    public ServiceLocation(JSONObject json) {
        id = json.optString("id");
        name = json.optString("name");
        phoneNumber = json.optString("phoneNumber");
        address = json.optString("address");
        city = json.optString("city");
        state = json.optString("state");
        zipCode = json.optString("zipCode");
        // Missing coordinates read as 0, which places the shop at latitude 0, longitude 0 rather
        // than leaving it without a position.
        location = new Location("");
        location.setLatitude(json.optDouble("latitude", 0));
        location.setLongitude(json.optDouble("longitude", 0));
        // A missing rating reads as 0, the bottom of the 0 to 5 range.
        rating = json.optDouble("rating", 0);
        certified = json.optBoolean("certified", false);
    }

    /**
     * The shops of the service's answer, in its order; entries that are not objects are skipped.
     */
    public static List<ServiceLocation> parseLocations(JSONArray array) {
        List<ServiceLocation> locations = new ArrayList<>();
        // The null check sits in the loop condition, so a null array gives an empty list, never
        // null.
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject entry = array.optJSONObject(i);
            if (entry != null) {
                locations.add(new ServiceLocation(entry));
            }
        }
        return locations;
    }

    /**
     * Reads the fields in the order writeToParcel writes them; a change to one must be made in the
     * other.
     */
    protected ServiceLocation(Parcel in) {
        id = in.readString();
        name = in.readString();
        phoneNumber = in.readString();
        address = in.readString();
        city = in.readString();
        state = in.readString();
        zipCode = in.readString();
        // The Location is rebuilt from the latitude and longitude that writeToParcel writes, each
        // as a double.
        location = new Location("");
        location.setLatitude(in.readDouble());
        location.setLongitude(in.readDouble());
        rating = in.readDouble();
        certified = in.readByte() != 0;
    }

    public static final Creator<ServiceLocation> CREATOR = new Creator<ServiceLocation>() {
        @Override
        public ServiceLocation createFromParcel(Parcel in) {
            return new ServiceLocation(in);
        }

        @Override
        public ServiceLocation[] newArray(int size) {
            return new ServiceLocation[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(phoneNumber);
        dest.writeString(address);
        dest.writeString(city);
        dest.writeString(state);
        dest.writeString(zipCode);
        dest.writeDouble(location.getLatitude());
        dest.writeDouble(location.getLongitude());
        dest.writeDouble(rating);
        dest.writeByte((byte) (certified ? 1 : 0));
    }

    public String getName() {
        return name;
    }

    public double getRating() {
        return rating;
    }

    public boolean isCertified() {
        return certified;
    }

    public Location getLocation() {
        return location;
    }

    /**
     * For example "123 Main St, Springfield".
     */
    public String getDisplayAddress() {
        // The city check avoids a trailing comma; for example address "12 Oak Rd" with city ""
        // gives "12 Oak Rd", and with city "Springfield" gives "12 Oak Rd, Springfield".
        return city.isEmpty() ? address : address + ", " + city;
    }

    @Override
    public boolean equals(Object other) {
        // id is never null here, because optString gives "" for a missing id. As a result, all
        // shops without an id compare equal to each other.
        return other instanceof ServiceLocation && id.equals(((ServiceLocation) other).id);
    }

    @Override
    public int hashCode() {
        // The hash comes from id alone, so it stays consistent with equals and shops can be used
        // as keys in hash maps and sets.
        return id.hashCode();
    }
}
