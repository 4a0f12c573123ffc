/*
 * Recycler row holder that exposes a single text view, looked up once by its holder text id.
 */
package com.melriro.telematics.views;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melriro.telematics.drawable.ViewIds;

public class TextViewHolder extends RecyclerView.ViewHolder {
  public TextView text;

    public TextViewHolder(View view) {
        super(view);

        text = (TextView)view.findViewById(ViewIds.holder_text);
    }
}
