/*
 * Recycler row holder that keeps a reference to the row's progress bar, looked up once by id so
 * adapters can show or hide it.
 */
package com.melriro.telematics.views;

import android.view.View;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import com.melriro.telematics.drawable.ViewIds;

public class ProgressViewHolder extends RecyclerView.ViewHolder {

  public ProgressBar progressBar;

  public ProgressViewHolder(View view) {
    super(view);
    progressBar = (ProgressBar) view.findViewById(ViewIds.progressBar);
  }
}
