package com.melriro.telematics.leaderboard.view.create;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.melriro.telematics.LayoutRes;
import com.melriro.telematics.drawable.ViewIds;
import com.melriro.telematics.analytics.AnalyticsAppCompatActivity;
import com.melriro.telematics.base.navigation.BackPressListener;
import com.melriro.telematics.leaderboard.provider.DriverSelectionProvider;

/**
 * Holds the DriverSelectionProvider returned by getSelectionProvider; a new one is created on
 * every onCreate.
 */
public class CreatePersonalLeaderboardActivity extends AnalyticsAppCompatActivity implements
		DriverSelectionProvider.ProviderHost {

	private DriverSelectionProvider provider;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutRes.activity_generic);
		provider = new DriverSelectionProvider();
		// A missing extra gives 0, and any id of 0 or less creates the fragment without a
		// leaderboard id.
		showAddDriversFragment(getIntent().getIntExtra("leaderboard_id", 0));
	}

	@Override
	protected String getScreenName() {
		return "PersonalLeaderboardAddDriver";
	}

	@Override
	public DriverSelectionProvider getSelectionProvider() {
		return provider;
	}

	@Override
	public void onBackPressed() {
		// Every fragment that implements BackPressListener is notified first, and the default back
		// handling still runs afterwards.
		for (Fragment fragment : getSupportFragmentManager().getFragments()) {
			if (fragment instanceof BackPressListener) {
				((BackPressListener) fragment).onBackPressed();
			}
		}

		super.onBackPressed();
	}

	private void showAddDriversFragment(final int id) {
		// Looking the fragment up by tag reuses an existing one instead of adding a second. The
		// next listener is set again in both cases.
		AddDriversFragment fragment = (AddDriversFragment) getSupportFragmentManager().findFragmentByTag("add_drivers");

		if (fragment == null) {

			fragment = id > 0 ? AddDriversFragment.newInstance(id) : new AddDriversFragment();
			FragmentTransaction i = getSupportFragmentManager().beginTransaction();
			i.c(ViewIds.generic_content, fragment, "add_drivers");
			commitTransaction(i);
		}

		fragment.setNextListener(new AddDriversFragment.OnNextListener() {

			@Override
			public void onNextClicked() {
				showCreateLeaderboardFragment();
			}
		});
	}

	private void showCreateLeaderboardFragment() {
		CreateLeaderboardFragment fragment = new CreateLeaderboardFragment();
		FragmentTransaction i = getSupportFragmentManager().beginTransaction();
		i.m(getSupportFragmentManager().findFragmentByTag("add_drivers"));
		i.c(ViewIds.generic_content, fragment, "create_leaderboard");
		i.g(null);
		commitTransaction(i);
	}
}
