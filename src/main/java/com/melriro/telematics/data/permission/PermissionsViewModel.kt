/*
 * Builds and holds the state behind a permissions and settings checklist screen:
 * refreshPermissions reads the live device state into the boolean fields, buildPermissionItems
 * turns those fields into a list of PermissionItem rows published through permissionItems, and
 * checkPermissionsSettings sets headerMessage and permissionsSettingsCorrect from the same fields.
 * The screen is updated both through per-setting LiveData values (pushed by onPermissionToggled)
 * and through the data binding Observable callbacks (fired once per refresh). Every user-facing
 * text goes through getString, which reads the lateinit context, so context must be assigned
 * before refreshPermissions or any text property is used. locationSettingsSatisfied is never set
 * here and must be written by the caller, typically from the checkLocationSettings2 callbacks.
 */
package com.melriro.telematics.data.permission

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.net.Uri
import android.os.BatteryManager
import android.os.Build
import android.os.PowerManager
import android.provider.Settings
import android.util.Log
import androidx.core.content.ContextCompat
import androidx.databinding.Observable
import androidx.databinding.PropertyChangeRegistry
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import core.geo.location.BackgroundLocationHelper
import lib.permissions.core.android.PermissionManager
import com.norsatia.mobile.devices.DeviceManager
import com.norsatia.mobile.devices.ExternalDevices
import com.norsatia.mobile.devices.bluetooth.BluetoothScanner
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsResponse
import com.google.android.gms.tasks.Task
import com.melriro.telematics.AppConfig
import com.melriro.telematics.setup.StringResourceIds
import com.melriro.telematics.data.Automobiles
import com.melriro.telematics.screens.PermissionType
import com.melriro.telematics.screens.PermissionsActivityNewUi
import com.melriro.utility.android.PreferenceHelper
import org.json.JSONObject

class PermissionsViewModel : ViewModel(), Observable {

    /**
     * Created on first use; it holds the data binding callbacks registered through the two
     * Observable overrides below.
     */
    private val callbackRegistry: PropertyChangeRegistry by lazy { PropertyChangeRegistry() }

    fun notifyStateChanged() {
        // Field id 0 is the data binding id for "all properties", so bound views re-read every
        // property of this object, not one field.
        callbackRegistry.notifyCallbacks(this, 0, null)
    }

    override fun addOnPropertyChangedCallback(callback: Observable.OnPropertyChangedCallback) {
        callbackRegistry.add(callback);
    }

    override fun removeOnPropertyChangedCallback(callback: Observable.OnPropertyChangedCallback) {
        callbackRegistry.remove(callback);
    }

    /**
     * The boolean fields hold the latest state read by refreshPermissions or set by
     * onPermissionToggled; buildPermissionItems and the derived is* properties read them directly.
     */
    var locationServicesEnabled: Boolean = false

    var locationPermissionGranted: Boolean = false
    private var backgroundLocationGranted: Boolean = false

    var bluetoothEnabled: Boolean = false

    /**
     * Starts as true, and refreshPermissions only overwrites it on SDK 29 and above, so older
     * devices keep reporting it as granted.
     */
    var physicalActivityGranted:Boolean = true

    var batteryOptimizeIgnored:Boolean = false

    var permissionsSettingsCorrect: Boolean = false;
    /**
     * True once the stored count of discarded trips reaches the configured limit; it unchecks the
     * device rows and fails checkPermissionsSettings.
     */
    private var tripDiscardFlag: Boolean = false

    /**
     * Set by checkPermissionsSettings to the correct-settings or incorrect-settings header text.
     */
    val headerMessage = MutableLiveData<String>()

    /**
     * Feeds the location services row and checkPermissionsSettings together with
     * locationServicesEnabled; nothing in this class assigns it.
     */
    var locationSettingsSatisfied:Boolean = false

    val bluetoothState = MutableLiveData<Boolean>();
    /**
     * The notify* methods each copy one boolean field into its LiveData with setValue, so they
     * must run on the main thread.
     */
    fun notifyBluetooth() {
        bluetoothState.setValue(bluetoothEnabled);
    }

    val batteryOptimizeIgnoredState = MutableLiveData<Boolean>();
    fun notifyBatteryOptimize() {
        batteryOptimizeIgnoredState.setValue(batteryOptimizeIgnored);
    }

