package com.melriro.telematics.bluetoothOBD.connection.scanner;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.util.Log;

import com.melriro.telematics.bluetoothOBD.service.BluetoothDeviceInfo;

/**
 * Looks for OBD dongles among the devices paired with the phone in the system's Bluetooth
 * settings, and reports each one to its listener until stopped.
 */
public class BluetoothScanner {
    private static final String TAG = BluetoothScanner.class.getSimpleName();

    /**
     * Told of each device the scan finds; a listener overrides only what it needs.
     */
    public interface ScanListener {
        default void onDeviceFound(BluetoothDeviceInfo device) {
        }
    }

    private final ScanListener listener;
    private boolean scanning;

    public BluetoothScanner(ScanListener listener) {
        this.listener = listener;
    }

    /**
     * Reports the paired devices; without Bluetooth, or with it off, it finds none.
     */
    public void start() {
        scanning = true;
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !adapter.isEnabled()) {
            Log.w(TAG, "Bluetooth off, nothing to scan");
            return;
        }
        for (BluetoothDevice device : adapter.getBondedDevices()) {
            if (!scanning) {
                return;
            }
            listener.onDeviceFound(new BluetoothDeviceInfo(device.getName(), device.getAddress()));
        }
    }

    public void stop() {
        scanning = false;
    }
}
