package com.melriro.telematics.view.utilities;

/**
 * Told when the user picks another filter, by the filter's ordinal.
 */
public interface FilterChangeListener {
    void onFilterChanged(int filter);
}
