/*
 * A time picker dialog whose listener is set by newInstance. That field is not saved, so a
 * fragment the system recreates has a null listener, and onCreateDialog then takes a parent
 * fragment or activity that implements the listener.
 */
package com.melriro.telematics.utils;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.text.format.DateFormat;

import androidx.fragment.app.DialogFragment;

import com.melriro.telematics.StyleResources;

import java.util.Calendar;

/**
 * A time picker dialog that opens on the current time and hands the chosen hour and minute to
 * the listener.
 */
public class TimePickerFragment extends DialogFragment {
    TimePickerDialog.OnTimeSetListener listener;

    public static TimePickerFragment newInstance(TimePickerDialog.OnTimeSetListener listener) {
        TimePickerFragment fragment = new TimePickerFragment();
        fragment.listener = listener;
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The parent fragment is checked before the activity, so a hosting fragment gets the time
        // even when its activity also listens; if neither does, the chosen time goes nowhere.
        if (listener == null) {
            if (getParentFragment() instanceof TimePickerDialog.OnTimeSetListener) {
                listener = (TimePickerDialog.OnTimeSetListener) getParentFragment();
            } else if (getActivity() instanceof TimePickerDialog.OnTimeSetListener) {
                listener = (TimePickerDialog.OnTimeSetListener) getActivity();
            }
        }
        Calendar c = Calendar.getInstance();
        // The 24-hour display follows the device's time format setting.
        return new TimePickerDialog(getActivity(), StyleResources.AlertDialogTheme, listener,
                c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), DateFormat.is24HourFormat(getActivity()));
    }
}
