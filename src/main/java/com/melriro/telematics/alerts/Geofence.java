package com.melriro.telematics.alerts;

/**
 * The geofence of a vehicle or user as the portal answers it: its driving zones, null when none
 * is set.
 */
public class Geofence {
    private DrivingZone[] drivingZones;

    public DrivingZone[] getDrivingZones() {
        return drivingZones;
    }
}
