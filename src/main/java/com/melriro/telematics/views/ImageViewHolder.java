/*
 * Extends the text-and-checkbox row holder with one image view, found by id when the holder is
 * created.
 */
package com.melriro.telematics.views;

import android.view.View;
import android.widget.ImageView;

import com.melriro.telematics.drawable.ViewIds;

public class ImageViewHolder extends TextCheckViewHolder {
  public ImageView image;

  public ImageViewHolder(View view) {
    super(view);

    image = (ImageView)view.findViewById(ViewIds.image);
  }
}
