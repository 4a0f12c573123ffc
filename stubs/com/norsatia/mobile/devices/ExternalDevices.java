package com.norsatia.mobile.devices;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Stand-in for the device SDK's device list.
 */
public class ExternalDevices implements Iterable<ExternalDevice> {
    private final ArrayList<ExternalDevice> devices = new ArrayList<>();

    public void addDevice(ExternalDevice device) {
        devices.add(device);
    }

    public int size() {
        return devices.size();
    }

    /**
     * The list itself, not a copy.
     */
    public ArrayList<ExternalDevice> getDevices() {
        return devices;
    }

    /**
     * The same list as getDevices.
     */
    public ArrayList<ExternalDevice> getDevicesList() {
        return devices;
    }

    /**
     * The device with this Bluetooth address, ignoring case, or null.
     */
    public ExternalDevice findByAddress(String address) {
        if (address == null) {
            return null;
        }
        for (ExternalDevice device : devices) {
            if (address.equalsIgnoreCase(device.getAddress())) {
                return device;
            }
        }
        return null;
    }

    @Override
    public Iterator<ExternalDevice> iterator() {
        return devices.iterator();
    }
}
