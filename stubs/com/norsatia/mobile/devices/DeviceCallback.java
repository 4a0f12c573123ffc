package com.norsatia.mobile.devices;

/**
 * Stand-in for the device SDK's scan callback: the device found, or null when none was.
 */
public interface DeviceCallback {
    void onResult(ExternalDevice device);
}
