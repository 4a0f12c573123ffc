package com.melriro.globaltrackingalgorithm.persistance;

/**
 * Stand-in for the trip SDK's record of one recorded trip: its ids, its start and end times
 * (milliseconds since the epoch) and the path of the file holding its data.
 */
public class TripRecord {
    private final String tripId;
    private final String vehicleId;
    private final long startTime;
    private final long endTime;
    private final String filePath;

    public TripRecord(String tripId, String vehicleId, long startTime, long endTime, String filePath) {
        this.tripId = tripId;
        this.vehicleId = vehicleId;
        this.startTime = startTime;
        this.endTime = endTime;
        this.filePath = filePath;
    }

    public String getTripId() {
        return tripId;
    }

    public String getVehicleId() {
        return vehicleId;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public String getFilePath() {
        return filePath;
    }
}
