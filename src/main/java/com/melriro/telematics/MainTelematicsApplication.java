/*
 * Extends application startup by registering an invite listener and adding entries to the side
 * navigation router supplied by AppConfig. Leaderboard screens are registered first, followed by
 * tutorial, info cards and permissions entries, each keyed by a view id.
 */
package com.melriro.telematics;

import com.melriro.telematics.drawable.ViewIds;
import com.melriro.telematics.setup.StringResourceIds;
import com.melriro.telematics.invites.InviteListeners;
import com.melriro.telematics.drawable.LeaderboardMenu;
import com.melriro.telematics.leaderboardnav.invite.InviteBinder;
import com.melriro.telematics.navigation2.SidenavBuilder;
import com.melriro.telematics.screens.sidenav.ScreenIntentFactory;
import com.melriro.telematics.screens.sidenav.SideNavItem;
import com.melriro.telematics.setup.InfoCardsScreen;
import com.melriro.telematics.setup.TutorialActivity;
import com.melriro.telematics.setup.screens.PermissionScreen;

public class MainTelematicsApplication extends TelematicsApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        InviteListeners.addListener(new InviteBinder(this));

        SidenavBuilder router = AppConfig.getInstance(this).getScreenRouter();

        LeaderboardMenu.registerScreens(this, router);
        
        // The tutorial passes its activity class in the second argument, while info cards passes a
        // screen class in the third; the unused slot is null in each.
        router.registerScreen(new SideNavItem(ViewIds.screen_tutorial, TutorialActivity.class, null,
                0, StringResourceIds.quick_start_guide_title, 0));
        router.registerScreen(new SideNavItem(ViewIds.screen_infocards, null, InfoCardsScreen.class,
                StringResourceIds.info_card_title, StringResourceIds.info_card_title, 0));
        router.registerScreen(new ScreenIntentFactory(ViewIds.screen_permissions, PermissionScreen.class, null, 0));
    }
}
