/*
 * Binds one permission row to a PermissionItem presenter and a PermissionsViewModel. Each setter
 * records its variable in a dirty bit mask. executeBindings, run by the data-binding framework
 * after requestRebind, reads and clears that mask and updates only the views that depend on the
 * changed bits. The presenter drives the switch state, the texts and the lock-dependent
 * visibility. The view model supplies three labels and is observed through field slot 0. Toggling
 * the switch flows two ways: the inverse listener writes the checked state into the presenter, and
 * a click is routed through onPositionClicked to the view model.
 */
package com.melriro.telematics.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.CompoundButtonBindingAdapter;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.databinding.adapters.ViewBindingAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.melriro.telematics.BindingVariables;
import com.melriro.telematics.drawable.ViewIds;
import com.melriro.telematics.data.permission.DeviceDetails;
import com.melriro.telematics.data.permission.PermissionItem;
import com.melriro.telematics.data.permission.PermissionsViewModel;
import com.melriro.telematics.ui.listener.PositionClickListener;

public class DeviceSettingsBinding extends DeviceItemBinding implements PositionClickListener.Callback {

    private static final ViewDataBinding.IncludedLayouts includes;
    private static final SparseIntArray viewsWithIds;

    static {
        includes = null;
        // There are no included layouts. This map sends layout view IDs to slots 12 to 19 of the
        // array that mapBindings fills.
        viewsWithIds = new SparseIntArray();
        viewsWithIds.put(ViewIds.top_divider, 12);
        viewsWithIds.put(ViewIds.item_permissions_iv_icon, 13);
        viewsWithIds.put(ViewIds.txt_battery_percent, 14);
        viewsWithIds.put(ViewIds.iv_info, 15);
        viewsWithIds.put(ViewIds.recycler_view_devices, 16);
        viewsWithIds.put(ViewIds.linear_layout_info, 17);
        viewsWithIds.put(ViewIds.bottom_divider, 18);
        viewsWithIds.put(ViewIds.linear_layout_instructions, 19);
    }

