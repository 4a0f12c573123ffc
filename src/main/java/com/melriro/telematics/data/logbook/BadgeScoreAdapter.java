package com.melriro.telematics.data.logbook;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.melriro.telematics.AppConfig;
import com.melriro.telematics.LayoutRes;
import com.melriro.telematics.data.TripScore;
import com.melriro.telematics.data.badges.Badge;
import com.melriro.telematics.data.scores.Scores;
import com.melriro.telematics.views.ScoreViewHolder;

import java.util.Date;

/**
 * Extends the trip list with view type 2 rows, each showing either a badge or a scores card. These
 * rows are built from BadgeScoreItem entries that carry a date. Creation and binding handle type 2
 * here and pass every other type on to TripListAdapter and LogbookAdapter.
 */
public class BadgeScoreAdapter extends TripListAdapter {
    public BadgeScoreAdapter(Context context) {
        super(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final RecyclerView.ViewHolder holder;
        // The holder is told through app config whether badges are shown on the dashboard. context
        // is the field inherited from TripListAdapter.
        if (viewType == 2) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(LayoutRes.view_badge_score, parent, false);
            holder = new ScoreViewHolder(view, AppConfig.getInstance(context).isBadgesOnDashboardShown());
        } else {
            holder = super.onCreateViewHolder(parent, viewType);
        }
        return holder;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The badge takes precedence over the scores. An item with neither binds nothing.
        if (items.get(position).viewType == 2) {
            BadgeScoreItem item = (BadgeScoreItem) items.get(position);
            if (item.badge != null) {
                ((ScoreViewHolder) holder).bindBadge(item.badge);
            } else if (item.scores != null) {
                ((ScoreViewHolder) holder).bindScores(item.scores);
            }
        }
        // This is called for every row. For type 2 the parent switches reach their default
        // branches and do nothing.
        super.onBindViewHolder(holder, position);
    }


    public static class BadgeScoreItem extends TripListAdapter.TripItem {
        public Badge badge;
        public Scores scores;

        /**
         * Behaves like a plain TripItem, with view type 1 and no badge or scores.
         */
        public BadgeScoreItem(TripScore trip) {
            super(trip);
        }

        public BadgeScoreItem(Badge badge, Date date) {
            // The date constructor first sets a label and view type 0, so the type must be
            // overwritten afterwards.
            super(date);
            this.badge = badge;
            viewType = 2;
        }

        public BadgeScoreItem(Scores scores, Date date) {
            super(date);
            this.scores = scores;
            viewType = 2;
        }
    }
}
