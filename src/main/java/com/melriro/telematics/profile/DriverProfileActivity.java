/*
 * Shows one driver's profile: an avatar and name header above a tab pager whose pages come from
 * the configured tab list, in that order. The options menu offers editing for the signed-in user's
 * own profile, or removal when a guest driver is shown. Edit, and removal for vehicle-identifier
 * or OBD enrollment, run as child activities under request code 1, and onActivityResult handles
 * both. Driver-based removal instead confirms in a dialog, sends the request on a background task,
 * then updates the cached guest list in shared preferences and closes the screen. A pending auth
 * call is retried on every resume.
 */
package com.melriro.telematics.profile;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melriro.telematics.AppConfig;
import com.melriro.telematics.CoroutineAsync;
import com.melriro.telematics.R;
import com.melriro.telematics.ToolbarAppCompatActivity;
import com.melriro.telematics.authentication.LoginTask;
import com.melriro.telematics.data.activation.SessionManager;
import com.melriro.telematics.guests.GuestDriverRequest;
import com.melriro.telematics.guests.GuestDriverRequest.GuestDriverRequestBuilder;
import com.melriro.telematics.network.ApiRequestLoader;
import com.melriro.telematics.network.RequestType;
import com.melriro.telematics.network.TelematicsRequestManager;
import com.melriro.telematics.utils.NetworkException;
import com.melriro.telematics.utils.NetworkException.ErrorType;
import com.melriro.telematics.views.AvatarImageView;

import lib.common.util.log.Logger;

import java.util.ArrayList;
import java.util.List;

public class DriverProfileActivity extends ToolbarAppCompatActivity {

  /**
   * The profile being displayed, read from the EXTRA_PROFILE extra; an edit result can replace it.
   */
  private UserProfile profile;
  /**
   * Read from the "USER_PROFILE" extra; its account id goes into the removal request, and the
   * whole profile is forwarded to RemoveGuestDriver.
   */
  private UserProfile guestProfile;
  /**
   * When true, the driving-history tab is left out, and a non-own profile gets the remove menu.
   */
  private boolean isGuestDriver;
  private TextView nameView;
  private TextView subtextView;
  private AvatarImageView avatarView;
  private ViewPager viewPager;
  private ProfileTabsAdapter tabAdapter;
  /**
   * Set when removal is confirmed, and later matched against cached guest ids in onPostExecute.
   */
  private String removedGuestId;

  /**
   * Queues a LoginTask through the shared request manager; ErrorType.NA counts as success, and
   * either outcome is only logged, with no change to the UI.
   */
  private void reauthenticate() {
    LoginTask task = new LoginTask(this, (source, result) -> {
      if (result == ErrorType.NA) {
        Logger.info(DriverProfileActivity.class.getSimpleName(), "Reauthentication request succeeded");
      } else {
        Log.e(DriverProfileActivity.class.getSimpleName(), "Reauthentication request is failed. Need to authenticate manually.");
      }
    });
    ApiRequestLoader loader =
        new ApiRequestLoader(this, task, RequestType.AsyncTask, null);
    TelematicsRequestManager.INSTANCE.addRequest(loader);
  }

  /**
   * Self-activation uses a larger name and falls back to computed initials when the display name
   * is null or empty; otherwise such a name leaves the subtext blank. Example: display name ""
   * with self-activation on shows initials, and with it off shows nothing.
   */
  private void updateNameViews() {
    if (AppConfig.getInstance(this).isSelfActivationEnabled()) {
      nameView.setTextSize(26);
      nameView.setText(profile.getFullName());
      if (profile.getDisplayName() != null) {
        if (profile.getDisplayName().isEmpty()) {
          subtextView.setText(profile.computeInitials(this));
        } else {
          subtextView.setText(profile.getDisplayName());
        }
      } else {
        subtextView.setText(profile.computeInitials(this));
      }
    } else {
      nameView.setText(profile.getFullName());
      if (profile.getDisplayName() == null) {
        subtextView.setText("");
      } else if (profile.getDisplayName().isEmpty()) {
        subtextView.setText("");
      } else {
        subtextView.setText(profile.getDisplayName());
      }
    }
    // Drawables are cleared and visibility forced on each time, whichever branch filled the text.
    subtextView.setCompoundDrawables(null, null, null, null);
    subtextView.setVisibility(View.VISIBLE);
  }

  /**
   * Compares the two ids as longs, so ids written differently but with the same number still
   * match; parseLong throws if either id is not numeric. A null profile gives false.
   */
  private boolean isOwnProfile() {
    return profile != null && Long.parseLong(profile.getUserId()) == Long.parseLong(
        SessionManager.loadUserId(this));
  }

