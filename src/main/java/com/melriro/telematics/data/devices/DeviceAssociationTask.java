/*
 * Registers or checks this device against the signed-in user's account in the background, then
 * records whether the device ended up as the primary one. doInBackground sends the action request
 * for this device's key and then fetches the user's full device list into the devices field.
 * onPostExecute runs after it, reads that list through isAssociated and updates SessionManager. It
 * also schedules push registration when the app config enables it, and it only does that work when
 * the status is 200, 201 or 202.
 */
package com.melriro.telematics.data.devices;

import android.content.Context;
import android.util.Log;

import com.melriro.telematics.AppConfig;
import com.melriro.telematics.CoroutineAsync;
import com.melriro.telematics.data.activation.SessionManager;
import com.melriro.telematics.pushnotification.PushNotificationRegistrationJob;
import com.melriro.telematics.utils.NetworkException;

import shared.platform.device.BatteryOptimizationUtil;

public class DeviceAssociationTask extends CoroutineAsync<Void,Void,Integer> {

    Device[] devices;
    String LOG_TAG = DeviceAssociationTask.class.getSimpleName();
    protected Context context;
    DeviceRequest.Action action;
    String deviceKey;

    public DeviceAssociationTask(Context context, DeviceRequest.Action action) {
        super();
        // Keeps the application context rather than the caller's, so the task can outlive the
        // screen that started it.
        this.context = context.getApplicationContext();
        this.action = action;
        // Read once here and used twice: as the device path segment of the action request, and as
        // the id matched in isAssociated.
        this.deviceKey = BatteryOptimizationUtil.getDeviceId(this.context);
    }

    @Override
    public Integer doInBackground(Void... vals) {
        try {
            String userId = SessionManager.loadUserId(context);

            DeviceRequest.DeviceRequestBuilder builder1 = new DeviceRequest.DeviceRequestBuilder();
            builder1.setUserId(userId);
            builder1.setDeviceId(deviceKey);
            DeviceRequest request = builder1.build(context);
            // sendRequest reports I/O failures as status 500 instead of throwing.
            int result = request.sendRequest(context, action);

            // get an updated list of devices
            DeviceRequest.DeviceRequestBuilder builder2 = new DeviceRequest.DeviceRequestBuilder();
            builder2.setUserId(userId);
            // No device id is set on this builder, so the URL ends in "/devices" and addresses the
            // user's whole list.
            request = (DeviceRequest) builder2.build(context);
            devices = request.fetchDevices(context);

            return result;
        } catch (NetworkException e) {
            return 500;
        }
    }

    /**
     * True only when some listed device is flagged primary and has this device's key. It is false
     * when the list is null, which covers a failed or empty fetch.
     */
    protected boolean isAssociated() {
        if (devices == null) return false;

        // this device is listed and flagged as primary
        for (Device device : devices) {
            if (device.isPrimary() && device.getDeviceId().equals(deviceKey)) {
                return true;
            }
        }

        return false;
    }

    @Override
    public void onPostExecute(Integer result) {
        super.onPostExecute(result);

        Log.d(LOG_TAG, "onPostExecute: StatusCode: " + result);
        boolean exists = false;

        // Only these three statuses count as success; any other status, including the 500
        // fallback, leaves exists false and skips push scheduling.
        if (result == 200 || result == 201 || result == 202) {
            exists = isAssociated();
            SessionManager.setPrimaryDevice(context, exists);

            AppConfig appConfig = AppConfig.getInstance(context);
            if (appConfig.isPushNotificationEnabled()) {
                Log.d(LOG_TAG, "onPostExecute: Scheduling Push Notification");
                PushNotificationRegistrationJob.schedule(context);
            }
        }

        // Runs whatever the status was, so a failed activation applies exists as false.
        if (action == DeviceRequest.Action.ACTIVATE_FOR_DATA_COLLECTION) {
            SessionManager.applyPrimaryDeviceState(context, exists);
        }
    }
}
