package com.melriro.telematics.view.utilities;

/**
 * Receives taps on the rows of a list, by adapter position.
 */
public interface ItemClickListener {
    void onItemClick(int position);
}
