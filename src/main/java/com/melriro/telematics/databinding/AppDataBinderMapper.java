/*
 * A top-level data binding mapper with no layouts of its own. It names the base adapters mapper
 * and LayoutBinderMapper as dependencies, and they supply the real bindings. Its own lookups give
 * 0 or null for every input.
 */
package com.melriro.telematics.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.List;

public class AppDataBinderMapper extends DataBinderMapper {

    /**
     * The table is empty, so get returns 0 for every layout id and the tag checks below never
     * throw.
     */
    private static final SparseIntArray tagRequired = new SparseIntArray(0);

    @Override
    public List<DataBinderMapper> collectDependencies() {
        // A capacity of 2 matches the two dependency mappers added below.
        ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(2);
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        result.add(new com.melriro.telematics.LayoutBinderMapper());
        return result;
    }

    /**
     * No layout of its own: 0 for every tag.
     */
    @Override
    public int getLayoutId(String tag) {
        return 0;
    }

    /**
     * No variables of its own: null for every id.
     */
    @Override
    public String convertBrIdToString(int localId) {
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        if(tagRequired.get(layoutId) > 0) {
            if(view.getTag() == null) {
                throw new RuntimeException("view must have a tag");
            }
        }
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        // A null or empty array returns here before views[0] is read.
        if(views == null || views.length == 0) {
            return null;
        }
        if(tagRequired.get(layoutId) > 0) {
            if(views[0].getTag() == null) {
                throw new RuntimeException("view must have a tag");
            }
        }
        return null;
    }
}
