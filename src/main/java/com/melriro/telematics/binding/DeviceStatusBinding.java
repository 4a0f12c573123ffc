/*
 * Binds a device status row to three inherited variables: a device, a display name and a
 * PermissionsViewModel. Each setter sets its bit in a dirty mask and requests a rebind.
 * executeBindings snapshots the mask, derives the title, battery and info texts and their
 * visibilities, and writes only the labels whose inputs changed. The view model is observed
 * through field slot 0. The device and the name are picked up only when their setters run.
 */
package com.melriro.telematics.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.norsatia.mobile.devices.ExternalDevice;
import com.melriro.telematics.BindingVariables;
import com.melriro.telematics.drawable.ViewIds;
import com.melriro.telematics.data.permission.PermissionsViewModel;

public class DeviceStatusBinding extends DeviceInfoBindingBase {

    private static final ViewDataBinding.IncludedLayouts includes = null;
    private static final SparseIntArray viewsWithIds;

    static {
        // Only the status text view is found by id, at slot 6. The other slots come from the
        // layout's binding tags.
        viewsWithIds = new SparseIntArray();
        viewsWithIds.put(ViewIds.txt_device_status, 6);
    }

    // Dirty bits: 0x1 view model, 0x2 device name, 0x4 device, 0x8 everything
    private long dirtyFlags = -1L;
    private final RelativeLayout rootLayout;

    public DeviceStatusBinding(final DataBindingComponent bindingComponent, final View root) {
        // Maps seven views in one pass. Slot 0 is the root layout.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, includes, viewsWithIds));
    }

    private DeviceStatusBinding(DataBindingComponent bindingComponent, View root, Object[] views) {
        // Slots are passed in the order the base constructor expects. One observable slot is
        // reserved, for the view model.
        super(bindingComponent, root, 1, (TextView) views[3], (TextView) views[1], (TextView) views[6], (TextView) views[5], (TextView) views[4], (TextView) views[2]);
        rootLayout = (RelativeLayout) views[0];
        rootLayout.setTag(null);
        label1.setTag(null);
        label2.setTag(null);
        label4.setTag(null);
        label5.setTag(null);
        label6.setTag(null);
        setRootTag(root);
        // Sets the all bit 0x8 so the first pass fills every label.
        invalidateAll();
    }

