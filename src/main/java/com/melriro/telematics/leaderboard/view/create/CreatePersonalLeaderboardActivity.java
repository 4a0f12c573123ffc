/*
 * Runs a two-step screen for building a personal leaderboard inside the generic content container.
 * An AddDriversFragment is shown first, and its next callback swaps in a
 * CreateLeaderboardFragment. Both fragments reach the LeaderboardDataRepository through the
 * LeaderboardDataRepositoryProvider interface this activity implements.
 */
package com.melriro.telematics.leaderboard.view.create;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.melriro.telematics.LayoutRes;
import com.melriro.telematics.drawable.ViewIds;
import com.melriro.telematics.analytics.AnalyticsAppCompatActivity;
import com.melriro.telematics.base.ui.StateSaver;
import com.melriro.telematics.leaderboard.provider.LeaderboardDataRepository;

/**
 * Holds the LeaderboardDataRepository returned by getLeaderboardDataRepository; a new one is
 * created on every onCreate.
 */
public class CreatePersonalLeaderboardActivity extends AnalyticsAppCompatActivity implements
		LeaderboardDataRepository.LeaderboardDataRepositoryProvider {

	private LeaderboardDataRepository provider;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutRes.activity_generic);
		provider = new LeaderboardDataRepository();
		// A missing leaderboard_id extra reads as 0, and only a positive id is passed to
		// AddDriversFragment.newInstance. Otherwise the fragment is built without an id.
		showAddDriversFragment(getIntent().getIntExtra("leaderboard_id", 0));
	}

	@Override
	protected String getScreenName() {
		return "PersonalLeaderboardAddDriver";
	}

	@Override
	public LeaderboardDataRepository getLeaderboardDataRepository() {
		return provider;
	}

	@Override
	public void onBackPressed() {
		// Every fragment that implements StateSaver saves its input first, and the default back
		// handling still runs afterwards.
		for (Fragment fragment : getSupportFragmentManager().getFragments()) {
			if (fragment instanceof StateSaver) {
				((StateSaver) fragment).saveState();
			}
		}

		super.onBackPressed();
	}

	private void showAddDriversFragment(final int id) {
		// Looking the fragment up by tag first keeps a recreated activity from adding a second
		// copy over the one the FragmentManager restored. The listener is set in both cases, so it
		// points at this activity instance.
		AddDriversFragment fragment = (AddDriversFragment) getSupportFragmentManager().findFragmentByTag("add_drivers");

		if (fragment == null) {

			fragment = id > 0 ? AddDriversFragment.newInstance(id) : new AddDriversFragment();
			FragmentTransaction i = getSupportFragmentManager().beginTransaction();
			i.add(ViewIds.generic_content, fragment, "add_drivers");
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
		// Detaching instead of removing keeps the add-drivers fragment in the manager. Because the
		// transaction is on the back stack, pressing back reverses it: the create fragment goes
		// and the add-drivers fragment is attached again.
		i.detach(getSupportFragmentManager().findFragmentByTag("add_drivers"));
		i.add(ViewIds.generic_content, fragment, "create_leaderboard");
		i.addToBackStack(null);
		commitTransaction(i);
	}
}
