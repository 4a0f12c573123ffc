package com.melriro.telematics.bluetoothOBD.service;

import java.io.Serializable;

/**
 * A Bluetooth OBD dongle as the service sees it: its name, its address and, once known, the
 * server's id of the device. Two infos with the same address are the same dongle, so the state
 * maps the service sends are keyed by address.
 */
public class BluetoothDeviceInfo implements Serializable {
    public final String name;
    public final String address;
    public String deviceId;

    public BluetoothDeviceInfo(String name, String address) {
        this.name = name;
        this.address = address;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof BluetoothDeviceInfo && String.valueOf(address).equals(String.valueOf(((BluetoothDeviceInfo) other).address));
    }

    @Override
    public int hashCode() {
        return String.valueOf(address).hashCode();
    }
}
