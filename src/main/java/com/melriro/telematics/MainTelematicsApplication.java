package com.melriro.telematics;

import com.fbfs.mobile.telematics.R;
import com.melriro.telematics.invites.InviteListeners;
import com.melriro.telematics.leaderboardnav.LeaderboardNavigation;
import com.melriro.telematics.leaderboardnav.invite.InviteBinder;
import com.melriro.telematics.navigation.ScreenRouter;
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

        ScreenRouter router = AppConfig.getInstance(this).getScreenRouter();

        LeaderboardNavigation.registerScreens(this, router);
        
        // These screens join the leaderboard screens registered just above on the same router
        // taken from AppConfig.
        router.registerScreen(new SideNavItem(R.id.screen_tutorial, TutorialActivity.class, null,
                0, R.string.quick_start_guide_title, 0));
        router.registerScreen(new SideNavItem(R.id.screen_infocards, null, InfoCardsScreen.class,
                R.string.info_card_title, R.string.info_card_title, 0));
        router.registerScreen(new ScreenIntentFactory(R.id.screen_permissions, PermissionScreen.class, null, 0));
    }
}
