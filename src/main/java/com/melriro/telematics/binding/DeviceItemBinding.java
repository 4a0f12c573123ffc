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

/**
 * Abstract base for the device row binding. It holds the view references, and subclasses supply
 * the binding logic through the two setters.
 */
public abstract class DeviceItemBinding extends ViewDataBinding {

    protected PermissionItem presenter;
    protected PermissionsViewModel viewModel;

    public final View bottomDivider;
    public final Button permissionButton;
    public final ImageView permissionIcon;
    public final SwitchCompat enableSwitch;
    public final TextView subtitleText;
    public final ImageView infoIcon;
    public final LinearLayout permissionsLayout;
    public final LinearLayout infoLayout;
    public final LinearLayout instructionsLayout;
    public final RecyclerView devicesRecycler;
    public final View topDivider;
    public final TextView batteryPercentText;
    public final TextView statusText;
    public final TextView hintText;
    public final TextView lastSeenText;
    public final TextView nameText;
    public final TextView serialText;
    public final TextView typeText;
    public final TextView titleText;

    /**
     * localFieldCount is the number of observable fields the subclass can register. The view
     * arguments are stored once here and never reassigned.
     */
    protected DeviceItemBinding(Object bindingComponent, View root, int localFieldCount, View bottomDivider,
                                Button permissionButton, ImageView permissionIcon, SwitchCompat enableSwitch,
                                TextView subtitleText, ImageView infoIcon, LinearLayout permissionsLayout,
                                LinearLayout infoLayout, LinearLayout instructionsLayout, RecyclerView devicesRecycler,
                                View topDivider, TextView batteryPercentText, TextView statusText,
                                TextView hintText, TextView lastSeenText, TextView nameText, TextView serialText,
                                TextView typeText, TextView titleText) {
        super(bindingComponent, root, localFieldCount);
        this.bottomDivider = bottomDivider;
        this.permissionButton = permissionButton;
        this.permissionIcon = permissionIcon;
        this.enableSwitch = enableSwitch;
        this.subtitleText = subtitleText;
        this.infoIcon = infoIcon;
        this.permissionsLayout = permissionsLayout;
        this.infoLayout = infoLayout;
        this.instructionsLayout = instructionsLayout;
        this.devicesRecycler = devicesRecycler;
        this.topDivider = topDivider;
        this.batteryPercentText = batteryPercentText;
        this.statusText = statusText;
        this.hintText = hintText;
        this.lastSeenText = lastSeenText;
        this.nameText = nameText;
        this.serialText = serialText;
        this.typeText = typeText;
        this.titleText = titleText;
    }

    /**
     * Implementations register the view model for change notifications and schedule a rebind.
     */
    public abstract void setViewModel(PermissionsViewModel viewModel);

    /**
     * Implementations store the presenter and schedule a rebind of the presenter-driven views.
     */
    public abstract void setPresenter(PermissionItem presenter);
}