    val locationServicesState = MutableLiveData<Boolean>();
    fun notifyLocationServices() {
        Log.d("Permissions", "Toggled location " + locationServicesEnabled);
        locationServicesState.setValue(locationServicesEnabled);
    }

    val locationPermissionState = MutableLiveData<Boolean>();
    fun notifyLocationPermission() {
        locationPermissionState.setValue(locationPermissionGranted);
    }

    val backgroundLocationState = MutableLiveData<Boolean>();
    fun notifyBackgroundLocation() {
        backgroundLocationState.setValue(backgroundLocationGranted);
    }

    val physicalActivityState = MutableLiveData<Boolean>();
    fun notifyPhysicalActivity() {
        physicalActivityState.setValue(physicalActivityGranted);
    }

    /**
     * Replaced as a whole list on each refreshPermissions call.
     */
    val permissionItems = MutableLiveData<ArrayList<PermissionItem>>()

    val isPhysicalActivitySupported: Boolean
    get() {
        // Delegates to the shared ActivityPermissions.helper; read each time, with no caching.
        val apConfig = ActivityPermissions.helper
        return apConfig.isPhysicalActivitySupported()
    }

    /**
     * Written only by refreshPermissions from the power manager's power-save mode; it starts as
     * true.
     */
    var batterySaverOff:Boolean = true
        private set

    fun isBatterySaverOff() = batterySaverOff

    /**
     * Must be set before getString is used, because getString and the text properties read it and
     * a lateinit access before assignment throws.
     */
    lateinit var context: Context


    /**
     * Starts a location settings check for a high-accuracy request and reports the outcome through
     * the listener.
     */
    fun checkLocationSettings2(
        locationSettingsInterface: LocationSettingsListener,
        context: Context
    ) {
        // Only a PermissionsActivityNewUi context is handled; for any other context nothing runs
        // and neither listener method is called.
        val activity = context as? PermissionsActivityNewUi

        activity?.let {
            val builder = LocationSettingsRequest.Builder()
            // The request is built from createLocationRequest and handed to the settings client,
            // which returns a task completed asynchronously.
            val task: Task<LocationSettingsResponse> = builder.run {
                addLocationRequest(createLocationRequest())
                builder.build()
            }.let {
                LocationServices.getSettingsClient(context).checkLocationSettings(it)
            }

            task.run {
                // Both listeners are scoped to the activity, so the Play services task API drops
                // them when that activity stops.
                addOnSuccessListener(activity) { locationSettingsInterface.onSettingsSatisfied() }
                addOnFailureListener(
                    activity
                ) { locationSettingsInterface.onSettingsFailed() }
            }
        }
    }


    /**
     * Reads the JSON object saved under the "FirestoreMap" preference and copies each top-level
     * key into a map; a missing preference gives an empty map, and malformed JSON throws from
     * JSONObject.
     */
    fun loadFirestoreMap(context: Context): Map<String, Any> {

        var firestoreMap = HashMap<String, Any>()

        val entries = PreferenceHelper.getString(context, "FirestoreMap")

        if (entries != null) {

            val jObject = JSONObject(entries)
            val keysIterator = jObject.keys()

            while (keysIterator.hasNext()) {
                val key = keysIterator.next()
                // Values keep their JSON types, so nested objects, numbers and booleans are stored
                // as they are, not as strings.
                val value = jObject.get(key)

                firestoreMap[key] = value

            }
        }

        return firestoreMap
    }

