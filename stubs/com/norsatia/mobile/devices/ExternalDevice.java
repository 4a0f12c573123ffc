package com.norsatia.mobile.devices;

/**
 * Stand-in for the device SDK's paired device: its type name (e.g. "WedgeDevice", "BleDevice"),
 * identifier, Bluetooth address, the vehicle it belongs to and its battery level in percent.
 */
public class ExternalDevice {
    private final String deviceType;
    private final String identifier;
    private String address;
    private final String vehicleId;
    private final int batteryLevel;

    public ExternalDevice(String deviceType, String identifier, String address, String vehicleId, int batteryLevel) {
        this.deviceType = deviceType;
        this.identifier = identifier;
        this.address = address;
        this.vehicleId = vehicleId;
        this.batteryLevel = batteryLevel;
    }

    public String getDeviceType() {
        return deviceType;
    }

    /**
     * The type for display: its name without a trailing "Device", e.g. "Wedge" for "WedgeDevice".
     */
    public String getTypeName() {
        if (deviceType != null && deviceType.endsWith("Device") && deviceType.length() > "Device".length()) {
            return deviceType.substring(0, deviceType.length() - "Device".length());
        }
        return deviceType;
    }

    public boolean isOfType(String type) {
        return deviceType != null && deviceType.equals(type);
    }

    public boolean isDeviceType(String type) {
        return isOfType(type);
    }

    public boolean isType(String type) {
        return isOfType(type);
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getName() {
        return identifier;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getVehicleId() {
        return vehicleId;
    }

    public int getBatteryLevel() {
        return batteryLevel;
    }

    /**
     * One line about the device: its type and address.
     */
    public String getInfo() {
        return deviceType + " " + address;
    }

    @Override
    public String toString() {
        return deviceType + " " + identifier + " " + address;
    }
}
