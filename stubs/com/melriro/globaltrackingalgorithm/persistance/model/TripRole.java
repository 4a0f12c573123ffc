package com.melriro.globaltrackingalgorithm.persistance.model;

/**
 * Stand-in for the trip SDK's role of the phone's owner in a trip.
 */
public enum TripRole {
    driver,
    passenger
}
