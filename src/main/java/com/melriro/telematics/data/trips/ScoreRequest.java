package com.melriro.telematics.data.trips;

import android.content.Context;

import com.melriro.telematics.data.ApiRequest;
import com.melriro.telematics.data.TripScore;
import com.melriro.telematics.utils.NetworkException;

import org.json.JSONException;

import java.util.List;

/**
 * Scored trips: one trip (by trip id), or the trips of a user, a vehicle or a device, the newest
 * first, as many as the count asks (all without one), between a start and an end date (epoch
 * milliseconds; whole days in the trip's own time zone). For example
 * .../vehicles/2001/trips?limit=1&endDate=1700000000000 is the vehicle's newest trip up to that
 * day. The methods ask the server for parts of the trips (their sum is sent as include).
 */
public class ScoreRequest extends ApiRequest {

    public static class ScoreRequestBuilder extends ApiRequest.ApiRequestBuilder {
        private String tripId;
        private String deviceId;
        private String ownerId;
        private String driverId;
        private int methods;
        private long startTime;
        private long endTime;

        public ScoreRequestBuilder() {
        }

        /**
         * The vehicle's trips up to the day of time.
         */
        public ScoreRequestBuilder(String vehicleId, long time) {
            super(vehicleId);
            this.endTime = time;
        }

        public ScoreRequestBuilder setTripId(String tripId) {
            this.tripId = tripId;
            return this;
        }

        public ScoreRequestBuilder setDeviceId(String deviceId) {
            this.deviceId = deviceId;
            return this;
        }

        public ScoreRequestBuilder setOwnerId(String ownerId) {
            this.ownerId = ownerId;
            return this;
        }

        public ScoreRequestBuilder setDriverId(String driverId) {
            this.driverId = driverId;
            return this;
        }

        public ScoreRequestBuilder addMethod(int method) {
            this.methods |= method;
            return this;
        }

        public ScoreRequestBuilder setStartTime(long startTime) {
            this.startTime = startTime;
            return this;
        }

        public ScoreRequestBuilder setEndTime(long endTime) {
            this.endTime = endTime;
            return this;
        }

        @Override
        public ScoreRequest build(Context context) {
            StringBuilder url = createUrlBuilder(context);
            if (userId != null) {
                url.append(getUserPath());
            } else if (vehicleId != null) {
                url.append(getVehiclePath());
            } else if (deviceId != null) {
                url.append("/devices/").append(deviceId);
            } else {
                throw new IllegalArgumentException("A user, vehicle or device is required");
            }
            url.append("/trips");
            boolean oneTrip = tripId != null && !tripId.equals("0");
            if (oneTrip) {
                url.append('/').append(tripId);
            }
            url.append("?expand=vehicle&expand=user");
            if (!oneTrip && count > 0) {
                url.append("&limit=").append(count);
            }
            if (userId != null && vehicleId != null) {
                url.append("&vehicle=").append(vehicleId);
            }
            if (ownerId != null) {
                url.append("&owner=").append(ownerId);
            }
            if (driverId != null) {
                url.append("&driver=").append(driverId);
            }
            if (startTime > 0) {
                url.append("&startDate=").append(startTime);
            }
            if (endTime > 0) {
                url.append("&endDate=").append(endTime);
            }
            if (methods != 0) {
                url.append("&include=").append(methods);
            }
            ScoreRequest request = new ScoreRequest();
            request.setUrl(url.toString());
            request.builder = this;
            return request;
        }
    }

    /**
     * The answer as received: a trip, or a list of trips.
     */
    public String execute(Context context) throws NetworkException {
        return requestObject(getUrl(), context);
    }

    /**
     * The trip, or the first of the list; null when there is none.
     */
    public TripScore getTripScore(Context context) throws NetworkException {
        String json = execute(context);
        if (json == null || json.trim().equals("[]")) {
            return null;
        }
        TripScore trip = new TripScore(json);
        return trip.getStatus() == -1 ? trip : null;
    }

    public List<TripScore> getTripScores(Context context) throws NetworkException, JSONException {
        return TripScore.parseTripList(execute(context));
    }
}
