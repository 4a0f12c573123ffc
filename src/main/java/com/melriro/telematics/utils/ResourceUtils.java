package com.melriro.telematics.utils;

import android.content.Context;
import android.content.res.TypedArray;

/**
 * Reads array resources whose items are references, such as an array of view ids.
 */
public class ResourceUtils {

    /**
     * The resource ids the array lists, in its order; an item that is no reference gives 0.
     */
    public static int[] getIdArray(Context context, int arrayResId) {
        TypedArray array = context.getResources().obtainTypedArray(arrayResId);
        int[] ids = new int[array.length()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = array.getResourceId(i, 0);
        }
        array.recycle();
        return ids;
    }
}
