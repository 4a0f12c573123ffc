package com.melriro.telematics.data.permission

import com.norsatia.mobile.devices.ExternalDevices

/**
 * One row of the permission and device status list: what it is about, its texts, whether it is
 * granted, and its sub-rows or the devices it lists. isEnabled follows the row's switch.
 */
data class PermissionItem(
    val type: PermissionType,
    val details: DeviceDetails,
    private val granted: Boolean,
    val subItems: ArrayList<PermissionItem>? = null,
    val devices: ExternalDevices? = null,
    var isEnabled: Boolean = granted,
    val isLocked: Boolean = false
) {
    enum class PermissionType {
        LOCATION_SERVICES,
        SUB_LOCATION_SERVICE,
        SUB_LOCATION_PERMISSION,
        SUB_BACKGROUND_LOCATION,
        LOCATION_PERMISSIONS,
        BLUETOOTH,
        DEVICE,
        PHONE_BATTERY,
        OPTIMIZE_BATTERY,
        PHYSICAL_ACTIVITY
    }

    fun isGranted(): Boolean = granted
}
