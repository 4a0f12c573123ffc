package com.melriro.telematics.utils;

import androidx.fragment.app.Fragment;

/**
 * Finds the object a fragment talks to (its host's listener interfaces) without casting blindly.
 */
public class ViewModelHelper {
    private final Fragment fragment;

    public ViewModelHelper(Fragment fragment) {
        this.fragment = fragment;
    }

    /**
     * The host activity as a T, or null when there is no host or it is not a T.
     */
    public <T> T get(Class<T> type) {
        Object host = fragment.getActivity();
        return type.isInstance(host) ? type.cast(host) : null;
    }

    /**
     * The nearest parent fragment that is a T, else the host activity as a T, else null.
     */
    public <T> T find(Class<T> type) {
        for (Fragment parent = fragment.getParentFragment(); parent != null; parent = parent.getParentFragment()) {
            if (type.isInstance(parent)) {
                return type.cast(parent);
            }
        }
        return get(type);
    }
}
