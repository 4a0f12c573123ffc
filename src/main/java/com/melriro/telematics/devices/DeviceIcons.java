/*
 * Picks the drawable resource id shown for an external device from its device-type string, with a
 * generic devices icon for a null or unrecognised type.
 */
package com.melriro.telematics.devices;

import com.norsatia.mobile.devices.ExternalDevice;
import com.melriro.telematics.drawable.DrawableResources;

public class DeviceIcons {

    public static int iconForDevice(ExternalDevice device) {
        if (device.getDeviceType() != null) {
            switch (device.getDeviceType()) {
                case "HeadsetDevice":
                    return DrawableResources.ic_headset_mic_black_24dp;
                case "AudioDevice":
                    return DrawableResources.ic_speaker_black_24dp;
                case "AclDevice":
                // Classic (ACL) and BLE Bluetooth devices share the same Bluetooth icon.
                case "BleDevice":
                    return DrawableResources.ic_bluetooth_black_24dp;
                case "WingmanDevice":
                    return DrawableResources.ic_wireless_2468711_black_24dp;
                case "WedgeDevice":
                    return DrawableResources.ic_wedge_icon_black_24dp;
                case "12VDongle":
                    return DrawableResources.ic_vconnector_front_black_24dp;
                default:
                    return DrawableResources.ic_devices_other_black_24dp;
            }
        }
        return DrawableResources.ic_devices_other_black_24dp;
    }
}
