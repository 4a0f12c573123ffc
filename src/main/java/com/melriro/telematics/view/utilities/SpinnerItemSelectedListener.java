package com.melriro.telematics.view.utilities;

import android.view.View;

/**
 * Receives the selection changes of an {@link ImsSpinner}, with the spinner itself in place of its
 * inner AdapterView.
 */
public interface SpinnerItemSelectedListener {
    void onItemSelected(ImsSpinner spinner, View view, int position, long id);

    void onNothingSelected(ImsSpinner spinner);
}
