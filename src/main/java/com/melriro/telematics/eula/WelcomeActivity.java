package com.melriro.telematics.eula;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.melriro.telematics.ImsFragmentActivity;
import com.melriro.telematics.LayoutRes;
import com.melriro.telematics.drawable.ViewIds;

/**
 * Asks a signed-in user to accept the EULA before the app goes on. Finishes with RESULT_OK when
 * it is accepted and RESULT_CANCELED when it is turned down.
 */
public class WelcomeActivity extends ImsFragmentActivity {

    private class WelcomeCallback extends EulaListener {
        @Override
        public void onEulaAccepted(Context context) {
            super.onEulaAccepted(context);
            setResult(RESULT_OK);
            finish();
        }

        @Override
        public void onEulaRejected(Context context) {
            super.onEulaRejected(context);
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_login);
        FragmentManager fragmentManager = getSupportFragmentManager();
        // A recreated activity finds its fragment again, which lost its callback.
        EulaFragment fragment = (EulaFragment) fragmentManager.findFragmentByTag(EulaFragment.TAG);
        if (fragment == null) {
            fragment = new EulaFragment();
            fragmentManager.beginTransaction().replace(ViewIds.content, fragment, EulaFragment.TAG).commit();
        }
        fragment.setCallback(new WelcomeCallback());
    }

    @Override
    protected String getScreenName() {
        return "Welcome";
    }
}
