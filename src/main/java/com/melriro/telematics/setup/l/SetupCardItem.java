package com.melriro.telematics.setup.l;

import android.content.Context;
import android.view.View;

import com.melriro.telematics.setup.k.CardLayout;
import com.melriro.telematics.setup.k.CardViewHolder;
import com.melriro.telematics.setup.k.SetupCard;

/**
 * One info card in the list: its card, its kind (type) and its place in the list (priority, the
 * lowest first). It shows while its card applies and nothing has hidden it.
 */
public class SetupCardItem extends CardViewHolder {
    public final int type;
    public final int priority;
    protected boolean visible = true;

    public SetupCardItem(int type, int priority, SetupCard card) {
        super(CardLayout.INFO_CARD, card);
        this.type = type;
        this.priority = priority;
    }

    @Override
    public boolean shouldShow(Context context) {
        return visible && super.shouldShow(context);
    }

    /**
     * Shows or hides the card, its view too once it exists.
     */
    public void setVisible(boolean visible) {
        this.visible = visible;
        if (rootView != null) {
            rootView.setVisibility(shouldShow(rootView.getContext()) ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Brings the subtitle up to date before the card is shown; a card with a changing subtitle
     * overrides it.
     */
    public void updateSubtitle(Context context) {
    }
}
