/*
 * Shows a web page whose address comes from AppConfig, inside a SimpleWebFragment added over the
 * content area. onResume adds the fragment under a fixed tag only when none with that tag exists,
 * so coming back to the screen reuses the existing fragment instead of stacking another.
 */
package com.melriro.telematics;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melriro.telematics.eula.SimpleWebFragment;

public class LearnMoreActivity extends ImsFragmentActivity {

    @Override
    protected String getScreenName() {
        return "LearnMore";
    }

    /**
     * The address is read fresh from AppConfig each time a fragment is built.
     */
    private void attachUrlArgument(final Fragment fragment) {
        final String url = AppConfig.getInstance(this).getLearnMoreWebAddress();
        final Bundle bundle = new Bundle();
        bundle.putString("url_key_simple_web", url);
        fragment.setArguments(bundle);
    }


    @Override
    protected void onResume() {
        super.onResume();
        setToolbarTitle(null, true);
        final FragmentManager fragmentManager = getSupportFragmentManager();
        final Fragment fragment = fragmentManager.findFragmentByTag("learn_more_fragment");
        if (fragment == null) {
            final FragmentTransaction transaction = fragmentManager.beginTransaction();
            final SimpleWebFragment f = SimpleWebFragment.newInstance();
            attachUrlArgument(f);
            transaction.add(android.R.id.content, f, "learn_more_fragment");
            transaction.commit();
        }
    }

}
