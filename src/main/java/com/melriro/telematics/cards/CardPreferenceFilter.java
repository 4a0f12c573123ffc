/*
 * Keeps only cards whose group is enabled, in their original order. The enabled set is built in
 * the constructor from the default shared preferences and the app config, so later preference
 * changes take effect only after loadPreferences is called again.
 */
package com.melriro.telematics.cards;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.melriro.telematics.AppConfig;
import com.melriro.telematics.ArrayResourceIds;
import com.melriro.telematics.data.DashboardCard;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;

/**
 * Given all the dashboard cards, selects only those whose group has been enabled by the
 * driver through the app settings.
 */

public class CardPreferenceFilter implements CardSorter {
    private final Context context;
    private Set<DashboardCard.CardGroup> enabledGroups;

    public CardPreferenceFilter(Context context) {
        this.context = context;
        loadPreferences();
    }

    @Override
    public List<DashboardCard> selectCards(Collection<DashboardCard> allCards) {
        // Filters a copy, so the caller's collection is not changed.
        List<DashboardCard> result = new ArrayList<>(allCards);
        CollectionUtils.filter(result, card -> enabledGroups.contains(card.getGroup()));
        return result;
    }

    protected Context getContext() {
        return context;
    }

    public void loadPreferences() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this.context);
        readGroups(sp);
    }

    void readGroups(SharedPreferences sp) {
        enabledGroups = new HashSet<>();
        // The i-th preference key is read as the switch for the enum's i-th CardGroup, so the key
        // array and the enum order must match. The array must not be longer than the enum, or
        // values()[i] throws, and a key never written counts as enabled.
        int allGroups = context.getResources().getStringArray(ArrayResourceIds.dashboard_menu_all_pref_keys).length;

        for(int i = 0; i < allGroups; i++) {
            if (sp.getBoolean(AppConfig.getInstance(context).getDashboardMenuAllPrefKey(i), true)) {
                enabledGroups.add(DashboardCard.CardGroup.values()[i]);
            }
        }

        AppConfig config = AppConfig.getInstance(context);

        // Config can add groups on top of the user's choices but never removes one the user
        // enabled.
        if (config.isUserPrefDashboardCardOverridden()) {
            if (config.isReleaseNotesCardShown()) {
                enabledGroups.add(DashboardCard.CardGroup.MESSAGE_FROM_COMPANY_GROUP);
            }
            if (config.isDashboardLeaderboardCardShown()) {
                enabledGroups.add(DashboardCard.CardGroup.LEADERBOARD_UPDATES);
            }
            enabledGroups.add(DashboardCard.CardGroup.APP_UPDATES_GROUP);
        }

        enabledGroups.add(DashboardCard.CardGroup.OTHER_GROUP); // always enabled
    }

}
