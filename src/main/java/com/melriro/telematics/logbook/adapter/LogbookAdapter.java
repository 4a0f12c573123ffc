/*
 * Feeds a RecyclerView from a LogbookData2 whose entry list holds headers, trips, invites, an
 * optional training card and a null loading row, turning each entry's view type into a holder and
 * binding it. Callers first call setLogbook, which does not notify the list, and then grow the
 * data through appendData and setLoadingMore, using shouldLoadMore to decide when to request
 * another page. updateTrainingCard inserts the training card at index 0, and onClose removes index
 * 0 and then tells the listener. A click on a trip row reports that row's current adapter position
 * to the listener.
 */
package com.melriro.telematics.logbook.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melriro.telematics.AppConfig;
import com.melriro.telematics.LayoutRes;
import com.melriro.telematics.setup.StringResourceIds;
import com.melriro.telematics.drawable.ViewIds;
import com.melriro.telematics.data.activation.SessionManager;
import com.melriro.telematics.logbook.model.LogbookData2;
import com.melriro.telematics.logbook.model.LogbookEntry;
import com.melriro.telematics.logbook.model.LogbookHeader;
import com.melriro.telematics.logbook.model.LogbookInvite;
import com.melriro.telematics.logbook.model.LogbookTrainingCard;
import com.melriro.telematics.logbook.model.LogbookTrip;
import com.melriro.telematics.logbook.model.LogbookData;
import com.melriro.telematics.preferences.manager.RemoteSettingsManager;
import com.melriro.telematics.view.utilities.ItemClickListener;
import com.melriro.telematics.views.AvatarImageView;
import com.melriro.telematics.views.ProgressViewHolder;

import java.text.DateFormat;

/**
 * TrainingCardHolder receives this adapter as its TrainingCardListener, so tapping the card's
 * close control calls onClose below.
 */
public class LogbookAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements TrainingCardHolder.TrainingCardListener {

    private LogbookData2 logbook;
    /**
     * True while a page request is pending, which makes shouldLoadMore return false; setLoaded and
     * setLoadingMore set it.
     */
    private boolean loading;
    /**
     * Stays true until the first training-card bind, which copies the card's progress into
     * lastProgress; every later bind shows lastProgress instead.
     */
    private boolean firstBind = true;
    private int lastProgress;
    /**
     * Set by addTrainingCard and by each training-card bind, and flagged by dismissTrainingCard.
     */
    private LogbookTrainingCard trainingCard;
    private Context context;
    private LogbookAdapterListener listener;
    /**
     * Target trip count given to each training card; it becomes the progress bar's maximum.
     */
    private int requiredTrips = 0;
    /**
     * Created on the first trip bind and then shared by every trip holder.
     */
    private View.OnClickListener tripClickListener;

    public LogbookAdapter(Context context, int requiredTrips) {
        this.requiredTrips = requiredTrips;
        this.context = context;
    }

    /**
     * Verify whether the training card is needed and add it to the beginning of the logbook.
     */
    private void addTrainingCard() {
        // A card is inserted only when the session holds a user profile and the logbook reports a
        // total count above zero; otherwise nothing changes. Each call that passes these checks
        // inserts a new card at index 0.
        if (SessionManager.getInstance().loadUserProfile(context) != null) {
            trainingCard = new LogbookTrainingCard();

            if (logbook != null) {
                if (logbook.getTotalCount() > 0) {
                    trainingCard.setProgress(logbook.getTotalCount());
                    // This second setProgress replaces the total count set just above, so the
                    // card's progress ends up as the value getCompletedTrips returns.
                    trainingCard.setProgress(trainingCard.getCompletedTrips());
                    trainingCard.setTargetTrips(requiredTrips);

                    trainingCard.setDismissed(false);
                    logbook.getEntries().add(0, trainingCard);
                }
            }
        }
    }

