/*
 * Builds a confirmation dialog with the Bluetooth warning strings, and its positive button opens
 * the system Bluetooth settings screen. OBDManager.checkAndStartService shows it when there is no
 * Bluetooth adapter or Bluetooth is off.
 */
package com.melriro.telematics.bluetoothOBD;

import android.content.Context;
import android.content.Intent;

import com.melriro.telematics.setup.StringResourceIds;
import com.melriro.telematics.screens.ConfirmDialogBuilder;

public class BluetoothSettingsDialog extends ConfirmDialogBuilder {
    public BluetoothSettingsDialog(final Context context) {
        super(
                context,
                StringResourceIds.bt_obd_warning_title,
                StringResourceIds.bt_obd_warning_message,
                StringResourceIds.bt_obd_warning_settings,
                StringResourceIds.bt_obd_warning_cancel);
        // Only onPositive is overridden; the other callbacks keep ForwardingListener's own
        // behavior.
        setListener(new ConfirmDialogBuilder.ForwardingListener() {
            @Override
            public void onPositive() {
                Intent intent = new Intent(android.provider.Settings.ACTION_BLUETOOTH_SETTINGS);
                context.startActivity(intent);
            }
        });
    }
}
