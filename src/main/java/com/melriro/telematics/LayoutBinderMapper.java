/*
 * Data-binding mapper for four layouts. layoutIds maps each layout resource to a local index from
 * 1 to 4, and layoutNames gives each index its name. The tag stamped on a layout's root
 * ("layout/<name>_0") must agree with that name before the matching binding class is built.
 * getLayoutId goes from tag to layout, getDataBinder from layout and view to binding, and
 * convertBrIdToString from variable id to name. collectDependencies adds the base-adapters mapper
 * so its layouts and variables resolve as well.
 */
package com.melriro.telematics;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.library.baseAdapters.DataBinderMapperImpl;

import com.melriro.telematics.binding.AwardsBindingImpl;
import com.melriro.telematics.binding.DeviceSettingsBinding;
import com.melriro.telematics.binding.DeviceStatusBinding;
import com.melriro.telematics.binding.PermissionsBindingImpl;

import java.util.ArrayList;
import java.util.List;

public class LayoutBinderMapper extends DataBinderMapper {
    private static final SparseIntArray layoutIds = new SparseIntArray(4);

    @Override
    public List<DataBinderMapper> collectDependencies() {
        ArrayList<DataBinderMapper> result = new ArrayList<>(1);
        result.add(new DataBinderMapperImpl());
        return  result;
    }



    static {
        // Local indexes must stay in step with the positions in layoutNames, where slot 0 is
        // unused, and with the case numbers in getDataBinder.
        layoutIds.put(R.layout.activity_permissions, 1);
        layoutIds.put(R.layout.activity_permissions_new_ui, 2);
        layoutIds.put(R.layout.item_device, 3);
        layoutIds.put(R.layout.item_permissions, 4);
    }

    /**
     * The layout whose root carries this tag ("layout/<name>_0"), 0 for a layout not bound here.
     */
    @Override
    public int getLayoutId(String tag) {
        // Linear scan over the four entries. For example, tag "layout/item_device_0" matches index
        // 3 and returns R.layout.item_device. A null tag matches nothing.
        for (int i = 0; i < layoutIds.size(); i++) {
            int layoutId = layoutIds.keyAt(i);
            if (tag != null && tag.equals("layout/" + layoutNames[layoutIds.valueAt(i)] + "_0")) {
                return layoutId;
            }
        }
        return 0;
    }

    /**
     * The name of a binding variable (BindingVariables), null for an unknown id.
     */
    @Override
    public String convertBrIdToString(int localId) {
        // Valid ids run from 0 to 10. For example, 3 gives "device", while 11 or -1 give null.
        return localId >= 0 && localId < variableNames.length ? variableNames[localId] : null;
    }

    /**
     * The layouts' names, by their local index in layoutIds.
     */
    private static final String[] layoutNames = {
            null, "activity_permissions", "activity_permissions_new_ui", "item_device", "item_permissions"
    };

    /**
     * The binding variables' names, by their BindingVariables id.
     */
    private static final String[] variableNames = {
            "_all", "batteryOptimizeIgnored", "bluetoothEnabled", "device", "deviceName", "locationPermissionGranted",
            "locationServicesEnabled", "permissionsSettingsCorrect", "physicalActivityGranted", "presenter", "viewModel"
    };

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        // SparseIntArray.get yields 0 for a layout not registered here, which skips straight to
        // the final null.
        int localizedLayoutId = layoutIds.get(layoutId);
        if(localizedLayoutId > 0) {
            // Both a missing tag and a tag naming another layout are errors rather than a null
            // return, so a root view without the expected tag fails loudly.
            final Object tag = view.getTag();
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            switch(localizedLayoutId) {
                case  1: {
                    if ("layout/activity_permissions_0".equals(tag)) {
                        return new PermissionsBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_permissions is invalid. Received: " + tag);
                }
                case  2: {
                    if ("layout/activity_permissions_new_ui_0".equals(tag)) {
                        return new AwardsBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_permissions_new_ui is invalid. Received: " + tag);
                }
                case  3: {
                    if ("layout/item_device_0".equals(tag)) {
                        return new DeviceStatusBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for item_device is invalid. Received: " + tag);
                }
                case  4: {
                    if ("layout/item_permissions_0".equals(tag)) {
                        return new DeviceSettingsBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for item_permissions is invalid. Received: " + tag);
                }
            }
        }
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        // Only the first view's tag is checked, and every path that does not throw ends in null,
        // so no binding is built from several root views here.
        if(views == null || views.length == 0) {
            return null;
        }
        int localizedLayoutId = layoutIds.get(layoutId);
        if(localizedLayoutId > 0) {
            final Object tag = views[0].getTag();
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
        }
        return null;
    }

}
