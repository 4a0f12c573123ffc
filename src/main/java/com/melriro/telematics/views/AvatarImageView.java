package com.melriro.telematics.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.squareup.picasso.Picasso;

/**
 * The avatar of a driver or a vehicle in headers and lists: its image, its initials over the
 * circle, or a placeholder picture.
 */
public class AvatarImageView extends BaseAvatarImageView {

    public AvatarImageView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public AvatarImageView(Context context, AttributeSet attributeSet, int defaultStyle) {
        super(context, attributeSet, defaultStyle);
        addView(emptyView);
        emptyView.setVisibility(GONE);
    }

    /**
     * Shows a picture in place of an avatar, such as the "no photo" picture.
     */
    public void setAvatarFromDrawable(Drawable drawable) {
        Picasso.with(getContext()).cancelRequest(avatarImage);
        emptyView.setVisibility(GONE);
        avatarImage.setImageDrawable(drawable);
    }

    /**
     * Shows a drawable resource, such as the generic vehicle, in place of an avatar.
     */
    public void setPlaceholder(Context context, int drawableRes) {
        setAvatarFromDrawable(context.getResources().getDrawable(drawableRes, context.getTheme()));
    }
}
