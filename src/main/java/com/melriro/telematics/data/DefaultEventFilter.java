package com.melriro.telematics.data;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Shows every event; a trip without events of the kind gives an empty list.
 */
public class DefaultEventFilter implements EventFilter {
    @Override
    public List<TripScore.TripEvent> filter(TripScore.TripEvent[] events) {
        return events != null ? new ArrayList<>(Arrays.asList(events)) : new ArrayList<TripScore.TripEvent>();
    }
}
