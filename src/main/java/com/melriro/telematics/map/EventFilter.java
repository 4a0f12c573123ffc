package com.melriro.telematics.map;

/**
 * The kinds of map markers, which are also the kinds of driving events a trip holds and what the
 * map's event filter selects (ALL shows every kind). The ordinal is what the map saves, so new
 * kinds go at the end.
 */
public enum EventFilter {
    ALL,
    BRAKING,
    ACCELERATION,
    SPEED,
    CORNERING,
    PSL,
    DDR,
    TRIP_START_CIRCLE,
    TRIP_END_CIRCLE,
    TRIP_START,
    TRIP_END,
    ALERT_ACCELERATION
}
