package com.melriro.telematics.data;

import org.json.JSONObject;

import java.util.Date;

/**
 * An OBD dongle fitted to one of the user's vehicles: the server's id of the device, its Bluetooth
 * name and address, and what the app keeps about the pairing and the link. OBDManager stores the
 * paired ones as JSON (Gson) keyed by address or id.
 */
public class OBDDevice {
    private String id;
    private String deviceId;
    private String name;
    private String address;
    private boolean paired;
    private boolean connected;
    private Date pairingDate;
    private Date lastConnected;

    /**
     * Reads a vehicle's "devices" entry: "id", "deviceId", "name" and "macAddress".
     */
    public static OBDDevice fromJson(JSONObject json) {
        OBDDevice device = new OBDDevice();
        device.id = json.optString("id", null);
        device.deviceId = json.optString("deviceId", device.id);
        device.name = json.optString("name", null);
        device.address = json.optString("macAddress", null);
        return device;
    }

    public String getId() {
        return id;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setPaired(boolean paired) {
        this.paired = paired;
    }

    public void setPairingDate(Date pairingDate) {
        this.pairingDate = pairingDate;
    }

    public boolean isConnected() {
        return connected;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    public Date getLastConnected() {
        return lastConnected;
    }

    public void setLastConnected(Date lastConnected) {
        this.lastConnected = lastConnected;
    }
}
