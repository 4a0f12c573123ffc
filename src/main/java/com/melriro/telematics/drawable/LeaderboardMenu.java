/*
 * Registers two leaderboard screens with the side-navigation builder. One is backed by
 * LeaderboardListFragment and the other by PublicLeaderboardFragment. Both use the same title
 * resource, subtitle resource and icon, and differ only in their view id and fragment class.
 */
package com.melriro.telematics.drawable;

import android.content.Context;

import com.melriro.telematics.setup.StringResourceIds;
import com.melriro.telematics.leaderboard.view.publiclb.PublicLeaderboardFragment;
import com.melriro.telematics.leaderboard.ui.LeaderboardListFragment;
import com.melriro.telematics.screens.sidenav.SideNavItem;
import com.melriro.telematics.navigation2.SidenavBuilder;

public class LeaderboardMenu {

    /**
     * The context parameter is not read. Each call hands a newly built SideNavItem to the builder,
     * which takes it from there.
     */
    public static void registerScreens(Context context, SidenavBuilder mSideNavBuilder) {
        mSideNavBuilder.registerScreen(new SideNavItem(ViewIds.screen_leaderboard, null, LeaderboardListFragment.class, StringResourceIds.leaderboard,  StringResourceIds.leaderboard, DrawableResources.icon_leaderboard));
        mSideNavBuilder.registerScreen(new SideNavItem(ViewIds.screen_leaderpublic, null, PublicLeaderboardFragment.class, StringResourceIds.leaderboard,  StringResourceIds.leaderboard, DrawableResources.icon_leaderboard));
    }
}