    // Pushes the switch state back into the presenter
    private InverseBindingListener switchListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Reads the switch's current state rather than an event argument. When no presenter is
            // bound, the change is not stored anywhere.
            boolean checked = DeviceSettingsBinding.this.itemPermissionsSwitch.isChecked();
            PermissionItem presenter = DeviceSettingsBinding.this.presenter;
            if (presenter != null) {
                presenter.setEnabled(checked);
            }
        }
    };
    // Dirty bits: 0x1 view model, 0x2 presenter, 0x4 everything
    private long dirtyFlags = -1L;
    /**
     * Root of the row, taken from slot 0 of the mapped views. It is used only to clear its tag in
     * the constructor.
     */
    private final LinearLayout rootLayout;
    /**
     * Click handler for the switch, created once in the constructor with this binding as its
     * callback and id 1.
     */
    private final View.OnClickListener clickListener;

    public DeviceSettingsBinding(final DataBindingComponent bindingComponent, final View root) {
        // Maps 20 views from the inflated root in one pass. IDs from viewsWithIds fill slots 12 to
        // 19, and the other slots come from the layout's binding tags.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 20, includes, viewsWithIds));
    }

    private DeviceSettingsBinding(DataBindingComponent bindingComponent, View root, Object[] views) {
        // Array slots are cast and passed in the order DeviceItemBinding's constructor expects.
        // Slot 0 is the root layout, which is kept separately below. One observable slot is
        // reserved, for the view model.
        super(bindingComponent, root, 1, (View)views[18], (Button)views[11], (ImageView)views[13], (SwitchCompat)views[2], (TextView)views[1], (ImageView)views[15], (LinearLayout)views[5], (LinearLayout)views[17], (LinearLayout)views[19], (RecyclerView)views[16], (View)views[12], (TextView)views[14], (TextView)views[6], (TextView)views[4], (TextView)views[3], (TextView)views[8], (TextView)views[9], (TextView)views[10], (TextView)views[7]);
        // Clears the binding tags that mapBindings used to locate these views. The root is then
        // tagged with this binding.
        btnGoToSettings.setTag((Object)null);
        itemPermissionsSwitch.setTag((Object)null);
        txtHelpHeader.setTag((Object)null);
        permissionsLayout.setTag((Object)null);
        rootLayout = (LinearLayout)views[0];
        rootLayout.setTag((Object)null);
        txtWarning.setTag((Object)null);
        hintText.setTag((Object)null);
        lastSeenText.setTag((Object)null);
        nameText.setTag((Object)null);
        serialText.setTag((Object)null);
        typeText.setTag((Object)null);
        titleText.setTag((Object)null);
        setRootTag(root);
        clickListener = new PositionClickListener(this, 1);
        // Sets the all bit 0x4, so the first executeBindings fills every view and installs the
        // switch listener.
        invalidateAll();
    }

    @Override
    protected boolean onFieldChange(final int localFieldId, final Object object, final int fieldId) {
        // Only slot 0 is registered, by setViewModel, so any other slot id reports no change.
        switch (localFieldId) {
            case 0:
                return onChangeViewModel((PermissionsViewModel) object, fieldId);
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long flags = 0L;
        synchronized (this) {
            // Snapshots and clears the mask under the lock. A setter running at the same time then
            // sets bits for the next pass instead of having them cleared unseen.
            flags = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }
        final PermissionItem presenter = this.presenter;
        final PermissionsViewModel viewModel = this.viewModel;
        // 0x6 selects a presenter change (0x2) or full invalidation (0x4). Presenter-dependent
        // values are computed only then.
        long flagDiff = flags & 0x6L;
        int layoutVisibility = 0;
        boolean checked;
        boolean clickable;
        String title;
        String subtitle;
        String hint;
        String status;
        String lastSeen;
        String nameLabel = null;
        String serialLabel = null;
        String typeLabel = null;
        if (flagDiff != 0L) {
            boolean locked;
            DeviceDetails deviceDetails;
            // A null presenter counts as unlocked and unchecked with no details, so every
            // presenter-driven text is cleared.
            if (presenter != null) {
                checked = presenter.isEnabled();
                locked = presenter.isLocked();
                deviceDetails = presenter.getDetails();
            } else {
                checked = false;
                locked = false;
                deviceDetails = null;
            }
            if (flagDiff != 0L) {
                flags |= (locked ? 0x10L : 0x8L);
            }
            clickable = !locked;
            // Example: a locked item gives clickable false and visibility 8 (View.GONE), which
            // hides permissionsLayout and makes the switch unclickable. An unlocked item keeps 0
            // (View.VISIBLE).
            if (locked) {
                layoutVisibility = 8;
            }

            if (deviceDetails != null) {
                title = deviceDetails.getTitle();
                subtitle = deviceDetails.getInfoHeader();
                hint = deviceDetails.getInfo();
                status = deviceDetails.getWarning();
                lastSeen = deviceDetails.getExtra();
            } else {
                lastSeen = null;
                status = null;
                title = null;
                subtitle = null;
                hint = null;
            }
        } else {
            clickable = false;
            checked = false;
            lastSeen = null;
            status = null;
            title = null;
            subtitle = null;
            hint = null;
        }
        // 0x5 selects a view-model change (0x1) or full invalidation. With a null view model the
        // three labels stay null and their views are cleared.
        long flagDiff6 = flags & 0x5L;
        if (flagDiff6 != 0L && viewModel != null) {
            nameLabel = viewModel.getGoToSettings();
            serialLabel = viewModel.getTapBatteryUsage();
            typeLabel = viewModel.getDisableOptimizeBattery();
        }
        if (flagDiff6 != 0L) {
            // The go-to-settings text is applied to both the button and nameText.
            TextViewBindingAdapter.setText(btnGoToSettings, nameLabel);
            TextViewBindingAdapter.setText(nameText, nameLabel);
            TextViewBindingAdapter.setText(serialText, serialLabel);
            TextViewBindingAdapter.setText(typeText, typeLabel);
        }
        // Presenter-driven views update only on the presenter or all bit, so a change to the view
        // model alone leaves the switch and these texts untouched.
        if ((flags & 0x6L) != 0L) {
            CompoundButtonBindingAdapter.setChecked(itemPermissionsSwitch, checked);
            ViewBindingAdapter.setOnClick(itemPermissionsSwitch, clickListener, clickable);
            TextViewBindingAdapter.setText(txtHelpHeader, subtitle);
            permissionsLayout.setVisibility(layoutVisibility);
            TextViewBindingAdapter.setText(txtWarning, status);
            TextViewBindingAdapter.setText(hintText, hint);
            TextViewBindingAdapter.setText(lastSeenText, lastSeen);
            TextViewBindingAdapter.setText(titleText, title);
        }
        // Only a full invalidation installs the inverse listener, so it is attached on the first
        // pass rather than on every presenter change.
        if ((flags & 0x4L) != 0L) {
            CompoundButtonBindingAdapter.setListeners(itemPermissionsSwitch, null, switchListener);
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigns rather than ORs: 0x4 alone passes both the 0x5 and 0x6 tests in
            // executeBindings.
            dirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // True while any dirty bit awaits executeBindings, including right after construction.
            if (this.dirtyFlags != 0L) {
                return true;
            }
            return false;
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Returns false for variable ids this layout does not declare, so the caller can tell the
        // value was not applied. A value of the wrong type throws ClassCastException at the cast.
        if (BindingVariables.viewModel == variableId) {
            setViewModel((PermissionsViewModel) variable);
        } else if (BindingVariables.presenter == variableId) {
            setPresenter((PermissionItem) variable);
        } else {
            return false;
        }
        return true;
    }

    @Override
    public void setPresenter(PermissionItem presenter) {
        // The presenter is not registered with updateRegistration. Changes inside the item
        // therefore show only after setPresenter or invalidateAll runs again.
        this.presenter = presenter;
        synchronized (this) {
            this.dirtyFlags |= 0x2;

        }
        notifyPropertyChanged(BindingVariables.presenter);
        super.requestRebind();
    }

    @Override
    public void setViewModel(PermissionsViewModel viewModel) {
        // Registers the view model in slot 0 so its property-change notifications reach
        // onFieldChange.
        updateRegistration(0, viewModel);
        this.viewModel = viewModel;
        synchronized (this) {
            this.dirtyFlags |= 0x1;
        }
        notifyPropertyChanged(BindingVariables.viewModel);
        super.requestRebind();
    }

    @Override
    public final void onPositionClicked(final int positionId, final View view) {
        // Both arguments are ignored. The toggle is forwarded with the current presenter, which
        // may be null, and nothing happens without a view model.
        final PermissionItem presenter = this.presenter;
        final PermissionsViewModel viewModel = this.viewModel;
        if (viewModel != null) {
            viewModel.onPermissionToggled(presenter);
        }
    }

    private boolean onChangeViewModel(PermissionsViewModel viewModel, final int fieldId) {
        // Only a whole-object notification marks the view-model bit. Notifications for single
        // properties return false, so the framework does not rebind for them.
        if (fieldId == BindingVariables._all) {
            synchronized (this) {
                dirtyFlags |= 0x1;
            }
            return true;
        }
        return false;
    }
}
