/*
 * Shows an avatar with an "add photo" prompt made of a plus icon and a text label, both inflated
 * from a layout into this view. Attributes set the plus icon's tint and the label's color and
 * text. The tint is kept in lineColor so later calls can reapply it. bindAvatar, setAvatarFromFile
 * and setAvatarAddPhoto each decide whether the prompt or an image shows, and switch the icon
 * between a tinted, centered plus and a full-size untinted photo. Every public method uses the
 * views found in applyAttributes, so that method must run during construction first.
 */
package com.melriro.telematics.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.LightingColorFilter;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.melriro.telematics.ColorRes;
import com.melriro.telematics.drawable.DrawableResources;
import com.melriro.telematics.LayoutRes;
import com.melriro.telematics.StyleableRes;
import com.melriro.telematics.drawable.ViewIds;

public class EditAvatarImageView extends BaseAvatarImageView {

    /**
     * Color resource used as the fallback for both lineColor and textColor when the attributes
     * leave them unset.
     */
    private static final int avatarIconTint = ColorRes.avatar_icon_tint;

    @SuppressWarnings({"UnusedDeclaration"})
    public EditAvatarImageView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        // Reads attributes with no default style; the three-argument constructor instead calls
        // applyAttributes directly with its own style.
        init(context, attributeSet);

    }

    @SuppressWarnings({"UnusedDeclaration"})
    public EditAvatarImageView(Context context, AttributeSet attributeSet, int defaultStyle) {
        super(context, attributeSet, defaultStyle);
        applyAttributes(context, attributeSet, defaultStyle);
    }

    private ImageView avatarView;
    private TextView addPhotoLabel;
    private int lineColor;
    private int textColor;
    protected void init(Context context, AttributeSet attributeSet) {
        applyAttributes(context, attributeSet, 0);
    }

    protected void applyAttributes(Context context, AttributeSet attributeSet, int defaultStyle) {
        // Inflates the prompt layout into this view itself, so the findViewById lookups below
        // resolve against it.
        FrameLayout.inflate(context, LayoutRes.view_avatar_empty, this);
        // The inherited emptyView is added here and hidden; setAddPhotoVisible(true) hides it
        // again.
        addView(emptyView);
        emptyView.setVisibility(INVISIBLE);
        TypedArray typedArray = context.obtainStyledAttributes(attributeSet, StyleableRes.EditAvatarImageView, defaultStyle, 0);
        this.lineColor = typedArray.getColor(StyleableRes.EditAvatarImageView_lineColor,  context.getResources().getColor(avatarIconTint));
        this.textColor = typedArray.getColor(StyleableRes.EditAvatarImageView_textColor,  context.getResources().getColor(avatarIconTint));

        String displayString = typedArray.getString(StyleableRes.EditAvatarImageView_text);
        typedArray.recycle();
        avatarView = (ImageView) findViewById(ViewIds.view_avatar_empty_img_plus);
        // A LightingColorFilter multiplies each RGB channel by the first color and adds the
        // second, ignoring alpha. With lineColor 0xFF336699 the multiplier is 0x00CC9966, so a
        // black pixel becomes 0x336699 and a white pixel stays 0xFFFFFF.
        avatarView.setColorFilter(new LightingColorFilter(0xFFFFFFFF - lineColor, lineColor));
        addPhotoLabel = (TextView) findViewById(ViewIds.view_avatar_tv_add_photo);
        addPhotoLabel.setTextColor(textColor);
        // A missing or empty text attribute keeps the label text that the layout defines.
        if (displayString != null && !displayString.isEmpty()) {
            addPhotoLabel.setText(displayString);
        }
    }

    /**
     * Passes the item, or null, to the inherited loadAvatar and then sets the prompt; a null item
     * is treated like one with no image.
     */
    public void bindAvatar(Context context, AvatarItem avatarItem) {
        if (avatarItem != null) {
            loadAvatar(context, avatarItem);
            // The add-photo prompt shows only while the item has no image.
            setAddPhotoVisible(avatarItem.getAvatar() == null || avatarItem.getAvatar().isEmpty());
        } else {
            loadAvatar(context, null);
            setAddPhotoVisible(true);
        }
    }

    /**
     * Showing the prompt also hides emptyView, while hiding the prompt leaves emptyView as it was.
     * The label and icon use GONE rather than INVISIBLE, so they take no space when hidden.
     */
    public void setAddPhotoVisible(boolean visible) {
        if (visible) {
            addPhotoLabel.setVisibility(VISIBLE);
            findViewById(ViewIds.view_avatar_empty_img_plus).setVisibility(VISIBLE);
            emptyView.setVisibility(INVISIBLE);
        } else {
            addPhotoLabel.setVisibility(GONE);
            findViewById(ViewIds.view_avatar_empty_img_plus).setVisibility(GONE);
        }
    }

    public void setAddPhotoText(String text) {
        addPhotoLabel.setText(text);
    }

    /**
     * A null bitmap restores the prompt: the icon wraps a centered plus drawable tinted with
     * lineColor, and the label shows. A bitmap fills the view with FIT_CENTER, 2-pixel padding and
     * no filter, and hides the label. Removing the filter is what makes setLineColor leave photos
     * untouched.
     */
    public void setAvatarAddPhoto(Bitmap photoBmp) {
        ViewGroup.LayoutParams layoutParams = avatarView.getLayoutParams();
        if (photoBmp == null) {
            layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            avatarView.setLayoutParams(layoutParams);
            avatarView.setImageResource(DrawableResources.ic_add_black_48px);
            avatarView.setScaleType(ImageView.ScaleType.CENTER);
            avatarView.setColorFilter(new LightingColorFilter(0xFFFFFFFF - lineColor, lineColor));
            findViewById(ViewIds.view_avatar_tv_add_photo).setVisibility(VISIBLE);
        } else {
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            avatarView.setLayoutParams(layoutParams);
            avatarView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            avatarView.setPadding(2, 2, 2, 2);
            avatarView.setImageBitmap(photoBmp);
            avatarView.setColorFilter(null);
            findViewById(ViewIds.view_avatar_tv_add_photo).setVisibility(GONE);
        }
    }

    @Override
    public void setAvatarFromFile(String filePath) {
        if (filePath != null && filePath.length() > 0) {
            super.setAvatarFromFile(filePath);
            setAddPhotoVisible(false );
        }
        else {
            setAddPhotoVisible(true);
        }
    }

    public void setLineColor(int lineColor) {
        this.lineColor = lineColor;
        // The filter is rebuilt at once while the plus icon is tinted, so the new color shows
        // without rebinding; an untinted photo keeps its own colors.
        if (avatarView.getColorFilter() != null) {
            avatarView.setColorFilter(new LightingColorFilter(0xFFFFFFFF - lineColor, lineColor));
        }
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
        // Applies the color to the label at once, so the next bind is not needed to show it.
        addPhotoLabel.setTextColor(textColor);
    }
}
