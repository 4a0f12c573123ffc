/*
 * Array adapter whose rows use the spinner_item_action layout, built from either an array or a
 * list.
 */
package com.melriro.telematics.view.utilities;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.melriro.telematics.LayoutRes;

import java.util.List;

/**
 * Адаптер для Spinner View, наследуется от ArrayAdapter.
 */
public class SpinnerArrayAdapter<T> extends ArrayAdapter<T> {

    /**
     * ArrayAdapter wraps the array in a fixed-size list, so add and remove throw.
     */
    public SpinnerArrayAdapter(Context context, T objects[]) {
        super(context, LayoutRes.spinner_item_action, objects);
    }

    /**
     * The list form works on the caller's list.
     */
    public SpinnerArrayAdapter(Context context, List<T> objects) {
        super(context, LayoutRes.spinner_item_action, objects);
    }
}
