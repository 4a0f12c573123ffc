package com.melriro.telematics.data;

import java.io.Serializable;
import java.util.Date;

/**
 * One page of the trip-details pager: which trip to fetch, and for whom. A trip picked from a
 * list of the signed-in user's own trips carries no driver or vehicle id; the details page then
 * fetches it for the signed-in user.
 */
public class TripSummary implements Serializable {
    private final String driverId;
    private final String vehicleId;
    private final String tripId;
    private Date startTime;
    private Date endTime;

    public TripSummary(String driverId, String vehicleId, String tripId) {
        this.driverId = driverId;
        this.vehicleId = vehicleId;
        this.tripId = tripId;
    }

    /**
     * A trip of the signed-in user, known by its id and times.
     */
    public TripSummary(String tripId, Date startTime, Date endTime) {
        this(null, null, tripId);
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public String getDriverId() {
        return driverId;
    }

    public String getVehicleId() {
        return vehicleId;
    }

    public String getTripId() {
        return tripId;
    }
}
