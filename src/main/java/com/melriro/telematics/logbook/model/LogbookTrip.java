/*
 * Holds a TripScore as a logbook row of view type 1; LogbookData2 counts only these rows as loaded
 * trips.
 */
package com.melriro.telematics.logbook.model;

import com.melriro.telematics.data.TripScore;

/**
 * A trip row.
 */
public class LogbookTrip implements LogbookEntry {
    private TripScore trip;

    public TripScore getTrip() {
        return trip;
    }

    public void setTrip(TripScore trip) {
        this.trip = trip;
    }

    @Override
    public int getViewType() {
        return 1;
    }
}
