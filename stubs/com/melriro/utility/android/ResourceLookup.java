package com.melriro.utility.android;

import android.content.Context;

/**
 * Stand-in for the maker's resource lookup by name.
 */
public final class ResourceLookup {
    private ResourceLookup() {
    }

    /**
     * The id of the app's drawable with this name, or 0 when there is none (or no name).
     */
    public static int getDrawableId(Context context, String name) {
        if (name == null) {
            return 0;
        }
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }
}
