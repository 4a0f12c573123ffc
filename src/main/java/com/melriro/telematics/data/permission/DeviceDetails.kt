package com.melriro.telematics.data.permission

/**
 * The texts of one row of the permission and device status list: its title, the explanation
 * shown with it, the warning shown while it is not granted, and an extra value (the battery
 * level for the phone battery row).
 */
data class DeviceDetails(
    val title: String,
    val infoHeader: String,
    val info: String,
    val warningHeader: String,
    var warning: String,
    val extra: String? = null
)
