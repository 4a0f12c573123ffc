package com.melriro.telematics;

/**
 * Ids of the data-binding variables and bindable properties that the binding classes watch, as the
 * data-binding compiler numbers them: 0 stands for all properties at once, the others follow in
 * name order.
 */
public final class BindingVariables {
    public static final int _all = 0;
    public static final int batteryOptimizeIgnored = 1;
    public static final int bluetoothEnabled = 2;
    public static final int device = 3;
    public static final int deviceName = 4;
    public static final int locationPermissionGranted = 5;
    public static final int locationServicesEnabled = 6;
    public static final int permissionsSettingsCorrect = 7;
    public static final int physicalActivityGranted = 8;
    public static final int presenter = 9;
    public static final int viewModel = 10;
}
