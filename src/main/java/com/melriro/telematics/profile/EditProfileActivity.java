/*
 * Edits a user profile across one or two pager tabs and saves it to the server. Fragments report
 * edits through saveProfileData and onAvatarChanged, which copy values into one shared
 * ProfileRequest.ProfileEditor. The save menu item first checks every Validatable tab. It then
 * either queues SaveProfileTask directly or, when the display label is empty, checks this month's
 * leaderboard and may ask for a display name first. The task sends the request off the UI thread;
 * a reply containing a user id is stored and returned to the caller as the activity result, and on
 * first use remote settings are downloaded before finishing.
 */
package com.melriro.telematics.profile;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.melriro.telematics.AppConfig;
import com.melriro.telematics.CoroutineAsync;
import com.melriro.telematics.LayoutRes;
import com.melriro.telematics.MenuResources;
import com.melriro.telematics.setup.StringResourceIds;
import com.melriro.telematics.ToolbarAppCompatActivity;
import com.melriro.telematics.drawable.ViewIds;
import com.melriro.telematics.analytics.AnalyticsFactory;
import com.melriro.telematics.base.provider.ProviderCallback;
import com.melriro.telematics.data.activation.ProfileRequest;
import com.melriro.telematics.data.activation.SessionManager;
import com.melriro.telematics.leaderboard.model.LeaderboardData;
import com.melriro.telematics.leaderboard.provider.LeaderboardProvider;
import com.melriro.telematics.navigation.Navigator;
import com.melriro.telematics.network.ApiRequestLoader;
import com.melriro.telematics.network.ImageRequestManager;
import com.melriro.telematics.network.RequestType;
import com.melriro.telematics.network.TelematicsRequestManager;
import com.melriro.telematics.preferences.manager.RemoteSettingsManager;
import com.melriro.telematics.utils.DateTimeUtils;
import com.melriro.telematics.utils.NetworkException;
import com.melriro.telematics.view.utilities.UiUtils;
import com.melriro.telematics.views.EditTextDialogFragment;
import com.melriro.telematics.views.widgets.TooltipHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This activity contains the editable fields of UserProfile
 *
 */
public class EditProfileActivity extends ToolbarAppCompatActivity implements OnProfileSaveDataListener {

    // -------- Constants
    public static final String TAG = EditProfileActivity.class.getSimpleName();

    // -------- Variables
    ProfilePagerAdapter pagerAdapter;
    /**
     * Created in onCreate only when still null, so an instance assigned before then is kept.
     */
    protected LeaderboardProvider leaderboardProvider;
    protected EditTextDialogFragment displayNameDialog;
    ProgressDialog progressDialog;
    /**
     * Collects edits from every tab. It is created by the first call to saveProfileData or
     * onAvatarChanged, and built into a request only when SaveProfileTask runs.
     */
    ProfileRequest.ProfileEditor profileRequest;
    /**
     * Profile from the USER_PROFILE extra. It is handed to each tab, and saveProfileData copies
     * field values from this object, not from its profile parameter.
     */
    UserProfile userProfile;
    AppConfig appConfig;
    /**
     * From ENABLE_BACK, default true; when false, leaving by back takes two presses.
     */
    private boolean backEnabled;
    /**
     * From FIRST_TIME, default false; when true, a successful save downloads remote settings
     * before the activity finishes.
     */
    private boolean firstTime;

    /**
     * Set by the first back press while back is disabled, so the next press leaves; it is never
     * reset.
     */
    private boolean exitPrompted = false;

    /**
     * Tabs implementing this can block saving; tabs that do not are counted as valid.
     */
    interface Validatable {
        boolean isValid();
    }

    /**
     * Produces the raw server reply, or null when sending throws NetworkException.
     */
    private class SaveProfileTask extends CoroutineAsync<Void, Void, String> {


        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // runOnUiThread runs showSavingDialog at once when already on the UI thread, otherwise
            // it posts it there.
            runOnUiThread(EditProfileActivity.this::showSavingDialog);
        }

