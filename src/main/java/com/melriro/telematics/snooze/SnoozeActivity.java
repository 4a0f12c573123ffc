/*
 * Hosts the snooze screens. onCreate loads the snooze state, and showSnoozePage places one of
 * three fragments in the container according to that state. Fragments call refreshPage after the
 * state changes and stopSnooze to end a snooze; both rebuild the page.
 */
package com.melriro.telematics.snooze;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import com.melriro.telematics.LayoutRes;
import com.melriro.telematics.ToolbarAppCompatActivity;
import com.melriro.telematics.drawable.ViewIds;
import com.melriro.telematics.analytics.AnalyticsFragment;

public class SnoozeActivity extends ToolbarAppCompatActivity {
    protected ServerTimeProvider snoozeState;

    @Override
    public void setSupportActionBar(Toolbar toolbar) {
        // Each snooze fragment installs its own toolbar through this call, so the up arrow is
        // switched on here for every page.
        super.setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        snoozeState = ServerTimeProvider.getInstance(this);
        setContentView(LayoutRes.activity_snooze);

        showSnoozePage();
    }

    @Override
    public boolean shouldUpRecreateTask(Intent targetIntent) {
        String action = getIntent().getAction();

        // Only when the activity was opened with the notification action does up navigation build
        // a fresh task stack. Otherwise it returns to the existing task.
        return action != null && action.equals("SnoozeActivity.FROM_NOTIFICATION");
    }

    protected void stopSnooze() {
        // Ends the snooze with an end notification, then redraws so the set page appears.
        new com.melriro.telematics.snooze.SnoozeScheduler(this).stopSnooze(snoozeState);
        showSnoozePage();
    }

    public void refreshPage() {
        showSnoozePage();
    }

    protected void showSnoozePage() {
        AnalyticsFragment fragment;

        // Scheduled is tested before active, so a state reporting both shows the scheduled page. A
        // null state falls through to the set page.
        if (snoozeState != null && snoozeState.isScheduled()) {
            fragment = new SnoozeScheduledFragment();
        } else if (snoozeState != null && snoozeState.isActive()) {
            fragment = new SnoozeInProgressFragment();
        } else {
            fragment = new com.melriro.telematics.snooze.SnoozeSetFragment();
        }

        FragmentTransaction fragmentTransaction = this.getSupportFragmentManager().beginTransaction();
        // replace swaps out the current page, so only one snooze page sits in fragment_container
        // at a time.
        fragmentTransaction.replace(ViewIds.fragment_container, fragment);
        commitTransaction(fragmentTransaction);
    }

    @Override
    protected String getScreenName () {
        return "Snooze";
    }
}
