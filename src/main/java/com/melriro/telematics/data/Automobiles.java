package com.melriro.telematics.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;
import android.widget.ImageView;

import com.melriro.telematics.bluetoothOBD.OBDManager;
import com.melriro.telematics.profile.UserProfile;
import com.melriro.telematics.views.BaseAvatarImageView;
import com.squareup.picasso.Picasso;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The signed-in user's vehicles, as the portal lists them (api/v2/users/{id}/vehicles). One list is
 * current at a time: fromJson makes the fetched list current (one fetched vehicle updates its entry)
 * and keeps its JSON in the shared preferences, so initialize can restore it when the app starts
 * again, and clear drops it at sign-out. getInstance never returns null; with nothing loaded it
 * holds no vehicles.
 */
public class Automobiles implements Serializable {
    private static final String TAG = "Automobiles";
    private static final String PREFERENCES = "com.melriro.telematics.automobiles";
    private static final String KEY_VEHICLES = "vehicles";
    private static final String KEY_SELECTED = "selected_vehicle";

    private static Automobiles instance = new Automobiles(new Vehicle[0]);
    private static Context appContext;

    /**
     * When the list was parsed; VehicleRequest uses it to age its cache.
     */
    public long timestamp;
    private final Vehicle[] vehicles;
    private String selectedVehicleId;

    private Automobiles(Vehicle[] vehicles) {
        this.vehicles = vehicles;
        this.timestamp = System.currentTimeMillis();
    }

    public static Automobiles getInstance() {
        return instance;
    }

    /**
     * Restores the list saved by the last fromJson. Called at start-up.
     */
    public static void initialize(Context context) {
        appContext = context.getApplicationContext();
        try {
            Automobiles saved = load();
            saved.selectedVehicleId = preferences().getString(KEY_SELECTED, null);
            instance = saved;
        } catch (JSONException e) {
            Log.e(TAG, "Saved vehicles could not be read", e);
        }
    }

    /**
     * Parses the saved list again; an empty list when nothing is saved.
     */
    public static Automobiles load() throws JSONException {
        String json = appContext != null ? preferences().getString(KEY_VEHICLES, null) : null;
        return new Automobiles(json != null ? parseVehicles(new JSONArray(json)) : new Vehicle[0]);
    }

    /**
     * Parses a vehicle list from the portal, makes it the current list and saves it; one vehicle
     * (the answer for a vehicle id) replaces that vehicle in the current list instead. A null or
     * unreadable answer keeps the current list and gives null.
     */
    public static Automobiles fromJson(String json, Context context) {
        if (json == null) {
            return null;
        }
        try {
            JSONObject one = json.trim().startsWith("{") ? new JSONObject(json) : null;
            if (one != null && one.has("vehicleId")) {
                Vehicle vehicle = new Vehicle(one);
                updateVehicle(vehicle, context);
                return new Automobiles(new Vehicle[] { vehicle });
            }
            Automobiles automobiles = new Automobiles(parseVehicles(new JSONArray(json)));
            appContext = context.getApplicationContext();
            automobiles.selectedVehicleId = instance.selectedVehicleId;
            instance = automobiles;
            save();
            return automobiles;
        } catch (JSONException e) {
            Log.e(TAG, "couldn't parse the vehicle list", e);
            return null;
        }
    }

    /**
     * Replaces the current list's vehicle that has the same id, and saves the list.
     */
    public static void updateVehicle(Vehicle vehicle, Context context) {
        appContext = context.getApplicationContext();
        for (int i = 0; i < instance.vehicles.length; i++) {
            if (instance.vehicles[i].equals(vehicle)) {
                instance.vehicles[i] = vehicle;
            }
        }
        save();
    }

    /**
     * Forgets the vehicles, at sign-out.
     */
    public static void clear(Context context) {
        instance = new Automobiles(new Vehicle[0]);
        context.getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().clear().apply();
    }

    /**
     * The time zone of the selected vehicle, else the device's.
     */
    public static String getTimeZoneId(Context context) {
        Vehicle vehicle = instance.getSelectedVehicle();
        if (vehicle != null && vehicle.getTimeZoneId() != null && !vehicle.getTimeZoneId().isEmpty()) {
            return vehicle.getTimeZoneId();
        }
        return TimeZone.getDefault().getID();
    }

