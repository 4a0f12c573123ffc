/*
 * Declares the awards screen's data-binding base: the bound views as public final fields plus a
 * PermissionsViewModel variable that subclasses assign in setViewModel and callers read back
 * through getViewModel.
 */
package com.melriro.telematics.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.melriro.telematics.data.permission.PermissionsViewModel;

public abstract class AwardsBindingBase extends ViewDataBinding {
    public final LinearLayout rootLayout;
    public final ImageView iconView;
    public final TextView headerText;
    public final RecyclerView recyclerView;
    public final Toolbar toolbar;
    /**
     * Stays null until a subclass's setViewModel assigns it.
     */
    protected PermissionsViewModel viewModel;

    /**
     * Receives views the subclass has already located, and passes the observable field count on to
     * ViewDataBinding.
     */
    protected AwardsBindingBase(Object _bindingComponent, View _root, int _localFieldCount, LinearLayout rootLayout, ImageView iconView, TextView headerText, RecyclerView recyclerView, Toolbar toolbar) {
        super(_bindingComponent, _root, _localFieldCount);
        this.rootLayout = rootLayout;
        this.iconView = iconView;
        this.headerText = headerText;
        this.recyclerView = recyclerView;
        this.toolbar = toolbar;
    }

    public abstract void setViewModel(PermissionsViewModel viewModel);

    public PermissionsViewModel getViewModel() {
        return viewModel;
    }
}
