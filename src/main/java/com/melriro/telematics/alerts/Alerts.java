package com.melriro.telematics.alerts;

import com.google.gson.annotations.SerializedName;

/**
 * The alert settings of one vehicle or user, as the portal answers them: one Setting per option,
 * named as AlertsActivity posts them. Every value is text: levels and speeds as numbers, switches
 * as "true"/"false", late-night times as HHmm. An option the answer lacks stays null.
 */
public class Alerts {

    @SerializedName("enableAlerts")
    private Setting enableAlerts;
    @SerializedName("eventAlertAcceleration")
    private Setting eventAlertAcceleration;
    @SerializedName("eventAlertBraking")
    private Setting eventAlertBraking;
    @SerializedName("thresholdAlertSpeeding")
    private Setting thresholdAlertSpeeding;
    @SerializedName("scoringAlertDistractedDriving")
    private Setting scoringAlertDistractedDriving;
    @SerializedName("scoringAlertCornering")
    private Setting scoringAlertCornering;
    @SerializedName("enableLateNightDrivingAlert")
    private Setting enableLateNightDrivingAlert;
    @SerializedName("enableGeofenceAlert")
    private Setting enableGeofenceAlert;
    @SerializedName("lateNightDrivingAlertStart")
    private Setting lateNightDrivingAlertStart;
    @SerializedName("lateNightDrivingAlertEnd")
    private Setting lateNightDrivingAlertEnd;

    public static class Setting {
        public String value;
    }

    public Setting getAllAlerts() {
        return enableAlerts;
    }

    public Setting getEventAcceleration() {
        return eventAlertAcceleration;
    }

    public Setting getEventBraking() {
        return eventAlertBraking;
    }

    /**
     * In km/h.
     */
    public Setting getSpeed() {
        return thresholdAlertSpeeding;
    }

    public Setting getDistractedDriving() {
        return scoringAlertDistractedDriving;
    }

    public Setting getCornering() {
        return scoringAlertCornering;
    }

    public Setting getLateNightAlerts() {
        return enableLateNightDrivingAlert;
    }

    public Setting getGeofenceAlerts() {
        return enableGeofenceAlert;
    }

    public Setting getLateNightStart() {
        return lateNightDrivingAlertStart;
    }

    public Setting getLateNightEnd() {
        return lateNightDrivingAlertEnd;
    }
}
