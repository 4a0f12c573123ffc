/*
 * Scans over Bluetooth Low Energy for any device in a given collection, matching by address, and
 * hands the found device, or null on scan failure, start failure, timeout or when no filter could
 * be built, to a DeviceCallback. The scanner, its callback and the timeout timer live in fields
 * while a scan runs, and stopScan tears all three down before results are reported. Addresses
 * whose final colon-separated segment is longer than two characters lose their last character,
 * both when filters are built and when a match is reported. Device verification completes
 * immediately without any scan.
 */
package com.norsatia.mobile.devices.bluetooth;

import android.content.Context;

import com.norsatia.mobile.devices.DeviceCallback;
import com.norsatia.mobile.devices.ExternalDevice;
import com.norsatia.mobile.devices.ExternalDevices;
import com.norsatia.mobile.devices.check.VerifyCallback;

import lib.common.util.log.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import no.nordicsemi.android.support.v18.scanner.BluetoothLeScannerCompat;
import no.nordicsemi.android.support.v18.scanner.ScanCallback;
import no.nordicsemi.android.support.v18.scanner.ScanFilter;
import no.nordicsemi.android.support.v18.scanner.ScanResult;
import no.nordicsemi.android.support.v18.scanner.ScanSettings;

/**
 * Holds the state of at most one scan in its fields; starting a second scan while one runs
 * overwrites them.
 */
public class AllianzBleProvider extends BluetoothLeProvider {
    private static final String logTag = AllianzBleProvider.class.getSimpleName();

    /**
     * Created only when a nonzero timeout is given; cleared by stopScan.
     */
    private Timer scanTimer;

    private BluetoothLeScannerCompat bleScanner;
    /**
     * Set when a scan starts and nulled by stopScan, which stops the scanner only while both this
     * and bleScanner are non-null.
     */
    private ScanCallback scanCallback;

    @Override
    public void checkDevice(Context context, long timeoutMs, final DeviceCallback deviceCallback, VerifyCallback verifyCallback) {
        // Ignores the context, timeout and device callback and reports verification complete at
        // once.
        verifyCallback.onComplete();
    }

