/*
 * Shows the newest trip file in a scrolling text view and reloads it every 10 seconds while the
 * fragment is resumed; a filter regex can limit which lines are kept. onResume creates a Timer and
 * loads at once. Each load reads the file, posts the text to the UI thread and schedules the next
 * load on that Timer. onPause cancels and clears the Timer under the fragment's lock, and each
 * scheduled task checks under the same lock that its Timer is still current, which ends the chain.
 * The filter button opens a filter screen, and onActivityResult turns its returned list into the
 * regex.
 */
package com.melriro.telematics.preferences;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.melriro.telematics.LayoutRes;
import com.melriro.telematics.drawable.ViewIds;
import com.melriro.telematics.debug.DebugTripViewerFilterActivity;
import com.melriro.telematics.utils.DebugFileFinder;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class DebugTripViewerFragment extends PreferenceFragment {

    private static final String TAG = DebugTripViewerFragment.class.getSimpleName();
    private static final int MAX_LINES = 5;

    private TextView mTv;
    private Timer mTimer;
    private Button mFilterButton;

    private ArrayList<String> mFilters;

    /**
     * null keeps every line; otherwise the regex is built by onActivityResult.
     */
    private String mFilterRegex;

    private void loadLatestTrip() {

        if (getActivity() != null) {
            Context context = getActivity().getApplicationContext();
            DebugFileFinder debugFileFinder = new DebugFileFinder(context);

            File[] tripfiles = debugFileFinder.listTripFiles(context);
            // A null or empty file list leaves the text unchanged and schedules no further reload
            // until the next resume.
            if (tripfiles == null || tripfiles.length <= 0) return;

            // The last entry of listTripFiles is taken as the newest; with three files that is
            // index 2.
            int newest = tripfiles.length - 1;

            try {
                final String content = readFilteredFile(tripfiles[newest].getAbsolutePath());
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            mTv.setText(content);
                        }
                    });

                    // The Timer is captured so that the task can tell whether a pause or a new
                    // resume has replaced it.
                    final Timer timer = mTimer;
                    timer.schedule(new TimerTask() {

                        @Override
                        public void run() {
                            // Holding the lock through the check and the next schedule keeps
                            // onPause from cancelling this Timer in between.
                            synchronized (DebugTripViewerFragment.this) {
                                if (timer == mTimer) {
                                    loadLatestTrip();
                                }
                            }
                        }
                    }, 10 * 1000);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Read a file and return only the lines matching the filter regex
     * @return string of filtered file
     * @throws IOException
     */
    public String readFilteredFile(String filePath) throws IOException{

        Log.v(TAG, "Reading files " + filePath);
        StringBuilder sb = new StringBuilder();
        FileInputStream fis = new FileInputStream(filePath);
        BufferedReader reader = new BufferedReader(new InputStreamReader(fis));

        String line;
        while ((line = reader.readLine()) != null) {
            if (mFilterRegex == null) {
                sb.append(line);
                sb.append("\n");
            } else {
                // String.matches needs the whole line to match, which the trailing .* of the built
                // regex allows.
                if (line.matches(mFilterRegex)) {
                    sb.append(line);
                    sb.append("\n");
                }
            }
        }

        reader.close();

        return sb.toString();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // The request code is not checked, so any OK result must carry a "list" extra.
        if (resultCode == Activity.RESULT_OK) {
            ArrayList<String> list = data.getStringArrayListExtra("list");

            // Builds ^(?=f1|f2).*, a lookahead that keeps lines starting with any filter, with
            // each filter used as a raw regex. For [GPS, ACC] this gives ^(?=GPS|ACC).*, and an
            // empty list gives ^(?=).*, which keeps every line.
            StringBuilder sb = new StringBuilder("^(?=");
            boolean first = true;
            for (String filter : list) {
                if (!first) {
                    sb.append("|");
                } else {
                    first = false;
                }
                sb.append(filter);
            }
            sb.append(").*");
            mFilterRegex = sb.toString();

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(LayoutRes.fragment_debug_trip, null);

        mTv = (TextView) v.findViewById(ViewIds.debug_trip_tv);
        mTv.setMovementMethod(new ScrollingMovementMethod());

        mFilterButton = (Button) v.findViewById(ViewIds.debug_trip_btn_filters);
        mFilterButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), DebugTripViewerFilterActivity.class);
                startActivityForResult(intent, 0);
            }
        });

        return v;
    }

    @Override
    public void onResume() {

        super.onResume();
        // A new Timer is made on each resume and cancelled on pause, so one reload chain runs at a
        // time. The first load runs at once, and later ones run on that timer's thread.
        synchronized (this) {
            mTimer = new Timer();
        }
        loadLatestTrip();
    }

    @Override
    public void onPause() {
        super.onPause();
        synchronized (this) {
            // Cancelling stops future runs, and clearing the field makes a task already waiting on
            // the lock see a mismatch and stop.
            mTimer.cancel();
            mTimer = null;
        }
    }
}
