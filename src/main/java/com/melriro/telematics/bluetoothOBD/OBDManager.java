/*
 * Keeps the paired OBD devices as a JSON map from address to OBDDevice in the default shared
 * preferences, and sends start, connect and disconnect requests to BluetoothObdService. Stored
 * devices are read through loadDevices and written through saveDevices, so callers load the whole
 * map, change it and save it back. As a broadcast receiver it takes connection-state maps from
 * incoming intents and updates the stored connected flags and last connected dates. When the
 * feature flag is on, it also updates the server-side device association. It then broadcasts the
 * device-changed action that BluetoothObdFragment listens for.
 */
package com.melriro.telematics.bluetoothOBD;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.melriro.telematics.CoroutineAsync;
import com.melriro.telematics.FeatureFlag;
import com.melriro.telematics.association.DeviceAssociation;
import com.melriro.telematics.association.DeviceAssociationService;
import com.melriro.telematics.bluetoothOBD.service.BluetoothDeviceInfo;
import com.melriro.telematics.bluetoothOBD.service.BluetoothObdService;
import com.melriro.telematics.bluetoothOBD.service.ConnectionState;
import com.melriro.telematics.data.AccountHelper;
import com.melriro.telematics.data.Automobiles;
import com.melriro.telematics.data.OBDDevice;
import com.melriro.telematics.data.activation.SessionManager;
import com.melriro.telematics.utils.NetworkException;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;

import shared.platform.device.BatteryOptimizationUtil;

public class OBDManager extends BroadcastReceiver {
    private static final String logTag = OBDManager.class.getSimpleName();
    /**
     * Preference key under which the device map is stored as JSON.
     */
    private static String devicesPrefKey = "c.i.t.b.b.bt_devices";
    /**
     * Used for both writing and reading, so stored dates round-trip. Changing it would make
     * existing dates fail to parse, and loadDevices would then fall back to an empty map.
     */
    private static String dateFormatPattern = "MMM dd, yyyy HH:mm:ss";

    /**
     * Captures the full generic type so that Gson builds a HashMap<String, OBDDevice> instead of a
     * map of raw JSON objects.
     */
    private static final Type devicesType = new TypeToken<HashMap<String, OBDDevice>>() {}.getType();

    public static void sendDeviceRequest(Context context, BluetoothDeviceInfo deviceInfo) {
        LocalBroadcastManager
            .getInstance(context)
            .sendBroadcast(BluetoothObdService.createDeviceRequestIntent(deviceInfo));
    }

    /**
     * Writes an empty map rather than null, since saveDevices ignores null.
     */
    public static void clearDevices(Context context) {
        HashMap<String, OBDDevice> devices = new HashMap<>();
        saveDevices(context, devices);
    }

    /**
     * An unknown address leaves the map unchanged, but it is still written back.
     */
    public static void removeDevice(Context c, String deviceAddress) {
        HashMap<String, OBDDevice> devices = loadDevices(c);
        if (null != devices) devices.remove(deviceAddress);
        saveDevices(c, devices);
    }

    /**
     * Addresses of stored devices whose connected flag is set. This reflects storage, not live
     * Bluetooth state.
     */
    public static ArrayList<String> getConnectedDeviceAddresses(Context c) {
        HashMap<String, OBDDevice> devices = loadDevices(c);
        ArrayList<String> deviceAddresses = new ArrayList<String>();
        for (OBDDevice device : devices.values()) {
            if (device.isConnected()) {
                deviceAddresses.add(device.getAddress());
            }
        }
        return deviceAddresses;
    }

    /**
     * Get a map of {@link BluetoothDeviceInfo} to {@link ConnectionState}
     * @param intent a broadcast intent
     * @return a map of {@link BluetoothDeviceInfo} to {@link ConnectionState} or null if the intent carries none.
     */
    public static HashMap<BluetoothDeviceInfo, ConnectionState> getDeviceStates(Intent intent) {
        return (HashMap<BluetoothDeviceInfo, ConnectionState>) intent.getSerializableExtra("");
    }

    public static HashMap<String, OBDDevice> getDevices(Context c) {
        return loadDevices(c);
    }

    /**
     * Never returns null. A missing preference makes Gson return null, which becomes an empty map,
     * and any parse error is logged and also yields an empty map.
     */
    private static HashMap<String, OBDDevice> loadDevices(Context c) {
        HashMap<String, OBDDevice> devices;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);

        try {
            GsonBuilder gson = new GsonBuilder();
            gson.setDateFormat(dateFormatPattern);
            devices = gson.create().fromJson(prefs.getString(devicesPrefKey, null), devicesType);
            if (null == devices) {
                devices = new HashMap<>();
            }
        } catch(Exception e) {
            Log.e(logTag, "Error loading obd devices", e);
            devices = new HashMap<>();
        }

