/*
 * Decides in the background, through WorkManager, whether this device is the user's primary device
 * and stores the answer in SessionManager. enqueueWithDelay cancels any request tagged
 * primarydevice and enqueues one that needs a connected network and carries device_id as input
 * data. doWork first sends a check-for-association request, then fetches the user's devices. If
 * none of them is primary with this id and the config allows it, doWork sends an activation
 * request and treats the device as primary. A NetworkException or JSONException ends the work as
 * failed, which WorkManager does not retry.
 */
package com.melriro.telematics.devices

import android.content.Context

import androidx.work.Constraints
import androidx.work.Data
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters

import com.melriro.telematics.AppConfig
import com.melriro.telematics.data.ApiRequest
import com.melriro.telematics.data.activation.SessionManager
import com.melriro.telematics.data.devices.Device
import com.melriro.telematics.data.devices.DeviceRequest
import com.melriro.telematics.pushnotification.PushNotificationRegistrationJob
import com.melriro.telematics.utils.DebugLogger
import com.melriro.telematics.utils.NetworkException

import org.json.JSONException

import java.util.concurrent.TimeUnit

class PrimaryDeviceWork(appContext: Context, params: WorkerParameters) :
    Worker(appContext, params) {
    override fun doWork(): Result {
        val TAG = "primarydevice"
        DebugLogger.getInstance(
            applicationContext
        ).log(TAG, "Starting primary device work request")
        // Null when the input data holds no device_id, in which case isPrimaryDevice reports
        // false.
        val deviceID: String? = inputData
            .getString("device_id")
        return try {
            val userId = SessionManager.loadUserId(applicationContext)
            DebugLogger.getInstance(applicationContext)
                .log(TAG, "Line 57, UserID is $userId")
            val checkForAssociationBuilder = DeviceRequest.DeviceRequestBuilder()
            checkForAssociationBuilder.setUserId(userId)
            checkForAssociationBuilder.setDeviceId(deviceID)
            val checkForAssociationRequest = checkForAssociationBuilder.build(applicationContext)
            checkForAssociationRequest.sendRequest(applicationContext, DeviceRequest.Action.CHECK_FOR_ASSOCIATION)

            // Assign primary device if necessary
            val builder: ApiRequest.ApiRequestBuilder = DeviceRequest.DeviceRequestBuilder()
            builder.setUserId( userId )
            // The builder is typed as the base ApiRequestBuilder, so the built request is cast to
            // DeviceRequest to reach fetchDevices.
            val devices = (builder.build( applicationContext ) as DeviceRequest).fetchDevices(
                applicationContext
            )
            DebugLogger.getInstance(
                applicationContext
            ).log(TAG, "Line 70, Devices are $devices")
            var itIsPrimaryDevice =
                isPrimaryDevice(devices, deviceID)
            DebugLogger.getInstance(
                applicationContext
            ).log(
                TAG,
                "Line 72, Is Primary device $itIsPrimaryDevice"
            )
            // Activation runs only when no fetched device is primary with this id and the config
            // enables it; the flag is then set to true without fetching the list again.
            if (!itIsPrimaryDevice && AppConfig.getInstance(applicationContext)
                    .isPrimaryDeviceActivationEnabled()
            ) {
                DebugLogger.getInstance(
                    applicationContext
                ).log(TAG, "Setting primary device")
                val activateBuilder = DeviceRequest.DeviceRequestBuilder()
                activateBuilder.setUserId(userId)
                activateBuilder.setDeviceId(deviceID)
                val activateRequest = activateBuilder.build(applicationContext)
                activateRequest.sendRequest(applicationContext, DeviceRequest.Action.ACTIVATE_FOR_DATA_COLLECTION)
                itIsPrimaryDevice = true
            }
            // Both calls get the final value, so a device that was just activated is stored as
            // primary.
            SessionManager.setPrimaryDevice(applicationContext, itIsPrimaryDevice)
            SessionManager.applyPrimaryDeviceState(applicationContext, itIsPrimaryDevice)

            // Push registration is scheduled only after the primary state is stored, and only when
            // no exception was thrown before this point.
            if (AppConfig.getInstance(applicationContext).isPushNotificationEnabled()) {
                PushNotificationRegistrationJob.schedule(applicationContext)
            }

            Result.success()
        } catch (e: NetworkException) {
            Result.failure()
        } catch (e: JSONException) {
            Result.failure()
        }
    }

    /**
     * Returns true only when some device in the list is flagged primary and has exactly this id; a
     * null id or an empty array gives false, and isPrimary() must not be null for any device
     * checked.
     */
    protected fun isPrimaryDevice(devices: Array<Device>, deviceId: String?): Boolean {
        if (deviceId == null) {
            return false
        }
        for (d in devices) {
            if (d.isPrimary()!! && d.getDeviceId() == deviceId) {
                return true
            }
        }
        return false
    }

    companion object {
        /**
         * Creates and enqueues a new work request
         */
        @JvmStatic
        fun enqueue(appContext: Context, deviceId: String) {
            // Uses a fixed five-second initial delay, so a burst of calls inside that window
            // leaves only the last request pending, because each call cancels the earlier ones.
            enqueueWithDelay(appContext, deviceId, 5, TimeUnit.SECONDS)
        }

        fun enqueueWithDelay(appContext: Context, deviceId: String, delay: Long, unit: TimeUnit) {
            val constraints = Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build()
            val defaultData: Data = Data.Builder()
                .put("device_id", deviceId).build()
            val request: OneTimeWorkRequest = OneTimeWorkRequest.Builder(PrimaryDeviceWork::class.java)
                .setConstraints(constraints)
                .setInputData(defaultData)
                .setInitialDelay(delay, unit)
                .addTag("primarydevice").build()
            // Cancelling every request with this tag before enqueueing makes a new call replace
            // earlier requests instead of adding to them; the tag must match the one added to the
            // request.
            WorkManager.getInstance(appContext).cancelAllWorkByTag("primarydevice")
            WorkManager.getInstance(appContext).enqueue(request)
        }
    }
}
