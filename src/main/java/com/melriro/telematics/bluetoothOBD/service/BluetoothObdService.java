/*
 * Turns connect and disconnect requests into serial links, one per dongle address, and reports the
 * outcome. Local broadcasts and start commands both land in one receiver, which dispatches by
 * action. Each connect runs on its own thread: its socket sits in attempts while it blocks, then
 * moves into sockets, or null goes there on failure. reportStates reads only sockets, and keys are
 * never removed, so a dongle once tried stays listed, as DISCONNECTED when its socket is null or
 * closed. Each map is guarded by its own lock, and no code holds both at once.
 */
package com.melriro.telematics.bluetoothOBD.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.melriro.telematics.bluetoothOBD.OBDManager;

import java.util.HashMap;
import java.util.UUID;

/**
 * Keeps the Bluetooth links to the paired OBD dongles. OBDManager talks to it through local
 * broadcasts made by the create...Intent methods (a connect request also as a start command);
 * after each connect or disconnect it sends the map of device to ConnectionState back to
 * OBDManager, under the action and extra OBDManager reads.
 */
public class BluetoothObdService extends Service {
    private static final String TAG = BluetoothObdService.class.getSimpleName();
    private static final String ACTION_DEVICE_REQUEST = "c.i.t.b.s.DEVICE_REQUEST";
    private static final String ACTION_START = "c.i.t.b.s.START";
    private static final String ACTION_CONNECT = "c.i.t.b.s.CONNECT";
    private static final String ACTION_DISCONNECT = "c.i.t.b.s.DISCONNECT";
    private static final String ACTION_DISCONNECT_ALL = "c.i.t.b.s.DISCONNECT_ALL";
    private static final String EXTRA_DEVICE = "device";
    /** The serial-port profile that OBD dongles speak. */
    private static final UUID SERIAL_PORT = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    /**
     * Keyed by device address, as BluetoothDeviceInfo.equals compares. A null value marks a dongle
     * whose link failed or was closed; it is kept so reports still list it.
     */
    private final HashMap<BluetoothDeviceInfo, BluetoothSocket> sockets = new HashMap<>();
    /** The sockets still connecting, which a disconnect request drops. */
    private final HashMap<BluetoothDeviceInfo, BluetoothSocket> attempts = new HashMap<>();

