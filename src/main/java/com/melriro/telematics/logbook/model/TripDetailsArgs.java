package com.melriro.telematics.logbook.model;

import android.util.Pair;

import com.melriro.telematics.data.TripScore;
import com.melriro.telematics.data.TripSummary;

import java.util.ArrayList;

/**
 * What the trip-details pager gets from the logbook.
 */
public class TripDetailsArgs {

    /**
     * Every loaded trip, in list order, and the index of the tapped one among them. Each trip is
     * fetched for its own driver and vehicle.
     */
    public static Pair<ArrayList<TripSummary>, Integer> buildTripList(LogbookData2 logbook, LogbookTrip tapped) {
        ArrayList<TripSummary> trips = new ArrayList<>();
        int index = 0;
        for (LogbookEntry entry : logbook.getEntries()) {
            if (entry instanceof LogbookTrip) {
                TripScore trip = ((LogbookTrip) entry).getTrip();
                if (entry == tapped) {
                    index = trips.size();
                }
                trips.add(new TripSummary(trip.getUserId(), trip.getVehicleId(), trip.getTripId()));
            }
        }
        return new Pair<>(trips, index);
    }
}
