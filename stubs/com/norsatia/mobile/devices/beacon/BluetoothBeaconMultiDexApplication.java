package com.norsatia.mobile.devices.beacon;

import android.app.Application;

/**
 * Stand-in for the device SDK's application base class. The stand-in SDK watches no beacons, so
 * this is a plain Application.
 */
public class BluetoothBeaconMultiDexApplication extends Application {
}