    /**
     * Each row gets its texts, a checked state and an isEnabled flag with the same value; rows are
     * appended in a fixed order: location services, Bluetooth, wedge devices, other devices, phone
     * battery, battery optimisation, physical activity.
     */
    private fun buildPermissionItems(context: Context): ArrayList<PermissionItem> {
        val permissionItemArray: ArrayList<PermissionItem> = ArrayList()

        val locationServicesSubItems: ArrayList<PermissionItem> = ArrayList()

        val locationServicesDetails = DeviceDetails(
            getString(
                StringResourceIds.location_services
            ),
            getString(
                StringResourceIds.location_services_info_header
            ),
            getString(
                StringResourceIds.location_services_info
            ),
            getString(
                StringResourceIds.location_services_warning_header
            ),
            getString(
                StringResourceIds.location_services_warning
            )
        )

        // The location services sub-row and the parent row are both checked only when services are
        // on and the location settings check succeeded, e.g. services on but settings unsatisfied
        // gives false.
        locationServicesSubItems.add(
            PermissionItem(
                PermissionItem.PermissionType.SUB_LOCATION_SERVICE,
                DeviceDetails(
                    getString(
                        StringResourceIds.location_services_sub_header_one
                    ),
                    getString(
                        StringResourceIds.location_services_info_header
                    ),
                    getString(
                        StringResourceIds.location_services_info
                    ),
                    getString(
                        StringResourceIds.location_services_warning_header
                    ),
                    getString(
                        StringResourceIds.location_services_warning
                    )
                ),
                (locationServicesEnabled && locationSettingsSatisfied), isEnabled = (locationServicesEnabled && locationSettingsSatisfied)
            )
        )

        // locationServicesSubItems is passed here while it holds one entry; the permission and
        // background entries are appended to the same list afterwards.
        permissionItemArray.add(
            PermissionItem(
                PermissionItem.PermissionType.LOCATION_SERVICES,
                locationServicesDetails, (locationServicesEnabled && locationSettingsSatisfied),
                subItems = locationServicesSubItems, isEnabled = (locationServicesEnabled && locationSettingsSatisfied)
            )
        )

        // Location permission

        val locationPermissionDetails = DeviceDetails(
            getString(StringResourceIds.str_location_permissions),
            getString(StringResourceIds.location_permissions_info_header),
            getString(StringResourceIds.location_permissions_info),
            getString(StringResourceIds.location_permissions_warning_header),
            getString(StringResourceIds.location_permissions_warning)
        )

        // The location permission is a sub-row under location services, not a top-level row.
        locationServicesSubItems.add(
            PermissionItem(
                PermissionItem.PermissionType.SUB_LOCATION_PERMISSION,
                locationPermissionDetails,
                locationPermissionGranted,
                isEnabled = locationPermissionGranted
            )
        )

        // Background location is a separate runtime permission only from API 29 on, so the row is
        // omitted on older devices.
        if (Build.VERSION.SDK_INT >= 29) {
            // If SDK version is >= 29 add Background Location permission
            val backgroundLocationDetails = DeviceDetails(
                getString(StringResourceIds.str_background_location),
                getString(StringResourceIds.background_location_info_header),
                getString(StringResourceIds.background_location_info),
                getString(StringResourceIds.background_location_warning_header),
                getString(StringResourceIds.background_location_warning)
            )

            locationServicesSubItems.add(
                PermissionItem(
                    PermissionItem.PermissionType.SUB_BACKGROUND_LOCATION,
                    backgroundLocationDetails,
                    backgroundLocationGranted,
                    isEnabled = backgroundLocationGranted
                )
            )
        }

        // Bluetooth

        if (isBluetoothSupported(context)) {
            val bluetoothDetails = DeviceDetails(
                getString(StringResourceIds.bluetooth),
                getString(StringResourceIds.bluetooth_enable_info_header),
                getString(StringResourceIds.bluetooth_enable_info),
                getString(StringResourceIds.bluetooth_enable_warning_header),
                getString(StringResourceIds.bluetooth_enable_warning)
            )

            permissionItemArray.add(
                PermissionItem(
                    PermissionItem.PermissionType.BLUETOOTH,
                    bluetoothDetails,
                    bluetoothEnabled,
                    isEnabled = bluetoothEnabled
                )
            )
        }

        // Devices
        if ((DeviceManager.getInstance().loadDevices(context).size() > 0)) {
            // The device rows are built only when saved devices exist and the vehicle list is
            // non-null and non-empty.
            val vehicle = Automobiles.getInstance()
            if (vehicle.vehicles != null) {
                if (Automobiles.getInstance().vehicles.size > 0) {
                    // Saved devices are loaded a second time here and split into wedge and
                    // non-wedge groups.
                    val discoveredDevices = DeviceManager.getInstance().loadDevices(context)
                    var wedgeFlag = false
                    val wedgeDevices = ExternalDevices()
                    val nonWedgeDevices = ExternalDevices()
                    val lowBatteryLevel =
                        AppConfig.getInstance(context).getWedgeLowBatteryLevel()

                    for (device in discoveredDevices.devices) {
                        if (device.isOfType("WedgeDevice")) {
                            wedgeDevices.addDevice(device)
                            // The comparison is inclusive: with a configured low level of 20, a
                            // wedge at 20 sets wedgeFlag, and one wedge at or below the limit
                            // unchecks the whole wedge row.
                            if (device.batteryLevel
                                <= lowBatteryLevel
                            ) {
                                wedgeFlag = true
                            }
                        } else {
                            nonWedgeDevices.addDevice(device)
                        }
                    }

                    if (wedgeDevices.size() > 0) {
                        val deviceDetails = DeviceDetails(
                            getString(StringResourceIds.drive_dot_battery),
                            getString(
                                StringResourceIds.drive_dot_info_header
                            ),
                            getString(StringResourceIds.drive_dot_info),
                            getString(
                                StringResourceIds.devices_warning_header
                            ),
                            getString(StringResourceIds.devices_warning)
                        )

                        // The wedge row is checked only when the trip discard limit is not reached
                        // and no wedge battery is at or below the limit.
                        permissionItemArray.add(
                            PermissionItem(
                                PermissionItem.PermissionType.DEVICE,
                                deviceDetails,
                                ((!tripDiscardFlag) && (!wedgeFlag)),
                                devices = wedgeDevices, isEnabled = ((!tripDiscardFlag) && (!wedgeFlag))
                            )
                        )
                    }

                    if (nonWedgeDevices.size() > 0) {
                        val deviceDetails = DeviceDetails(
                            getString(StringResourceIds.devices),
                            getString(StringResourceIds.devices_info_header),
                            getString(
                                StringResourceIds.devices_info
                            ),
                            getString(StringResourceIds.devices_warning_header),
                            getString(StringResourceIds.devices_warning)
                        )

                        // Other devices depend only on the trip discard flag, not on battery
                        // levels.
                        permissionItemArray.add(
                            PermissionItem(
                                PermissionItem.PermissionType.DEVICE,
                                deviceDetails,
                                (!tripDiscardFlag),
                                devices = nonWedgeDevices, isEnabled = (!tripDiscardFlag)
                            )
                        )
                    }
                }
            }
        }

        // Phone Battery

        val phoneBatteryDetails = DeviceDetails(
            getString(StringResourceIds.phone_battery),
            getString(StringResourceIds.phone_battery_info_header),
            getString(StringResourceIds.phone_battery_info),
            getString(StringResourceIds.phone_battery_warning_header),
            getString(StringResourceIds.phone_battery_warning),
            getBatteryLevel(context).toString()
        )

        // Checked above 15 percent: a reading of 15 is unchecked, 16 is checked; an unreadable
        // level comes back as 50 and counts as checked. The level is read again for each of the
        // three uses.
        permissionItemArray.add(
            PermissionItem(
                PermissionItem.PermissionType.PHONE_BATTERY,
                phoneBatteryDetails,
                (getBatteryLevel(context) > 15),
                isEnabled = (getBatteryLevel(context) > 15)
            )
        )

        // Optimize Battery

        val optimizeBatteryDetails = DeviceDetails(
            getString(StringResourceIds.optimize_battery),
            getString(StringResourceIds.optimize_battery_info_header),
            getString(StringResourceIds.optimize_battery_info),
            getString(StringResourceIds.optimize_battery_warning_header),
            getString(StringResourceIds.optimize_battery_warning)
        )

        // Needs both the app's battery-optimisation exemption and power-save mode being off, so
        // either one alone leaves the row unchecked.
        permissionItemArray.add(
            PermissionItem(
                PermissionItem.PermissionType.OPTIMIZE_BATTERY,
                optimizeBatteryDetails,
                (batteryOptimizeIgnored && batterySaverOff),
                isEnabled =  (batteryOptimizeIgnored && batterySaverOff)
            )
        )

        // Physical Activity
        if (isPhysicalActivitySupported) {

            val physicalActivityDetails = DeviceDetails(
                getString(StringResourceIds.physical_activity),
                getString(StringResourceIds.physical_activity_info_header),
                getString(StringResourceIds.physical_activity_info),
                getString(StringResourceIds.physical_activity_warning_header),
                getString(StringResourceIds.physical_activity_warning)
            )

            permissionItemArray.add(
                PermissionItem(
                    PermissionItem.PermissionType.PHYSICAL_ACTIVITY,
                    physicalActivityDetails,
                    physicalActivityGranted,
                    isEnabled = physicalActivityGranted
                )
            )

        }

        // Runs last so that it sees the same field values used for the rows; it also updates
        // headerMessage.
        permissionsSettingsCorrect = checkPermissionsSettings(context)

        return permissionItemArray
    }

