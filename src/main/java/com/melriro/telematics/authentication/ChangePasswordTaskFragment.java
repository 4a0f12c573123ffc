package com.melriro.telematics.authentication;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

/**
 * A fragment without a view that runs one ChangePasswordTask with the passwords in its arguments
 * ("old_pass", "new_pass") and reports it to the host activity, a ChangePasswordTaskCallback. It is
 * retained, so the task survives the activity being recreated and reports to the new one.
 */
public class ChangePasswordTaskFragment extends Fragment implements ChangePasswordTaskCallback {
    private ChangePasswordTaskCallback host;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        host = context instanceof ChangePasswordTaskCallback ? (ChangePasswordTaskCallback) context : null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        Bundle args = getArguments();
        if (args != null) {
            new ChangePasswordTask(getContext().getApplicationContext(), this)
                    .execute(args.getString("old_pass"), args.getString("new_pass"));
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        host = null;
    }

    @Override
    public void onTaskStarted() {
        if (host != null) {
            host.onTaskStarted();
        }
    }

    @Override
    public void onTaskFinished(int status) {
        if (host != null) {
            host.onTaskFinished(status);
        }
    }

    @Override
    public void onTaskFailed(int error) {
        if (host != null) {
            host.onTaskFailed(error);
        }
    }
}
