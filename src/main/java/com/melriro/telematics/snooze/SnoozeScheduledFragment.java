/*
 * Reads the stored snooze from ServerTimeProvider once, when the view is created, and fills three
 * text views: the status, the start date and time in the default locale, and the length. Nothing
 * updates them while the page stays open. The cancel button ends the snooze through
 * SnoozeScheduler, then asks the hosting SnoozeActivity to refresh; that refresh is what switches
 * the page. Both the toolbar setup and the click handler cast the host activity, so this fragment
 * only works inside SnoozeActivity.
 */
package com.melriro.telematics.snooze;

import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.melriro.telematics.ArrayResourceIds;
import com.melriro.telematics.LayoutRes;
import com.melriro.telematics.analytics.AnalyticsFragment;
import com.melriro.telematics.drawable.ViewIds;
import com.melriro.telematics.setup.StringResourceIds;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A snooze that is set but has not started: its start day and time and its length. Cancel drops
 * it without a notification, and the page turns back to the set form.
 */
public class SnoozeScheduledFragment extends AnalyticsFragment {

    /**
     * The host must be an AppCompatActivity, or the cast below fails.
     */
    private void setupToolbar(View view) {
        Toolbar toolbar = (Toolbar) view.findViewById(ViewIds.toolbar);
        toolbar.setTitle(StringResourceIds.settings_snooze_title);

        AppCompatActivity activity = (AppCompatActivity) this.getActivity();
        activity.setSupportActionBar(toolbar);
    }

    /**
     * The label of snooze_durations_strings whose hours match, else the length as h:mm:ss.
     */
    private String getDurationLabel(long durationSeconds) {
        // The two resource arrays are paired by index, and the loop stops at the end of the
        // shorter one. If an entry of the hours array is 8, a duration of 28800 seconds matches it
        // and returns the label at the same index. The cast makes the product long arithmetic
        // before the comparison.
        int[] hours = getResources().getIntArray(ArrayResourceIds.snooze_durations_in_hours);
        String[] labels = getResources().getStringArray(ArrayResourceIds.snooze_durations_strings);
        for (int i = 0; i < hours.length && i < labels.length; i++) {
            if ((long) hours[i] * 3600 == durationSeconds) {
                return labels[i];
            }
        }
        // If no entry matches, for example 5400 seconds, the result is "1:30:00".
        return DateUtils.formatElapsedTime(durationSeconds);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The fragment manager attaches the view itself, so attachToRoot stays false.
        return inflater.inflate(LayoutRes.fragment_snooze_scheduled, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupToolbar(view);

        // The snooze is read once here and kept by the click handler below, so cancel ends the
        // state as it was when the view was built.
        final ServerTimeProvider snoozeState = ServerTimeProvider.getInstance(getContext());
        // The stored start is in seconds; multiplying by 1000 gives the milliseconds that Date
        // expects.
        Date start = new Date(snoozeState.getStartTime() * 1000);
        // A LONG date with a SHORT time, both in the device's default locale, joined by a space in
        // the start line below.
        DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.LONG, Locale.getDefault());
        DateFormat timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT, Locale.getDefault());

        ((TextView) view.findViewById(ViewIds.snooze_scheduled_status)).setText(StringResourceIds.settings_snooze_scheduled);
        ((TextView) view.findViewById(ViewIds.snooze_scheduled_start)).setText(
                getString(StringResourceIds.settings_snooze_startingOnDate, dateFormat.format(start))
                        + " " + getString(StringResourceIds.settings_snooze_startingAtTime, timeFormat.format(start)));
        ((TextView) view.findViewById(ViewIds.snooze_scheduled_end)).setText(
                getString(StringResourceIds.settings_snooze_snoozeFor, getDurationLabel(snoozeState.getDuration())));

        Button cancelButton = (Button) view.findViewById(ViewIds.snooze_cancel_btn);
        cancelButton.setText(StringResourceIds.settings_snooze_cancel_snooze);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The state is changed before the refresh, so that refreshPage chooses the page
                // from the updated snooze.
                new SnoozeScheduler(getContext()).endSnoozeState(snoozeState, false);
                ((SnoozeActivity) getActivity()).refreshPage();
            }
        });
    }

    @Override
    protected String getScreenName() {
        return "SnoozeScheduled";
    }
}