    /**
     * Reads the current device state into the fields and then rebuilds the rows, so the reads must
     * come before buildPermissionItems.
     */
    fun refreshPermissions(applicationContext: Context) {

        locationServicesEnabled = BackgroundLocationHelper.isLocationServicesEnabled(applicationContext)

        val locationRequestHelper = PermissionManager.getInstance()
        // Uses the context field here rather than the applicationContext parameter, so context
        // must already be set.
        locationPermissionGranted = locationRequestHelper.isPermissionGranted(context, PermissionType.LOCATION)

        backgroundLocationGranted = BackgroundLocationHelper.isBackgroundLocationGranted(applicationContext)

        bluetoothEnabled = BluetoothScanner.isBluetoothEnabled()

        // Check if Physical Activity permission is granted
        if (Build.VERSION.SDK_INT >= 29) {
            // Activity recognition is a runtime permission from API 29, checked here with
            // ContextCompat.
            physicalActivityGranted = ContextCompat.checkSelfPermission(applicationContext, Manifest.permission.ACTIVITY_RECOGNITION) == PackageManager.PERMISSION_GRANTED
        }

        val intent = Intent()
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        val pm = applicationContext.getSystemService(Context.POWER_SERVICE) as PowerManager;
        if (Build.VERSION.SDK_INT >= 23) {
            // isIgnoringBatteryOptimizations exists from API 23; below that the field keeps its
            // previous value.
            batteryOptimizeIgnored = pm.isIgnoringBatteryOptimizations(applicationContext.packageName);
        }

        // If the count of trips discarded is greater or equal to the value from AppConfig, raise flag

        tripDiscardFlag = (PreferenceHelper.getInt(applicationContext, "countTripsDiscarded") >= AppConfig.getInstance(applicationContext).discardedTripValues)

        if (pm.isPowerSaveMode) {

            batterySaverOff = false
        }
        else {
            batterySaverOff = true
        }

        // setValue requires the main thread, so refreshPermissions must be called there.
        permissionItems.setValue(buildPermissionItems(applicationContext))

        // Fired after the list is published so bound views read the updated fields.
        notifyStateChanged()

    }

