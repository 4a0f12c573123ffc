package com.melriro.telematics.eula;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.melriro.telematics.ImsFragmentActivity;

/**
 * Shows one web page (a legal or information link) in a SimpleWebFragment. The page comes in the
 * "url" extra and the analytics screen name in "screen_name".
 */
public class WebViewActivity extends ImsFragmentActivity {

    /**
     * Opens the page that the string resource urlRes names; key becomes the screen name.
     */
    public static void launch(Context context, String key, int urlRes) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("url", context.getString(urlRes));
        intent.putExtra("screen_name", key);
        // A context that is not an activity needs a new task to start one.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected String getScreenName() {
        String screenName = getIntent().getStringExtra("screen_name");
        return screenName != null ? screenName : "WebView";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(getIntent().getStringExtra("screen_name"), true);
        // A restored activity already holds its fragment.
        final FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager.findFragmentByTag("web_view_fragment") == null) {
            final Fragment fragment = SimpleWebFragment.newInstance();
            final Bundle args = new Bundle();
            args.putString("url_key_simple_web", getIntent().getStringExtra("url"));
            fragment.setArguments(args);
            fragmentManager.beginTransaction().add(android.R.id.content, fragment, "web_view_fragment").commit();
        }
    }
}