  /**
   * Request code 1 covers both the edit and the remove child activities; only RESULT_OK with a
   * USER_PROFILE extra refreshes the avatar and name.
   */
  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
      UserProfile updated =
          data == null ? null : (UserProfile) data.getSerializableExtra("USER_PROFILE");
      if (updated != null) {
        profile = updated;
        avatarView.loadAvatar(this, profile);
        updateNameViews();
      }
    } else {
      super.onActivityResult(requestCode, resultCode, data);
    }

    // Runs after every result. The first tab counts as the trips page only when its title equals
    // the trips tab string.
    if (tabAdapter != null && tabAdapter.getCount() > 0 && tabAdapter.getPageTitle(0) != null
        && tabAdapter.getPageTitle(0).toString().equals(getString(R.string.profile_tab_trips))) {
      TripsFragment tripFrag = (TripsFragment) tabAdapter.getItem(0);
      tripFrag.refreshTrips();
    }
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_profile);

    profile =
        (UserProfile) getIntent().getSerializableExtra(UserProfile.EXTRA_PROFILE);
    // The same key that EditProfileActivity receives and that RemoveGuestDriver gets as the second
    // profile.
    guestProfile =
        (UserProfile) getIntent().getSerializableExtra("USER_PROFILE");
    isGuestDriver = getIntent().getBooleanExtra("IS_GUEST_DRIVER", false);

    avatarView = findViewById(R.id.view_profile_avatar);
    avatarView.loadAvatar(this, profile);

    nameView = findViewById(R.id.view_profile_name);
    subtextView = findViewById(R.id.view_profile_name_subtext);
    updateNameViews();

    // Get ViewPager
    viewPager = findViewById(R.id.activity_profile_view_pager);
    // The adapter starts empty; addFragment notifies it, so tabs added in the loop below still
    // reach the pager.
    tabAdapter = new ProfileTabsAdapter(getSupportFragmentManager());
    viewPager.setAdapter(tabAdapter);

    TabLayout tabLayout = findViewById(R.id.activity_profile_tab);
    tabLayout.setupWithViewPager(viewPager);

    String[] tabArray =
        AppConfig.getInstance(this).getDriverProfileTabs();
    if (isOwnProfile()) {
      setTitle(R.string.txt_my_profile);
    }
    // Names that match none of the four tab strings are skipped; matching is exact, through
    // compareTo equal to zero.
    for (String tabString : tabArray) { // Add tabs in the configured order.
      if (tabString.compareTo(getResources().getString(R.string.profile_tab_trips)) == 0) {
        Bundle args = new Bundle();
        args.putSerializable(UserProfile.EXTRA_PROFILE, profile);

        TripsFragment tripFrag = new TripsFragment();
        tripFrag.setArguments(args);
        tabAdapter.addFragment(tripFrag, tabString);
      } else if (tabString.compareTo(getResources().getString(R.string.profile_tab_trends)) == 0) {
        TripsFragment trendsFrag = new TripsFragment();
        tabAdapter.addFragment(trendsFrag, getResources().getString(R.string.trends));
      } else if (tabString.compareTo(getResources().getString(R.string.profile_tab_awards))
          == 0) {
        TripsFragment trendsFrag = new TripsFragment();
        tabAdapter.addFragment(trendsFrag, "Awards");
      } else if (tabString.compareTo(
          getResources().getString(R.string.profile_tab_driving_history)) == 0) {
        // Guest drivers get no driving-history tab, even when it is configured.
        if (isGuestDriver == false) {
          DrivingHistoryFragment drivingHistoryFrag = new DrivingHistoryFragment();
          tabAdapter.addFragment(drivingHistoryFrag, tabString);
        }
      }
    }
  }

  /**
   * Returning false shows no menu; the two menus never appear together, because one needs the own
   * profile and the other a profile that is not.
   */
  @Override public boolean onCreateOptionsMenu(Menu menu) {
    if (isOwnProfile() && AppConfig.getInstance(this).isUserProfileEditEnabled()) {
      getMenuInflater().inflate(R.menu.edit_menu, menu);
      return true;
    } else if (!isOwnProfile() && isGuestDriver) {
      getMenuInflater().inflate(R.menu.menu_remove_guestdriver, menu);
      return true;
    }
    return false;
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    final int id = item.getItemId();
    if (id == R.id.edit_option) {
      Intent intent = new Intent(this, EditProfileActivity.class);
      intent.putExtra("USER_PROFILE", profile);
      startActivityForResult(intent, 1);

      return true;
    } else if (id == R.id.guestdriver_btn_remove) {
      // Enrollment type picks the path: vehicle identifier or OBD opens RemoveGuestDriver.
      // Otherwise driver-based data collection shows a confirmation dialog. In any other mode
      // nothing happens, though the item still counts as handled.
      UserProfile.ENROLLMENT_TYPE_ENUM mode =
          AppConfig.getInstance(getBaseContext()).getEnrollmentType();

      if (mode != null && (mode == UserProfile.ENROLLMENT_TYPE_ENUM.MOBILE_WITH_VEHICLE_IDENTIFIER
          || mode == UserProfile.ENROLLMENT_TYPE_ENUM.OBD)) {

        Intent intent = new Intent(this, RemoveGuestDriver.class);
        intent.putExtra("GUEST_PROFILE", profile);
        intent.putExtra("USER_PROFILE", guestProfile);
        startActivityForResult(intent, 1);
      } else if (AppConfig.getInstance(getBaseContext()).getDataCollectionMode()
          == AppConfig.DataCollectionMode.DRIVER_BASED) {
        try {
          // Captured before the dialog opens, so the id stored on confirmation is the one shown
          // when the menu was used.
          final String guestId = profile.getUserId();
          AlertDialog.Builder builder = new AlertDialog.Builder(this);
          builder.setTitle(R.string.remove_guest_dialog_title);
          builder.setMessage(R.string.remove_guest_dialog_content);
          builder.setPositiveButton(R.string.remove_guest_dialog_ok_button,
              (dialog, which) -> {
                GuestDriverRequest.GuestDriverRequestBuilder initialRequestBuilder =
                    new GuestDriverRequest.GuestDriverRequestBuilder();
                initialRequestBuilder.userId(this.profile.getUserId());
                initialRequestBuilder.accountId(this.guestProfile.getAccountId());
                new RemoveGuestDriverTask(getBaseContext())
                    .execute(initialRequestBuilder);
                // onPostExecute matches this id to prune the cached guests list.
                removedGuestId = guestId;
              });
          builder.setNegativeButton(R.string.remove_guest_dialog_cancel_button,
              (dialog, which) -> {
                // do nothing
              });

          AlertDialog finalDialog = builder.create();
          finalDialog.show();
        } catch (IllegalArgumentException e) {
          Toast.makeText(getBaseContext(), "Could not remove guest driver", Toast.LENGTH_LONG)
              .show();
        }
      }
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override protected void onResume() {
    super.onResume();
    if (TelematicsRequestManager.INSTANCE.needsAuthCall()) {
      reauthenticate();
    }
  }

  @Override protected String getScreenName() {
    return "DriverProfile";
  }

  /**
   * Keeps fragments and titles in two lists filled together, so position i in one matches position
   * i in the other. With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the visible page reaches the
   * resumed state.
   */
  static class ProfileTabsAdapter extends FragmentPagerAdapter {
    private final List<Fragment> fragments = new ArrayList<Fragment>();
    private final List<String> titles = new ArrayList<String>();

    public ProfileTabsAdapter(FragmentManager fm) {
      super(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    @Override public int getCount() {
      return fragments.size();
    }

    @Override public CharSequence getPageTitle(int position) {
      return titles.get(position);
    }

    @Override public Fragment getItem(int position) {
      return fragments.get(position);
    }

    public void addFragment(Fragment fragment, String title) {
      fragments.add(fragment);
      titles.add(title);
      notifyDataSetChanged();
    }
  }

  /**
   * An inner class, so the callback can read the activity's removedGuestId and finish the
   * activity.
   */
  protected class RemoveGuestDriverTask extends
      CoroutineAsync<GuestDriverRequestBuilder, Void, ErrorType> {

    private Context context;

    RemoveGuestDriverTask(Context context) {
      this.context = context;
    }

    /**
     * Only the first builder is used. A NetworkException from sending is returned as its error type.
     */
    @Override public ErrorType doInBackground(GuestDriverRequestBuilder... arg) {
      GuestDriverRequestBuilder builder = arg[0];
      try {
        builder.build(context).send(context);
      } catch (NetworkException e) {
        e.printStackTrace();
        return e.getErrorType();
      }

      return ErrorType.NA;
    }

    /**
     * Any result other than NA is reported as an error, and the screen stays open. On success the
     * GuestChange flag is set, the cached list is pruned, and the activity closes.
     */
    @Override public void onPostExecute(ErrorType result) {
      super.onPostExecute(result);
      if (result != ErrorType.NA) {
        Toast.makeText(getBaseContext(), "Error removing guest driver", Toast.LENGTH_LONG)
            .show();
      } else {
        Toast.makeText(getBaseContext(), R.string.remove_guest_toast_success, Toast.LENGTH_LONG)
            .show();
        SharedPreferences prefs = getApplicationContext().
            getSharedPreferences(
                "RemoveGuestDriver", Context.MODE_PRIVATE);
        if (prefs != null) {
          SharedPreferences.Editor editor = prefs.edit();
          editor.putBoolean("GuestChange", true);
          // An absent key returns the default "web", so the cached list is rewritten only when
          // real stored JSON exists. Only the first entry with a matching id is removed.
          if (!prefs.getString("guestsList", "web").equals("web")) {
            Gson guestsList = new Gson();

            List<UserProfile> gList = guestsList
                .fromJson(prefs.getString("guestsList", null),
                    new TypeToken<List<UserProfile>>() {
                    }.getType());
            for (int i = 0; i < gList.size(); i++) {
              if (gList.get(i).getUserId().equals(removedGuestId)) {
                gList.remove(i);
                break;
              }
            }

            editor.putString("guestsList", guestsList.toJson(gList));
          }
          editor.apply();
        }
        DriverProfileActivity.this.finish();
      }
    }
  }
}