    /**
     * Used only to build the settings check request, not to receive location updates; both
     * intervals are 100 ms.
     */
    private fun createLocationRequest() = LocationRequest.create().apply {
        interval = 100
        fastestInterval = 100
        priority = LocationRequest.PRIORITY_HIGH_ACCURACY
    }

    /**
     * Copies the toggled row's isEnabled into the matching field and pushes it to that field's
     * LiveData; it neither rebuilds permissionItems nor fires the Observable callbacks.
     */
    fun onPermissionToggled(permissionsModel: PermissionItem) {
        when (permissionsModel.type) {

            // The parent LOCATION_SERVICES row and the DEVICE and PHONE_BATTERY rows fall to the
            // empty else branch and change nothing.
            PermissionItem.PermissionType.SUB_LOCATION_SERVICE -> {
                locationServicesEnabled = permissionsModel.isEnabled
                notifyLocationServices()
            }

            PermissionItem.PermissionType.SUB_LOCATION_PERMISSION -> {
                locationPermissionGranted = permissionsModel.isEnabled
                notifyLocationPermission()
            }

            PermissionItem.PermissionType.SUB_BACKGROUND_LOCATION -> {
                backgroundLocationGranted = permissionsModel.isEnabled
                notifyBackgroundLocation()
            }

            PermissionItem.PermissionType.BLUETOOTH -> {
                bluetoothEnabled = permissionsModel.isEnabled;
                notifyBluetooth();
            }

            PermissionItem.PermissionType.PHYSICAL_ACTIVITY -> {
                physicalActivityGranted = permissionsModel.isEnabled;
                notifyPhysicalActivity();
            }

            PermissionItem.PermissionType.OPTIMIZE_BATTERY -> {
                batteryOptimizeIgnored = permissionsModel.isEnabled;
                notifyBatteryOptimize();
            }

            else -> {}
        }
    }

    // True when every required permission and setting is satisfied
    fun shouldShowPermissions(applicationContext: Context): Boolean {

        // Unsupported features count as satisfied, so their state cannot block the result.
        var physicalActivitySatisfied = true

        if (isPhysicalActivitySupported) {
            physicalActivitySatisfied = physicalActivityGranted
        }

        // Bluetooth state only counts when the device supports it; e.g. no Bluetooth support and
        // physical activity granted leaves this true.
        var bluetoothSatisfied = physicalActivitySatisfied

        if (isBluetoothSupported(applicationContext)) {
            bluetoothSatisfied = physicalActivitySatisfied && bluetoothEnabled
        }

        // Location counts as denied only when both the location and background permissions are
        // missing, so either one alone is enough here.
        return bluetoothSatisfied && (!isLocationDenied) && (!isLocationServicesDisabled) && (!isBatteryOptimizeDenied)
    }

