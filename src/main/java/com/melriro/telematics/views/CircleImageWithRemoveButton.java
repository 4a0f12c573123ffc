package com.melriro.telematics.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.melriro.telematics.view.utilities.UiUtils;

/**
 * A round avatar with a small remove button on its upper corner, as shown for drivers that can be
 * taken off a list.
 */
public class CircleImageWithRemoveButton extends FrameLayout {

    private CircleImageView imageView;
    private ImageView removeButton;

    @SuppressWarnings({"UnusedDeclaration"})
    public CircleImageWithRemoveButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageView = new CircleImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // The button is 20 dp square, on the avatar's upper end corner.
        int buttonSize = (int) (20 * getResources().getDisplayMetrics().density);
        removeButton = new ImageView(context);
        removeButton.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        addView(removeButton, new LayoutParams(buttonSize, buttonSize, Gravity.TOP | Gravity.END));
    }

    public void setPlaceholder(int drawableRes) {
        imageView.setPlaceholder(drawableRes);
    }

    /**
     * Loads the image from the URL; a null or empty URL leaves the current image.
     */
    public void setImage(String url) {
        UiUtils.loadImage(getContext(), url, imageView);
    }

    public void setImageBitmap(Bitmap bitmap) {
        imageView.setImageBitmap(bitmap);
    }

    public void setOnCloseClickListener(OnClickListener listener) {
        removeButton.setOnClickListener(listener);
    }
}
