/*
 * Extends the shared leaderboard adapter so that the first ten rows keep the parent's view holders
 * and binding, while every later row uses a footer layout whose score line shows the rank and the
 * pluralised points. getItemViewType sets the row kind, and both onCreateViewHolder and
 * onBindViewHolder branch on it.
 */
package com.melriro.telematics.leaderboard.view.publiclb;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.melriro.telematics.LayoutRes;
import com.melriro.telematics.StringPluralResources;
import com.melriro.telematics.setup.StringResourceIds;
import com.melriro.telematics.leaderboard.ui.LeaderboardAdapter;

public class PublicLeaderboardAdapter extends LeaderboardAdapter {

    public PublicLeaderboardAdapter(Context context) {
        super(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 1 goes to the parent. Type 2 inflates the footer layout into a
        // LeaderboardViewHolder, which onBindViewHolder later casts to reach scoreView.
        switch (viewType) {
            case 1:
                return super.onCreateViewHolder(parent, viewType);
            case 2:
                View footer = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.view_leader_list_footer, parent, false);
                return new LeaderboardViewHolder(footer);
            default:
                return null;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Rows at positions 0 to 9 are bound entirely by the parent. Other rows get the shared
        // bindItem pass first, and then their scoreView is overwritten with the footer text.
        if(getItemViewType(position) == 1) {
            super.onBindViewHolder(holder, position);
        } else {
            // General binding
            bindItem(holder, position);

            // Footer score line joins the position (the rank) and the pluralised points text (the
            // score); the score is both the plural quantity and the format argument.
            String text = context.getString(StringResourceIds.joined_by_bullet,
                    context.getString(StringResourceIds.position_n, getItem(position).getRank()),
                    context.getResources().getQuantityString(StringPluralResources.point_n, getItem(position).getScore(), getItem(position).getScore()));
            ((LeaderboardViewHolder) holder).scoreView.setText(text);
        }

    }

    @Override
    public int getItemViewType(int position) {
        // 1: regular row, 2: footer row
        if(position < 10) {
            // The cutoff is fixed: position 9 is still a regular row, and position 10 and beyond
            // are footers, so a list of 12 leaders ends with two footer rows.
            return 1;
        }
        return 2;
    }
}
