/*
 * Feeds dashboard cards to a RecyclerView. The sorter narrows cards into visibleCards, and refresh
 * then orders that list by ascending priority and notifies the view. addCard, setCards and
 * setSorter each end in refresh, so the shown list is rebuilt on every change. Binding fills the
 * shared title, detail and icon, picks the button layout from getItemViewType, and then hands each
 * card id to its own hook, several of which are abstract for subclasses to supply.
 */
package com.melriro.telematics.cards;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.melriro.telematics.LayoutRes;
import com.melriro.telematics.data.DashboardCard;
import com.melriro.telematics.devices.UpdateNotifier;
import com.melriro.telematics.views.UpdateCardViewHolder;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * Adapter for update cards.
 *
 */
public abstract class CardAdapter extends RecyclerView.Adapter<UpdateCardViewHolder> {
    /**
     * Unfiltered cards in insertion order; the order matters because the priority sort is stable,
     * so cards of equal priority keep it.
     */
    private List<DashboardCard> cards = new LinkedList<>();
    private List<DashboardCard> visibleCards = new LinkedList<>();
    private final Context context;
    /**
     * Created lazily on the first bind of a non-null card, so the update notification is shown
     * once per adapter.
     */
    private UpdateNotifier updater;
    private CardSorter sorter = new DefaultCardSorter();

    public CardAdapter(Context context) {
        this.context = context;
    }

    /**
     * With the sorters shown, selectCards returns a new list, so the later sort reorders only
     * visibleCards and leaves cards as inserted.
     */
    private void applyFilter() {
        visibleCards = sorter.selectCards(cards);
    }

    /**
     * Holders are reused, so this clears the click listener and title highlight that an earlier
     * binding, such as bindRateCard, may have left.
     */
    private void resetCard(UpdateCardViewHolder viewHolder) {
        viewHolder.itemView.setOnClickListener(null);
        viewHolder.setTitleHighlighted(false);
    }

    private void dismissCard(UpdateCardViewHolder viewHolder) {
        viewHolder.linkifyDetail();
    }

    /**
     * An equal card already present is replaced at its old index, while a new card goes to the
     * front; e.g. adding X to [A, B] gives [X, A, B], and re-adding A keeps it second. Null is
     * ignored.
     */
    public void addCard(DashboardCard card) {
        if (card != null) {
            int insertPos = 0;
            if (cards.contains(card)) {
                insertPos = cards.indexOf(card);
                cards.remove(card);
            }
            cards.add(insertPos, card);
            refresh();
        }
    }

    protected abstract void bindFeedbackCard(DashboardCard card, UpdateCardViewHolder viewHolder);

    protected Context getContext2() {
        return context;
    }
    protected abstract void bindHopeCard(UpdateCardViewHolder holder);

    protected abstract void bindLeaderboardCard(UpdateCardViewHolder holder);

    protected abstract void bindReleaseCard(UpdateCardViewHolder holder);

    protected void bindRewardsCard(DashboardCard card, UpdateCardViewHolder holder) {
        resetCard(holder);

    }

    protected void bindRateCard(UpdateCardViewHolder holder) {
        holder.itemView.setOnClickListener(null);
        holder.setTitleHighlighted(true);
    }

    @Override
    public void onBindViewHolder(UpdateCardViewHolder holder, int position) {
        DashboardCard card = visibleCards.get(position);
        if (card != null) {
            if (updater == null) {
                updater = new UpdateNotifier(getContext2());
                updater.showUpdateNotification();
            }
            holder.setTitle(card.getTitle());
            holder.setDetailText(card.getMessage());
            if (card.getIconResId() != 0) {
                holder.setImage(context, card.getIconResId());
            }
            // Type 1 gets both buttons with their actions, type 2 only a text-button label, and
            // type 0 sets no buttons.
            switch (getItemViewType(position)) {
                case 1:
                    holder.setButtons(card.getPositiveButtonText(), card.getNegativeButtonText(),
                            card.getPositiveButtonAction(), card.getNegativeButtonAction());
                    break;
                case 2:
                    holder.setTextButtonLabel(card.getTextButtonText());
                    break;
            }
            // Per-card hooks run after the shared fields; ids without a case get resetCard so
            // recycled state is cleared.
            switch (card.getCardId()) {
                case RELEASE_CARD_ID:
                    bindReleaseCard(holder);
                    break;
                case VERSION_CARD_ID:
                    dismissCard(holder);
                    break;
                case LEADERBOARD_CARD_ID:
                    bindLeaderboardCard(holder);
                    break;
                case GOOD_CARD_ID:
                case BAD_CARD_ID:
                    bindFeedbackCard(card, holder);
                    break;
                case HOPE_CARD_ID:
                    bindHopeCard(holder);
                    break;
                case REWARDS_CARD_ID:
                    bindRewardsCard(card, holder);
                    break;
                case RATE_CARD_ID:
                    bindRateCard(holder);
                    break;
                default:
                    resetCard(holder);
                    break;
            }
        }
    }

    @Override
    public UpdateCardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view type is passed on so the holder can set up regular, text or no buttons;
        // attachToRoot is false because the RecyclerView attaches the view itself.
        return new UpdateCardViewHolder(
                LayoutInflater.from(parent.getContext())
                        .inflate(LayoutRes.view_update_card, parent, false),
                viewType);
    }

    public void setCards(Set<DashboardCard> cards) {
        // Copies the set; its iteration order becomes the tie order for equal priorities.
        this.cards = new LinkedList<>(cards);
        refresh();
    }

    public void setSorter(CardSorter sorter) {
        this.sorter = sorter;
        refresh();
    }

    /**
     * Filter first, then sort so lower values come first, e.g. a version card (0) before a good
     * card (1) before a bad card (2); equal priorities keep the sorter's order.
     */
    public final void refresh() {
        applyFilter();
        Collections.sort(visibleCards, new Comparator<DashboardCard>() {
            @Override
            public int compare(DashboardCard left, DashboardCard right) {
                return left.getPriority() - right.getPriority();
            }
        });
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return visibleCards != null ? visibleCards.size() : 0;
    }

    /**
     * @return 2 for a card with a text button, 1 for a card with regular buttons, 0 otherwise
     */
    @Override
    public int getItemViewType(int position) {
        // The text button wins: a card with text-button text is type 2 even if it also has both
        // regular buttons, and type 1 needs both positive and negative texts, so one missing gives
        // 0.
        if (visibleCards.get(position).getTextButtonText() != null) {
            return 2;
        }
        if (visibleCards.get(position).getPositiveButtonText() != null
                && visibleCards.get(position).getNegativeButtonText() != null) {
            return 1;
        }
        return 0;
    }
}
