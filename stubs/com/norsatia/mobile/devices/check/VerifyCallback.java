package com.norsatia.mobile.devices.check;

/**
 * Stand-in for the device SDK's callback at the end of a device check.
 */
public interface VerifyCallback {
    void onComplete();
}
