/*
 * Turns a profile JSON object into a serializable holder of driver details, driving statistics and
 * linked vehicles. The constructor reads every field once. Text fields are set only when their key
 * is present and not JSON null, and numbers fall back to zero. The vehiclesByRole object goes
 * through parseVehicles and parseVehicleList to fill two vehicle lists. Several text getters run
 * the stored value through TextHelper.decodeUrl on each call, while formatActivationDate and
 * getGenderLabel need a Context to build display text.
 */
package com.melriro.telematics.profile;

import android.content.Context;

import com.melriro.telematics.AppConfig;
import com.melriro.telematics.setup.StringResourceIds;
import com.melriro.telematics.data.Automobiles;
import com.melriro.telematics.utils.TextHelper;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Profile details parsed from a JSON object
 */
public class ProfileData implements Serializable {
    private String facebookInfo;

    private UserProfile.DRIVER_TYPE_ENUM driverType;

    private String selfDescription;

    private String city	;

    private String subdivision;

    private String gender;

    private int age;

    private double totalDistance;

    private double overallScore;

    private double averageSpeed;

    private long activationMillis;

    private VehiclesByRole vehiclesByRole;

    /**
     * Throws JSONException only from the nested vehicle parsing. Missing text keys leave their
     * fields null rather than failing.
     */
    public ProfileData(JSONObject responseJson) throws JSONException {

        if (!responseJson.isNull("facebookInfo")) {
            facebookInfo = responseJson.getString("facebookInfo");
        }

        if (!responseJson.isNull("driverType")) {
            // Enum valueOf throws IllegalArgumentException when the server sends a name that
            // DRIVER_TYPE_ENUM does not declare, so the whole parse fails.
            driverType = UserProfile.DRIVER_TYPE_ENUM.valueOf(responseJson.getString("driverType"));
        }

        if (!responseJson.isNull("selfDescription")) {
            selfDescription = responseJson.getString("selfDescription");
        }

        if (!responseJson.isNull("city")) {
            city = responseJson.getString("city");
        }

        if (!responseJson.isNull("subdivision")) {
            subdivision= responseJson.getString("subdivision");
        }

        if (!responseJson.isNull("gender")) {
            gender = responseJson.getString("gender");
        }

        // The opt calls return the fallback 0 both for a missing key and for a value that cannot
        // be converted, so a zero age or distance cannot be told apart from absent data.
        age = responseJson.optInt("age", 0);
        totalDistance = responseJson.optDouble("totalDistanceDriven", 0);
        overallScore = responseJson.optDouble("overallScore", 0);
        averageSpeed = responseJson.optDouble("averageDrivingSpeedPerHour", 0);
        activationMillis = responseJson.optLong("utcActivationDateInMillis", 0);

        // optJSONObject gives null when the key is absent or is not an object, and parseVehicles
        // handles that case.
        parseVehicles(responseJson.optJSONObject("vehiclesByRole"));
    }

    /**
     * After this method vehiclesByRole and both of its lists are never null, which
     * VehicleListAdapter relies on when it copies owners and operators.
     */
    private void parseVehicles(JSONObject vehiclesByRole) throws JSONException {

        this.vehiclesByRole = new VehiclesByRole();
        if (vehiclesByRole == null) {
            // Empty list of connected vehicles
            this.vehiclesByRole.operators = Collections.emptyList();
            this.vehiclesByRole.owners = Collections.emptyList();
            return;
        }

        this.vehiclesByRole.operators = parseVehicleList(vehiclesByRole.optJSONArray("OPERATOR"));
        this.vehiclesByRole.owners = parseVehicleList(vehiclesByRole.optJSONArray("OWNER"));
    }

    /**
     * A null or empty array yields the shared immutable empty list. For example, a three-element
     * array yields a new ArrayList of three vehicles in array order. A non-object element makes
     * getJSONObject throw JSONException.
     */
    private List<Automobiles.Vehicle> parseVehicleList(JSONArray jsonArray)
            throws JSONException {
        if (jsonArray == null || jsonArray.length() < 1) {
            return Collections.emptyList();
        }

        List<Automobiles.Vehicle> vehicles = new ArrayList<>(jsonArray.length());
        for (int idx = 0; idx < jsonArray.length(); idx++) {
            Automobiles.Vehicle vehicle = new Automobiles.Vehicle(jsonArray.getJSONObject(idx));
            vehicles.add(vehicle);
        }

        return vehicles;
    }

    public int getAge() {
        return age;
    }

    public double getAverageSpeed() {
        return averageSpeed;
    }

    /**
     * The stored value stays encoded, and decoding happens again on every call; getGender below
     * returns its value undecoded.
     */
    public String getCity() {
        return TextHelper.decodeUrl(city);
    }

    public UserProfile.DRIVER_TYPE_ENUM getDriverType() {
        return driverType;
    }

    public String getFacebookInfo() {
        return TextHelper.decodeUrl(facebookInfo);
    }

    public String getGender() {
        return gender;
    }

    /**
     * The AppConfig flag selects between the app's medium date pattern in the default locale and
     * the platform LONG date style. An activationMillis of 0 formats as the epoch.
     */
    public String formatActivationDate(Context context) {
        if(AppConfig.getInstance(context).isTimeFormatRefactored()){
            SimpleDateFormat outFormat = new SimpleDateFormat(context.getResources().getString(StringResourceIds.medium_date_format), Locale.getDefault());
            return outFormat.format(this.getActivationDate());
        }else {
            return DateFormat
                    .getDateInstance(DateFormat.LONG)
                    .format(this.getActivationDate());
        }


    }

    /**
     * Maps the raw server gender string through UserProfile.Gender before localizing.
     */
    public String getGenderLabel(Context context) {
        return UserProfile.Gender.fromServerValue(gender).getLocalizedName(context);
    }

    public double getOverallScore() {
        return overallScore;
    }

    public String getSelfDescription() {
        return TextHelper.decodeUrl(selfDescription);
    }

    public String getSubdivision() {
        return TextHelper.decodeUrl(subdivision);
    }

    public double getTotalDistance() {
        return totalDistance;
    }

    public Date getActivationDate() {
        return new Date(this.getActivationMillis());
    }

    public long getActivationMillis() {
        return activationMillis;
    }

    public VehiclesByRole getVehiclesByRole() {
        return vehiclesByRole;
    }

    /**
     * The fields are package-private so that VehicleListAdapter in the same package can read them
     * directly.
     */
    public static class VehiclesByRole implements Serializable {
        List<Automobiles.Vehicle> operators;
        List<Automobiles.Vehicle> owners;
    }

}
