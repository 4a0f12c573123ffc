/*
 * Base activity that places a subclass layout inside the shared toolbar activity layout. It
 * installs that layout's toolbar as the support action bar, titled from titleRes when that is
 * non-zero. The Up/Home item finishes the activity rather than opening a parent screen.
 */
package com.melriro.telematics;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import com.melriro.telematics.screens.PermissionType;
import com.melriro.telematics.screens.TelematicsBaseActivity;
import com.melriro.telematics.drawables.ActivityLayoutIds;
import com.melriro.telematics.drawable.ViewIds;

import lib.common.location.LocationPriority;

import java.util.EnumSet;

public class TelematicsToolbarActivity extends TelematicsBaseActivity {
  private static final String LOG_TAG = TelematicsToolbarActivity.class.getSimpleName();

  public TelematicsToolbarActivity(
      String screenName,
      int titleRes,
      int layoutId,
      int viewStubId,
      LocationPriority locationPriority) {
    // Passes null for requiredPermissions and leaves that case to TelematicsBaseActivity.
    this(screenName, titleRes, layoutId, viewStubId, locationPriority, null);
  }

  public TelematicsToolbarActivity(
      String screenName,
      int titleRes,
      int layoutId,
      int viewStubId,
      LocationPriority locationPriority,
      EnumSet<PermissionType> requiredPermissions) {
    super(
        screenName,
        titleRes,
        ActivityLayoutIds.telematics_toolbar_activity,
        layoutId,
        viewStubId,
        locationPriority,
        requiredPermissions);
  }

  /**
   * Has an effect only after onCreate has installed the toolbar; before that getSupportActionBar
   * returns null and nothing happens.
   */
  protected void enableHomeButton() {
    if (getSupportActionBar() != null) {
      getSupportActionBar().setDisplayOptions(12);
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    Toolbar toolbar = findToolbar();
    if (toolbar != null) {
      // A titleRes of 0 means no title resource, so the toolbar keeps its layout title.
      if (titleRes != 0) {
        toolbar.setTitle(titleRes);
      }
      setSupportActionBar(toolbar);
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        // Respond to the action bar's Up/Home button
        finish();
        // Returning true consumes the event so the superclass does not handle it as well.
        return true;
    }
    return super.onOptionsItemSelected(item);
  }

  /**
   * Subclasses may override this to find another toolbar; a null result skips toolbar setup in
   * onCreate.
   */
  protected Toolbar findToolbar() {
    return (Toolbar) findViewById(ViewIds.toolbar);
  }
}
