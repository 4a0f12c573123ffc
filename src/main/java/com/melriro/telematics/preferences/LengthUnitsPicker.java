/*
 * Lists the length-unit names. Tapping one logs an analytics event, stores the matching
 * LengthUnits in AppConfig and goes back, and onResume reports a screen view each time the list is
 * shown.
 */
package com.melriro.telematics.preferences;

import android.app.ListFragment;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.melriro.telematics.AppConfig;
import com.melriro.telematics.ArrayResourceIds;
import com.melriro.telematics.drawable.DrawableResources;
import com.melriro.telematics.setup.StringResourceIds;
import com.melriro.telematics.analytics.GoogleAnalyticsHelper;

public class LengthUnitsPicker extends ListFragment {
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		ArrayAdapter<String> listAdapter = new ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_list_item_1);
		
		listAdapter.addAll(getResources().getStringArray(
			    ArrayResourceIds.settings_lengthUnits_names));
		setListAdapter(listAdapter);
		getListView().setSelector(DrawableResources.sidenav_listitem_bg);

        if (getActivity().getActionBar() != null)
            getActivity().getActionBar().setTitle(StringResourceIds.length_units);
	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// The row id, which ArrayAdapter gives as the position, indexes
		// settings_lengthUnits_values, so that array must line up with settings_lengthUnits_names;
		// row 1 picks values[1].
		String selection = getResources().getStringArray(ArrayResourceIds.settings_lengthUnits_values)[(int)id];
		Tracker tracker = GoogleAnalyticsHelper.getTracker(getActivity());
        tracker.send(new HitBuilders.EventBuilder()
        	.setCategory("units")
        	.setAction("select")
        	.setLabel(selection)
        	.build());
		
        // A value that is not a LengthUnits name is stored as METRIC, because parse falls back to
        // it.
        LengthUnits units = LengthUnits.parse(selection);
		AppConfig.getInstance(getActivity()).setLengthUnits(units);
		getActivity().onBackPressed();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		Tracker tracker = GoogleAnalyticsHelper.getTracker(getActivity());
		tracker.setScreenName("setting measurement units");
        tracker.send(new HitBuilders.AppViewBuilder().build());
	}
	
}