        @Override
        public String doInBackground(Void... voids) {

            ImageRequestManager.getInstance(getBaseContext()).cancelAll();

            // The editor is built at this point, so the request holds every edit reported before
            // the task started.
            ProfileRequest profileRequest = EditProfileActivity.this.profileRequest.build(EditProfileActivity.this);
            String result;

            try {
                result = profileRequest.send(EditProfileActivity.this);
            } catch (NetworkException x) {
                // A null result is shown by onPostExecute as the connect-to-internet error.
                return null;
            }
            return result;
        }

        @Override
        public void onPostExecute(String safePayload) {
            super.onPostExecute(safePayload);


            // The request can outlive the screen, so a destroyed activity skips all dialog and
            // view work.
            if (isDestroyed()) return;

            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (safePayload == null) {
                showError(getString(StringResourceIds.connect_to_internet));

                return;
            }

            // A reply that parses to a profile with a user id counts as success; anything else is
            // read as an error object.
            final UserProfile profile = new UserProfile(safePayload);
            if (profile.hasUserId()) {
                SessionManager.getInstance().saveUserProfile(getBaseContext(), profile);
                refreshBasicProfile();
                // Invalidates Picasso's cache for the avatar URL of the profile the screen opened
                // with, so a later load fetches it again.
                if (userProfile.getAvatar() != null) {
                    com.squareup.picasso.Picasso.with(getApplicationContext()).invalidate(userProfile.getAvatar());
                }
                // Analytics capabilities download first, then settings. Both callbacks continue
                // whether the load succeeds or fails, so saveAndTrack runs once the settings load
                // reports either outcome.
                if (firstTime) {

                    final RemoteSettingsManager manager = new RemoteSettingsManager(getApplicationContext());

                    final RemoteSettingsManager.OnSettingsLoadFinished onFinished = new RemoteSettingsManager.OnSettingsLoadFinished() {
                        @Override
                        public void onLoaded() {
                            saveAndTrack(profile);
                        }

                        @Override
                        public void onLoadFailed(int error) {
                            Log.i("ENABLE_ANALYTICS_USER", "onError: Not found");
                            saveAndTrack(profile);
                        }
                    };

                    RemoteSettingsManager analyticsCapabilitiesManager = new RemoteSettingsManager(getApplicationContext());
                    analyticsCapabilitiesManager.downloadAnalyticsCapabilities(new RemoteSettingsManager.OnSettingsLoadFinished() {
                        @Override
                        public void onLoaded() {
                            manager.downloadSettings(onFinished);
                        }

                        @Override
                        public void onLoadFailed(int error) {
                            Log.i("ENABLE_ANALYTICS_GLOBAL", "onError: Not found");
                            manager.downloadSettings(onFinished);
                        }
                    });
                } else {
                    finishWithProfile(profile);
                }
            } else {

                // For example, a reply of {"errorMessage":"Email taken"} shows "Email taken". A
                // reply that is not JSON, or has no errorMessage key, makes getString or the
                // parser throw, and the generic error_occurred text is shown.
                String errorMsg;
                try {
                    final JSONObject jsonObject = new JSONObject(safePayload);
                    errorMsg = jsonObject.getString("errorMessage");
                } catch (JSONException x) {
                    Log.e(TAG, "We received the following unparseable JSON: " + safePayload, x);
                    errorMsg = getString(StringResourceIds.error_occurred);
                }
                showError(errorMsg);
            }
        }

