package com.melriro.telematics.bluetoothOBD.service;

/**
 * The state of the Bluetooth link to one OBD dongle, as BluetoothObdService reports it.
 */
public enum ConnectionState {
    DISCONNECTED,
    CONNECTING,
    CONNECTED
}
