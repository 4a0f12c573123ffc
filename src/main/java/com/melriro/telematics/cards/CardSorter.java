package com.melriro.telematics.cards;

import com.melriro.telematics.data.DashboardCard;

import java.util.Collection;
import java.util.List;

/**
 * Strategy for selecting the cards on the dashboard screen.
 */
public interface CardSorter {

    /**
     * Given the set of all the cards available, selects the ones that should be shown.
     * @param allCards the input list, containing all the available cards
     * @return a list of cards, containing the ones to be rendered on the screen
     */
    List<DashboardCard> selectCards(Collection<DashboardCard> allCards);
}
