/*
 * Binds a PermissionsViewModel two ways to five switches on the permissions screen. Model property
 * changes set bits in dirtyFlags, and executeBindings copies and clears them, then rereads and
 * checks only the affected switches. User toggles flow back through the InverseBindingListener
 * fields into the model's setters, and taps reach onPositionClicked, which calls a notify method
 * on the model. Each switch keeps one property across all three paths, e.g. locationSwitch with
 * physicalActivityGranted and activitySwitch with locationServicesEnabled.
 */
package com.melriro.telematics.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ViewDataBinding;

import com.melriro.telematics.BindingVariables;
import com.melriro.telematics.drawable.ViewIds;
import com.melriro.telematics.data.permission.PermissionsViewModel;
import com.melriro.telematics.ui.listener.PositionClickListener;

public class PermissionsBindingImpl extends PermissionsBindingBase implements PositionClickListener.Callback {
    /**
     * Click handlers built in the constructor. Each carries the number that onPositionClicked
     * switches on; for example, callback1 carries 5, which leads to notifyPhysicalActivity.
     */
    private final View.OnClickListener callback1;
    private final View.OnClickListener callback2;
    private final View.OnClickListener callback3;
    private final View.OnClickListener callback4;
    private final View.OnClickListener callback5;
    private final LinearLayout rootLayout;
    /**
     * Bits: 0x1 new model or _all, 0x2 locationServicesEnabled, 0x4 locationPermissionGranted, 0x8
     * bluetoothEnabled, 0x10 batteryOptimizeIgnored, 0x20 physicalActivityGranted, 0x40 full
     * invalidation.
     */
    private long dirtyFlags = -1;
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    /**
     * Runs when locationSwitch's checked state changes and copies it into physicalActivityGranted,
     * the same property executeBindings reads for this switch. With no model, the change is
     * dropped.
     */
    private InverseBindingListener locationListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            boolean isChecked = locationSwitch.isChecked();
            PermissionsViewModel dataModel = viewModel;
            boolean dataModelExists = dataModel != null;
            if (dataModelExists) {
                dataModel.setPhysicalActivityGranted(isChecked);
            }
        }
    };
    /**
     * Writes bluetoothSwitch's state into batteryOptimizeIgnored, the property read under mask
     * 0x51.
     */
    private InverseBindingListener bluetoothListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            boolean isChecked = bluetoothSwitch.isChecked();
            PermissionsViewModel dataModel = viewModel;
            boolean dataModelExists = dataModel != null;
            if (dataModelExists) {
                dataModel.setBatteryOptimizeIgnored(isChecked);
            }
        }
    };
    /**
     * Writes backgroundSwitch's state into bluetoothEnabled, the property read under mask 0x49.
     */
    private InverseBindingListener backgroundListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            boolean isChecked = backgroundSwitch.isChecked();
            PermissionsViewModel dataModel = viewModel;
            boolean dataModelExists = dataModel != null;
            if (dataModelExists) {
                dataModel.setBluetoothEnabled(isChecked);
            }
        }
    };
    /**
     * Writes activitySwitch's state into locationServicesEnabled, the property read under mask
     * 0x43.
     */
    private InverseBindingListener activityListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            boolean isChecked = activitySwitch.isChecked();
            PermissionsViewModel dataModel = viewModel;
            boolean dataModelExists = dataModel != null;
            if (dataModelExists) {
                dataModel.setLocationServicesEnabled(isChecked);
            }
        }
    };
    /**
     * Writes notificationSwitch's state into locationPermissionGranted, the property read under
     * mask 0x45.
     */
    private InverseBindingListener notificationListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            boolean isChecked = notificationSwitch.isChecked();
            PermissionsViewModel dataModel = viewModel;
            boolean dataModelExists = dataModel != null;
            if (dataModelExists) {
                dataModel.setLocationPermissionGranted(isChecked);
            }
        }
    };

    static {
        // Slots 6 to 21 are found by id. Slots 0 to 5 hold the root layout and the five switches,
        // which mapBindings fills without an id entry here.
        sViewsWithIds.put(ViewIds.toolbar, 6);
        sViewsWithIds.put(ViewIds.permission_tv_explanation, 7);
        sViewsWithIds.put(ViewIds.permissions_tv_location_services, 8);
        sViewsWithIds.put(ViewIds.permissions_tv_location_explanation, 9);
        sViewsWithIds.put(ViewIds.permissions_separation_location, 10);
        sViewsWithIds.put(ViewIds.permissions_tv_location, 11);
        sViewsWithIds.put(ViewIds.permissions_tv_location_permission_explanation, 12);
        sViewsWithIds.put(ViewIds.permissions_separation_location_permission, 13);
        sViewsWithIds.put(ViewIds.permissions_tv_bluetooth, 14);
        sViewsWithIds.put(ViewIds.permissions_tv_bluetooth_explanation, 15);
        sViewsWithIds.put(ViewIds.permissions_separation_bluetooth, 16);
        sViewsWithIds.put(ViewIds.permissions_tv_background, 17);
        sViewsWithIds.put(ViewIds.permissions_tv_background_explanation, 18);
        sViewsWithIds.put(ViewIds.permissions_separation_background, 19);
        sViewsWithIds.put(ViewIds.permissions_tv_activity, 20);
        sViewsWithIds.put(ViewIds.permissions_tv_activity_explanation, 21);
    }

    public PermissionsBindingImpl(DataBindingComponent bindingComponent, View root) {
        // 22 slots cover the root, the five switches and the sixteen id-mapped views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 22, sIncludes, sViewsWithIds));
    }

    private PermissionsBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot indices follow the base constructor's parameter order; for example, slot 5 is
        // locationSwitch and slot 1 is activitySwitch.
        super(bindingComponent, root, 1
                , (TextView) bindings[7]
                , (SwitchCompat) bindings[5]
                , (SwitchCompat) bindings[4]
                , (SwitchCompat) bindings[3]
                , (SwitchCompat) bindings[2]
                , (SwitchCompat) bindings[1]
                , (View) bindings[19]
                , (View) bindings[16]
                , (View) bindings[10]
                , (View) bindings[13]
                , (TextView) bindings[20]
                , (TextView) bindings[21]
                , (TextView) bindings[17]
                , (TextView) bindings[18]
                , (TextView) bindings[14]
                , (TextView) bindings[15]
                , (TextView) bindings[11]
                , (TextView) bindings[9]
                , (TextView) bindings[12]
                , (TextView) bindings[8]
                , (Toolbar) bindings[6]
        );
        this.rootLayout = (LinearLayout) bindings[0];
        // Tags are cleared on the root and the five switches once they are held in fields.
        this.rootLayout.setTag(null);
        this.locationSwitch.setTag(null);
        this.bluetoothSwitch.setTag(null);
        this.backgroundSwitch.setTag(null);
        this.activitySwitch.setTag(null);
        this.notificationSwitch.setTag(null);
        setRootTag(root);
        // listeners
        this.callback1 = new PositionClickListener(this, 5);
        this.callback2 = new PositionClickListener(this, 3);
        this.callback3 = new PositionClickListener(this, 1);
        this.callback4 = new PositionClickListener(this, 4);
        this.callback5 = new PositionClickListener(this, 2);
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        // True while any dirty bit is set.
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Only the viewModel id is handled; other ids return false.
        if (BindingVariables.viewModel == variableId) {
            setViewModel((PermissionsViewModel) variable);
            return true;
        }
        return false;
    }

    @Override
    public void setViewModel(PermissionsViewModel ViewModel) {
        // Observes the model in slot 0 and sets 0x1, so the next pass rereads all five properties.
        // Passing null unchecks every switch, because each read falls back to false.
        updateRegistration(0, ViewModel);
        this.viewModel = ViewModel;
        synchronized (this) {
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BindingVariables.viewModel);
        super.requestRebind();
    }

    public void invalidateAll() {
        synchronized (this) {
            // Replaces pending bits with 0x40, which every read mask below includes.
            dirtyFlags = 0x40L;
        }
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return onViewModelFieldChanged((PermissionsViewModel) object, fieldId);
        }
        return false;
    }

    private boolean onViewModelFieldChanged(PermissionsViewModel ViewModel, int fieldId) {
        // _all shares bit 0x1 with a new model, and each named property sets its own bit. An
        // unknown field returns false, so no rebind is requested.
        if (fieldId == BindingVariables._all) {
            synchronized (this) {
                dirtyFlags |= 0x1L;
            }
            return true;
        } else if (fieldId == BindingVariables.locationServicesEnabled) {
            synchronized (this) {
                dirtyFlags |= 0x2L;
            }
            return true;
        } else if (fieldId == BindingVariables.locationPermissionGranted) {
            synchronized (this) {
                dirtyFlags |= 0x4L;
            }
            return true;
        } else if (fieldId == BindingVariables.bluetoothEnabled) {
            synchronized (this) {
                dirtyFlags |= 0x8L;
            }
            return true;
        } else if (fieldId == BindingVariables.batteryOptimizeIgnored) {
            synchronized (this) {
                dirtyFlags |= 0x10L;
            }
            return true;
        } else if (fieldId == BindingVariables.physicalActivityGranted) {
            synchronized (this) {
                dirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlagsLocal = 0;
        synchronized (this) {
            // Bits are taken and cleared under the lock, so a change arriving mid-pass is kept for
            // the next pass.
            dirtyFlagsLocal = dirtyFlags;
            dirtyFlags = 0;
        }
        boolean viewModelLocationServicesEnabled = false;
        boolean viewModelPhysicalActivityGranted = false;
        boolean viewModelBatteryOptimizeIgnored = false;
        boolean viewModelLocationPermissionGranted = false;
        boolean viewModelBluetoothEnabled = false;
        PermissionsViewModel viewModel = this.viewModel;

        // Each mask is the property's own bit plus 0x1 and 0x40. For example, a
        // locationPermissionGranted change sets 0x4, which matches only 0x45, so only
        // notificationSwitch is reread and set.
        if ((dirtyFlagsLocal & 0x7fL) != 0) {

            if ((dirtyFlagsLocal & 0x43L) != 0) {
                // read viewModel.locationServicesEnabled
                viewModelLocationServicesEnabled = ((dirtyFlagsLocal & 0x43L) != 0) && (viewModel != null) ? viewModel.getLocationServicesEnabled() : false;
            }
            if ((dirtyFlagsLocal & 0x61L) != 0) {
                // read viewModel.physicalActivityGranted
                viewModelPhysicalActivityGranted = ((dirtyFlagsLocal & 0x61L) != 0) && (viewModel != null) ? viewModel.getPhysicalActivityGranted() : false;
            }
            if ((dirtyFlagsLocal & 0x51L) != 0) {
                // read viewModel.batteryOptimizeIgnored
                viewModelBatteryOptimizeIgnored = ((dirtyFlagsLocal & 0x51L) != 0) && (viewModel != null) ? viewModel.getBatteryOptimizeIgnored() : false;
            }
            if ((dirtyFlagsLocal & 0x45L) != 0) {
                // read viewModel.locationPermissionGranted
                viewModelLocationPermissionGranted = ((dirtyFlagsLocal & 0x45L) != 0) && (viewModel != null) ? viewModel.getLocationPermissionGranted() : false;
            }
            if ((dirtyFlagsLocal & 0x49L) != 0) {
                // read viewModel.bluetoothEnabled
                viewModelBluetoothEnabled = ((dirtyFlagsLocal & 0x49L) != 0) && (viewModel != null) ? viewModel.getBluetoothEnabled() : false;
            }
        }
        // Each setChecked runs only when its mask matched, so a change to one property leaves the
        // other switches untouched.
        if ((dirtyFlagsLocal & 0x61L) != 0) {
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.locationSwitch, viewModelPhysicalActivityGranted);
        }
        // the 0x40 bit is only set by a full rebind, which also attaches the listeners
        if ((dirtyFlagsLocal & 0x40L) != 0) {
            // Each switch gets a click handler that reaches the model's notify method and an
            // inverse listener for the reverse write. Null fills the plain OnCheckedChangeListener
            // slot, so only the inverse listener reacts to toggles.
            this.locationSwitch.setOnClickListener(this.callback1);
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setListeners(this.locationSwitch, null, this.locationListener);
            this.bluetoothSwitch.setOnClickListener(this.callback4);
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setListeners(this.bluetoothSwitch, null, this.bluetoothListener);
            this.backgroundSwitch.setOnClickListener(this.callback2);
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setListeners(this.backgroundSwitch, null, this.backgroundListener);
            this.activitySwitch.setOnClickListener(this.callback3);
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setListeners(this.activitySwitch, null, this.activityListener);
            this.notificationSwitch.setOnClickListener(this.callback5);
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setListeners(this.notificationSwitch, null, this.notificationListener);
        }
        // bluetoothSwitch reflects batteryOptimizeIgnored and backgroundSwitch reflects
        // bluetoothEnabled, matching their inverse listeners.
        if ((dirtyFlagsLocal & 0x51L) != 0) {
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.bluetoothSwitch, viewModelBatteryOptimizeIgnored);
        }
        if ((dirtyFlagsLocal & 0x49L) != 0) {
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.backgroundSwitch, viewModelBluetoothEnabled);
        }
        // notificationSwitch reflects locationPermissionGranted and activitySwitch reflects
        // locationServicesEnabled, matching their inverse listeners.
        if ((dirtyFlagsLocal & 0x45L) != 0) {
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.notificationSwitch, viewModelLocationPermissionGranted);
        }
        if ((dirtyFlagsLocal & 0x43L) != 0) {
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.activitySwitch, viewModelLocationServicesEnabled);
        }
    }

    @Override
    public final void onPositionClicked(int sourceId, View view) {
        PermissionsViewModel viewModel;
        switch (sourceId) {
            case 1: {
                // The model is read at tap time, so a model set after binding receives the call,
                // and a tap with no model does nothing.
                viewModel = this.viewModel;
                boolean viewModelJavaLangObjectNull = false;


                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {


                    viewModel.notifyLocationServices();
                }
                break;
            }
            case 2: {
                viewModel = this.viewModel;
                boolean viewModelJavaLangObjectNull = false;


                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {


                    viewModel.notifyLocationPermission();
                }
                break;
            }
            case 3: {
                viewModel = this.viewModel;
                boolean viewModelJavaLangObjectNull = false;


                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {


                    viewModel.notifyBluetooth();
                }
                break;
            }
            case 4: {
                viewModel = this.viewModel;
                boolean viewModelJavaLangObjectNull = false;


                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {


                    viewModel.notifyBatteryOptimize();
                }
                break;
            }
            case 5: {
                viewModel = this.viewModel;
                boolean viewModelJavaLangObjectNull = false;


                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {


                    viewModel.notifyPhysicalActivity();
                }
                break;
            }
        }
    }
}
