/*
 * Replaces the preference list with a RecyclerView layout. Its rows come from TestScreensElement
 * labels paired with click listeners, which are handed to TestScreensDataAdapter. Two rows post a
 * trip notification through TripNotifications, and one starts DrivingFactActivity with a fact
 * extra. If the inflater or container is null, or no activity or application is available, the
 * PreferenceFragment default view is returned instead.
 */
package com.melriro.telematics.preferences;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.PreferenceFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melriro.telematics.DrivingFactActivity;
import com.melriro.telematics.LayoutRes;
import com.melriro.telematics.drawable.ViewIds;
import com.melriro.telematics.drivingfacts.Fact;
import com.melriro.telematics.tripdetection.TripNotifications;
import com.melriro.telematics.utils.TripNotification;

import kotlin.collections.CollectionsKt;

/**
 * Lists buttons that each post a trip notification in a fixed state, and one that opens the
 * driving fact screen on a fact.
 */
public final class TestScreensFragment extends PreferenceFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        if (inflater != null && container != null) {
            // Inflated without a parent; the container is used only for the layout manager's
            // context.
            View v = inflater.inflate(LayoutRes.fragment_test_screens, null);
            View findViewById = v.findViewById(ViewIds.preferences_test_screens_list);
            RecyclerView testScreensList = (RecyclerView) findViewById;
            // Fixed size is declared because the row set is built once and never changes while
            // shown.
            testScreensList.setHasFixedSize(true);
            testScreensList.setLayoutManager(new LinearLayoutManager(container.getContext()));
            // The adapter is built only with an attached activity whose application exists;
            // otherwise the inflated view is discarded and the default view is used.
            if (getActivity() != null) {
                Activity activity = getActivity();
                if (activity.getApplication() != null) {
                    TestScreensDataAdapter adapter = new TestScreensDataAdapter();
                    // "Trip In Progress" posts RECORDING_STARTED, "Trip Finished" posts
                    // RECORDING_COMPLETED and "Driving Fact" shows the first speeding fact.
                    adapter.setDataSet(CollectionsKt.listOf(new TestScreensElement[]{new TestScreensElement("Trip In Progress", new View.OnClickListener() {
                        // handleClick holds the action and onClick delegates to it; getActivity is
                        // read at click time, not when the row is built.
                        public final void handleClick(View v) {
                            TripNotifications.showTripNotification(getActivity(), TripNotification.NotificationState.RECORDING_STARTED);
                        }

                        @Override // android.view.View.OnClickListener
                        public void onClick(View view) {
                            handleClick(view);
                        }
                    }), new TestScreensElement("Trip Finished", new View.OnClickListener() {
                        public final void handleClick(View v) {
                            TripNotifications.showTripNotification(getActivity(), TripNotification.NotificationState.RECORDING_COMPLETED);
                        }

                        @Override // android.view.View.OnClickListener
                        public void onClick(View view) {
                            handleClick(view);
                        }
                    }), new TestScreensElement("Driving Fact", new View.OnClickListener() {
                        @Override // android.view.View.OnClickListener
                        public void onClick(View view) {
                            // The fact travels under the "PARAM_FACT" key as a Parcelable, so the
                            // receiving activity must read that key.
                            startActivity(new Intent(getActivity(), DrivingFactActivity.class)
                                    .putExtra("PARAM_FACT", (Parcelable) Fact.SPEEDING_1));
                        }
                    })}));
                    testScreensList.setAdapter(adapter);
                    return v;
                }
            }
        }
        // Fallback taken whenever any of the checks above fails.
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