    @Override
    public void scanForDevices(Context context, final ExternalDevices devices, long timeoutMs, final DeviceCallback callback) {
        List<ScanFilter> scanFilters = new ArrayList<ScanFilter>();

        for (ExternalDevice e : devices) {
            if (e != null) {

               if (e.getAddress() != null) {
                   Logger.log(logTag, "Scan filter for " + e);

                   // Drop the last character when the final address segment is longer than two characters
                   String[] parts = e.getAddress().split(":");
                   // Example: "AA:BB:CC:DD:EE:FF0" has last segment "FF0" of length 3, so it
                   // becomes "AA:BB:CC:DD:EE:FF"; setAddress writes the trimmed value back before
                   // the filter below reads it.
                   if (parts.length > 0 && parts[parts.length - 1].length() > 2) {
                       e.setAddress(e.getAddress().substring(0, e.getAddress().length() - 1));
                   }
               }

               ScanFilter.Builder builder = new ScanFilter.Builder();
               builder.setDeviceAddress(e.getAddress());

               // One filter per non-null device, so an empty or all-null collection leaves the
               // list empty and takes the else branch.
               scanFilters.add(builder.build());
            }
        }

        if (scanFilters.size() > 0) {

            bleScanner = BluetoothLeScannerCompat.getScanner();

            // A report delay of 1000 ms makes the scanner deliver results in batches through
            // onBatchScanResults.
            final ScanSettings scanSettings = new  ScanSettings.Builder()
                    .setLegacy(false)
                    .setScanMode(2)
                    .setReportDelay(1000)
                    .setUseHardwareBatchingIfSupported(true)
                    .build();

            scanCallback = new ScanCallback() {
                @Override
                public void onBatchScanResults(List<ScanResult> results) {
                    // The loop continues after a match, so each further matching result in the
                    // same batch also reaches callback.onResult.
                    for (ScanResult res : results) {
                        if (res != null) {
                            String address = getDeviceAddress(res, true);
                            ExternalDevice device = devices.findByAddress(address);
                            if (device != null && device.getAddress() != null) {
                                String[] parts = device.getAddress().split(":");
                                if (parts.length > 0 && parts[parts.length - 1].length() > 2) {
                                    device.setAddress(device.getAddress().substring(0, device.getAddress().length() - 1));
                                }

                                Logger.log(logTag, "Scan reports " + device);

                                try {
                                    // Stopping first cancels the timeout timer and releases the
                                    // scanner before the caller is told of the match.
                                    stopScan();
                                } catch (IllegalStateException e) {
                                    e.printStackTrace();
                                }

                                callback.onResult(device);
                            }
                        }
                    }
                }

                @Override
                public void onScanFailed(int errorCode) {
                    Logger.log(logTag, "Scan failed " + errorCode);

                    try {
                        stopScan();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }

                    // A failed scan is reported the same way as a timeout: a null device.
                    callback.onResult(null);
                }

                @Override
                public void onScanResult(int callbackType, ScanResult result) {

                    // The second argument is false only when the result reports a lost match.
                    String address = getDeviceAddress(result, callbackType != ScanSettings.CALLBACK_TYPE_MATCH_LOST);

                    ExternalDevice device = devices.findByAddress(address);;

                    if (device != null) {

                        String[] parts = device.getAddress().split(":");
                        if (parts.length > 0 && parts[parts.length - 1].length() > 2) {
                            device.setAddress(device.getAddress().substring(0, device.getAddress().length() - 1));
                        }

                        Logger.log(logTag, "Scan reports " + device );

                        try {
                            stopScan();
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        }

                        callback.onResult(device);
                    }
                }
            };

            // If start fails, the caller gets null at once and no timer is scheduled.
            try {
                // If starting throws IllegalStateException, the scan is torn down and null is
                // reported before any timer is created.
                bleScanner.startScan(scanFilters, scanSettings, scanCallback);
            } catch  (IllegalStateException e) {
                try {
                    stopScan();
                } catch (IllegalStateException ex) {
                    ex.printStackTrace();
                }
                callback.onResult(null);
                return;
            }

            // A timeout of 0 schedules nothing, so the scan runs until a match or a failure.
            if (timeoutMs != 0) {
                scanTimer = new Timer();
                try {
                    // The task runs on the Timer's own thread; for timeoutMs 10000, the caller
                    // gets null about ten seconds after start unless stopScan cancelled the timer
                    // first.
                    scanTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            try {
                                stopScan();
                            } catch (IllegalStateException e) {
                                e.printStackTrace();
                            }

                            callback.onResult(null);
                        }
                    }, timeoutMs);
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                    Logger.logError(logTag, "verifyDevice: ", e);
                }
            }
        } else {

            Logger.log(logTag, "No supported devices");

            callback.onResult(null);
        }
    }

    /**
     * Called from the scan callbacks, the timer thread and the start-failure path; a repeat call
     * does nothing because the fields are already null.
     */
    private void stopScan() {
        if (scanTimer != null) {
            try {
                scanTimer.cancel();
            } catch (IllegalStateException e) {
                e.printStackTrace();
                Logger.logError(logTag, "stopVerifyScan: ", e);
            }

            scanTimer = null;
        }

        if (bleScanner != null && scanCallback != null) {

            Logger.log(logTag, "Stop scanner");

            try {
                bleScanner.stopScan(scanCallback);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Cleared in finally so that even when stopping throws, later calls skip the
                // scanner.
                scanCallback = null;
                bleScanner = null;
            }
        }
    }

    /**
     * Calls the superclass checkDevice, not this class's override, and swallows any exception it
     * throws, so the verify callback may then never be called.
     */
    protected void checkDeviceSafely(Context context, long timeoutMs, final DeviceCallback deviceCallback, VerifyCallback verifyCallback) {
        try {
            super.checkDevice(context, timeoutMs, deviceCallback, verifyCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
