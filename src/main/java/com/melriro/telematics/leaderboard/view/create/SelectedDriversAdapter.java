/*
 * Shows the repository's selected drivers as avatar tiles with a remove button. It keeps no list
 * of its own: the count and each driver are read from the repository on every bind. Every change
 * made through it is therefore followed by notifyDataSetChanged, which redraws the whole grid.
 */
package com.melriro.telematics.leaderboard.view.create;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melriro.telematics.drawable.DrawableResources;
import com.melriro.telematics.LayoutRes;
import com.melriro.telematics.drawable.ViewIds;
import com.melriro.telematics.leaderboard.provider.LeaderboardDataRepository;
import com.melriro.telematics.profile.UserProfile;
import com.melriro.telematics.views.CircleImageWithRemoveButton;

/**
 * Adapter implementation for selected drivers.
 *
 */
class SelectedDriversAdapter extends RecyclerView.Adapter<SelectedDriversAdapter.AvatarViewHolder> {

    private LeaderboardDataRepository provider;

    /**
     * @param provider required to manipulate data source
     */
    SelectedDriversAdapter(LeaderboardDataRepository provider) {
        this.provider = provider;
    }

    /**
     * Adds the driver to the repository, then redraws every tile.
     */
    void addProfile(UserProfile profile) {
        provider.addDriver(profile);
        notifyDataSetChanged();
    }

    void removeProfile(UserProfile profile) {
        provider.removeDriver(profile);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(final AvatarViewHolder holder, int position) {
        // Holders are reused, so the old bitmap is cleared first; otherwise a previous driver's
        // avatar could show until the new one loads.
        holder.avatarView.setImageBitmap(null);
        holder.avatarView.setPlaceholder(DrawableResources.avatar_placeholder);
        holder.avatarView.setImage(provider.getDriver(position).getAvatar());
        holder.avatarView.setOnCloseClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time, not captured at bind time, because earlier
                // removals shift positions; NO_POSITION means the holder no longer maps to an
                // item.
                int adapterPosition = holder.getAdapterPosition();
                if (adapterPosition == RecyclerView.NO_POSITION) {
                    return;
                }
                provider.removeDriverAt(adapterPosition);
                // A full refresh keeps the repository indexes and the tiles in step after a
                // removal.
                notifyDataSetChanged();
            }
        });
        holder.nameView.setText(provider.getDriver(position).buildDisplayLabel(true));
    }

    @Override
    public AvatarViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AvatarViewHolder(LayoutInflater.from(parent.getContext()).inflate(LayoutRes.item_avatar_with_remove_btn, parent, false));
    }

    @Override
    public int getItemCount() {
        return provider.getDriverCount();
    }

    static class AvatarViewHolder extends RecyclerView.ViewHolder {

        CircleImageWithRemoveButton avatarView;
        TextView nameView;

        AvatarViewHolder(View itemView) {
            super(itemView);
            avatarView = (CircleImageWithRemoveButton) itemView.findViewById(ViewIds.avatar);
            nameView = (TextView) itemView.findViewById(ViewIds.name);
        }
    }
}
