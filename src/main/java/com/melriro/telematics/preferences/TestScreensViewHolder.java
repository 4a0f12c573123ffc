package com.melriro.telematics.preferences;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A row of TestScreensDataAdapter: one text view per test screen.
 */
public class TestScreensViewHolder extends RecyclerView.ViewHolder {
    public TestScreensViewHolder(TextView textView) {
        super(textView);
    }
}
