/*
 * A LinearLayout that shows device and trip readiness as green or red icons for location,
 * Bluetooth, battery charge, battery optimization, motion permission, a wedge device and a car
 * connection. initViews inflates the layout, binds the icons and builds three broadcast receivers,
 * and it must run before any other method because those fields are lateinit. registerReceivers
 * subscribes the receivers to system broadcasts and paints the system icons once, and
 * unregisterReceivers must later be called with the same context. refreshVehicleStatus separately
 * chooses between the wedge and car icons for a vehicle id, using the device store, app config and
 * a stored count of discarded trips.
 */
package com.melriro.telematics.views

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.BatteryManager
import android.os.Build
import android.os.PowerManager
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import com.norsatia.mobile.devices.DeviceManager
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsResponse
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.melriro.telematics.AppConfig
import com.melriro.telematics.drawable.DrawableResources
import com.melriro.telematics.LayoutRes
import com.melriro.telematics.R
import com.melriro.telematics.TelematicsActivity
import com.melriro.telematics.data.Automobiles
import com.melriro.telematics.profile.UserProfile
import com.melriro.utility.android.PreferenceHelper
import lib.core.debug.android.log.util.DebugLog
import core.geo.location.BackgroundLocationHelper
import lib.common.util.log.Logger

class DashboardStatusBar : LinearLayout {
    /**
     * Used as the log tag for Logger calls.
     */
    private val tag = DashboardStatusBar::class.simpleName
    private lateinit var locationStatusIcon: ImageView
    private lateinit var bluetoothStatusIcon: ImageView
    private lateinit var carBluetoothIcon: ImageView
    private lateinit var batteryChargeIcon: ImageView
    private lateinit var batteryOptimizeIcon: ImageView
    private lateinit var wedgeStatusIcon: ImageView
    private lateinit var motionIcon: ImageView
    /**
     * Unlike the other two receivers this one is public, but it is still created only inside
     * initViews.
     */
    lateinit var batteryListener: BroadcastReceiver
    private lateinit var bluetoothListener: BroadcastReceiver
    private lateinit var locationListener: BroadcastReceiver

    /**
     * Each read builds a new request (1000 ms interval, 100 ms fastest, high accuracy), and it is
     * used only to ask Play Services whether location settings satisfy it.
     */
    private val locationRequest: LocationRequest
        get() {
            val locationRequest = LocationRequest.create()
            locationRequest.interval = 1000
            locationRequest.fastestInterval = 100
            locationRequest.priority = LocationRequest.PRIORITY_HIGH_ACCURACY
            return locationRequest
        }

