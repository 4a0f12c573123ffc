/*
 * Checkbox list that also draws an avatar in each row: the base adapter binds the label and
 * checked state, then this adapter loads the row's avatar into its AvatarViewHolder.
 */
package com.melriro.telematics.view.utilities;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.melriro.telematics.LayoutRes;
import com.melriro.telematics.views.AvatarViewHolder;
import com.melriro.telematics.views.BaseAvatarImageView;
import com.melriro.telematics.views.TextCheckViewHolder;

import java.util.List;

public class AvatarCheckBoxAdapter extends CheckBoxAdapter {

    private List<? extends BaseAvatarImageView.AvatarItem> avatars;

    public AvatarCheckBoxAdapter(Context context) {
        super(context);
    }

    @Override
    public void onBindViewHolder(TextCheckViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        // avatars must be set through setAvatarItems and be at least as long as labels, since the
        // row count comes from labels; a null entry leaves the avatar untouched.
        if (avatars.get(position) != null) {
            // The cast holds because onCreateViewHolder here only creates AvatarViewHolder.
            AvatarViewHolder avatarViewHolder = (AvatarViewHolder) holder;
            avatarViewHolder.avatar.loadAvatar(context, avatars.get(position));
        }
    }

    @Override
    public TextCheckViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AvatarViewHolder(LayoutInflater.from(parent.getContext()).inflate(LayoutRes.item_avatar_check_box, parent, false));
    }

    public void setAvatarItems(List<? extends BaseAvatarImageView.AvatarItem> avatars, List<String> labels, List<Boolean> checkedStates) {
        this.avatars = avatars;
        // Avatars are stored first, because setItems triggers the rebind.
        super.setItems(labels, checkedStates);
    }

    @Override
    public int getItemCount() {
        return labels != null ? labels.size() : 0;
    }

}
