package com.melriro.telematics;

import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.melriro.ble.wedge.WedgeMonitor;
import com.melriro.telematics.analytics.AnalyticsAppCompatActivity;

/** Base class for activities which support the custom actionbar/toolbar */
public class ToolbarAppCompatActivity extends AnalyticsAppCompatActivity {
  ActionBar actionBar;

  private void setupActionBar() {
    actionBar = getSupportActionBar();
    if (actionBar != null) {
      configureActionBar(actionBar);
    }
  }

  private void setupToolbar() {
    Toolbar toolbar = findToolbar();
    if (toolbar != null) {
      configureToolbar(toolbar);
    }
  }

  @Override
  protected void onPause() {
    super.onPause();
    // WedgeMonitor runs only while the activity is in the foreground and firmware update checks
    // are on. It is stopped here and started again in onResume.
    if (AppConfig.getInstance(this).shouldUpdateFirmware()) {
      WedgeMonitor.stop(getApplicationContext());
    }
  }

  @Override
  protected void onPostCreate(Bundle savedInstanceState) {
    // onPostCreate runs after a subclass's onCreate has set its layout, so the toolbar can be
    // found.
    super.onPostCreate(savedInstanceState);
    // The toolbar must be installed first, because with a toolbar layout getSupportActionBar
    // returns the bar only after setSupportActionBar.
    setupToolbar();
    setupActionBar();
  }

  @Override
  protected void onResume() {
    super.onResume();
    if (AppConfig.getInstance(this).shouldUpdateFirmware()) {
      WedgeMonitor.start(getApplicationContext());
    }
  }

  /**
   * Finds the toolbar widget associated with this activity's action bar, if any.
   *
   * @return the toolbar or null
   */
  protected Toolbar findToolbar() {
    // Returns null when the layout has no toolbar; then the action bar setup uses whatever bar the
    // theme provides, if any.
    return (Toolbar) findViewById(R.id.toolbar);
  }

  /**
   * Configure action bar based on this activity's preferences. The default implementation will be
   * called if the action bar widget is present in the layout. Subclasses may override with specific
   * behavior.
   */
  protected void configureActionBar(ActionBar actionBar) {
    actionBar.setDisplayHomeAsUpEnabled(true);
    actionBar.setHomeAsUpIndicator(null);
    actionBar.setTitle(getTitle());
  }

  /**
   * Configure toolbar based on this activity's preferences. The default implementation will be
   * called if the toolbar widget is present in the layout. Subclasses may override with specific
   * behavior.
   */
  protected void configureToolbar(Toolbar toolbar) {
    setSupportActionBar(toolbar);
  }
}
