package com.melriro.telematics.screens.sidenav;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

/**
 * A row of the side menu: the screen it opens, its text (title, or else menuTitleRes) and icon,
 * the extras passed to the screen, and whether it is disabled (a click then shows the
 * locked-feature dialog). A row with a click listener runs it instead of opening the screen.
 */
public class SideNavItem extends ScreenIntentFactory {
    public final int menuTitleRes;
    public final String title;
    public final int iconRes;
    public final boolean disabled;
    public final View.OnClickListener clickListener;
    private Bundle extras;

    public SideNavItem(int screenId, Class<? extends Activity> activityClass, Class<? extends Fragment> fragmentClass, int titleRes, int menuTitleRes, int iconRes) {
        this(screenId, activityClass, fragmentClass, titleRes, menuTitleRes, null, iconRes, false, null);
    }

    public SideNavItem(int screenId, Class<? extends Activity> activityClass, Class<? extends Fragment> fragmentClass, int titleRes, String title, int iconRes) {
        this(screenId, activityClass, fragmentClass, titleRes, 0, title, iconRes, false, null);
    }

    /**
     * A row for a plain screen, showing its title.
     */
    public SideNavItem(ScreenIntentFactory screen) {
        this(screen.screenId, screen.activityClass, screen.fragmentClass, screen.titleRes, screen.titleRes, null, 0, false, null);
    }

    /**
     * A copy of the item with another text, state and click listener.
     */
    public SideNavItem(SideNavItem item, int menuTitleRes, String title, boolean disabled, View.OnClickListener clickListener) {
        this(item.screenId, item.activityClass, item.fragmentClass, item.titleRes, menuTitleRes, title, item.iconRes, disabled, clickListener);
        this.extras = item.extras;
    }

    private SideNavItem(int screenId, Class<? extends Activity> activityClass, Class<? extends Fragment> fragmentClass, int titleRes, int menuTitleRes,
                        String title, int iconRes, boolean disabled, View.OnClickListener clickListener) {
        super(screenId, activityClass, fragmentClass, titleRes);
        this.menuTitleRes = menuTitleRes;
        this.title = title;
        this.iconRes = iconRes;
        this.disabled = disabled;
        this.clickListener = clickListener;
    }

    public Bundle getExtras() {
        return extras;
    }

    public void setExtras(Bundle extras) {
        this.extras = extras;
    }
}
