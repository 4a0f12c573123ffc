/*
 * Passes a view click to a Callback together with the position fixed at construction, so one
 * callback can tell apart clicks coming from many items.
 */
package com.melriro.telematics.ui.listener;

import android.view.View;

public final class PositionClickListener implements View.OnClickListener {

    public interface Callback {

        void onPositionClicked(int position, View view);
    }

    final Callback callback;
    final int position;

    public PositionClickListener(Callback callback, int position) {
        this.callback = callback;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        this.callback.onPositionClicked(this.position, v);
    }
}
