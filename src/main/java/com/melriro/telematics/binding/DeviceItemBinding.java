/*
 * Declares the binding contract for one permission or device row. It holds final references to
 * every view of the row and to two bound variables, a presenter item and a view model. Concrete
 * subclasses such as DeviceSettingsBinding look up the views, pass them through the constructor,
 * and implement the two setters so that assigning a variable schedules a rebind.
 */
package com.melriro.telematics.binding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.melriro.telematics.data.permission.PermissionItem;
import com.melriro.telematics.data.permission.PermissionsViewModel;

public abstract class DeviceItemBinding extends ViewDataBinding {

    /**
     * Both bound variables are protected so that subclass setters can store them and
     * executeBindings can read them. Either may be null until it is set.
     */
    protected PermissionItem presenter;
    protected PermissionsViewModel viewModel;

    /**
     * View references are final and assigned once by the constructor, so they stay tied to the
     * inflated row for the life of the binding.
     */
    public final View bottomDivider;
    public final Button btnGoToSettings;
    public final ImageView permissionIcon;
    public final SwitchCompat itemPermissionsSwitch;
    public final TextView txtHelpHeader;
    public final ImageView ivInfo;
    public final LinearLayout permissionsLayout;
    public final LinearLayout linearLayoutInfo;
    public final LinearLayout linearLayoutInstructions;
    public final RecyclerView recyclerViewDevices;
    public final View topDivider;
    public final TextView txtBatteryPercent;
    public final TextView txtWarning;
    public final TextView hintText;
    public final TextView lastSeenText;
    public final TextView nameText;
    public final TextView serialText;
    public final TextView typeText;
    public final TextView titleText;

    /**
     * Views arrive in a fixed parameter order. A subclass that casts an array of mapped views must
     * pass them in this same order, or a view lands in the wrong field. localFieldCount is the
     * number of observable slots the base binding tracks.
     */
    protected DeviceItemBinding(Object bindingComponent, View root, int localFieldCount, View bottomDivider,
                                Button btnGoToSettings, ImageView permissionIcon, SwitchCompat itemPermissionsSwitch,
                                TextView txtHelpHeader, ImageView ivInfo, LinearLayout permissionsLayout,
                                LinearLayout linearLayoutInfo, LinearLayout linearLayoutInstructions, RecyclerView recyclerViewDevices,
                                View topDivider, TextView txtBatteryPercent, TextView txtWarning,
                                TextView hintText, TextView lastSeenText, TextView nameText, TextView serialText,
                                TextView typeText, TextView titleText) {
        super(bindingComponent, root, localFieldCount);
        this.bottomDivider = bottomDivider;
        this.btnGoToSettings = btnGoToSettings;
        this.permissionIcon = permissionIcon;
        this.itemPermissionsSwitch = itemPermissionsSwitch;
        this.txtHelpHeader = txtHelpHeader;
        this.ivInfo = ivInfo;
        this.permissionsLayout = permissionsLayout;
        this.linearLayoutInfo = linearLayoutInfo;
        this.linearLayoutInstructions = linearLayoutInstructions;
        this.recyclerViewDevices = recyclerViewDevices;
        this.topDivider = topDivider;
        this.txtBatteryPercent = txtBatteryPercent;
        this.txtWarning = txtWarning;
        this.hintText = hintText;
        this.lastSeenText = lastSeenText;
        this.nameText = nameText;
        this.serialText = serialText;
        this.typeText = typeText;
        this.titleText = titleText;
    }

    /**
     * DeviceSettingsBinding implements this by registering the view model for observation, setting
     * its dirty bit and requesting a rebind.
     */
    public abstract void setViewModel(PermissionsViewModel viewModel);

    /**
     * Returns the stored presenter directly. Reading it marks nothing dirty and schedules no
     * rebind.
     */
    public PermissionItem getPresenter() {
        return presenter;
    }

    /**
     * DeviceSettingsBinding implements this by storing the item, setting its dirty bit and
     * requesting a rebind.
     */
    public abstract void setPresenter(PermissionItem presenter);
}
