package com.melriro.utility.android;

import android.content.Context;

/**
 * Stand-in for the maker's resource lookup by name.
 */
public final class ResourceLookup {
    private ResourceLookup() {
    }

    /**
     * The id of the app's drawable with this name, or 0 when there is none.
     */
    public static int getDrawableId(Context context, String name) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }
}
