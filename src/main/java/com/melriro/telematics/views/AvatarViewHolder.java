/*
 * Extends the text-and-checkbox row holder with an avatar image view, looked up once by id from
 * the row view.
 */
package com.melriro.telematics.views;

import android.view.View;

import com.melriro.telematics.drawable.ViewIds;

public class AvatarViewHolder extends TextCheckViewHolder {
  public AvatarImageView avatar;

  public AvatarViewHolder(View view) {
    super(view);

    avatar = (AvatarImageView)view.findViewById(ViewIds.avatar);
  }
}
