/*
 * Shows a themed DatePickerDialog whose start date travels in the fragment arguments as year,
 * month and day, with optional minimum and maximum bounds. The static factories all lead to
 * newInstance, which stores the listener and writes the date arguments only for a non-null date.
 * onCreateDialog later reads those arguments, or today's date when none were written, and applies
 * the bounds. Long.MIN_VALUE marks a bound as unset in both minDate and maxDate.
 */
package com.melriro.telematics.utils;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.melriro.telematics.StyleResources;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class DatePickerFragment extends DialogFragment {
    public static String YEAR_KEY = "YEAR";
    public static String MONTH_KEY = "MONTH";
    public static String DAY_KEY = "DAY";
    /**
     * Epoch milliseconds. A bound is applied only when it is strictly greater than Long.MIN_VALUE,
     * so the default leaves the picker unbounded.
     */
    public long minDate = Long.MIN_VALUE;
    public long maxDate = Long.MIN_VALUE;
    /**
     * Held only in this field, not in the arguments bundle.
     */
    DatePickerDialog.OnDateSetListener listener;

    public static DatePickerFragment newInstanceForRange(
            DatePickerDialog.OnDateSetListener listener, long minDate, long maxDate) {
        // A null date writes no arguments, so the dialog opens on the current day within the given
        // range.
        return newInstanceWithRange(null, listener, minDate, maxDate);
    }

    public static DatePickerFragment newInstanceWithMax(
            Date date, DatePickerDialog.OnDateSetListener listener, long maxDate) {
        // Passing Long.MIN_VALUE as the minimum leaves only the maximum in force.
        return newInstanceWithRange(date, listener, Long.MIN_VALUE, maxDate);
    }

    public static DatePickerFragment newInstanceWithRange(
            Date date, DatePickerDialog.OnDateSetListener listener, long minDate, long maxDate) {
        // The bounds go into fields after construction, so unlike the date they are not part of
        // the arguments.
        DatePickerFragment fragment = DatePickerFragment.newInstance(date, listener);
        fragment.minDate = minDate;
        fragment.maxDate = maxDate;
        return fragment;
    }

    private static void putDateArguments(Fragment fragment, Date date) {
        Calendar c = new GregorianCalendar();
        c.setTime(date);
        Bundle args = new Bundle();
        args.putInt(DatePickerFragment.YEAR_KEY, c.get(Calendar.YEAR));
        // Calendar.MONTH is zero-based, with January as 0, which is what DatePickerDialog takes,
        // so no offset is added here or when the value is read back.
        args.putInt(DatePickerFragment.MONTH_KEY, c.get(Calendar.MONTH));
        args.putInt(DatePickerFragment.DAY_KEY, c.get(Calendar.DAY_OF_MONTH));
        fragment.setArguments(args);
    }

    public static DatePickerFragment newInstance(
            Date date, DatePickerDialog.OnDateSetListener listener) {
        DatePickerFragment fragment = new DatePickerFragment();
        fragment.listener = listener;
        if (date != null) {
            putDateArguments(fragment, date);
        }
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A recreated picker gets its listener from the fragment or activity that shows it; the
        // date picker restores its own bounds.
        if (listener == null) {
            if (getParentFragment() instanceof DatePickerDialog.OnDateSetListener) {
                listener = (DatePickerDialog.OnDateSetListener) getParentFragment();
            } else if (getActivity() instanceof DatePickerDialog.OnDateSetListener) {
                listener = (DatePickerDialog.OnDateSetListener) getActivity();
            }
        }
        int year, month, day;
        Bundle args = getArguments();
        if (args != null) {
            // When newInstance wrote the date, all three keys are present; a key that is absent
            // reads as 0.
            year = args.getInt(DatePickerFragment.YEAR_KEY);
            month = args.getInt(DatePickerFragment.MONTH_KEY);
            day = args.getInt(DatePickerFragment.DAY_KEY);
        } else {
            Calendar c = Calendar.getInstance();
            year = c.get(Calendar.YEAR);
            month = c.get(Calendar.MONTH);
            day = c.get(Calendar.DAY_OF_MONTH);
        }
        DatePickerDialog dialog = new DatePickerDialog(getActivity(), StyleResources.AlertDialogTheme, listener, year, month, day);
        // Example: newInstanceWithMax(date, listener, max) leaves minDate at Long.MIN_VALUE, so
        // only setMaxDate runs.
        if (minDate > Long.MIN_VALUE) {
            dialog.getDatePicker().setMinDate(minDate);
        }
        if (maxDate > Long.MIN_VALUE) {
            dialog.getDatePicker().setMaxDate(maxDate);
        }
        dialog.setTitle("");
        return dialog;
    }
}