    private static Vehicle[] parseVehicles(JSONArray array) throws JSONException {
        Vehicle[] vehicles = new Vehicle[array.length()];
        for (int i = 0; i < array.length(); i++) {
            vehicles[i] = new Vehicle(array.getJSONObject(i));
        }
        return vehicles;
    }

    private static SharedPreferences preferences() {
        return appContext.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    private static void save() {
        if (appContext == null) {
            return;
        }
        JSONArray array = new JSONArray();
        for (Vehicle vehicle : instance.vehicles) {
            array.put(vehicle.toJson());
        }
        preferences().edit()
                .putString(KEY_VEHICLES, array.toString())
                .putString(KEY_SELECTED, instance.selectedVehicleId)
                .apply();
    }

    /**
     * The vehicles that take an OBD device: all of them for a user whose trips are collected by
     * OBD, none otherwise.
     */
    public static Vehicle[] getObdVehicles(Context context, Vehicle[] vehicles) {
        return com.melriro.telematics.data.activation.SessionManager.getInstance().isObdDataCollection(context)
                ? vehicles : new Vehicle[0];
    }

    /**
     * The OBD vehicles (getObdVehicles) that carry an OBD device paired on this phone, i.e. one
     * OBDManager keeps under the device's address.
     */
    public static Vehicle[] getPairedVehicles(Context context, Vehicle[] vehicles) {
        return filterByPairing(context, vehicles, true);
    }

    /**
     * The OBD vehicles that carry an OBD device not paired on this phone yet: the ones the
     * pairing wizard offers.
     */
    public static Vehicle[] getUnpairedVehicles(Context context, Vehicle[] vehicles) {
        return filterByPairing(context, vehicles, false);
    }

    private static Vehicle[] filterByPairing(Context context, Vehicle[] vehicles, boolean paired) {
        Map<String, OBDDevice> stored = OBDManager.getDevices(context);
        List<Vehicle> matches = new ArrayList<>();
        for (Vehicle vehicle : getObdVehicles(context, vehicles)) {
            OBDDevice device = vehicle.getObdDevice();
            if (device != null && stored.containsKey(device.getAddress()) == paired) {
                matches.add(vehicle);
            }
        }
        return matches.toArray(new Vehicle[0]);
    }

    /**
     * The Bluetooth devices fitted to the vehicles: the entries of each record's "devices" (the
     * vehicle list asks for them with expand=devices) whose "type" names Bluetooth, such as
     * "BLUETOOTH_OBD". Empty when no vehicle has one.
     */
    public static JSONObject[] findBluetoothDevices(Vehicle[] vehicles) {
        List<JSONObject> devices = new ArrayList<>();
        if (vehicles != null) {
            for (Vehicle vehicle : vehicles) {
                JSONArray fitted = vehicle.toJson().optJSONArray("devices");
                for (int i = 0; fitted != null && i < fitted.length(); i++) {
                    JSONObject device = fitted.optJSONObject(i);
                    if (device != null && device.optString("type").toUpperCase().contains("BLUETOOTH")) {
                        devices.add(device);
                    }
                }
            }
        }
        return devices.toArray(new JSONObject[0]);
    }

    public Vehicle[] getVehicles() {
        return vehicles;
    }

    public boolean hasVehicles() {
        return vehicles.length > 0;
    }

    public Vehicle getVehicle(int index) {
        return vehicles[index];
    }

    /**
     * The vehicle with this id, or null.
     */
    public Vehicle getVehicle(String vehicleId) {
        for (Vehicle vehicle : vehicles) {
            if (vehicleId != null && vehicleId.equals(vehicle.getVehicleId())) {
                return vehicle;
            }
        }
        return null;
    }

    /**
     * The position of the vehicle with the same id, or -1.
     */
    public int indexOf(Vehicle vehicle) {
        for (int i = 0; i < vehicles.length; i++) {
            if (vehicles[i].equals(vehicle)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The vehicle names, in list order, for a vehicle spinner.
     */
    public String[] getVehicleOptions() {
        String[] names = new String[vehicles.length];
        for (int i = 0; i < vehicles.length; i++) {
            names[i] = vehicles[i].getName();
        }
        return names;
    }

    /**
     * The vehicle the user last chose (on the dashboard), else the first one; null without
     * vehicles.
     */
    public Vehicle getSelectedVehicle() {
        Vehicle selected = getVehicle(selectedVehicleId);
        return selected != null ? selected : (hasVehicles() ? vehicles[0] : null);
    }

    public void setSelectedVehicle(Vehicle vehicle) {
        selectedVehicleId = vehicle != null ? vehicle.getVehicleId() : null;
        if (this == instance) {
            save();
        }
    }

    /**
     * One vehicle of the list, as the portal describes it. It travels in intents both as a
     * Parcelable and as a Serializable, and it is a map key (the logbook filter), so two copies
     * with the same id are equal. Its avatar is its image.
     */
    public static class Vehicle implements Serializable, Parcelable, BaseAvatarImageView.AvatarItem {
        public static final String EXTRA_VEHICLE = "com.melriro.telematics.EXTRA_VEHICLE";
        public static final String PARCEL_KEY = "com.melriro.telematics.VEHICLE";

        /**
         * Which of the vehicle's numbers the profile screen shows as its account number; the
         * config string show_alternate_vehicle_account_number names one.
         */
        public enum VehicleAccountNumberMode {
            NONE,
            ACCOUNT_ID,
            ACCOUNT_NUMBER,
            EXTRA_ACCOUNT_NUMBER
        }

        /**
         * The record as received; getters read it, setters change it, so a saved list keeps the
         * changes.
         */
        private String json;
        private transient JSONObject record;
        private transient List<UserProfile> owners;
        private transient List<UserProfile> sharedUsers;
        private transient List<UserProfile> guestDrivers;

        public Vehicle(JSONObject json) {
            this.record = json;
            this.json = json.toString();
        }

        protected Vehicle(Parcel in) {
            this.json = in.readString();
        }

        public static final Creator<Vehicle> CREATOR = new Creator<Vehicle>() {
            @Override
            public Vehicle createFromParcel(Parcel in) {
                return new Vehicle(in);
            }

            @Override
            public Vehicle[] newArray(int size) {
                return new Vehicle[size];
            }
        };

        private JSONObject record() {
            if (record == null) {
                try {
                    record = new JSONObject(json);
                } catch (JSONException e) {
                    record = new JSONObject();
                }
            }
            return record;
        }

        JSONObject toJson() {
            return record();
        }

        private String text(String key) {
            return record().isNull(key) ? null : record().optString(key);
        }

        private void put(String key, Object value) {
            try {
                record().put(key, value);
            } catch (JSONException e) {
                Log.e(TAG, "couldn't set " + key, e);
            }
            json = record().toString();
        }

        /**
         * The users listed under one role of "usersByRole" (OWNER, SHARED, GUEST); empty when the
         * role is absent.
         */
        private List<UserProfile> usersInRole(String role) {
            List<UserProfile> users = new ArrayList<>();
            JSONObject byRole = record().optJSONObject("usersByRole");
            JSONArray array = byRole != null ? byRole.optJSONArray(role) : null;
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject user = array.optJSONObject(i);
                    if (user != null) {
                        users.add(new UserProfile(user));
                    }
                }
            }
            return users;
        }

        private static boolean contains(List<UserProfile> users, String userId) {
            for (UserProfile user : users) {
                if (userId != null && userId.equals(user.getUserId())) {
                    return true;
                }
            }
            return false;
        }

        public String getVehicleId() {
            return text("vehicleId");
        }

        /**
         * The nickname, else make and model, else the id.
         */
        public String getName() {
            String nickname = getNickname();
            if (nickname != null && !nickname.trim().isEmpty()) {
                return nickname;
            }
            String makeModel = ((getMake() != null ? getMake() : "") + " " + (getModel() != null ? getModel() : "")).trim();
            return !makeModel.isEmpty() ? makeModel : getVehicleId();
        }

        public String getNickname() {
            return text("nickName");
        }

        public String getMake() {
            return text("make");
        }

        public String getModel() {
            return text("model");
        }

        public String getTrim() {
            return text("trim");
        }

        public String getLicensePlate() {
            return text("plate");
        }

        public String getImageUrl() {
            return text("imageUrl");
        }

        @Override
        public String getAvatar() {
            return getImageUrl();
        }

        /**
         * The first letters of the first two words of the name, e.g. "RC" for "Red car".
         */
        @Override
        public String getInitials(Context context) {
            StringBuilder initials = new StringBuilder();
            for (String word : getName() != null ? getName().trim().split(" +") : new String[0]) {
                if (!word.isEmpty() && initials.length() < 2) {
                    initials.append(Character.toUpperCase(word.charAt(0)));
                }
            }
            return initials.toString();
        }

        /**
         * Whether the vehicle's image is the dashboard background.
         */
        public boolean isUsedAsBackground() {
            return record().optBoolean("backgroundImageEnabled", false);
        }

        public void setUsedAsBackground(boolean used) {
            put("backgroundImageEnabled", used);
        }

        /**
         * Loads the vehicle's image into the view, showing the placeholder until it comes and
         * when it can't be loaded.
         */
        public void loadBackground(Context context, ImageView target, int placeholder) {
            Picasso.with(context).load(getImageUrl()).placeholder(placeholder).error(placeholder).into(target);
        }

        /**
         * When the vehicle was registered with the program, in epoch milliseconds; 0 when unknown.
         */
        public long getRegistrationDate() {
            return record().optLong("registrationDate", 0);
        }

        public String getTimeZoneId() {
            return text("timeZoneName");
        }

        /**
         * Changes the zone and saves the list the vehicle belongs to.
         */
        public void setTimeZoneId(String timeZoneId, Context context) {
            put("timeZoneName", timeZoneId);
            updateVehicle(this, context);
        }

        /**
         * The user the vehicle is registered to.
         */
        public String getUserId() {
            return text("userId");
        }

        public String getTmxId() {
            return text("tmxId");
        }

        public String getAccountId() {
            return text("accountId");
        }

        public String getAccountNumber() {
            return text("accountNumber");
        }

        public String getExtraAccountNumber() {
            return text("extraAccountNumber");
        }

        public boolean isOdometerPhotoRequired() {
            return record().optBoolean("odometerPhotoRequired", false);
        }

        public void setOdometerPhotoRequired(boolean required) {
            put("odometerPhotoRequired", required);
        }

        /**
         * From the "health" part: whether the engine reports itself running.
         */
        public boolean isEngineOn() {
            JSONObject health = record().optJSONObject("health");
            return health != null && health.optBoolean("engineOn", false);
        }

        /**
         * From the "health" part: the reported trouble codes, or null when there are none.
         */
        public List<String> getTroubleCodes() {
            JSONObject health = record().optJSONObject("health");
            JSONArray codes = health != null ? health.optJSONArray("troubleCodes") : null;
            if (codes == null || codes.length() == 0) {
                return null;
            }
            List<String> list = new ArrayList<>();
            for (int i = 0; i < codes.length(); i++) {
                list.add(codes.optString(i));
            }
            return list;
        }

        /**
         * The OBD dongle among the vehicle's "devices" (type naming OBD), or null when it has none.
         */
        public OBDDevice getObdDevice() {
            JSONArray fitted = toJson().optJSONArray("devices");
            for (int i = 0; fitted != null && i < fitted.length(); i++) {
                JSONObject device = fitted.optJSONObject(i);
                if (device != null && device.optString("type").toUpperCase().contains("OBD")) {
                    return OBDDevice.fromJson(device);
                }
            }
            return null;
        }

        public List<UserProfile> getOwners() {
            if (owners == null) {
                owners = usersInRole("OWNER");
            }
            return owners;
        }

        public List<UserProfile> getSharedUsers() {
            if (sharedUsers == null) {
                sharedUsers = usersInRole("SHARED");
            }
            return sharedUsers;
        }

        public List<UserProfile> getGuestDrivers() {
            if (guestDrivers == null) {
                guestDrivers = usersInRole("GUEST");
            }
            return guestDrivers;
        }

        public boolean isOwnedBy(String userId) {
            return contains(getOwners(), userId) || (getOwners().isEmpty() && userId != null && userId.equals(getUserId()));
        }

        public boolean isSharedWith(String userId) {
            return contains(getSharedUsers(), userId);
        }

        @Override
        public boolean equals(Object other) {
            return other instanceof Vehicle && String.valueOf(getVehicleId()).equals(((Vehicle) other).getVehicleId());
        }

        @Override
        public int hashCode() {
            return String.valueOf(getVehicleId()).hashCode();
        }

        /**
         * The spinner label.
         */
        @Override
        public String toString() {
            return getName();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(json);
        }
    }
}