    @Override
    protected boolean onFieldChange(final int localFieldId, final Object object, final int fieldId) {
        switch (localFieldId) {
            case 0:
                return onChangeViewModel((PermissionsViewModel) object, fieldId);
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long flags;
        synchronized (this) {
            flags = dirtyFlags;
            dirtyFlags = 0L;
        }
        String deviceName = this.deviceName;
        PermissionsViewModel viewModel = this.viewModel;
        ExternalDevice device = this.device;
        // 0xe covers a name change, a device change or full invalidation. Example: the name Car
        // gives the prefix "Car - ". String concatenation turns a null name into the text null.
        long flagDiff = flags & 0xeL;
        String namePrefix = flagDiff != 0L ? deviceName + " - " : null;
        String infoPrefix;
        String batteryLabel;
        // 0xd covers view model, device or full invalidation. The firmware prefix ends with a
        // space, and a null view model puts the text null before it. The battery label also needs
        // the view-model or all bit (0x9).
        if ((flags & 0xdL) != 0L) {
            infoPrefix = (viewModel != null ? viewModel.getDriveDotFirmware() : null) + " ";
            batteryLabel = (flags & 9L) != 0L && viewModel != null ? viewModel.getDriveDotBatteryStatus() : null;
        } else {
            batteryLabel = null;
            infoPrefix = null;
        }
        int gone = 8;
        boolean isWedge;
        String batteryText;
        int batteryVisibility;
        int nonWedgeVisibility;
        String deviceTitle;
        String infoText;
        String info;
        if ((flags & 0xfL) != 0L) {
            if (flagDiff != 0L) {
                // Joins the name prefix with the device identifier. A null device contributes the
                // text null.
                deviceTitle = namePrefix + (device != null ? device.getIdentifier() : null);
            } else {
                deviceTitle = null;
            }
            // 0xc covers a device change or full invalidation. Only then are the battery level and
            // device type read, and a null device counts as a non-wedge device at level 0.
            long flagTmp = flags & 0xcL;
            if (flagTmp != 0L) {
                int batteryLevel;
                if (device != null) {
                    batteryLevel = device.getBatteryLevel();
                    isWedge = device.isOfType("WedgeDevice");
                } else {
                    isWedge = false;
                    batteryLevel = 0;
                }
                if (flagTmp != 0L) {
                    // Bit 0x80 marks a wedge device for the showInfo test below.
                    if (isWedge) {
                        flags |= 0x80;
                        flags = flags | 0x200 | 0x2000;
                    } else {
                        flags |= 0x40;
                        flags = flags | 0x100 | 0x1000;
                    }
                }
                // Example: level 80 gives "80 %". The battery views are visible (0) only for a
                // wedge device, and label4 only for other devices. Here 8 is View.GONE.
                batteryText = (batteryLevel + " %");
                batteryVisibility = isWedge ? 0 : 8;
                nonWedgeVisibility = isWedge ? 8 : 0;
            } else {
                isWedge = false;
                batteryVisibility = 0;
                nonWedgeVisibility = 0;
                batteryText = null;
            }
            if ((flags & 0xdL) != 0L) {
                if (device != null) {
                    info = device.getInfo();
                } else {
                    info = null;
                }
                // Prefix and device info are concatenated, and a null info ends the text with
                // null.
                infoText = infoPrefix + info;
            } else {
                infoText = null;
                info = null;
            }
        } else {
            isWedge = false;
            batteryVisibility = 0;
            nonWedgeVisibility = 0;
            infoText = null;
            deviceTitle = null;
            batteryText = null;
            info = null;
        }
        // label5 is shown only when the device or all bit is set, the device is a wedge type, and
        // its info is non-null and non-empty. Example: a wedge device with empty info gets
        // showInfo true but hasInfo false, so label5 is hidden (8).
        boolean showInfo = (flags & 0x80L) != 0L && info != null;
        long wedgeFlags = flags & 0xcL;
        if (wedgeFlags != 0L) {
            if (!isWedge) {
                showInfo = false;
            }
            if (wedgeFlags != 0L) {
                if (showInfo) {
                    flags |= 0x800L;
                } else {
                    flags |= 0x400L;
                }
            }
        } else {
            showInfo = false;
        }
        boolean hasInfo;
        // Bit 0x800 is set just when showInfo held, so the emptiness check runs only for a wedge
        // device that has info.
        if ((flags & 0x800L) != 0L) {
            hasInfo = !(info != null ? info.isEmpty() : false);
        } else {
            hasInfo = false;
        }
        long infoFlags = flags & 0xcL;
        int infoVisibility;
        if (infoFlags != 0L) {
            if (!showInfo) {
                hasInfo = false;
            }
            if (infoFlags != 0L) {
                flags = flags | (hasInfo ? 32 : 16);
            }
            infoVisibility = hasInfo ? 0 : gone;
        } else {
            infoVisibility = 0;
        }
        // Each view is written only when one of its input bits is set. The battery label updates
        // on the view-model or all bit. The info text updates on view model, device or all. The
        // title updates on name, device or all.
        if ((flags & 9L) != 0L) {
            TextViewBindingAdapter.setText(label1, batteryLabel);
        }
        // Visibilities depend only on the device, so a change to the view model alone leaves them
        // as they were.
        if ((flags & 0xcL) != 0L) {
            label1.setVisibility(batteryVisibility);
            TextViewBindingAdapter.setText(label2, batteryText);
            label2.setVisibility(batteryVisibility);
            label4.setVisibility(nonWedgeVisibility);
            label5.setVisibility(infoVisibility);
        }
        if ((flags & 0xdL) != 0L) {
            TextViewBindingAdapter.setText(label5, infoText);
        }
        if ((flags & 0xeL) != 0L) {
            TextViewBindingAdapter.setText(label6, deviceTitle);
        }
    }

    @Override
    public boolean hasPendingBindings() {
        // True while any dirty bit awaits executeBindings.
        synchronized (this) {
            if (this.dirtyFlags != 0L) {
                return true;
            }
            return false;
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Returns false for ids this layout does not declare. A value of the wrong type throws
        // ClassCastException at the cast.
        if (BindingVariables.viewModel == variableId) {
            setViewModel((PermissionsViewModel) variable);
        } else if (BindingVariables.device == variableId) {
            setDevice((ExternalDevice) variable);
        } else if (BindingVariables.deviceName == variableId) {
            setDeviceName((String) variable);
        } else {
            return false;
        }
        return true;
    }

    @Override
    public void setDevice(ExternalDevice newDevice) {
        // The device is not registered for observation, so changes inside it appear only after
        // another setDevice or invalidateAll.
        this.device = newDevice;
        synchronized (this) {
            this.dirtyFlags |= 0x4;
        }
        notifyPropertyChanged(BindingVariables.device);
        super.requestRebind();
    }

    @Override
    public void setViewModel(PermissionsViewModel newViewModel) {
        // Registers the view model in slot 0 so its notifications reach onFieldChange.
        updateRegistration(0, newViewModel);
        this.viewModel = newViewModel;
        synchronized (this) {
            this.dirtyFlags |= 0x1;
        }
        notifyPropertyChanged(BindingVariables.viewModel);
        super.requestRebind();
    }

    @Override
    public void setDeviceName(String newDeviceName) {
        // Sets bit 0x2, which feeds only the title.
        this.deviceName = newDeviceName;
        synchronized (this) {
            this.dirtyFlags |= 0x2;
        }
        notifyPropertyChanged(BindingVariables.deviceName);
        super.requestRebind();
    }


    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigning 0x8 alone passes every mask test in executeBindings, so all labels are
            // recomputed.
            dirtyFlags = 0x8;
        }
        requestRebind();
    }

    private boolean onChangeViewModel(PermissionsViewModel newViewModel, int fieldId) {
        // Only whole-object notifications mark the view-model bit. Single-property notifications
        // return false and trigger no rebind.
        if (fieldId == BindingVariables._all) {
            synchronized (this) {
                this.dirtyFlags |= 0x1;
            }
            return true;
        }
        return false;
    }
}
