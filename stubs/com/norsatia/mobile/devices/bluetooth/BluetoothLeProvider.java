package com.norsatia.mobile.devices.bluetooth;

import android.content.Context;

import com.norsatia.mobile.devices.DeviceCallback;
import com.norsatia.mobile.devices.ExternalDevices;
import com.norsatia.mobile.devices.check.VerifyCallback;

import no.nordicsemi.android.support.v18.scanner.ScanResult;

/**
 * Stand-in for the device SDK's Bluetooth LE device provider, the base of the app's own provider.
 * Subclasses scan for the given devices.
 */
public abstract class BluetoothLeProvider {
    /**
     * Checks for a device; the stand-in finds none, so the device callback gets null and the
     * check completes.
     */
    public void checkDevice(Context context, long timeoutMs, DeviceCallback deviceCallback, VerifyCallback verifyCallback) {
        if (deviceCallback != null) {
            deviceCallback.onResult(null);
        }
        if (verifyCallback != null) {
            verifyCallback.onComplete();
        }
    }

    public abstract void scanForDevices(Context context, ExternalDevices devices, long timeoutMs, DeviceCallback callback);

    /**
     * The scanned device's address, or null when the result reports a device no longer in range
     * (matched false), so that it is not taken for a found device.
     */
    protected String getDeviceAddress(ScanResult result, boolean matched) {
        if (!matched || result == null || result.getDevice() == null) {
            return null;
        }
        return result.getDevice().getAddress();
    }
}
