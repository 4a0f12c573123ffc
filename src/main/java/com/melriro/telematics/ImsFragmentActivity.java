/*
 * Base activity that applies the light app theme and handles the toolbar's Up button and title for
 * subclasses such as FeedbackActivity and InvitationActivity. Up either rebuilds the parent's task
 * stack or navigates within the current task. The toolbar helpers do nothing when there is no
 * support action bar.
 */
package com.melriro.telematics;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.core.app.NavUtils;
import androidx.core.app.TaskStackBuilder;

public class ImsFragmentActivity extends ToolbarAppCompatActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is set before super.onCreate so the window and any views inflated afterwards
		// use it.
		setTheme(StyleResources.AppTheme_Light);
		super.onCreate(savedInstanceState);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()){
			case android.R.id.home:
				Intent up = NavUtils.getParentActivityIntent(this);

				// When no parent intent is declared, or the parent fits in this task, navigation
				// stays within the current task. Otherwise a new back stack ending at the parent
				// is started.
				if(up != null && NavUtils.shouldUpRecreateTask(this, up)){
					TaskStackBuilder builder =  TaskStackBuilder.create(this);

					builder.addNextIntentWithParentStack(up);
					builder.startActivities();
				} else{
					NavUtils.navigateUpFromSameTask(this);
				}

				return true;
		}

		return super.onOptionsItemSelected(item);
	}

	public void setHomeEnabled(boolean enabled){
		if(getSupportActionBar() != null){
			getSupportActionBar().setDisplayHomeAsUpEnabled(enabled);
		}
	}

	public void setToolbarTitle(String text, boolean useHomeButton) {
		if(getSupportActionBar() != null) {
			getSupportActionBar().setShowHideAnimationEnabled(false);
			// A null or empty title hides the action bar entirely instead of showing a blank
			// title.
			if (text == null || text.isEmpty()) {
				getSupportActionBar().hide();
			} else {
				getSupportActionBar().setTitle(text);
				getSupportActionBar().setDisplayHomeAsUpEnabled(useHomeButton);
				getSupportActionBar().show();
			}
		}
	}
}
