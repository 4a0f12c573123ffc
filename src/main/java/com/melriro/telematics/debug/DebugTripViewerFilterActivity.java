/*
 * Shows a fixed list of trip record labels as multiple-choice rows and returns the chosen ones to
 * the activity that started it. Tapping a row flips that item's checked flag. On back, the checked
 * values are collected in list order and set as a RESULT_OK result under the "list" extra.
 */
package com.melriro.telematics.debug;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.melriro.telematics.LayoutRes;
import com.melriro.telematics.drawable.ViewIds;

import java.util.ArrayList;

public class DebugTripViewerFilterActivity extends AppCompatActivity{

    private ArrayAdapter<FilterItem> adapter;

    @Override
    public void onBackPressed() {
        // The result follows adapter order, not tap order. When nothing is checked, an empty list
        // is still returned.
        ArrayList<String> filterItems = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i).checked) {
                filterItems.add(adapter.getItem(i).value);
            }

        }
        Intent intent = new Intent();
        intent.putStringArrayListExtra("list", filterItems);
        // The result is set before super.onBackPressed, which finishes the activity.
        setResult(Activity.RESULT_OK, intent);
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_debug_trip_filters);
        ListView lv = (ListView) findViewById(ViewIds.debug_trip_filter_lv);

        adapter = new ArrayAdapter<>(this,
                android.R.layout.simple_list_item_multiple_choice);

        String[] labels = {"TRIP_START_ID", "DEVICE_INFO_ID",
                "TRIP_END_ID", "CALL_STATE_ID", "CALL_ANGLE_ID", "AUDIO_ROUTE_ID", "INSTABILITY_ID",
                "SCREEN_STATE",
                "SCREENLOCK_STATE", "ORIENTATION_ID"};

        // Each filter keeps the trip file lines that start with its label.
        String[] values = labels;

        // Labels and values share an index, so each item's name and value come from the same
        // position.
        for (int i = 0; i < labels.length; i++) {
            adapter.add(new FilterItem(labels[i], values[i], false));
        }

        lv.setAdapter(adapter);
        lv.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The selection is kept in FilterItem rather than read back from the ListView's
                // checked positions.
                adapter.getItem(position).checked = !(adapter.getItem(position).checked);
            }
        });
    }


    /**
     * ArrayAdapter displays toString, so each row shows the name followed by the value.
     */
    private class FilterItem {
        public FilterItem(String name, String value, boolean checked) {
            this.value = value;
            this.checked = checked;
            this.name = name;
        }

        public String name;
        public String value;
        public boolean checked;


        @Override
        public String toString() {
            return name + " " + value;
        }
    }
}
