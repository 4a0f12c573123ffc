package com.melriro.telematics.cards;

import com.melriro.telematics.data.DashboardCard;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Standard card selection for the dashboard: keeps all cards.
 */

public class DefaultCardSorter implements CardSorter {

    @Override
    public List<DashboardCard> selectCards(Collection<DashboardCard> allCards) {
        // Returns a fresh copy, so sorting it never reorders the caller's collection.
        return new ArrayList<>(allCards);
    }
}
