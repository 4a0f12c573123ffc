/*
 * Recycler row holder that exposes one title text view, found by id when the holder is built, for
 * adapters to fill.
 */
package com.melriro.telematics.views;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melriro.telematics.drawable.ViewIds;

public class TitleViewHolder extends RecyclerView.ViewHolder {

  public TextView title;

  public TitleViewHolder(View itemView) {
    super(itemView);

    title = (TextView)itemView.findViewById(ViewIds.title);
  }
}
