package com.melriro.telematics.screens.sidenav;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

/**
 * One screen the app can route to, keyed by its view id: an activity to start, or a fragment
 * that the main screen shows in place, with the title the screen shows.
 */
public class ScreenIntentFactory {
    public final int screenId;
    public final Class<? extends Activity> activityClass;
    public final Class<? extends Fragment> fragmentClass;
    public final int titleRes;

    public ScreenIntentFactory(int screenId, Class<? extends Activity> activityClass, Class<? extends Fragment> fragmentClass, int titleRes) {
        this.screenId = screenId;
        this.activityClass = activityClass;
        this.fragmentClass = fragmentClass;
        this.titleRes = titleRes;
    }

    /**
     * The intent starting this screen's activity with the given extras; the screen must have an
     * activity class.
     */
    public Intent createIntent(Context context, Bundle extras) {
        Intent intent = new Intent(context, activityClass);
        if (extras != null) {
            intent.putExtras(extras);
        }
        return intent;
    }
}
