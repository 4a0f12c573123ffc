package com.melriro.telematics.analytics;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import ims.common.analytics.ScreenTracker;

/**
 * Base of the app's fragments: each resume reports the screen name that the subclass gives.
 */
public class AnalyticsFragment extends Fragment {

    /**
     * The name this screen is reported under; null reports nothing.
     */
    protected String getScreenName() {
        return null;
    }

    /**
     * The activity hosting this fragment, null while it is detached.
     */
    public FragmentActivity getHostActivity() {
        return getActivity();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getScreenName() != null && getActivity() != null) {
            ScreenTracker.getInstance().trackScreen(getActivity(), getScreenName());
        }
    }
}
