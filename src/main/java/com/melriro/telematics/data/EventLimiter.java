package com.melriro.telematics.data;

import java.util.List;

/**
 * Caps the events of one kind that a trip keeps.
 */
public interface EventLimiter {
    List<TripScore.TripEvent> limit(TripScore.TripEvent[] events);
}