    /**
     * Returns false as soon as any check fails: missing permissions, unsatisfied location
     * settings, power-save mode on, the trip discard flag, or battery at 15 percent or less; as a
     * side effect it also sets headerMessage.
     */
    fun checkPermissionsSettings(context: Context): Boolean {

        if (!ActivityPermissions.helper.hasPermissions(context) || !locationSettingsSatisfied || !batterySaverOff || tripDiscardFlag || getBatteryLevel(context) <= 15) {
            headerMessage.setValue(getString(StringResourceIds.permissions_header_incorrect_settings))
            return false
        }

        headerMessage.setValue(getString(StringResourceIds.permissions_header_correct_settings))
        return true
    }

    private fun getBatteryLevel(context: Context): Int {

            val ifilter: IntentFilter = IntentFilter(Intent.ACTION_BATTERY_CHANGED)
            // Registering a null receiver for the sticky battery broadcast returns the last
            // battery intent without leaving a receiver registered.
            val batteryStatus = context.registerReceiver(null, ifilter)

            val level: Int? = batteryStatus?.let { intent ->
                intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)
            }

            // Both a missing intent and the -1 default become 50, so an unknown level passes the
            // above-15 checks.
            return if (level == null || level == -1) return 50 else level


    }

    fun isBluetoothSupported(applicationContext: Context): Boolean {
        return ActivityPermissions.helper.isBluetoothSupported(applicationContext);
    }

    /**
     * Opens the system details page for this app's package, started in a new task.
     */
    fun openAppSettings(activity: Activity) {

        val intentToAppSettings = Intent(
            Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
            Uri.parse("package:${activity.packageName}")
        )
            .apply {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }

        activity.startActivity(intentToAppSettings)

    }

    /**
     * Takes the string resource id and uses its entry name as the key into the stored map, e.g.
     * the id of a string named "bluetooth" is looked up as "bluetooth".
     */
    fun getString(stringName: Int): String {

        if (AppConfig.getInstance(context).isUsingFirestoreInGerman) {
            // The stored JSON is parsed again on every call, once for each text lookup.
            val firestoreMap = loadFirestoreMap(context)

            val key: String = context.resources.getResourceEntryName(stringName)

            if (firestoreMap.containsKey(key)) {
                // A stored value that is not a string makes this cast throw instead of falling
                // back to the resource.
                val entry = firestoreMap.getValue(key) as String

                // Blank stored values fall through to the bundled resource string.
                if (entry.isNotBlank()) {
                    return entry
                }
            }
        }

        return context.getString(stringName)
    }

    /**
     * The derived is* properties read the fields at each access, so they reflect the latest
     * refresh or toggle.
     */
    val isLocationDenied: Boolean
        get() = !locationPermissionGranted && !backgroundLocationGranted

    val isBluetoothDenied: Boolean
        get() = !bluetoothEnabled

    val isLocationServicesDisabled: Boolean
        get() = !locationServicesEnabled

    val isPhysicalActivityDenied: Boolean
        get() = !physicalActivityGranted

    val isBatteryOptimizeDenied: Boolean
        get() = !batteryOptimizeIgnored;

    /**
     * These text properties call getString on each access, so they follow the same map-or-resource
     * lookup and also need context set.
     */
    val driveDotFirmware
        get() = getString(StringResourceIds.driveDot_firmware)

    val driveDotBatteryStatus
        get() = getString(StringResourceIds.driveDot_battery_status)

    val tapBatteryUsage
        get() = getString(StringResourceIds.tap_battery_usage)

    val disableOptimizeBattery
        get() = getString(StringResourceIds.disable_optimize_battery)

    val permissionsText
        get() = getString(StringResourceIds.permissions)

    val goToSettings
        get() = getString(StringResourceIds.go_to_settings)

    /**
     * Implemented by the caller of checkLocationSettings2; exactly one method is called per
     * completed check.
     */
    interface LocationSettingsListener {
        fun onSettingsSatisfied()
        fun onSettingsFailed()
    }

}