        return devices;
    }

    /**
     * Broadcast a start request to the Bluetooth OBD service
     * @param context the current context
     */
    public static void requestStart(Context context) {
        LocalBroadcastManager
            .getInstance(context)
            .sendBroadcast(BluetoothObdService.createStartIntent());
    }

    /**
     * Send a connect request for a remote device to the service, starting it if it isn't running
     * (a broadcast would be lost before the service has registered for it)
     * @param context the current context
     * @param deviceInfo the remote device
     */
    public static void requestConnect(Context context, BluetoothDeviceInfo deviceInfo) {
        context.startService(BluetoothObdService.createConnectIntent(deviceInfo).setClass(context, BluetoothObdService.class));
    }

    /**
     * Broadcast a disconnect request
     * @param context the current context
     */
    public static void requestDisconnect(Context context) {
        LocalBroadcastManager
            .getInstance(context)
            .sendBroadcast(BluetoothObdService.createDisconnectIntent());
    }

    public static void requestDisconnectAll(Context context) {
        LocalBroadcastManager
                .getInstance(context)
                .sendBroadcast(BluetoothObdService.createDisconnectAllIntent());

    }

    /**
     * Starts the service for a pairing attempt, whether or not a device is paired yet.
     */
    public static void startPairingMode(Context context) {
        context.startService(new Intent(context, BluetoothObdService.class));
    }

    /**
     * Ends a pairing attempt; the service keeps running only while a device is paired.
     */
    public static void stopPairingMode(Context context) {
        if (!hasDevices(context)) {
            stopService(context);
        }
    }

    /**
     * Drops the connection attempt in progress.
     */
    public static void stopConnecting(Context context) {
        requestDisconnect(context);
    }

    /**
     * Asks the service to report the state of every device again.
     */
    public static void refreshConnections(Context context) {
        requestStart(context);
    }

    /**
     * Marks the stored device with this address as connected.
     */
    public static void setConnectedDevice(Context context, BluetoothDeviceInfo deviceInfo) {
        // After this loop at most one device, the one with the matching address, is marked
        // connected; all others are marked disconnected. An address that is not stored leaves
        // every device disconnected.
        HashMap<String, OBDDevice> devices = loadDevices(context);
        for (OBDDevice device : devices.values()) {
            device.setConnected(deviceInfo.address.equals(device.getAddress()));
        }
        saveDevices(context, devices);
    }

    /**
     * Replace the currently stored devices with the provided devices
     * @param c current context
     * @param devices updated devices
     */
    private static void saveDevices(Context c, HashMap<String, OBDDevice> devices) {
        // A null map is ignored and does not clear storage; clearDevices passes an empty map to
        // clear it.
        if (null == devices) {
            return;
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a loadDevices call right after this already sees the new map.
        prefs.edit()
            .putString(devicesPrefKey, new GsonBuilder().setDateFormat(dateFormatPattern).create().toJson(devices))
            .apply();
    }

    public static void storeDevices(Context c, HashMap<String, OBDDevice> devices) {
        saveDevices(c, devices);
    }

    /**
     * Does nothing without stored devices. Otherwise it sends one connect request per stored
     * device, and each request starts the service if it is not running.
     */
    public static void startServiceIfPaired(Context context) {
        Log.d(logTag, "Starting Bluetooth OBD service if device(s) paired");
        HashMap<String, OBDDevice> devices = loadDevices(context);
        if (null == devices || devices.isEmpty()) {
            Log.d(logTag, "No devices paired. Not starting Bluetooth OBD service");
            return;
        }

        ArrayList<BluetoothDeviceInfo> infos = new ArrayList<>();

        for (OBDDevice obd : devices.values()) {
            BluetoothDeviceInfo deviceInfo = new BluetoothDeviceInfo(obd.getName(), obd.getAddress());
            infos.add(deviceInfo);
        }

        String token = AccountHelper.getSessionToken(context);
        String userId = SessionManager.loadUserId(context);

        startService(context, infos.toArray(new BluetoothDeviceInfo[0]), token, userId);
    }

    /**
     * Does nothing when no devices are stored. With devices, it shows the settings dialog when
     * there is no adapter or Bluetooth is off, and requests the connections either way.
     */
    public static void checkAndStartService(AppCompatActivity activity) {
        if (hasDevices(activity)) {
            BluetoothAdapter bta = BluetoothAdapter.getDefaultAdapter();
            if (bta == null || !bta.isEnabled()) {
                BluetoothSettingsDialog dialog = new BluetoothSettingsDialog(activity);
                dialog.show(activity.getSupportFragmentManager(), logTag);
            }

            startServiceIfPaired(activity);
        }
    }

    public static void stopService(Context context) {
        Intent intent = new Intent(context, BluetoothObdService.class);
        context.stopService(intent);
    }

    public static boolean hasDevices(Context c) {
        HashMap<String, OBDDevice> devices = loadDevices(c);
        return null != devices && !devices.isEmpty();
    }

    /**
     * Changes only the object passed in. handleDeviceStates saves the map afterwards, which is
     * what stores the new date.
     */
    private void updateAssociation(Context context, OBDDevice device) {
        // Stamp the connection time, then update the association if the feature is on
        device.setLastConnected(new Date());
        if (FeatureFlag.CCRD_4410_DEVICE_ASSOCIATION.isEnabled()) {
            Log.i(logTag, "Update device association for " + device.getDeviceId());
            DeviceAssociationService service = new DeviceAssociationService();
            // The device's id, not its Bluetooth address, goes into the task's deviceAddress slot,
            // where it is matched against the device ids of the vehicles.
            DeviceAssociationTask task = new DeviceAssociationTask(service, BatteryOptimizationUtil.getDeviceId(context), device.getDeviceId());
            task.execute(new Context[]{context});
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("")) {
            Log.d(logTag, "Received broadcast from Samus");
            handleDeviceStates(context, intent);
        }
    }

    /**
     * Loads the stored map once and applies every reported state to it. A null or empty state map
     * changes nothing and sends no broadcast.
     */
    protected void handleDeviceStates(Context context, Intent intent) {
        HashMap<BluetoothDeviceInfo, ConnectionState> states = getDeviceStates(intent);
        if (null == states || 0 == states.size()) {
            return;
        }

        HashMap<String, OBDDevice> devices = loadDevices(context);

        for (BluetoothDeviceInfo deviceInfo : states.keySet()) {
            ConnectionState state = states.get(deviceInfo);
            OBDDevice device = devices.get(deviceInfo.address);
            // States for addresses that are not stored are skipped, so a report never adds a new
            // device.
            if (device == null) {
                continue;
            }

            // Update the association on connect, or on disconnect of a device that was connected
            if (state == ConnectionState.CONNECTED) {
                updateAssociation(context, device);
            } else if(state == ConnectionState.DISCONNECTED && device.isConnected()) {
                updateAssociation(context, device);
            }
            // This runs after the association checks because the disconnect branch needs the
            // flag's previous value. CONNECTED sets the flag to true, and any other state sets it
            // to false.
            device.setConnected(state == ConnectionState.CONNECTED);
            devices.put(deviceInfo.address, device);
            Log.d(logTag, "Device " + deviceInfo.address + " is " + state.toString());
        }

        // Saved once after the loop. The broadcast that follows tells listeners to read storage
        // again.
        saveDevices(context, devices);

        // Notify anyone interested
        Intent obdDeviceIntent = new Intent("c.i.t.b.NOTIFY_DEVICE_CHANGED");
        LocalBroadcastManager.getInstance(context).sendBroadcast(obdDeviceIntent);
    }

    /**
     * Requests a connection for each device in turn; the token and user id are not passed on to
     * the service.
     */
    private static void startService(Context context, BluetoothDeviceInfo[] deviceInfo, String token, String userId) {
        for (BluetoothDeviceInfo info : deviceInfo) {
            requestConnect(context, info);
        }
    }


    /**
     * Takes its context from the first argument given to execute. It finds the vehicle whose OBD
     * device id equals deviceAddress, then updates that association's last connection date. If
     * finding or updating throws, it creates the association instead. It returns null when no
     * vehicle matches, when loading the vehicles fails, or when creation also fails.
     */
    private class DeviceAssociationTask extends CoroutineAsync<Context, Void, DeviceAssociation> {
        private Context context;
        private DeviceAssociationService helper;
        private String associationId;
        private String deviceAddress;

        DeviceAssociationTask(DeviceAssociationService helper, String associationId, String deviceAddress) {
            this.helper = helper;
            this.associationId = associationId;
            this.deviceAddress = deviceAddress;
        }

        @Override
        public DeviceAssociation doInBackground(Context... params) {
            context = params[0];
            String vehicleId;

            try {
                Automobiles autos = Automobiles.load();
                // Without a vehicles list there is nothing to match, so no association is touched.
                if(autos.getVehicles() == null) {
                    return null;
                }
                Automobiles.Vehicle match = null;
                for(Automobiles.Vehicle vehicle : autos.getVehicles()) {
                    OBDDevice obd = vehicle.getObdDevice();
                    if (obd != null && obd.getDeviceId().equals(deviceAddress)) {
                        match = vehicle;
                        break;
                    }
                }
                // No vehicle carries this device
                if (match == null) {
                    return null;
                }
                vehicleId = match.getVehicleId();
            } catch (NetworkException e) {
                Log.e(logTag, "Could not update association", e);
                return null;
            } catch (JSONException e) {
                Log.e(logTag, "Could not update association", e);
                return null;
            }

            try {
                // Associate the device
                DeviceAssociation association = helper.findAssociation(context, associationId, vehicleId, deviceAddress);
                return helper.updateLastConnectionDate(context, association);
            } catch (Exception e) {
                // Any failure in the find or update step, not only a network error, leads to an
                // attempt to create the association.
                try {

                    // Fall back to creating the association
                    return helper.createAssociation(context, associationId, vehicleId, deviceAddress);
                } catch (NetworkException ex) {
                    Log.e(logTag, "Could not update association", ex);
                } catch (JSONException ex) {
                    Log.e(logTag, "Could not update association", ex);
                }
            }

            // Reached only when creating the association also threw a network or JSON error.
            return null;
        }

        @Override
        public void onPostExecute(DeviceAssociation association) {
            super.onPostExecute(association);
        }
    }
}
