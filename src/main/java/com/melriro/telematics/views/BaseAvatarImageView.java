package com.melriro.telematics.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.io.File;

/**
 * A round avatar: the item's image when it has one, else its initials. The image view fills the
 * frame; the initials view (emptyView) is made here but placed by each subclass.
 */
public class BaseAvatarImageView extends FrameLayout {

    /**
     * Something with an avatar: a URL (or local path) of its image, and initials to show without
     * one.
     */
    public interface AvatarItem {
        String getInitials(Context context);

        String getAvatar();
    }

    public final ImageView avatarImage;
    protected final TextView emptyView;

    public BaseAvatarImageView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public BaseAvatarImageView(Context context, AttributeSet attributeSet, int defaultStyle) {
        super(context, attributeSet, defaultStyle);
        avatarImage = new CircleImageView(context);
        avatarImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(avatarImage, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        emptyView = new TextView(context);
        emptyView.setGravity(Gravity.CENTER);
        emptyView.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Shows the item's image, or its initials when it has none; a null item shows an empty
     * avatar.
     */
    public void loadAvatar(Context context, AvatarItem avatarItem) {
        String avatar = avatarItem != null ? avatarItem.getAvatar() : null;
        if (!TextUtils.isEmpty(avatar)) {
            emptyView.setVisibility(GONE);
            if (avatar.startsWith("/")) {
                Picasso.with(context).load(new File(avatar)).into(avatarImage);
            } else {
                Picasso.with(context).load(avatar).into(avatarImage);
            }
        } else {
            Picasso.with(context).cancelRequest(avatarImage);
            avatarImage.setImageDrawable(null);
            emptyView.setText(avatarItem != null ? avatarItem.getInitials(context) : "");
            emptyView.setVisibility(VISIBLE);
        }
    }

    /**
     * Shows an image file of the phone, such as a freshly cropped photo.
     */
    public void setAvatarFromFile(String filePath) {
        emptyView.setVisibility(GONE);
        Picasso.with(getContext()).load(new File(filePath)).into(avatarImage);
    }
}
