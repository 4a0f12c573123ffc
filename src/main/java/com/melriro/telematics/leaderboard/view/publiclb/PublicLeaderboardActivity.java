/*
 * Hosts one leaderboard fragment in the public_leaderboard_fragment container, chosen once in
 * onCreate from an intent extra, the app configuration and the account state, and maps the toolbar
 * home item to back navigation.
 */
package com.melriro.telematics.leaderboard.view.publiclb;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.FragmentTransaction;

import com.melriro.telematics.AppConfig;
import com.melriro.telematics.LayoutRes;
import com.melriro.telematics.ToolbarAppCompatActivity;
import com.melriro.telematics.drawable.ViewIds;
import com.melriro.telematics.data.AccountHelper;
import com.melriro.telematics.leaderboard.ui.LeaderboardListFragment;

public class PublicLeaderboardActivity extends ToolbarAppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutRes.activity_public_leaderboard);

        AppConfig appConfig = AppConfig.getInstance(this);

        // The public board wins if the isPublicLeaderboard extra is true, if leaderboards or
        // personal leaderboards are turned off, or if the account is active; the list fragment is
        // shown only when there is no such extra, both features are on and the account is
        // inactive.
        if(getIntent().getBooleanExtra("isPublicLeaderboard", false)
                || !appConfig.isLeaderboardEnabled()
                || !appConfig.isPersonalLeaderboardEnabled()
                || AccountHelper.isAccountActive(this)) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(ViewIds.public_leaderboard_fragment, new PublicLeaderboardFragment());
            // commitAllowingStateLoss commits even after the activity state has been saved, at the
            // cost that the transaction may be lost if the activity is restored.
            transaction.commitAllowingStateLoss();
        } else {
            // Show the leaderboard list if the account is not active
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(ViewIds.public_leaderboard_fragment, new LeaderboardListFragment());
            transaction.commitAllowingStateLoss();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        // Only the home (up) item is handled here; any other item returns false so it can be
        // handled elsewhere.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            result = true;
        }
        return result;
    }
}
