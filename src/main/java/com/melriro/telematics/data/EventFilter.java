package com.melriro.telematics.data;

import java.util.List;

/**
 * Picks the events of one kind that a trip shows and counts.
 */
public interface EventFilter {
    List<TripScore.TripEvent> filter(TripScore.TripEvent[] events);
}
