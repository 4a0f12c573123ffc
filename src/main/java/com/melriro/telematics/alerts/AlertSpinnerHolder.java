package com.melriro.telematics.alerts;

import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

/**
 * One alert row of AlertsActivity: the row (button) opens the spinner, and the pick is shown in
 * numberText.
 */
public class AlertSpinnerHolder {
    public final TextView numberText;
    public final Spinner spinner;
    public final LinearLayout button;

    public AlertSpinnerHolder(TextView numberText, Spinner spinner, LinearLayout button) {
        this.numberText = numberText;
        this.spinner = spinner;
        this.button = button;
    }
}
