/*
 * Builds a plain-text report once in onCreate from a fresh TripManager and its
 * TripDetectionManager. The report is shown in a selectable TextView inside a ScrollView, so it
 * can be copied and a long list can scroll. Nothing rebuilds it while the screen stays open.
 */
package com.melriro.telematics.tripdetection;

import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import com.melriro.telematics.ImsFragmentActivity;

/**
 * Debug screen opened from the version line of About: whether trip detection is allowed and
 * recording, and each trip detector setting as "id: value".
 */
public class AboutTripDetection extends ImsFragmentActivity {

    @Override
    protected String getScreenName() {
        return "AboutTripDetection";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getInstance returns a new manager on every call; the state it reports lives in the trip
        // detector, not in this object.
        TripManager tripManager = TripManager.getInstance(this);
        StringBuilder text = new StringBuilder();
        text.append("Trip detection allowed: ").append(tripManager.isTripDetectionAllowed(this)).append('\n');
        text.append("Recording: ").append(tripManager.isRecording(this)).append("\n\n");
        TripDetectionManager detector = tripManager.getTripDetector();
        // The lines follow the order that getConfigIds returns, and each value is what
        // getConfigValue gives for that id.
        for (Integer id : detector.getConfigIds()) {
            text.append(id).append(": ").append(detector.getConfigValue(id)).append('\n');
        }

        TextView textView = new TextView(this);
        textView.setText(text);
        textView.setTextIsSelectable(true);
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(textView);
        setContentView(scrollView);
        setToolbarTitle("Trip detection", true);
    }
}