    /**
     * Merges another page into the current logbook and redraws the whole list; it does nothing
     * until setLogbook has supplied a non-null logbook.
     */
    public void appendData(LogbookData data, boolean withHeaders) {
        if (this.logbook != null) {
            this.logbook.append(data, withHeaders);
            this.notifyDataSetChanged();
        }
    }

    public LogbookData2 getLogbook() {
        return logbook;
    }

    @Override
    public void onClose() {
        // Relies on the training card still sitting at index 0. The range change makes the rows
        // that shifted up rebind, and a listener must have been set, because it is called without
        // a null check.
        logbook.getEntries().remove(0);
        notifyItemRemoved(0);
        notifyItemRangeChanged(0, logbook.getEntries().size());

        listener.onTrainingCardDismissed();
    }

    public void dismissTrainingCard() {
        // Stores the disabled preference remotely with no completion callback. It only flags the
        // card; the row itself is removed by onClose.
        RemoteSettingsManager remoteSettingsManager = new RemoteSettingsManager(context);
        remoteSettingsManager.uploadSetting(StringResourceIds.key_driver_learning_card_enable_pref, false, null);

        if (trainingCard != null) {
            trainingCard.setDismissed(true);
        }
    }

    @Override
    public int getItemCount() {
        return logbook == null ? 0 : logbook.getEntries().size();
    }

