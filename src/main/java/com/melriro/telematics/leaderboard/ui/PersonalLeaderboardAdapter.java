/*
 * Lists the public leaderboard in a fixed first row. When at least one personal leaderboard
 * exists, a header and one row per personal leaderboard follow. Positions 0, 1 and 2 onward map to
 * view types 0, 1 and 2, and getItem subtracts two to reach the list. optedIn only decides whether
 * the public row shows its join button. Join clicks go to JoinClickListener; clicks on the public
 * and personal rows log an analytics event and pass the adapter position to ItemClickListener.
 */
package com.melriro.telematics.leaderboard.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.RecyclerView.Adapter;
import androidx.recyclerview.widget.RecyclerView.ViewHolder;

import com.melriro.telematics.drawable.DrawableResources;
import com.melriro.telematics.LayoutRes;
import com.melriro.telematics.setup.StringResourceIds;
import com.melriro.telematics.drawable.ViewIds;
import com.melriro.telematics.analytics.AnalyticsFactory;
import com.melriro.telematics.data.activation.SessionManager;
import com.melriro.telematics.leaderboard.model.PersonalLeaderboard;
import com.melriro.telematics.profile.UserProfile;
import com.melriro.telematics.view.utilities.ItemClickListener;
import com.melriro.telematics.view.utilities.UiUtils;
import com.melriro.telematics.views.TitleViewHolder;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.util.List;

class PersonalLeaderboardAdapter extends Adapter<ViewHolder> {

    private Context context;
    /**
     * Holds the caller's list as given; null or empty leaves only the public row.
     */
    private List<PersonalLeaderboard> leaderboards;

    private JoinClickListener joinClickListener;
    private ItemClickListener itemClickListener;

    /**
     * Set through setOptIn, which redraws every row so the join button's visibility updates.
     */
    private boolean optedIn;

    PersonalLeaderboardAdapter(Context context) {
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        ViewHolder holder;

        View view;

        // The types come from getItemViewType; any other value leaves the holder null.
        switch (type) {

            case 0:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(LayoutRes.item_leaderboard_list, parent, false);
                holder = new PublicLeaderboardViewHolder(view);
                break;

            case 1:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(LayoutRes.item_header, parent, false);
                holder = new TitleViewHolder(view);
                break;

            case 2:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(LayoutRes.item_leaderboard_list, parent, false);
                holder = new PersonalLeaderboardViewHolder(view);
                break;

            default:
                holder = null;
        }

        return holder;
    }

    /**
     * Position 3, for example, returns leaderboards.get(1); positions 0 and 1 have no
     * PersonalLeaderboard and return null.
     */
    PersonalLeaderboard getItem(int position) {
        // Rows 0 and 1 are the public leaderboard and the header
        if (position >= 2) {
            return leaderboards.get(position - 2);
        }

        return null;
    }

    void setOptedIn(boolean optedIn) {
        this.optedIn = optedIn;

        notifyDataSetChanged();
    }

    public void setOnItemClickListener(ItemClickListener clickListener) {
        this.itemClickListener = clickListener;
    }

    void setOnJoinClickListener(JoinClickListener listener) {
        this.joinClickListener = listener;
    }

    void setLeaderboards(List<PersonalLeaderboard> leaderboards) {
        this.leaderboards = leaderboards;

        UiUtils.cancelPendingRequests(context);

        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Null or empty gives 1 (the public row only); three leaderboards give 1 + (3 + 1) = 5:
        // public row, header and three rows.
        return 1 + (leaderboards == null || leaderboards.isEmpty() ? 0 : (leaderboards.size() + 1));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        if (holder instanceof PublicLeaderboardViewHolder) {
            PublicLeaderboardViewHolder viewHolder = (PublicLeaderboardViewHolder) holder;
            viewHolder.titleView.setText(context.getString(StringResourceIds.public_leaderboard));
            // Hidden once the user has joined, so the button only ever requests an opt-in.
            viewHolder.joinButton.setVisibility(optedIn ? View.GONE : View.VISIBLE);

            // The avatar loads only when a profile is in session; without one, the image is left
            // unchanged.
            UserProfile user = SessionManager.getInstance().loadUserProfile(context);

            if (user != null) {
                Picasso.with(context)
                        .load(user.getAvatar())
                        .placeholder(DrawableResources.multipersonavatar)
                        .error(DrawableResources.avatar_placeholder)
                        .memoryPolicy(MemoryPolicy.NO_CACHE)
                        .into(viewHolder.imageView);
            }

            // Reassigned on every bind and reads the adapter position at click time, so a recycled
            // holder reports its current row.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        AnalyticsFactory.create(PersonalLeaderboardAdapter.this.context).logPublicLeaderboardSelected();

                        itemClickListener.onItemClick(holder.getAdapterPosition());
                    }
                }
            });

        } else if (holder instanceof TitleViewHolder) {
            TitleViewHolder viewHolder = (TitleViewHolder) holder;
            viewHolder.title.setText(StringResourceIds.my_groups);

        } else if (holder instanceof PersonalLeaderboardViewHolder) {
            PersonalLeaderboardViewHolder viewHolder = (PersonalLeaderboardViewHolder) holder;

            viewHolder.titleView.setText(getItem(position).getName());

            // Cleared first so a recycled holder does not show the previous group's image while
            // loading.
            viewHolder.imageView.setImageBitmap(null);

            // NO_CACHE only skips the memory cache lookup; unlike the other adapter, the loaded
            // image may still be stored there.
            Picasso.with(context)
                    .load(getItem(position).getImageUrl())
                    .placeholder(DrawableResources.multipersonavatar)
                    .error(DrawableResources.multipersonavatar)
                    .memoryPolicy(MemoryPolicy.NO_CACHE)
                    .into(viewHolder.imageView);

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        AnalyticsFactory.create(PersonalLeaderboardAdapter.this.context).logPersonalLeaderboardSelected();

                        itemClickListener.onItemClick(holder.getAdapterPosition());
                    }
                }
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 0;
        }

        if (position == 1) {
            return 1;
        }

        return 2;
    }

    private class PublicLeaderboardViewHolder extends ViewHolder {

        ImageView imageView;
        TextView titleView;
        Button joinButton;

        PublicLeaderboardViewHolder(View view) {
            super(view);

            imageView = view.findViewById(ViewIds.image);
            titleView = view.findViewById(ViewIds.title);
            joinButton = view.findViewById(ViewIds.join_button);

            // Set once per holder; the listener field is read at click time, so one set later on
            // the adapter still receives the clicks.
            joinButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    if (joinClickListener != null) {
                        joinClickListener.onJoin();
                    }
                }
            });
        }
    }

    private class PersonalLeaderboardViewHolder extends ViewHolder {

        TextView titleView;
        ImageView imageView;

        PersonalLeaderboardViewHolder(View view) {
            super(view);

            titleView = view.findViewById(ViewIds.title);
            imageView = view.findViewById(ViewIds.image);

            // Personal rows share the public row's layout, so its join button is hidden here.
            view.findViewById(ViewIds.join_button).setVisibility(View.GONE);
        }
    }

    interface JoinClickListener {
        void onJoin();
    }
}
