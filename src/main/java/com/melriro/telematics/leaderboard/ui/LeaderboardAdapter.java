/*
 * Shows leaderboard entries as rows with rank, avatar, name and score in a RecyclerView. setItems
 * copies the given list and redraws every row. onBindViewHolder hands name, avatar and click
 * handling to bindItem, then fills in rank and score. The placeholder avatar depends on the app's
 * data collection mode. Row clicks go to the ItemClickListener as the row's current adapter
 * position.
 */
package com.melriro.telematics.leaderboard.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melriro.telematics.AppConfig;
import com.melriro.telematics.drawable.DrawableResources;
import com.melriro.telematics.LayoutRes;
import com.melriro.telematics.drawable.ViewIds;
import com.melriro.telematics.leaderboard.model.LeaderboardItem;
import com.melriro.telematics.view.utilities.ItemClickListener;
import com.melriro.telematics.views.CircleImageView;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class LeaderboardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected Context context;

    /**
     * Stays null until setItems is called with a list, and setItems(null) resets it to null;
     * getItemCount then reports 0 rows.
     */
    private List<LeaderboardItem> items;

    protected ItemClickListener clickListener;

    public LeaderboardAdapter(Context context) {
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(LayoutRes.item_leaderboard, parent, false);

        return new LeaderboardViewHolder(view);
    }

    /**
     * Returns null while no list is set; otherwise List.get throws IndexOutOfBoundsException for a
     * position outside 0 to size - 1.
     */
    public LeaderboardItem getItem(int position) {
        if (items != null) {
            return items.get(position);
        }

        return null;
    }

    /**
     * Holds the binding shared by all rows; rank and score are added afterwards in
     * onBindViewHolder.
     */
    protected void bindItem(final RecyclerView.ViewHolder holder, int position) {

        final LeaderboardItem item = getItem(position);

        final LeaderboardViewHolder viewHolder = (LeaderboardViewHolder) holder;

        viewHolder.nameView.setText(item.getName());

        // Holders are recycled, so the previous row's avatar is cleared before the new image
        // loads.
        viewHolder.avatarView.setImageBitmap(null);

        // Vehicle-based mode shows a car icon and other modes show a person placeholder; the same
        // image is used while loading and when the load fails.
        final int defaultImage;
        if (AppConfig.getInstance(context).getDataCollectionMode() == AppConfig.DataCollectionMode.VEHICLE_BASED) {
            defaultImage = DrawableResources.carlbicon;
        } else {
            defaultImage = DrawableResources.avatar_placeholder;
        }

        // NO_CACHE skips the memory cache lookup and NO_STORE keeps the result out of it, so each
        // bind requests the avatar again.
        Picasso.with(context)
                .load(item.getAvatarUrl())
                .placeholder(defaultImage)
                .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                .error(defaultImage)
                .into(viewHolder.avatarView);

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    // Reads the adapter position and the listener at click time, so the callback
                    // gets the row's current position and any listener set after binding.
                    clickListener.onItemClick(holder.getAdapterPosition());
                }
            }
        });
    }

    public void setItems(List<LeaderboardItem> items) {
        // Copies the list, so later changes to the caller's list do not alter the rows behind the
        // adapter's back.
        this.items = items != null ? new ArrayList<>(items) : null;

        notifyDataSetChanged();
    }

    public void setOnItemClickListener(ItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem(holder, position);

        LeaderboardViewHolder viewHolder = (LeaderboardViewHolder) holder;

        viewHolder.rankView.setText(String.valueOf(getItem(position).getRank()));
        viewHolder.scoreView.setText(String.valueOf(getItem(position).getScore()));
    }

    /**
     * Looks up the four child views once per inflated row, so binding does not search the view
     * tree again.
     */
    public class LeaderboardViewHolder extends RecyclerView.ViewHolder {

        public TextView rankView;
        public CircleImageView avatarView;
        public TextView nameView;
        public TextView scoreView;

        public LeaderboardViewHolder(View v) {
            super(v);
            rankView = (TextView) v.findViewById(ViewIds.rank);
            avatarView = (CircleImageView) v.findViewById(ViewIds.avatar);
            nameView = (TextView) v.findViewById(ViewIds.name);
            scoreView = (TextView) v.findViewById(ViewIds.score);
        }
    }
}
