/*
 * Binds a list of ExternalDevice objects to data-bound item_device rows in a RecyclerView.
 * onCreateViewHolder inflates each row as a DeviceInfoBindingBase, which DeviceViewHolder keeps.
 * onBindViewHolder then fills that binding from the device at the position: it sets the view model
 * and device, takes a vehicle name from the Automobiles singleton, and sets the type label, the
 * status dot and the connected or disconnected text. The status depends on a discarded-trip count
 * read from preferences and on limits from AppConfig, so it is shared by all rows, while the
 * battery level is read per device.
 */
package com.melriro.telematics.screens.devicelist;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.norsatia.mobile.devices.ExternalDevice;
import com.melriro.telematics.AppConfig;
import com.melriro.telematics.ColorRes;
import com.melriro.telematics.drawable.DrawableResources;
import com.melriro.telematics.LayoutRes;
import com.melriro.telematics.setup.StringResourceIds;
import com.melriro.telematics.binding.DeviceInfoBindingBase;
import com.melriro.telematics.data.Automobiles;
import com.melriro.telematics.data.permission.PermissionsViewModel;
import com.melriro.utility.android.PreferenceHelper;

import java.util.ArrayList;

public final class DeviceListAdapter
extends RecyclerView.Adapter<DeviceListAdapter.DeviceViewHolder> {
    /**
     * Serves both as the binding's view model and as the resolver for label strings; when it is
     * null, the type and status labels get null text.
     */
    private PermissionsViewModel stringResolver;
    /**
     * Kept by reference as passed to the constructor; getItemCount and every bind read it
     * directly, so changes the caller makes reach the screen only after the adapter is notified.
     */
    private ArrayList<ExternalDevice> devices;

    public DeviceListAdapter(PermissionsViewModel permissionsViewModel, ArrayList<ExternalDevice> externalDeviceList) {
        this.devices = externalDeviceList;
        this.stringResolver = permissionsViewModel;
    }

    @Override
    public void onBindViewHolder(DeviceViewHolder viewHolder, int position) {
        // The holder may still carry a previous device's data, so each bind overwrites every value
        // it touches rather than relying on defaults.
        viewHolder.getItemDeviceBinding().setViewModel(this.stringResolver);
        viewHolder.getItemDeviceBinding().setDevice(this.devices.get(position));
        Automobiles automobiles = Automobiles.getInstance();
        ExternalDevice externalDevice = this.devices.get(position);
        // The vehicle name replaces the device name only when Automobiles knows the device's
        // vehicle id. With no match, the device name goes back to null, as in a freshly created row.
        if (automobiles.getVehicle(externalDevice.getVehicleId()) != null) {
            DeviceInfoBindingBase deviceInfoBindingBase = viewHolder.getItemDeviceBinding();
            Automobiles.Vehicle vehicle = Automobiles.getInstance().getVehicle(this.devices.get(position).getVehicleId());
            deviceInfoBindingBase.setDeviceName(vehicle.getName());
        } else {
            viewHolder.getItemDeviceBinding().setDeviceName(null);
        }
        View root = viewHolder.getItemDeviceBinding().getRoot();
        // Without a context the preference and config lookups are skipped, and the type, dot and
        // status labels keep whatever an earlier bind left on them.
        if (root.getContext() != null) {
            // The count is read from shared preferences on every bind and does not depend on the
            // device, so all rows show connected together or disconnected together.
            int discardedTripCount = PreferenceHelper.getInt(root.getContext(), "countTripsDiscarded");
            long discardedTripLimit = AppConfig.getInstance(root.getContext()).getDiscardedTripValues();
            // Devices are compared against this threshold with a strict greater-than, so a level
            // equal to it counts as low: with a threshold of 20, a level of 20 gives the red dot
            // and 21 the green one.
            long lowBatteryLevel = AppConfig.getInstance(root.getContext()).getWedgeLowBatteryLevel();
            PermissionsViewModel resolver = this.stringResolver;
            // WedgeDevice and the two dongle types get fixed resolved labels; any other type shows
            // its own type name.
            if (this.devices.get(position).isDeviceType("WedgeDevice")) {
                TextView deviceTypeView = viewHolder.getItemDeviceBinding().label4;
                deviceTypeView.setText(resolver != null ? resolver.getString(StringResourceIds.driveDot_device) : null);
            } else if (this.devices.get(position).isDeviceType("12VDongle") || this.devices.get(position).isDeviceType("AclDevice")) {
                TextView deviceTypeView = viewHolder.getItemDeviceBinding().label4;
                deviceTypeView.setText(resolver != null ? resolver.getString(StringResourceIds.rescue_dongle) : null);
            } else {
                TextView deviceTypeView = viewHolder.getItemDeviceBinding().label4;
                deviceTypeView.setText(this.devices.get(position).getTypeName());
            }
            // Fewer discarded trips than the configured limit means the device counts as connected.
            if (discardedTripCount < discardedTripLimit) {
                // In the connected branch only WedgeDevice rows check the battery; every other
                // type gets the green dot and a green label1.
                if (this.devices.get(position).isDeviceType("WedgeDevice")) {
                    if (this.devices.get(position).getBatteryLevel() > lowBatteryLevel) {
                        viewHolder.getItemDeviceBinding().label2.setCompoundDrawablesWithIntrinsicBounds(DrawableResources.filled_circle_green, 0, 0, 0);
                        TextView statusLabel = viewHolder.getItemDeviceBinding().label1;
                        statusLabel.setTextColor(ContextCompat.getColor(viewHolder.getItemDeviceBinding().getRoot().getContext(), ColorRes.permissions_green));
                    } else {
                        viewHolder.getItemDeviceBinding().label2.setCompoundDrawablesWithIntrinsicBounds(DrawableResources.filled_circle_red, 0, 0, 0);
                        TextView statusLabel = viewHolder.getItemDeviceBinding().label1;
                        statusLabel.setTextColor(ContextCompat.getColor(viewHolder.getItemDeviceBinding().getRoot().getContext(), ColorRes.permissions_red));
                    }
                } else {
                    viewHolder.getItemDeviceBinding().label2.setCompoundDrawablesWithIntrinsicBounds(DrawableResources.filled_circle_green, 0, 0, 0);
                    TextView statusLabel = viewHolder.getItemDeviceBinding().label1;
                    statusLabel.setTextColor(ContextCompat.getColor(viewHolder.getItemDeviceBinding().getRoot().getContext(), ColorRes.permissions_green));
                }
                // label3 turns green with the connected text whichever dot was chosen above.
                TextView deviceStatusView = viewHolder.getItemDeviceBinding().label3;
                deviceStatusView.setTextColor(ContextCompat.getColor(viewHolder.getItemDeviceBinding().getRoot().getContext(), ColorRes.permissions_green));
                deviceStatusView.setText(resolver != null ? resolver.getString(StringResourceIds.str_connected) : null);
            } else {
                // In the disconnected branch every device type checks the battery, but the result
                // ends up deciding only label1's color, because the dot is set again below.
                if (this.devices.get(position).getBatteryLevel() > lowBatteryLevel) {
                    viewHolder.getItemDeviceBinding().label2.setCompoundDrawablesWithIntrinsicBounds(DrawableResources.filled_circle_green, 0, 0, 0);
                    TextView statusLabel = viewHolder.getItemDeviceBinding().label1;
                    statusLabel.setTextColor(ContextCompat.getColor(viewHolder.getItemDeviceBinding().getRoot().getContext(), ColorRes.permissions_green));
                } else {
                    viewHolder.getItemDeviceBinding().label2.setCompoundDrawablesWithIntrinsicBounds(DrawableResources.filled_circle_red, 0, 0, 0);
                    TextView statusLabel = viewHolder.getItemDeviceBinding().label1;
                    statusLabel.setTextColor(ContextCompat.getColor(viewHolder.getItemDeviceBinding().getRoot().getContext(), ColorRes.permissions_red));
                }
                TextView deviceStatusView = viewHolder.getItemDeviceBinding().label3;
                deviceStatusView.setTextColor(ContextCompat.getColor(viewHolder.getItemDeviceBinding().getRoot().getContext(), ColorRes.permissions_red));
                // Overrides the dot chosen by the battery check, so a disconnected row always
                // shows the red dot even when label1 is green.
                viewHolder.getItemDeviceBinding().label2.setCompoundDrawablesWithIntrinsicBounds(DrawableResources.filled_circle_red, 0, 0, 0);
                deviceStatusView.setText(resolver != null ? resolver.getString(StringResourceIds.str_disconnected) : null);
            }
        }
    }

    @Override
    public DeviceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without attaching to the parent, since RecyclerView attaches rows itself;
        // viewType is not used because every row has this layout, and the cast requires the
        // binding for item_device to be a DeviceInfoBindingBase.
        ViewDataBinding binding = DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()), LayoutRes.item_device, parent, false);
        return new DeviceViewHolder((DeviceInfoBindingBase) binding);
    }

    @Override
    public int getItemCount() {
        return this.devices.size();
    }

    /**
     * Keeps the row's binding so each bind reaches the labels through it instead of looking views
     * up.
     */
    public static final class DeviceViewHolder
    extends RecyclerView.ViewHolder {
        private DeviceInfoBindingBase binding;

        public DeviceViewHolder(DeviceInfoBindingBase itemDeviceBinding) {
            super(itemDeviceBinding.getRoot());
            this.binding = itemDeviceBinding;
        }

        public final DeviceInfoBindingBase getItemDeviceBinding() {
            return this.binding;
        }
    }
}
