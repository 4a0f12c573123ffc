/*
 * Hosts the app's preference screens. Unless the intent names a fragment, onCreate opens the one
 * returned by getSettingsFragmentName. It also picks a theme by account state and then styles the
 * action bar, while isValidFragment limits which fragments may be shown. The activity listens for
 * shared-preference changes only between onResume and onPause.
 */
package com.melriro.telematics.preferences;

import android.app.ActionBar;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.MenuItem;

import androidx.core.app.NavUtils;
import androidx.core.app.TaskStackBuilder;
import androidx.core.content.ContextCompat;

import com.melriro.telematics.ColorRes;
import com.melriro.telematics.drawable.DrawableResources;
import com.melriro.telematics.setup.StringResourceIds;
import com.melriro.telematics.StyleResources;
import com.melriro.telematics.XmlResources;
import com.melriro.telematics.analytics.AnalyticsFactory;
import com.melriro.telematics.data.AccountHelper;
import com.melriro.telematics.navigation.Navigator;

import java.util.List;

public class SettingsActivity extends PreferenceActivity implements
    SharedPreferences.OnSharedPreferenceChangeListener {

    private static final String TAG =  SettingsActivity.class.getSimpleName();

    /**
     * Extra that marks the single relaunch done in setupActionBar, so a relaunched activity that
     * still lacks an action bar does not relaunch again.
     */
    private static final String EXTRA_RELAUNCHED = SettingsActivity.class.getName() + ".relaunched";


    /**
     * Colors both the title and the back arrow with toolbar_text_color.
     */
    @SuppressWarnings("deprecation")
    private void setupActionBar() {
        final ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.show();
            actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP
                | ActionBar.DISPLAY_SHOW_TITLE);
            actionBar.setTitle(StringResourceIds.settings_title);
            // The title is first set from the resource, then read back so it can be wrapped in a
            // span that covers all of it.
            final Spannable title = new SpannableString(actionBar.getTitle());
            title.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, ColorRes.toolbar_text_color)),
                0,
                title.length(),
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);

            actionBar.setTitle(title);

            final Drawable backIcon = ContextCompat.getDrawable(this, DrawableResources.ic_arrow_back);
            if (backIcon != null) {
                backIcon.setColorFilter(ContextCompat.getColor(this, ColorRes.toolbar_text_color), PorterDuff.Mode.SRC_ATOP);
                actionBar.setHomeAsUpIndicator(backIcon);
            }
        } else if (!getIntent().getBooleanExtra(EXTRA_RELAUNCHED, false)) {
            // Without an action bar, the activity finishes and relaunches itself once with the
            // same intent.
            final Intent intent = getIntent();
            intent.putExtra(EXTRA_RELAUNCHED, true);
            finish();
            startActivity(intent);
        }
    }

    /**
     * Default fragment when the intent names none; a subclass can override it to open another.
     */
    protected String getSettingsFragmentName(){
        return SettingsFragment.class.getName();
    }

    @Override
    public boolean isValidFragment(String fragmentName) {
        // Only fragment class names starting with this package prefix are accepted, which includes
        // SettingsFragment.
        return fragmentName.startsWith("com.melriro.telematics.preferences");
    }

    @Override
    public void onBuildHeaders(List<PreferenceActivity.Header> target) {
        loadHeadersFromResource(XmlResources.settings_headers, target);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Navigator analyticsProvider = AnalyticsFactory.create(getBaseContext());
        analyticsProvider.launchLogin(getBaseContext(),this,"Preferences");

        final Intent intent = getIntent();
        // EXTRA_SHOW_FRAGMENT is filled only when the caller named no fragment; it is read by
        // super.onCreate, and the theme must be set before it too.
        if(TextUtils.isEmpty(intent.getStringExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT))) {
            intent.putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, getSettingsFragmentName());
        }

        // The theme depends on AccountHelper.isAccountActive and must be set before
        // super.onCreate, which builds the views.
        setTheme((AccountHelper.isAccountActive(this) ? StyleResources.AppTheme_Settings_Trial : StyleResources.AppTheme_Settings));
        super.onCreate(savedInstanceState);

		// Runs after super.onCreate, once the window and its action bar have been set up for the
		// chosen theme.
		setupActionBar();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int itemId = item.getItemId();

        if (itemId == android.R.id.home) {
            final Intent upIntent = NavUtils.getParentActivityIntent(this);

            if (NavUtils.shouldUpRecreateTask(this, upIntent)) {
                // This activity is NOT part of this app's task, so create a new task
                // when navigating up, with a synthesized back stack.
                final TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
                stackBuilder.addNextIntentWithParentStack(upIntent);
                stackBuilder.startActivities();
            } else {
                finish();
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        // Removed here and registered in onResume, so changes made while the activity is paused
        // are not delivered to it.
        prefs.unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        prefs.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPref, String key) {
        // equals is called on the resource string, so a null key simply fails the match.
        if (getString(StringResourceIds.key_settings_tryAndBuy).equals(key)) {
        }
    }
}
