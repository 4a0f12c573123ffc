package com.melriro.telematics.utils;

/**
 * The states of the trip recording notification and screen. TripNotificationIntent stores a
 * state by its ordinal, so the constants keep this order.
 */
public class TripNotification {

    public enum NotificationState {
        RECORDING_START_STOP,
        PRE_TRIP_RECORDING_STARTED,
        RECORDING_STARTED,
        RECORDING_COMPLETED
    }
}