    /**
     * Any other action, such as START, only re-sends the current states. A connect or device
     * request without a device extra does nothing, because connect returns on null.
     */
    private final BroadcastReceiver requestReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            BluetoothDeviceInfo device = (BluetoothDeviceInfo) intent.getSerializableExtra(EXTRA_DEVICE);
            String action = intent.getAction();
            if (ACTION_CONNECT.equals(action) || ACTION_DEVICE_REQUEST.equals(action)) {
                connect(device);
            } else if (ACTION_DISCONNECT.equals(action)) {
                // DISCONNECT carries no device, so it drops every pending attempt, not just one.
                dropAttempts();
            } else if (ACTION_DISCONNECT_ALL.equals(action)) {
                disconnectAll();
            } else {
                reportStates();
            }
        }
    };

    public static Intent createDeviceRequestIntent(BluetoothDeviceInfo deviceInfo) {
        return new Intent(ACTION_DEVICE_REQUEST).putExtra(EXTRA_DEVICE, deviceInfo);
    }

    public static Intent createStartIntent() {
        return new Intent(ACTION_START);
    }

    public static Intent createConnectIntent(BluetoothDeviceInfo deviceInfo) {
        return new Intent(ACTION_CONNECT).putExtra(EXTRA_DEVICE, deviceInfo);
    }

    public static Intent createDisconnectIntent() {
        return new Intent(ACTION_DISCONNECT);
    }

    public static Intent createDisconnectAllIntent() {
        return new Intent(ACTION_DISCONNECT_ALL);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter filter = new IntentFilter();
        for (String action : new String[] {ACTION_DEVICE_REQUEST, ACTION_START, ACTION_CONNECT, ACTION_DISCONNECT, ACTION_DISCONNECT_ALL}) {
            filter.addAction(action);
        }
        // Registered through LocalBroadcastManager, so only broadcasts sent inside the app's
        // process reach this receiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(requestReceiver, filter);
    }

    @Override
    public void onDestroy() {
        // Unregistering first stops new connect requests from arriving while the links are being
        // closed.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(requestReceiver);
        disconnectAll();
        super.onDestroy();
    }

    /**
     * A start carrying one of the request intents (a connect request) is handled like its
     * broadcast.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getAction() != null) {
            requestReceiver.onReceive(this, intent);
        }
        // START_STICKY asks the system to recreate the service after it is killed. Such a restart
        // can bring a null intent, which the check above skips.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Opens the serial link off the main thread; a dongle out of range, or Bluetooth off, is
     * reported as DISCONNECTED.
     */
    private void connect(BluetoothDeviceInfo device) {
        if (device == null) {
            return;
        }
        // socket.connect blocks until the link is made or fails, so it runs here rather than on
        // the main thread, where the receiver is called.
        new Thread(() -> {
            BluetoothSocket socket = null;
            try {
                BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                // With no Bluetooth the adapter is null and this line throws. The catch handles
                // it, so the dongle ends up stored as a failed link.
                socket = adapter.getRemoteDevice(device.address).createRfcommSocketToServiceRecord(SERIAL_PORT);
                synchronized (attempts) {
                    // Recorded before connect is called, so dropAttempts can close the socket and
                    // make the blocking connect throw.
                    attempts.put(device, socket);
                }
                socket.connect();
            } catch (Exception e) {
                Log.w(TAG, "No link to " + device.address, e);
                if (socket != null) {
                    try {
                        socket.close();
                    } catch (Exception closeError) {
                        Log.w(TAG, "close", closeError);
                    }
                }
                socket = null;
            }
            synchronized (attempts) {
                attempts.remove(device);
            }
            synchronized (sockets) {
                // A second connect for the same address replaces the earlier socket and closes it
                // unless it is the same object. A failed attempt stores null, so an earlier
                // working link to that address is closed as well.
                BluetoothSocket previous = sockets.put(device, socket);
                if (previous != null && previous != socket) {
                    try {
                        previous.close();
                    } catch (Exception e) {
                        Log.w(TAG, "close", e);
                    }
                }
            }
            reportStates();
        }).start();
    }

    /**
     * Ends the connection attempts in progress (each is then reported DISCONNECTED); the links
     * already made stay.
     */
    private void dropAttempts() {
        // Holding the lock stops connect threads from adding or removing entries while they are
        // closed. Each closed attempt's thread then runs its catch and reports its dongle
        // DISCONNECTED.
        synchronized (attempts) {
            for (BluetoothSocket socket : attempts.values()) {
                try {
                    socket.close();
                } catch (Exception e) {
                    Log.w(TAG, "close", e);
                }
            }
        }
    }

    private void disconnectAll() {
        synchronized (sockets) {
            for (BluetoothSocket socket : sockets.values()) {
                try {
                    if (socket != null) {
                        socket.close();
                    }
                } catch (Exception e) {
                    Log.w(TAG, "close", e);
                }
            }
            // The keys stay with null values, so the next report still lists every known dongle,
            // as DISCONNECTED, instead of dropping it.
            sockets.replaceAll((device, socket) -> null);
        }
        reportStates();
    }

    private void reportStates() {
        // CONNECTING is never produced here. A dongle in mid-attempt is either absent from sockets
        // or still holds its previous socket, and is reported from that.
        HashMap<BluetoothDeviceInfo, ConnectionState> states = new HashMap<>();
        synchronized (sockets) {
            for (BluetoothDeviceInfo device : sockets.keySet()) {
                BluetoothSocket socket = sockets.get(device);
                states.put(device, socket != null && socket.isConnected() ? ConnectionState.CONNECTED : ConnectionState.DISCONNECTED);
            }
        }
        // Sent twice: once addressed to the OBDManager component, and once limited to this app's
        // package for any other receiver.
        sendBroadcast(new Intent("").setClass(this, OBDManager.class).putExtra("", states));
        sendBroadcast(new Intent("").setPackage(getPackageName()).putExtra("", states));
    }
}