    @Override
    public int getItemViewType(int i) {
        // The entry's own view type is returned unchanged, and -1 is reserved for the null loading
        // row added by setLoadingMore.
        LogbookEntry entry = logbook.getEntries().get(i);

        // a null entry marks the loading row
        if (entry == null) {
            return -1;
        } else {
            return entry.getViewType();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View layout;
        RecyclerView.ViewHolder holder = null;

        // The types match getItemViewType: -1 loading, 0 header, 1 trip, 2 invitation, 4 training
        // card. Any other type leaves holder null.
        switch (viewType) {
            case -1: // loading
                layout = LayoutInflater.from(viewGroup.getContext()).inflate(LayoutRes.item_loading, viewGroup, false);
                holder = new ProgressViewHolder(layout);
                break;
            case 0: // header
                layout = LayoutInflater.from(viewGroup.getContext()).inflate(LayoutRes.activity_logbook_header, viewGroup, false);
                holder = new LogbookHeaderHolder(layout);
                break;
            case 1: // trip
                layout = LayoutInflater.from(viewGroup.getContext()).inflate(LayoutRes.item_trip_card, viewGroup, false);
                holder = new LogbookItemHolder(viewGroup.getContext(), layout);
                break;
            case 2: // invitation
                layout = LayoutInflater.from(viewGroup.getContext()).inflate(LayoutRes.view_logbook_invite_holder, viewGroup, false);
                holder = new LogbookInviteHolder(layout);
                break;
            case 4: // training card
                layout = LayoutInflater.from(viewGroup.getContext()).inflate(LayoutRes.item_training_card, viewGroup, false);
                holder = new TrainingCardHolder(layout, this);
                break;
            default:
                break;
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        LogbookEntry entry = logbook.getEntries().get(i);

        if (viewHolder instanceof LogbookHeaderHolder) {
            LogbookHeaderHolder holder = (LogbookHeaderHolder) viewHolder;
            if (entry instanceof LogbookHeader) {
                LogbookHeader header = (LogbookHeader) entry;

                // Formats the date as a full date in the header's own time zone, so the day shown
                // follows that zone rather than the device's.
                DateFormat format = DateFormat.getDateInstance(DateFormat.FULL);
                format.setTimeZone(header.getTimeZone());
                holder.titleView.setText(format.format(header.getDate()));
            }
        } else if (viewHolder instanceof LogbookItemHolder) {
            LogbookItemHolder holder = (LogbookItemHolder) viewHolder;
            if (entry instanceof LogbookTrip) {
                LogbookTrip logTrip = (LogbookTrip) entry;
                holder.bind(logTrip.getTrip());
                // The position is read when the click happens, not when the row is bound, so it
                // stays correct after rows above it, such as the training card, are removed.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onItemClick(viewHolder.getAdapterPosition());
                        }
                    }
                });

                // Shows a dialog that cannot be cancelled, explaining a missing trip score; the OK
                // button only closes it.
                if (tripClickListener == null) {
                    tripClickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            androidx.appcompat.app.AlertDialog.Builder alertDialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(context);
                            alertDialogBuilder.setTitle(StringResourceIds.trip_score);
                            alertDialogBuilder.setMessage(StringResourceIds.missing_score_explanation);
                            alertDialogBuilder.setCancelable(false);
                            alertDialogBuilder.setPositiveButton(StringResourceIds.button_ok, null);

                            alertDialogBuilder.create().show();
                        }
                    };
                }
                holder.setMissingScoreListener(tripClickListener);
            }
        } else if (viewHolder instanceof LogbookInviteHolder) {
            LogbookInviteHolder holder = (LogbookInviteHolder) viewHolder;

            if (entry instanceof LogbookInvite) {
                LogbookInvite invite = (LogbookInvite) entry;

                holder.avatar.loadAvatar(viewHolder.itemView.getContext(), invite.getInvite().fromUser);
                holder.nameView.setText(invite.getInvite().fromUser.getFullName());
                // Formats the creation timestamp as a short date in the default locale.
                holder.dateView.setText(DateFormat.getDateInstance(DateFormat.SHORT).format(invite.getInvite().creationTimestamp));

                holder.messageView.setText(String.format("%s invited you to join to the \"Example Household\" private leaderboard", invite.getInvite().fromUser.getFullName()));
            }
        } else if (viewHolder instanceof TrainingCardHolder) {
            TrainingCardHolder holder = (TrainingCardHolder) viewHolder;
            if (entry instanceof LogbookTrainingCard) {
                LogbookTrainingCard trainingCardEntry = (LogbookTrainingCard) entry;

                // Points the adapter at the bound card, so dismissTrainingCard flags the card that
                // is on screen.
                trainingCard = trainingCardEntry;

                int finalTrips = trainingCard.getProgress();

                holder.progressBar.setMax(trainingCard.getTargetTrips());

                // Only the first bind reads the card's progress. For example, if the first bind
                // sees progress 3 of 10, the fraction is 0.3; if a later card reports 5, rebinding
                // still draws 3 on the bar because lastProgress is never updated after this.
                if (firstBind) {
                    int finalTrip = trainingCard.getProgress();
                    holder.progressFraction = (float) finalTrip / (float) trainingCard.getTargetTrips();
                    holder.progressBar.setProgress(finalTrip);
                    holder.targetProgress = finalTrip;

                    holder.tripCountText.setText(String.format(context.getString(StringResourceIds.training_trips_progress), finalTrip, trainingCard.getTargetTrips()));
                    lastProgress = finalTrip;
                    firstBind = false;
                } else {
                    holder.progressFraction = (float) lastProgress / (float) trainingCard.getTargetTrips();
                    holder.progressBar.setProgress(lastProgress);
                    holder.targetProgress = lastProgress;

                    holder.tripCountText.setText(String.format(context.getString(StringResourceIds.training_trips_progress), lastProgress, trainingCard.getTargetTrips()));

                }

                // The fraction reaches 1 once progress meets the target, for example 10 of 10,
                // which switches to the enough-data text and shows primaryText. The close button
                // is visible in both cases.
                if (holder.progressFraction >= 1f) {
                    holder.secondaryText.setText(StringResourceIds.we_have_enough_data);
                    holder.primaryText.setVisibility(View.VISIBLE);
                    holder.closeButton.setVisibility(View.VISIBLE);
                } else {
                    holder.secondaryText.setText(StringResourceIds.learning_period_learning_behavior);
                    holder.primaryText.setVisibility(View.GONE);
                    holder.closeButton.setVisibility(View.VISIBLE);
                }

                // Replaces the count text set above with the card's current progress capped at the
                // target. For example, progress 12 with target 10 shows 10 and 10. Because this
                // text uses the current progress and the bar uses lastProgress, the two can differ
                // after the first bind.
                int adjustedTrips = finalTrips > trainingCard.getTargetTrips() ? trainingCard.getTargetTrips() : finalTrips;
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.tripCountText.setVisibility(View.VISIBLE);
                holder.tripCountText.setText(String.format(context.getString(StringResourceIds.training_trips_progress), adjustedTrips, trainingCard.getTargetTrips()));
            }

        } else if (viewHolder instanceof ProgressViewHolder) {
            ProgressViewHolder holder = (ProgressViewHolder) viewHolder;
            // The loading row shows an indeterminate spinner.
            holder.progressBar.setIndeterminate(true);
        }
    }

    public boolean shouldLoadMore(int visibleItemPosition) {
        // Pages when the visible position reaches three quarters of the item count. For example,
        // with 40 rows the threshold is 30: position 30 returns true if 40 of 100 trips are loaded
        // and no load is pending, while position 29 returns false. Header, card and invite rows
        // count toward the 40.
        return logbook != null && !loading && logbook.getLoadedCount() < logbook.getTotalCount() && visibleItemPosition >= getItemCount() * 0.75f;
    }

    /**
     * Does not notify the list; the caller must refresh it, for example through
     * updateTrainingCard(true).
     */
    public void setLogbook(LogbookData2 logbook) {
        this.logbook = logbook;
    }

    /**
     * Marks whether the current data is complete; paging waits while it is not.
     */
    public void setLoaded(boolean loaded) {
        this.loading = !loaded;
    }

    /**
     * Passing true appends a null entry that shows as the loading row. Passing false removes the
     * last entry and expects it to be that row, so calls must alternate between true and false.
     */
    public void setLoadingMore(boolean loading) {
        this.loading = loading;

        if (logbook != null) {
            if (loading) {
                logbook.getEntries().add(null);
                notifyItemInserted(getItemCount() - 1);
            } else {
                int lastIndex = getItemCount() - 1;
                logbook.getEntries().remove(lastIndex);
                notifyItemRemoved(lastIndex);
            }
        }
    }

    public void setListener(LogbookAdapterListener listener) {
        this.listener = listener;
    }

    /**
     * Adds the training card when the training progress bar and trip upload are enabled,
     * then refreshes the list if requested.
     */
    public void updateTrainingCard(boolean refresh) {
        // Both the progress-bar flag and the trip-upload flag must be on. A refresh redraws the
        // list even when no card was added.
        boolean enabled = AppConfig.getInstance(context).isTrainingProgressBarEnabled() &&
                AppConfig.getInstance(context).isTripUploadAllowed();

        if (enabled) {
            addTrainingCard();
        }

        if (refresh) {
            notifyDataSetChanged();
        }
    }


    /**
     * Holds the avatar, name, date and message views of an invitation row.
     */
    private class LogbookInviteHolder extends RecyclerView.ViewHolder {

        TextView nameView;
        TextView dateView;
        TextView messageView;
        AvatarImageView avatar;

        LogbookInviteHolder(View itemView) {
            super(itemView);

            avatar = (AvatarImageView) itemView.findViewById(ViewIds.guest_avatar);
            nameView = (TextView) itemView.findViewById(ViewIds.guest_name);
            dateView = (TextView) itemView.findViewById(ViewIds.guest_date);
            messageView = (TextView) itemView.findViewById(ViewIds.guest_message);
        }
    }

    private class LogbookHeaderHolder extends RecyclerView.ViewHolder {

        TextView titleView;

        LogbookHeaderHolder(View itemView) {
            super(itemView);

            titleView = (TextView) itemView.findViewById(ViewIds.logbook_header_text);
        }

    }

    /**
     * Adds a dismissal callback, called from onClose, to the item-click callback used for trip
     * rows.
     */
    interface LogbookAdapterListener extends ItemClickListener {
        void onTrainingCardDismissed();
    }


}