        /**
         * Gives the saved profile to the analytics navigator and enables swiping before returning
         * the result.
         */
        private void saveAndTrack(UserProfile profile) {
            Navigator tracker = AnalyticsFactory.create(getApplicationContext());
            tracker.setProfile(profile);
            tracker.setSwipeEnabled(true, false);
            finishWithProfile(profile);
        }
    }

    /**
     * Deletes the temporary avatar image held by the basic tab, which setupPager always places at
     * index 0. This runs after a successful save and when leaving by back.
     */
    private void refreshBasicProfile() {
        final Fragment item = pagerAdapter.getItem(0);
        if (item != null && item instanceof EditProfileBasicFragment) {
            ((EditProfileBasicFragment) item).deleteTempImage();
        }
    }

    /**
     * The caller receives the updated profile under USER_PROFILE with RESULT_OK; the activity
     * closes here only on a successful save.
     */
    private void finishWithProfile(UserProfile profile) {
        Intent data = new Intent();
        data.putExtra("USER_PROFILE", profile);
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    /**
     * For example, with two tabs where only the second is invalid, the loop returns false at i =
     * 1.
     */
    private boolean allFragmentsValid() {
        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            Fragment fragment = pagerAdapter.getItem(i);
            if (fragment != null && fragment instanceof Validatable && !((Validatable) fragment).isValid()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Used when the profile has no display label. If the leaderboard for this user, from the first
     * day of the current month, has no entries, the profile saves at once; otherwise a display
     * name is requested first.
     */
    private void checkLeaderboardAndSave() {
        progressDialog = UiUtils.createProgressDialog(this, getString(StringResourceIds.loading));
        if (progressDialog != null) progressDialog.show();
        leaderboardProvider.fetchLeaderboardData(SessionManager.loadUserId(this), DateTimeUtils.firstDayOfMonthString(), new ProviderCallback<LeaderboardData>(EditProfileActivity.this) {
            @Override
            public void onSuccess(LeaderboardData leaderboardData) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (!leaderboardData.hasEntries()) {
                    new SaveProfileTask().execute();
                } else {
                    showDisplayNameDialog();
                }
            }

            @Override
            public void onError(int errorMessageId, String s, String s1) {
                super.onError(errorMessageId, s, s1);
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // On failure the loading dialog is closed and a toast is shown; nothing is saved.
                Toast.makeText(EditProfileActivity.this, StringResourceIds.join_status_loading_error, Toast.LENGTH_LONG).show();
            }

        });

    }

    /**
     * The basic tab is always added first, and the public tab is added only when AppConfig enables
     * public profiles.
     */
    private void setupPager(ViewPager mViewPager) {

        userProfile = (UserProfile) getIntent().getSerializableExtra("USER_PROFILE");
        pagerAdapter = new ProfilePagerAdapter((getSupportFragmentManager()));

        pagerAdapter.addFragment(EditProfileBasicFragment.newInstance(userProfile), getString(StringResourceIds.basic_profile));

        if (appConfig.isPublicProfileEnabled()) {
            pagerAdapter.addFragment(EditPublicProfileFragment.newInstance(userProfile), getString(StringResourceIds.public_profile));
        }
        mViewPager.setAdapter(pagerAdapter);
    }

    /**
     * The task may show this after the activity is destroyed, so that case is skipped.
     */
    private void showSavingDialog() {
        if (!this.isDestroyed()) {
            progressDialog = UiUtils.createProgressDialog(this, getString(StringResourceIds.saving));
            progressDialog.show();
        }
    }

    @Override
    protected String getScreenName() {
        return "EditProfile";
    }

    /**
     * The entered name is written into the editor before a new save task starts, so it overrides
     * any display name copied earlier.
     */
    private void showDisplayNameDialog() {
        displayNameDialog = new EditTextDialogFragment();
        Bundle args = new Bundle();
        args.putString(EditTextDialogFragment.ARG_KEY, getString(StringResourceIds.display_name_required_message_profile));
        displayNameDialog.setArguments(args);

        displayNameDialog.setListener(new EditTextDialogFragment.OnNameEnteredListener() {

            @Override
            public void onNameEntered(String name) {
                profileRequest.setDisplayName(name);

                new SaveProfileTask().execute();
            }
        });
        displayNameDialog.show(getSupportFragmentManager(), TAG);
    }

    /**
     * A new image is sent as a file unless the avatar was removed. A removed avatar is sent as an
     * empty avatar URL when the current profile has one; with neither, the avatar stays as it is.
     */
    @Override
    public void onAvatarChanged(File image, boolean avatarRemoved) {

        if (profileRequest == null) {
            profileRequest = new ProfileRequest.ProfileEditor();
        }
        if (image != null && !avatarRemoved) {

            profileRequest.setAvatarFile(image);
        }
        if (avatarRemoved && userProfile.getAvatar() != null && userProfile.getAvatar().length() > 0) {

            profileRequest.setAvatarUrl("");
        }
    }

    /**
     * Errors appear as a tooltip anchored to the view pager.
     */
    public void showError(String message) {
        TooltipHelper.show(findViewById(ViewIds.viewpager), message);
    }

    @Override
    public void onBackPressed() {
        // With back disabled, the first press only shows a toast and sets the flag; any later
        // press exits.
        if (!backEnabled && !exitPrompted) {
            exitPrompted = true;
            Toast.makeText(this, getString(StringResourceIds.exit_activation), Toast.LENGTH_SHORT).show();
        } else {

            // Temporary image cleanup runs in the background while super.onBackPressed proceeds
            // without waiting for it.
            new CoroutineAsync() {
                @Override
                public Object doInBackground(Object[] params) {
                    refreshBasicProfile();
                    return null;
                }
            }.execute();

            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_edit_profile);

        appConfig = AppConfig.getInstance(this);

        backEnabled = getIntent().getBooleanExtra("ENABLE_BACK", true);
        firstTime = getIntent().getBooleanExtra("FIRST_TIME", false);

        ViewPager mViewPager = findViewById(ViewIds.viewpager);
        setupPager(mViewPager);

        TabLayout tabLayout = findViewById(ViewIds.tabs);
        if (tabLayout != null) {
            tabLayout.setupWithViewPager(mViewPager);
            // With only the basic tab present, the tab strip is hidden.
            if (!appConfig.isPublicProfileEnabled()) {
                tabLayout.setVisibility(View.GONE);
            }
        }

        leaderboardProvider = leaderboardProvider == null ? new LeaderboardProvider(getApplicationContext()) : this.leaderboardProvider;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(MenuResources.save_menu, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            // RESULT_CANCELED is set before onBackPressed. In back-disabled mode the first press
            // only shows the toast, but the result is already set.
            setResult(RESULT_CANCELED);
            onBackPressed();
            return true;

        } else if (id == ViewIds.save_option) {

            // If any tab fails validation, the click is consumed and nothing is sent.
            if (allFragmentsValid()) {

                // A non-empty display label lets the task be queued through
                // TelematicsRequestManager; an empty one goes through the leaderboard check.
                if (!userProfile.getDisplayLabel().isEmpty()) {

                    final ApiRequestLoader loader = new ApiRequestLoader(getApplicationContext(), new SaveProfileTask(), RequestType.AsyncTask, null);
                    TelematicsRequestManager.INSTANCE.addRequest(loader);
                } else {
                    checkLeaderboardAndSave();
                }
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Clearing after super drops everything saved, including fragment state, so a recreated
        // activity gets an empty bundle.
        outState.clear();
    }

    @Override
    public void saveProfileData(UserProfile profile, ProfileSection section) {

        if (profileRequest == null) {
            profileRequest = new ProfileRequest.ProfileEditor();
        }

        if (section == ProfileSection.BASIC) {
            profileRequest.setFirstName(userProfile.getFirstName());
            profileRequest.setLastName(userProfile.getLastName());
            profileRequest.setEmail(userProfile.getEmail());
            profileRequest.setDisplayName(userProfile.getDisplayName());
            profileRequest.setPostalCode(userProfile.getPostalcode());
            profileRequest.setGender(userProfile.getGender());
            profileRequest.setDateOfBirth(userProfile.getDateOfBirth());
            profileRequest.setPhoneNumber(null);

            profileRequest.setUserId((userProfile.getUserId()));
        } else {
            profileRequest.setSelfDescription(userProfile.getSelfDescription());
            profileRequest.setCity(userProfile.getCity());
            profileRequest.setSubdivision(userProfile.getSubdivision());
            profileRequest.setFacebookInfo(userProfile.getFacebookInfo());
            // The driver type goes out as its enum constant name, or as an empty string when
            // unset.
            profileRequest.setDriverType(userProfile.getDriverType() != null ? userProfile.getDriverType().name() : "");
            profileRequest.setShareUserProfile(userProfile.isShareUserProfile());

            // True only after the editor has received a user id, which only the BASIC branch sets.
            AnalyticsFactory.create(getApplicationContext()).setBackEnabled(profileRequest.getUserId() != null);
        }
    }

    /**
     * Keeps fragments and titles in parallel lists indexed by tab position. getItem returns the
     * instances that were added, so the activity can cast and call them directly.
     */
    class ProfilePagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {

        private final List<Fragment> fragments = new ArrayList();
        private final List<String> titles = new ArrayList();

        public ProfilePagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        public void addFragment(Fragment fragment, String title ) {
            fragments.add(fragment);
            titles.add(title);
        }
    }
}
