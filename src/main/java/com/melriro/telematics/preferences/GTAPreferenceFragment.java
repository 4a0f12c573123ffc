/*
 * Fills a RecyclerView with the trip detector's config ids through a DataAdapter built on that
 * detector. When the inflater, container, activity or its application is missing, the superclass
 * view is returned instead.
 */
package com.melriro.telematics.preferences;

import android.app.Activity;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melriro.telematics.LayoutRes;
import com.melriro.telematics.drawable.ViewIds;
import com.melriro.telematics.tripdetection.TripDetectionManager;
import com.melriro.telematics.tripdetection.TripManager;

import kotlin.collections.CollectionsKt;

import java.util.List;

/**
 * Shows the trip detector's config ids as a sorted list.
 */
public final class GTAPreferenceFragment extends PreferenceFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (inflater != null && container != null) {
            View listView;
            View view = inflater.inflate(LayoutRes.fragment_gta_preferences, null);
            listView = view.findViewById(ViewIds.gta_preferences_recycler_view);
            ((RecyclerView)listView).setHasFixedSize(true);
            ((RecyclerView) listView).setLayoutManager(new LinearLayoutManager(container.getContext()));
            if (getActivity() != null) {
                Activity activity1 = getActivity();
                if (activity1.getApplication() != null) {
                    TripManager tripManager = TripManager.getInstance(getActivity());
                    TripDetectionManager tdm = tripManager.getTripDetector();

                    DataAdapter dataAdapter = new DataAdapter(tdm);
                    List list = tdm.getConfigIds();

                    // The list from getConfigIds is sorted in place in natural order, so its
                    // elements must be mutually comparable.
                    CollectionsKt.sort(list);
                    dataAdapter.setDataSet(list);
                    ((RecyclerView) listView).setAdapter(dataAdapter);
                    return view;
                }
            }
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

}
