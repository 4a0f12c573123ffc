/*
 * Declares the permissions screen's data-binding base: five permission switches, related texts, a
 * divider, and the PermissionsViewModel variable read back through getViewModel. A subclass
 * locates the views and passes them in the constructor's fixed parameter order, then keeps the
 * model current through setViewModel.
 */
package com.melriro.telematics.binding;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ViewDataBinding;

import com.melriro.telematics.data.permission.PermissionsViewModel;

public abstract class PermissionsBindingBase extends ViewDataBinding {
    public final SwitchCompat activitySwitch;
    public final TextView activityText;
    public final SwitchCompat backgroundSwitch;
    public final TextView bluetoothText;
    public final SwitchCompat bluetoothSwitch;
    public final TextView activityExplanationText;
    public final TextView bluetoothExplanationText;
    public final SwitchCompat locationSwitch;
    public final SwitchCompat notificationSwitch;
    public final View divider;
    /**
     * Null until a subclass's setViewModel stores a model here.
     */
    protected PermissionsViewModel viewModel;

    /**
     * The argument order must match the subclass's call exactly, because many parameters share a
     * type; swapping locationSwitch and bluetoothSwitch would still compile but bind the wrong
     * views. activityText, bluetoothText and divider come from the permissionsTvActivity,
     * permissionsTvBluetooth and permissionsSeparationBluetooth arguments.
     */
    protected PermissionsBindingBase(Object _bindingComponent, View _root, int _localFieldCount, TextView permissionTvExplanation, SwitchCompat locationSwitch, SwitchCompat bluetoothSwitch, SwitchCompat backgroundSwitch, SwitchCompat notificationSwitch, SwitchCompat activitySwitch, View permissionsSeparationBackground, View permissionsSeparationBluetooth, View permissionsSeparationLocation, View permissionsSeparationLocationPermission, TextView permissionsTvActivity, TextView permissionsTvActivityExplanation, TextView permissionsTvBackground, TextView permissionsTvBackgroundExplanation, TextView permissionsTvBluetooth, TextView permissionsTvBluetoothExplanation, TextView permissionsTvLocation, TextView permissionsTvLocationExplanation, TextView permissionsTvLocationPermissionExplanation, TextView permissionsTvLocationServices, Toolbar toolbar) {
        super(_bindingComponent, _root, _localFieldCount);
        this.activitySwitch = activitySwitch;
        this.activityText = permissionsTvActivity;
        this.backgroundSwitch = backgroundSwitch;
        this.bluetoothText = permissionsTvBluetooth;
        this.bluetoothSwitch = bluetoothSwitch;
        this.activityExplanationText = permissionsTvActivityExplanation;
        this.bluetoothExplanationText = permissionsTvBluetoothExplanation;
        this.locationSwitch = locationSwitch;
        this.notificationSwitch = notificationSwitch;
        this.divider = permissionsSeparationBluetooth;
    }

    public abstract void setViewModel(PermissionsViewModel viewModel);

    public PermissionsViewModel getViewModel() {
        return viewModel;
    }
}
