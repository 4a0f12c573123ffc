/*
 * Binds a PermissionsViewModel to the awards layout. The permissionsSettingsCorrect flag picks the
 * root background colour and the header icon, and permissionsText becomes the toolbar title.
 * setViewModel, invalidateAll and model property callbacks record changes as bits in dirtyFlags.
 * executeBindings later takes and clears those bits under the lock and refreshes only the views
 * whose bits are set.
 */
package com.melriro.telematics.binding;

import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.melriro.telematics.BindingVariables;
import com.melriro.telematics.ColorRes;
import com.melriro.telematics.drawable.DrawableResources;
import com.melriro.telematics.drawable.ViewIds;
import com.melriro.telematics.data.permission.PermissionsViewModel;

public class AwardsBindingImpl extends AwardsBindingBase {
    private final LinearLayout rootLayout2;
    /**
     * Bits: 0x1 means a new model or all of its properties changed, 0x2 means
     * permissionsSettingsCorrect changed, and 0x4 means full invalidation. Starting at -1 marks
     * everything dirty.
     */
    private long dirtyFlags = -1;
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        // Views found by id go to fixed slots of the bindings array that the private constructor
        // reads; mapBindings fills slots 0 to 3 without an id entry here.
        sViewsWithIds.put(ViewIds.header_txt, 4);
        sViewsWithIds.put(ViewIds.permissions_recycler_view, 5);
    }

    public AwardsBindingImpl(DataBindingComponent bindingComponent, View root) {
        // Six slots cover the root, toolbar, content layout, icon, header text and recycler view.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }

    private AwardsBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 1
                , (LinearLayout) bindings[2]
                , (ImageView) bindings[3]
                , (TextView) bindings[4]
                , (RecyclerView) bindings[5]
                , (Toolbar) bindings[1]
        );
        // Tags are cleared on the slot views mapBindings located without an id, once they are held
        // in fields.
        this.rootLayout.setTag(null);
        this.iconView.setTag(null);
        this.rootLayout2 = (LinearLayout) bindings[0];
        this.rootLayout2.setTag(null);
        this.toolbar.setTag(null);
        setRootTag(root);
        // Schedules the first full pass, so even with no model set the red background and
        // incorrect icon are applied.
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
        // Only the viewModel variable is handled; any other id returns false, so the caller knows
        // it was not consumed.
        if (BindingVariables.viewModel == variableId) {
            setViewModel((PermissionsViewModel) variable);
            return true;
        }
        return false;
    }

    @Override
    public void setViewModel(PermissionsViewModel ViewModel) {
        // Observes the model in slot 0 so its property changes reach onFieldChange. Setting bit
        // 0x1 makes the next pass reread every value.
        updateRegistration(0, ViewModel);
        this.viewModel = ViewModel;
        synchronized (this) {
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BindingVariables.viewModel);
        super.requestRebind();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assignment rather than OR replaces any pending bits with the full-invalidate bit,
            // which alone triggers every read and write.
            dirtyFlags = 0x4L;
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
        // _all shares bit 0x1 with a new model, and permissionsSettingsCorrect sets only 0x2. Any
        // other property returns false and marks nothing.
        if (fieldId == BindingVariables._all) {
            synchronized (this) {
                dirtyFlags |= 0x1L;
            }
            return true;
        } else if (fieldId == BindingVariables.permissionsSettingsCorrect) {
            synchronized (this) {
                dirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // Bits are copied and cleared under the lock, so changes arriving during the pass wait for
        // the next one.
        long dirtyFlagsLocal = 0;
        synchronized (this) {
            dirtyFlagsLocal = dirtyFlags;
            dirtyFlags = 0;
        }
        boolean viewModelPermissionsSettingsCorrect = false;
        int viewModelPermissionsSettingsCorrectColor = 0;
        Drawable viewModelPermissionsIcon = null;
        String viewModelPermissionsText = null;
        PermissionsViewModel viewModel = this.viewModel;

        // Any pending bit rereads permissionsSettingsCorrect. A null model leaves it false, which
        // selects the red colour and the incorrect icon.
        if ((dirtyFlagsLocal & 0x7L) != 0) {

            if (viewModel != null) {
                // read viewModel.permissionsSettingsCorrect
                viewModelPermissionsSettingsCorrect = viewModel.getPermissionsSettingsCorrect();
            }
            // These higher bits only record which branch was taken in the local copy; nothing
            // later in this method reads them.
            if (viewModelPermissionsSettingsCorrect) {
                dirtyFlagsLocal |= 0x10L;
                dirtyFlagsLocal |= 0x40L;
            } else {
                dirtyFlagsLocal |= 0x8L;
                dirtyFlagsLocal |= 0x20L;
            }

            // read viewModelPermissionsSettingsCorrect ? text_view_bg_green : text_view_bg_red
            viewModelPermissionsSettingsCorrectColor = getColorFromResource(rootLayout, viewModelPermissionsSettingsCorrect ? ColorRes.text_view_bg_green : ColorRes.text_view_bg_red);
            // read viewModelPermissionsSettingsCorrect ? ic_permissions_check : ic_permissions_incorrect
            viewModelPermissionsIcon = viewModelPermissionsSettingsCorrect ? androidx.appcompat.content.res.AppCompatResources.getDrawable(iconView.getContext(), DrawableResources.ic_permissions_check) : androidx.appcompat.content.res.AppCompatResources.getDrawable(iconView.getContext(), DrawableResources.ic_permissions_incorrect);

            // The title is reread only for a new model or a full invalidation. For example, a lone
            // 0x2 change passes the 0x7 test but fails 0x5, so colour and icon update while the
            // toolbar keeps its old title.
            if ((dirtyFlagsLocal & 0x5L) != 0) {
                // read viewModel.permissionsText
                viewModelPermissionsText = (viewModel != null) ? viewModel.getPermissionsText() : null;
            }
        }
        if ((dirtyFlagsLocal & 0x7L) != 0) {
            // convertColorToDrawable wraps the resolved colour int in a ColorDrawable so it can
            // serve as the background.
            androidx.databinding.adapters.ViewBindingAdapter.setBackground(this.rootLayout, androidx.databinding.adapters.Converters.convertColorToDrawable(viewModelPermissionsSettingsCorrectColor));
            androidx.databinding.adapters.ImageViewBindingAdapter.setImageDrawable(this.iconView, viewModelPermissionsIcon);
        }
        if ((dirtyFlagsLocal & 0x5L) != 0) {
            this.toolbar.setTitle(viewModelPermissionsText);
        }
    }
}
