/*
 * Wraps an Android Spinner whose entries come from a string-array resource, and turns each
 * selected position into an EventFilter through the fixed FILTERS table before passing it to a
 * FilterListener. setSelectedFilter maps the other way, from a filter back to a position. If the
 * container view is found, clicks on it open the spinner, so the whole area acts as the control.
 * updateEvents rebuilds the adapter and keeps only the first four entries when the score is
 * present and not private.
 */
package com.melriro.telematics.map;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.melriro.telematics.data.TripScore;
import com.melriro.telematics.LayoutRes;
import com.melriro.telematics.ArrayResourceIds;

import java.util.Arrays;

class EventFilterSpinner {


    /**
     * The filter for spinner position i is FILTERS[i], so this order is tied to the order of the
     * entries in the events string array.
     */
    protected static final EventFilter[] FILTERS = new EventFilter[]{
            EventFilter.ALL,
            EventFilter.BRAKING,
            EventFilter.ACCELERATION,
            EventFilter.SPEED,
            EventFilter.CORNERING};
    protected Spinner spinner;
    protected View spinnerContainer;

    public EventFilterSpinner(Context context, View parent, int containerId, int spinnerId, final FilterListener listener) {
        spinner = parent.findViewById(spinnerId);
        // Without the spinner view, construction stops here and both spinner and spinnerContainer
        // stay null.
        if (spinner == null) {
            return;
        }
        spinner.setAdapter(new ArrayAdapter<>(context,
                LayoutRes.spinner_item,
                context.getResources().getStringArray(ArrayResourceIds.events_array)));
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                // The position goes through filterAt, so a position outside FILTERS is reported as
                // ALL.
                listener.onFilterSelected(filterAt(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        spinner.setTag(true);
        // Starts on position 0, which filterAt maps to ALL.
        spinner.setSelection(0);
        spinnerContainer = parent.findViewById(containerId);
        if (spinnerContainer != null) {
            spinnerContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    spinner.performClick();
                }
            });
        }
    }

    /**
     * Linear search over FILTERS. A filter with no entry, such as PSL or a trip start or end type,
     * falls back to index 0.
     */
    protected int indexOfFilter(EventFilter eventType) {
        for (int i = 0; i < FILTERS.length; i++) {
            if (FILTERS[i] == eventType) {
                return i;
            }
        }
        return 0;
    }

    public void setSelectedFilter(EventFilter eventType) {
        spinner.setSelection(indexOfFilter(eventType));
    }

    public void updateEvents(Context context, TripScore score) {
        String[] filters = context.getResources().getStringArray(ArrayResourceIds.events_array);
        String[] updated = filters;
        // A null or private score keeps the full list. Any other score keeps the first four
        // strings, which drops the fifth entry that lines up with CORNERING. If the array has
        // fewer than four entries, Arrays.copyOf pads it with nulls.
        if (score != null && !score.isPrivate()) {
            updated = Arrays.copyOf(filters, 4);
        }
        spinner.setAdapter(new ArrayAdapter<>(context,
                LayoutRes.spinner_item,
                updated));
    }

    public void setVisible(boolean visible) {
        if (spinnerContainer != null) {
            spinnerContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    protected EventFilter filterAt(int position) {
        // Guards against negative positions such as AdapterView.INVALID_POSITION (-1) and against
        // positions past the last filter, returning ALL for both.
        return (position >= 0 && position < FILTERS.length) ? FILTERS[position] : EventFilter.ALL;
    }

    public interface FilterListener {
        void onFilterSelected(EventFilter eventType);
    }
}
