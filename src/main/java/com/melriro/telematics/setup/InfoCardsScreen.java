/*
 * Builds the card list on each view creation and rechecks every card on each resume. onCreateView
 * makes five card entries, sorts them by priority and appends their views to info_cards_list.
 * onResume walks the same shared list, so it needs onCreateView to have given each card its view.
 * It updates the card's subtitle and then shows or hides it.
 */
package com.melriro.telematics.setup;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melriro.telematics.BaseFragment;
import com.melriro.telematics.LayoutRes;
import com.melriro.telematics.R;
import com.melriro.telematics.drawable.ViewIds;
import com.melriro.telematics.setup.l.SetupCardItem;
import com.melriro.telematics.setup.m.BackgroundCard;
import com.melriro.telematics.setup.m.NewReleaseCard;
import com.melriro.telematics.setup.m.RatingCard;
import com.melriro.telematics.setup.m.SnoozeCard;
import com.melriro.telematics.setup.m.UpdateCard;

import lib.common.location.LocationPriority;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The info cards screen (side menu screen_infocards): the cards that apply to this phone and
 * account, lowest priority first. A card that hides itself, or whose answer comes later, shows or
 * hides in place.
 */
public class InfoCardsScreen extends BaseFragment {
    /**
     * Filled in onCreateView and read in onResume.
     */
    private final List<SetupCardItem> cards = new ArrayList<>();

    public InfoCardsScreen() {
        // LocationPriority.NONE means this screen receives no location fixes.
        super("InfoCards", StringResourceIds.info_card_title, ViewIds.toolbar, LayoutRes.fragment_info_cards, 0,
                LocationPriority.NONE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        ViewGroup list = view.findViewById(R.id.info_cards_list);
        // When the view is created again, the list is cleared first so it holds only the cards
        // whose views go into the new list.
        cards.clear();
        cards.add(new UpdateCard.UpdateCardEntry(getContext()));
        cards.add(new NewReleaseCard.NewReleaseCardEntry(getContext()));
        cards.add(new SnoozeCard.SnoozeCardEntry(getContext()));
        cards.add(new BackgroundCard.BackgroundCardEntry(getContext()));
        cards.add(new RatingCard.RatingCardEntry(getContext()));
        // Ascending priority: priorities 1 and 3 give 1 - 3 = -2, so the priority 1 card comes
        // first.
        Collections.sort(cards, (left, right) -> left.priority - right.priority);
        for (SetupCardItem card : cards) {
            list.addView(card.createView(list));
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        for (SetupCardItem card : cards) {
            // The subtitle is refreshed before visibility is decided, so a card that shows again
            // never shows an old subtitle.
            card.updateSubtitle(getContext());
            // SetupCardItem.shouldShow combines the item's own flag with the card's check. GONE
            // takes a hidden card out of the layout, so it leaves no gap.
            card.rootView.setVisibility(card.shouldShow(getContext()) ? View.VISIBLE : View.GONE);
        }
    }
}
