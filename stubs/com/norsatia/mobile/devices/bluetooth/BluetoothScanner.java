package com.norsatia.mobile.devices.bluetooth;

import android.bluetooth.BluetoothAdapter;

/**
 * Stand-in for the device SDK's Bluetooth scanner; the app asks it only whether Bluetooth is on.
 */
public final class BluetoothScanner {
    private BluetoothScanner() {
    }

    /**
     * False when the device has no Bluetooth or the app may not read its state.
     */
    @SuppressWarnings("deprecation")
    public static boolean isBluetoothEnabled() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        try {
            return adapter != null && adapter.isEnabled();
        } catch (SecurityException e) {
            return false;
        }
    }
}
