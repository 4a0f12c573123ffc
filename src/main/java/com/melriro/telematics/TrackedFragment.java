/*
 * Fragment base that reports a screen view to ScreenTracker each time it becomes visible to the
 * user, using the name from getTrackedScreenName.
 */
package com.melriro.telematics;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import ims.common.analytics.ScreenTracker;

public class TrackedFragment extends Fragment {

    @Override
    public Context getContext() {
        // Always the host activity, never another context, and null once detached.
        return getActivity();
    }

    /**
     * The activity hosting this fragment, null while it is detached.
     */
    public FragmentActivity getHostActivity() {
        return getActivity();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // A child fragment is tracked only while its parent is visible too.
        if (isVisibleToUser && getActivity() != null && (getParentFragment() == null || getParentFragment().getUserVisibleHint())) {
            ScreenTracker.getInstance().trackScreen(getActivity(), getTrackedScreenName());
        }
    }

    protected String getTrackedScreenName() {
        return null;
    }
}
