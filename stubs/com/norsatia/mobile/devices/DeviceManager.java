package com.norsatia.mobile.devices;

import android.content.Context;

import com.melriro.telematics.screens.PermissionType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for the device SDK's registry of paired devices (also imported as
 * ExternalDeviceManager). It holds, in memory, the devices last given to save; it finds no device
 * unless one is saved.
 */
public final class DeviceManager {
    private static DeviceManager instance;
    private final ExternalDevices registered = new ExternalDevices();

    /**
     * The devices of one vehicle.
     */
    public final class DeviceStore {
        public List<ExternalDevice> getDevicesForVehicle(String vehicleId) {
            List<ExternalDevice> result = new ArrayList<>();
            synchronized (DeviceManager.this) {
                for (ExternalDevice device : registered) {
                    if (vehicleId != null && vehicleId.equals(device.getVehicleId())) {
                        result.add(device);
                    }
                }
            }
            return result;
        }

        public List<ExternalDevice> findVehicle(String vehicleId) {
            return getDevicesForVehicle(vehicleId);
        }
    }

    private DeviceManager() {
    }

    public static synchronized DeviceManager getInstance() {
        if (instance == null) {
            instance = new DeviceManager();
        }
        return instance;
    }

    public DeviceStore getDeviceStore(Context context) {
        return new DeviceStore();
    }

    /**
     * A copy of the saved devices.
     */
    public synchronized ExternalDevices load(Context context) {
        ExternalDevices copy = new ExternalDevices();
        for (ExternalDevice device : registered) {
            copy.addDevice(device);
        }
        return copy;
    }

    public ExternalDevices loadDevices(Context context) {
        return load(context);
    }

    public ExternalDevices getRegisteredDevices(Context context) {
        return load(context);
    }

    public List<ExternalDevice> getDevices(Context context) {
        return load(context).getDevices();
    }

    /**
     * Replaces the saved devices; null forgets them all.
     */
    public synchronized void save(Context context, ExternalDevices devices) {
        registered.getDevices().clear();
        if (devices != null) {
            for (ExternalDevice device : devices) {
                registered.addDevice(device);
            }
        }
    }

    /**
     * The permissions the SDK's device types need beyond the app's own; the stand-in needs none.
     */
    public Set<PermissionType> getRequiredPermissions() {
        return Collections.emptySet();
    }
}
