package com.melriro.telematics.preferences;

import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A row of DataAdapter: one check box per trip detector config id.
 */
public class ViewHolder extends RecyclerView.ViewHolder {
    public ViewHolder(CheckBox checkBox) {
        super(checkBox);
    }
}
