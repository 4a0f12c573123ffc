package com.melriro.telematics.analytics;

import androidx.fragment.app.FragmentTransaction;

import com.melriro.telematics.screens.ImsPermissionActivity;

import ims.common.analytics.ScreenTracker;

/**
 * Base of the app's activities: each resume reports the screen name that the subclass gives, and
 * the permission checks of ImsPermissionActivity run for the permissions the subclass requires.
 */
public class AnalyticsAppCompatActivity extends ImsPermissionActivity {

    /**
     * The name this screen is reported under; null reports nothing.
     */
    protected String getScreenName() {
        return null;
    }

    /**
     * Commits the transaction even after the activity saved its state: screens change from
     * answers that can come in while the app is in the background.
     */
    protected void commitTransaction(FragmentTransaction transaction) {
        transaction.commitAllowingStateLoss();
    }

    protected void addToBackStackAndCommit(FragmentTransaction transaction) {
        transaction.addToBackStack(null);
        commitTransaction(transaction);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (getScreenName() != null) {
            ScreenTracker.getInstance().trackScreen(this, getScreenName());
        }
    }
}
