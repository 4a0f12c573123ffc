/*
 * Declares the device-info data-binding base with six label TextViews and three variables: a
 * PermissionsViewModel, an ExternalDevice and a device name. Concrete subclasses supply those
 * variables through the abstract setters.
 */
package com.melriro.telematics.binding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.norsatia.mobile.devices.ExternalDevice;
import com.melriro.telematics.data.permission.PermissionsViewModel;

public abstract class DeviceInfoBindingBase extends ViewDataBinding {
    public final TextView label1;
    public final TextView label2;
    public final TextView label3;
    public final TextView label4;
    public final TextView label5;
    public final TextView label6;
    protected PermissionsViewModel viewModel;
    protected ExternalDevice device;
    protected String deviceName;

    /**
     * The first five labels come from the tvLabel parameters and the sixth from label6. The three
     * variable fields start null and are left for subclasses to assign.
     */
    protected DeviceInfoBindingBase(Object _bindingComponent, View _root, int _localFieldCount, TextView tvLabel1, TextView tvLabel2, TextView tvLabel3, TextView tvLabel4, TextView tvLabel5, TextView label6) {
        super(_bindingComponent, _root, _localFieldCount);
        this.label1 = tvLabel1;
        this.label2 = tvLabel2;
        this.label3 = tvLabel3;
        this.label4 = tvLabel4;
        this.label5 = tvLabel5;
        this.label6 = label6;
    }

    public abstract void setViewModel(PermissionsViewModel viewModel);

    public abstract void setDevice(ExternalDevice device);

    public abstract void setDeviceName(String deviceName);
}
