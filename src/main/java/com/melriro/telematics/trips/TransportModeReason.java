package com.melriro.telematics.trips;

/**
 * Why a trip has its transport mode: not said, the server's default, or set by the user.
 */
public enum TransportModeReason {
    UNKNOWN,
    DEFAULT,
    USER
}
