/*
 * Recycler row holder with public text and checkbox fields, found by id in the row view; the
 * avatar and image holders extend it.
 */
package com.melriro.telematics.views;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melriro.telematics.drawable.ViewIds;

public class TextCheckViewHolder extends RecyclerView.ViewHolder {
  public TextView text;
  public CheckBox checkBox;

  public TextCheckViewHolder(View view) {
    super(view);

    text = (TextView)view.findViewById(ViewIds.text);
    checkBox = (CheckBox)view.findViewById(ViewIds.check_box);
  }
}
