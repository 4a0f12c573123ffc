/*
 * Shows a running snooze as a countdown in days, hours and minutes, with a button to end it.
 * onViewCreated binds the views, fills the countdown once and starts a Timer. Every 30 seconds the
 * Timer reads the remaining seconds and repaints the views on the UI thread. When the count
 * reaches zero, or when onResume finds the snooze no longer active, the fragment asks
 * SnoozeActivity to swap pages. The unsnooze button cancels the timer before calling stopSnooze.
 */
package com.melriro.telematics.snooze;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.melriro.telematics.LayoutRes;
import com.melriro.telematics.setup.StringResourceIds;
import com.melriro.telematics.drawable.ViewIds;
import com.melriro.telematics.analytics.AnalyticsFragment;

import java.util.Timer;
import java.util.TimerTask;

public class SnoozeInProgressFragment extends AnalyticsFragment
{
    private ServerTimeProvider snoozeState;
    private Button unsnoozeButton;
    /**
     * Started in onViewCreated. It is cancelled by the button, by reaching zero, or by a tick that
     * finds no activity.
     */
    private Timer countdownTimer;

    private TextView daysView;
    private TextView hoursView;
    private TextView minutesView;

    private void setupToolbar(View view) {
        Toolbar toolbar = (Toolbar)view.findViewById(ViewIds.toolbar);
        toolbar.setTitle(StringResourceIds.settings_snooze_title);

        AppCompatActivity activity = (AppCompatActivity)this.getActivity();
        activity.setSupportActionBar(toolbar);
    }

    /**
     * Splits the seconds into whole days, hours and minutes and drops the leftover seconds.
     * Example: 90061 gives 1 day (86400), the 3661 left gives 1 hour, and the 61 left gives 1
     * minute, shown as 01 01 01.
     */
    private void updateCountdown(long totalSeconds){
        int minutesInDay = 60 * 24;
        long days = totalSeconds / (minutesInDay * 60);
        long hours = totalSeconds % (minutesInDay * 60) / 3600;
        long minutes = totalSeconds % (minutesInDay * 60) % 3600 / 60;

        if (days == 0 && hours == 0 && minutes == 0) {
            // show one minute left if less than a minute remains
            minutes = 1;
        }

        // %02d pads each value to two digits. A value above 99 simply prints wider.
        daysView.setText(String.format("%02d", days));
        hoursView.setText(String.format("%02d", hours));
        minutesView.setText(String.format("%02d", minutes));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View snoozeView = inflater.inflate(LayoutRes.fragment_snooze_in_progress, container, false);
        return snoozeView;
    }

    @Override
    public void onResume() {
        // snoozeState is set in onViewCreated, which the fragment lifecycle runs before onResume.
        super.onResume();
        //If the snooze is no longer running refresh the screen when it's time to return
        if (!snoozeState.isActive() && this.getActivity() instanceof SnoozeActivity) {
            ((SnoozeActivity) this.getActivity()).refreshPage();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupToolbar(view);

        daysView = (TextView)view.findViewById(ViewIds.days_num);
        hoursView = (TextView)view.findViewById(ViewIds.hours_num);
        minutesView = (TextView)view.findViewById(ViewIds.minutes_num);

        // Only the last word of the statement is bold and uppercase.
        String message = "<b>" + getString(StringResourceIds.settings_snooze_on).toUpperCase() + "</b>";
        // Html.fromHtml turns the b tag into a bold span. The two strings are joined with a single
        // space.
        Spanned result = Html.fromHtml(getString(StringResourceIds.settings_snooze_snooze_is) + " " + message);

        TextView snoozeIsOn = (TextView) view.findViewById(ViewIds.snooze_is_on);
        snoozeIsOn.setText(result);

        unsnoozeButton = (Button)view.findViewById(ViewIds.unsnooze_button);
        unsnoozeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The timer is cancelled first so a pending tick can't repaint or swap pages while
                // stopSnooze redraws the activity.
                if (countdownTimer != null) {
                    countdownTimer.cancel();
                }
                ((SnoozeActivity) (SnoozeInProgressFragment.this.getActivity())).stopSnooze();
            }
        });

        snoozeState = ServerTimeProvider.getInstance(getContext());
        // Fills the views right away, so they show a value before the timer's first tick is posted
        // to the UI thread.
        updateCountdown(snoozeState.getRemainingSeconds());

        // The first tick runs at once and then repeats every 30000 ms, so the minute shown can lag
        // the true remaining time by up to half a minute.
        countdownTimer = new Timer();
        // Runs on the Timer thread, so the views are updated through runOnUiThread. When getActivity()
        // returns null the timer stops.
        countdownTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                final Activity activity = SnoozeInProgressFragment.this.getActivity();
                if (activity == null) {
                    countdownTimer.cancel();
                } else {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            long seconds = snoozeState.getRemainingSeconds();
                            updateCountdown(seconds);

                            // At zero the countdown shows 00 00 01 for this last tick, then the
                            // timer stops and the page is swapped.
                            if (seconds <= 0) {
                                countdownTimer.cancel();
                                try {
                                    if (activity instanceof SnoozeActivity) {
                                        ((SnoozeActivity) activity).refreshPage();
                                    }
                                } catch (IllegalStateException e) {
                                    // The page swap can throw when the activity is in the
                                    // background. The error is only logged; onResume's check swaps
                                    // the page when the user returns.
                                    Log.e(SnoozeInProgressFragment.class.getSimpleName(), "IllegalStateException. We tried to switch snooze pages when the app was in the background.", e);
                                }
                            }
                        }
                    });
                }

            }
        }, 0, 30000);
    }

    @Override
    protected String getScreenName() {
        return "SnoozeInProgress";
    }
}
