/*
 * Clips an image view to an oval and keeps an optional placeholder resource that stands in for any
 * null image. Both constructors install the oval clip. setPlaceholder stores the resource and
 * shows it at once, and a later null bitmap or drawable brings it back.
 */
package com.melriro.telematics.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Outline;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;

/**
 * Image view clipped to a circle, used for avatars and group images. While it has no image it
 * shows its placeholder.
 */
public class CircleImageView extends ImageView {

    /**
     * Zero means no placeholder is set, so a null image clears the view as usual.
     */
    private int placeholderRes;

    @SuppressWarnings({"UnusedDeclaration"})
    public CircleImageView(Context context) {
        super(context);
        clipToCircle();
    }

    @SuppressWarnings({"UnusedDeclaration"})
    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        clipToCircle();
    }

    private void clipToCircle() {
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // The oval is taken from the view's current size, so a non-square view gets an
                // ellipse.
                outline.setOval(0, 0, view.getWidth(), view.getHeight());
            }
        });
        setClipToOutline(true);
    }

    /**
     * Shows the placeholder now and whenever the image is later cleared.
     */
    public void setPlaceholder(int drawableRes) {
        placeholderRes = drawableRes;
        setImageResource(drawableRes);
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            // A null bitmap is routed here so it also falls back to the placeholder.
            setImageDrawable(null);
        } else {
            super.setImageBitmap(bitmap);
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        if (drawable == null && placeholderRes != 0) {
            super.setImageResource(placeholderRes);
        } else {
            super.setImageDrawable(drawable);
        }
    }
}