    /**
     * The two-argument form, used for XML inflation, always inflates the layout at once.
     */
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, false)

    /**
     * With useStubView true nothing is inflated, so the icons and receivers stay unset until
     * initViews is called, and any update or register call before then throws
     * UninitializedPropertyAccessException.
     */
    constructor(context: Context, attrs: AttributeSet?, useStubView: Boolean) : super(context, attrs) {

        if (!useStubView) {
            initViews()
        }
    }

    /**
     * Inflating with attachToRoot true adds the layout's children directly under this view, so
     * findViewById can resolve the icons right after.
     */
    fun initViews() {
        Logger.log(tag, "initializing: ")
        val inflater = LayoutInflater.from(context)
        inflater.inflate(LayoutRes.dashboard_status_view, this, true)
        locationStatusIcon = findViewById(R.id.imgLocationService)
        batteryOptimizeIcon = findViewById(R.id.imgBatteryOptimize)
        motionIcon = findViewById(R.id.imgMotion)
        bluetoothStatusIcon = findViewById(R.id.imgBluetoothService)
        carBluetoothIcon = findViewById(R.id.imgCar)
        wedgeStatusIcon = findViewById(R.id.imgWedgetatus)
        batteryChargeIcon = findViewById(R.id.imgBatteryStatus)

        val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager

        // These receivers do nothing until registerReceivers subscribes them. Each one reacts only
        // to the action it matches and ignores any other intent.
        locationListener = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                when (intent.action) {
                    // The receiver's own context is passed on, so updateLocationIcon uses the Play
                    // Services check only when the receiver was registered on a
                    // TelematicsActivity.
                    LocationManager.PROVIDERS_CHANGED_ACTION -> updateLocationIcon(context)
                }
            }
        }

        bluetoothListener = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                when (intent.action) {
                    BluetoothAdapter.ACTION_STATE_CHANGED -> updateBluetoothIcon()
                }
            }
        }

        // A battery change refreshes the charge icon. A power-save or idle-mode change refreshes
        // the optimization icon.
        batteryListener = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                when (intent.action) {
                    Intent.ACTION_BATTERY_CHANGED -> updateBatteryChargeIcon(context)
                    PowerManager.ACTION_POWER_SAVE_MODE_CHANGED, PowerManager.ACTION_DEVICE_IDLE_MODE_CHANGED -> updateBatteryOptimizeIcon()
                }
            }
        }
    }

    /**
     * The raw EXTRA_LEVEL is compared with 15 and is not divided by EXTRA_SCALE. For example, 15
     * gives false, 16 gives true, and a missing extra becomes 50, which gives true.
     */
    fun isBatteryLevelOk(context: Context): Boolean {
        val ifilter = IntentFilter(Intent.ACTION_BATTERY_CHANGED)
        // Registering a null receiver for the sticky ACTION_BATTERY_CHANGED returns the last
        // battery intent at once without subscribing anything.
        val batteryStatus = context.registerReceiver(null, ifilter)

        var level: Int? = batteryStatus?.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)
        if (level == null || level == -1) {
            // an unknown level is treated as sufficient
            level = 50
        }
        return level > 15
    }

    /**
     * True only when power-save mode is off and the app is exempt from battery optimizations.
     * Either condition failing gives false.
     */
    fun isBatteryOptimizationIgnored(): Boolean {

        val powerManager = context.getSystemService(Context.POWER_SERVICE) as PowerManager
        if (powerManager.isPowerSaveMode || !powerManager.isIgnoringBatteryOptimizations(context.packageName)) {
            return false
        }
        return true
    }

    /**
     * A device with no Bluetooth adapter reports false rather than throwing.
     */
    fun isBluetoothEnabled(): Boolean {
        val bluetoothManager = context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
        if (bluetoothManager.adapter != null) {
            return bluetoothManager.adapter.isEnabled
        }
        return false
    }

    /**
     * Returns false without looking at the device store when multiple devices are not supported.
     * Otherwise it is true if any device linked to the vehicle is not of type "WedgeDevice", so
     * one wedge plus one other device gives true.
     */
    fun hasNonWedgeDevice(mVehicleId: String): Boolean {
        var hasNonWedgeDevices = false
        if (AppConfig.getInstance(context).canSupportMultipleDevices()) {
            val externalDevices = DeviceManager.getInstance().getDeviceStore(context).findVehicle(mVehicleId)
            for (device in externalDevices) {
                if (!device.isType("WedgeDevice")) {
                    hasNonWedgeDevices = true
                }
            }
        }
        return hasNonWedgeDevices
    }

    /**
     * Both must hold: location services switched on and location permitted for the app.
     */
    fun isLocationEnabled(context: Context): Boolean {
        return BackgroundLocationHelper.isLocationOn(context)
                && BackgroundLocationHelper.isLocationAllowed(context)
    }

    fun hasActivityRecognitionPermission(context: Context): Boolean {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACTIVITY_RECOGNITION) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Below Android 10 the icon is hidden. From Android 10 on it is shown, green when
     * ACTIVITY_RECOGNITION is granted and red otherwise.
     */
    fun updateMotionIcon(context: Context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            motionIcon.visibility = View.GONE
        } else {
            motionIcon.visibility = VISIBLE
            if (hasActivityRecognitionPermission(context)) {
                motionIcon.setImageResource(DrawableResources.ic_icon_motion_green)
            } else {
                motionIcon.setImageResource(DrawableResources.ic_icon_motion_red)
            }

        }
    }

    /**
     * A null id gives false and an empty id gives true. Otherwise the vehicle needs at least one
     * linked device, a discarded-trip count below the configured threshold, and a WedgeDevice
     * whose battery is strictly above wedgeLowBatteryLevel. With a low level of 20, a wedge at 20
     * fails and one at 21 passes.
     */
    public fun hasUsableWedge(mVehicleId: String?): Boolean {
        mVehicleId ?: return false

        // an empty vehicle id counts as usable
        if (mVehicleId.length == 0) {
            return true
        }

        val externalDevices = DeviceManager.getInstance().getDeviceStore(context).findVehicle(mVehicleId)
        // This preference key is also read by isDiscardedTripsBelowMin, so both icons move
        // together when the stored count changes.
        val tripsDiscarded = PreferenceHelper.getInt(context, "countTripsDiscarded")
        val minDiscardedTripCount = AppConfig.getInstance(context).discardedTripValues
        val minWedgeBatteryLowLevel = AppConfig.getInstance(context).wedgeLowBatteryLevel

        DebugLog.log(this, "minWedgeBatteryLowLevel: $minWedgeBatteryLowLevel")
        if (externalDevices.size != 0 && tripsDiscarded < minDiscardedTripCount) {
            for (device in externalDevices) {
                if (device.isType("WedgeDevice")) {
                    if (device.batteryLevel > minWedgeBatteryLowLevel) {
                        return true
                    }
                }
            }
        }

        return false
    }

    private fun updateBatteryChargeIcon(context: Context) {
        if (isBatteryLevelOk(context)) {
            batteryChargeIcon.setImageResource(DrawableResources.ic_icon_battery_charge_green)
        } else {
            batteryChargeIcon.setImageResource(DrawableResources.ic_icon_battery_charge_red)
        }
    }

    private fun updateBatteryOptimizeIcon() {
        if (isBatteryOptimizationIgnored()) {
            batteryOptimizeIcon.setImageResource(DrawableResources.ic_icon_battery_optimize_green)
        } else {
            batteryOptimizeIcon.setImageResource(DrawableResources.ic_icon_battery_optimize_red)
        }
    }

    private fun updateBluetoothIcon() {
        if (isBluetoothEnabled()) {
            bluetoothStatusIcon.setImageResource(DrawableResources.ic_icon_bluetooth_green)
        } else {
            bluetoothStatusIcon.setImageResource(DrawableResources.ic_icon_bluetooth_red)
        }
    }

    /**
     * Flexible enrollment hides the wedge, car and Bluetooth icons. Otherwise exactly one of the
     * wedge or car icons becomes visible: the car icon when a non-wedge device exists and the
     * wedge icon when none does. The device store is queried once for each hasNonWedgeDevice call.
     */
    fun refreshVehicleStatus(mVehicleId: String) {
        if (isFlexibleEnrollment()) {
            wedgeStatusIcon.visibility = GONE
            carBluetoothIcon.visibility = GONE
            bluetoothStatusIcon.visibility = GONE
        } else {
            if (!hasNonWedgeDevice(mVehicleId)) {
                wedgeStatusIcon.visibility = VISIBLE
                carBluetoothIcon.visibility = GONE
                updateWedgeIcon(mVehicleId)
            }
            if (hasNonWedgeDevice(mVehicleId)) {
                wedgeStatusIcon.visibility = GONE
                carBluetoothIcon.visibility = VISIBLE
                updateCarBluetoothIcon()
            }
        }
        // run executes only when getVehicles() is non-null. An empty vehicle list then hides both
        // vehicle icons, overriding whatever the branches above set.
        Automobiles.getInstance().getVehicles()?.run {
            if (Automobiles.getInstance().getVehicles().size == 0) {
                wedgeStatusIcon.visibility = GONE
                carBluetoothIcon.visibility = GONE
            }
        }

    }

    /**
     * The colour depends only on the discarded-trip count, not on whether any device is connected.
     */
    private fun updateCarBluetoothIcon() {
        if (isDiscardedTripsBelowMin()) {
            carBluetoothIcon.setImageResource(DrawableResources.ic_icon_car_connection_green)
        } else {
            carBluetoothIcon.setImageResource(DrawableResources.ic_icon_car_connection_red)
        }
    }

    /**
     * When the context is a TelematicsActivity, the Play Services settings check runs
     * asynchronously, and the listeners are bound to that activity so they are dropped when it
     * stops. Any other context sets the icon synchronously from isLocationEnabled.
     */
    private fun updateLocationIcon(context: Context) {
        val activity = context as? TelematicsActivity
        if (activity != null) {
            val builder = LocationSettingsRequest.Builder()
            builder.addLocationRequest(this.locationRequest)
            val result =
                LocationServices.getSettingsClient(context).checkLocationSettings(builder.build())
            result.addOnSuccessListener(
                activity,
                object : OnSuccessListener<LocationSettingsResponse> {
                    override fun onSuccess(locationSettingsResponse: LocationSettingsResponse?) {
                        Logger.log(tag, "onSuccessListener of play services: ")
                        // A successful settings check still shows green only if location is both
                        // on and allowed.
                        if (isLocationEnabled(context)) {
                            locationStatusIcon.setImageResource(DrawableResources.ic_icon_location_green)
                        } else {
                            locationStatusIcon.setImageResource(DrawableResources.ic_icon_location_red)
                        }
                    }
                })

            result.addOnFailureListener(
                activity,
                object : OnFailureListener {
                    override fun onFailure(e: Exception) {
                        Logger.log(tag, "onFailureListener of play services: $e")
                        // Both branches set the red icon, so any settings-check failure shows red.
                        if (e !is ResolvableApiException && isLocationEnabled(context)) {
                            locationStatusIcon.setImageResource(DrawableResources.ic_icon_location_red)
                        } else {
                            locationStatusIcon.setImageResource(DrawableResources.ic_icon_location_red)
                        }
                    }
                })
        } else {
            if (isLocationEnabled(context)) {
                locationStatusIcon.setImageResource(DrawableResources.ic_icon_location_green)
            } else {
                locationStatusIcon.setImageResource(DrawableResources.ic_icon_location_red)
            }
        }
    }

    private fun updateWedgeIcon(mVehicleId: String?) {
        if (hasUsableWedge(mVehicleId)) {
            wedgeStatusIcon.setImageResource(DrawableResources.ic_icon_wedge_green)
        } else {
            wedgeStatusIcon.setImageResource(DrawableResources.ic_icon_wedge_red)
        }
    }

    /**
     * The receivers must have been registered on this same context, because Android throws
     * IllegalArgumentException when unregistering a receiver that is not registered.
     */
    fun unregisterReceivers(context: Context) {
        context.unregisterReceiver(locationListener)
        context.unregisterReceiver(bluetoothListener)
        context.unregisterReceiver(batteryListener)
    }

    /**
     * Each receiver gets its own filter, so a broadcast reaches only the receiver that handles it.
     */
    fun registerReceivers(context: Context) {
        context.registerReceiver(
            locationListener,
            IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION)
        )
        context.registerReceiver(
            bluetoothListener,
            IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED)
        )

        val filters = IntentFilter()
        filters.addAction(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED)
        filters.addAction(PowerManager.ACTION_DEVICE_IDLE_MODE_CHANGED)
        filters.addAction(Intent.ACTION_BATTERY_CHANGED)

        // This filter also holds ACTION_BATTERY_CHANGED, so battery updates reach batteryListener
        // through this registration.
        context.registerReceiver(batteryListener, filters)

        // These calls paint the system icons straight away instead of waiting for the first
        // broadcast. The wedge and car icons are not touched here and change only through
        // refreshVehicleStatus.
        updateBluetoothIcon()
        updateLocationIcon(context)
        updateMotionIcon(context)
        updateBatteryOptimizeIcon()
        updateBatteryChargeIcon(context)
    }

    /**
     * True only when the configured enrollment type is present and equals MOBILE_FLEXIBLE.
     */
    fun isFlexibleEnrollment(): Boolean {
        if (AppConfig.getInstance(context).enrollmentType != null && AppConfig.getInstance(context).enrollmentType == UserProfile.ENROLLMENT_TYPE_ENUM.MOBILE_FLEXIBLE) {
            return true
        }
        return false
    }

    /**
     * The check is strict: with a threshold of 3, two discarded trips give true and three give
     * false.
     */
    fun isDiscardedTripsBelowMin(): Boolean {
        val tripsDiscarded = PreferenceHelper.getInt(context, "countTripsDiscarded")
        val minDiscardedTripCount = AppConfig.getInstance(context).discardedTripValues
        DebugLog.log(this, "minDiscardedTripCount: $minDiscardedTripCount")
        return tripsDiscarded < minDiscardedTripCount
    }
}
