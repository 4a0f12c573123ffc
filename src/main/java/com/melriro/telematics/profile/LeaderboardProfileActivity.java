/*
 * Shows another driver's public profile. onCreate reads the UserProfile passed in the intent,
 * shows its avatar and name at once, and starts ProfileLoadTask to fetch the full profile by user
 * id, leaving a progress bar up meanwhile. When the fetch returns a profile with shared
 * information, bindHeader and bindProfile fill the score, driver type, description, detail rows
 * and vehicle list. Otherwise showPrivateProfile replaces the content with a message chosen from
 * the fetch error.
 */
package com.melriro.telematics.profile;

import android.content.Context;
import android.content.Intent;
import android.graphics.LightingColorFilter;
import android.os.Bundle;
import android.text.util.Linkify;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melriro.telematics.ArrayResourceIds;
import com.melriro.telematics.ColorRes;
import com.melriro.telematics.CoroutineAsync;
import com.melriro.telematics.drawable.DrawableResources;
import com.melriro.telematics.ImsFragmentActivity;
import com.melriro.telematics.LayoutRes;
import com.melriro.telematics.AppConfig;
import com.melriro.telematics.setup.StringResourceIds;
import com.melriro.telematics.drawable.ViewIds;
import com.melriro.telematics.data.activation.ProfileRequest;
import com.melriro.telematics.utils.NetworkException;
import com.melriro.telematics.views.AvatarImageView;
import com.melriro.telematics.views.ScoreWheel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LeaderboardProfileActivity extends ImsFragmentActivity {

    /**
     * Listed in the same order bindProfile adds its rows: Facebook, location, join date, distance,
     * gender, age, speed.
     */
    private static Integer[] profileIcons = new Integer[]{
            DrawableResources.icon_sharedprofile_facebook,
            DrawableResources.icon_sharedprofile_location,
            DrawableResources.icon_sharedprofile_calendar,
            DrawableResources.icon_sharedprofile_trend,
            DrawableResources.icon_sharedprofile_person,
            DrawableResources.icon_sharedprofile_cake,
            DrawableResources.icon_sharedprofile_gauge,
            DrawableResources.icon_sharedprofile_vehicle
    };

    private AvatarImageView avatar;
    private TextView nameText;
    private TextView nameSubtextText;
    private ScoreWheel scoreWheel;
    private TextView driverTypeText;
    private TextView descriptionText;
    private RecyclerView detailList;
    private RecyclerView vehicleList;
    private ProgressBar progressBar;
    private View infoContainer;
    private TextView publicOffMessage;

    /**
     * The profile passed in by the caller; it supplies the user id to fetch and the fallback name
     * when the fetch is refused.
     */
    private UserProfile profile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_profile_leaderboard);

        progressBar = findViewById(ViewIds.leaderboard_profile_pb);
        avatar = findViewById(ViewIds.view_profile_avatar);
        nameText = findViewById(ViewIds.view_profile_name);
        nameSubtextText = findViewById(ViewIds.view_profile_name_subtext);
        scoreWheel = findViewById(ViewIds.score_view);
        driverTypeText = findViewById(ViewIds.driver_type);
        descriptionText = findViewById(ViewIds.description);
        detailList = findViewById(ViewIds.detail_list);
        detailList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        vehicleList = findViewById(ViewIds.vehicle_list);
        vehicleList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        infoContainer = findViewById(ViewIds.info_container);
        publicOffMessage = findViewById(ViewIds.public_off_message);

        Intent intent = getIntent();
        profile = (UserProfile) intent.getSerializableExtra(UserProfile.EXTRA_PROFILE);

        // Without a profile extra no fetch starts, so the screen stays in the loading state set
        // below.
        if (profile != null) {
            ProfileLoadTask task = new ProfileLoadTask(this, profile.getUserId(), this);
            task.execute();
        }
        bindHeader(profile);

        // The content stays hidden behind the progress bar until bindProfile or showPrivateProfile
        // replaces this state.
        progressBar.setVisibility(View.VISIBLE);
        infoContainer.setVisibility(View.GONE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Called once with the passed profile and again with the fetched one; it does nothing for
     * null.
     */
    public void bindHeader(UserProfile profile) {
        if (profile != null) {
            int color = getApplicationContext().getResources().getColor(ColorRes.line);
            // -1 - color equals ~color, so the filter scales each channel by (255 - c)/255 and
            // adds c. With c = 0x40, a 0xFF channel stays 0xFF and a 0x00 channel becomes 0x40, so
            // dark pixels are tinted toward the line colour while white stays white.
            avatar.avatarImage.setColorFilter(new LightingColorFilter(-1 - color, color));
            if (profile.getAvatar() != null) {
                avatar.loadAvatar(LeaderboardProfileActivity.this, profile);
            } else {
                avatar.setAvatarFromDrawable(getApplicationContext().getResources().getDrawable(DrawableResources.icon_publicprofile_nophoto));
            }
            nameSubtextText.setVisibility(View.GONE);

            if (profile.getDisplayLabel() != null) {
                nameText.setText(profile.getDisplayLabel());
            }
        }
    }

    /**
     * Requires a profile whose getSharedInformation() is non-null, as ProfileLoadTask checks
     * before calling. Missing values show the no-information text instead of hiding the row; only
     * the description row is hidden.
     */
    public void bindProfile(UserProfile profile) {
        AppConfig config = AppConfig.getInstance(this);
        ProfileData info = profile.getSharedInformation();
        String noInfo = getString(StringResourceIds.no_information);

        scoreWheel.setScore((int) info.getOverallScore());
        if (info.getDriverType() != null) {
            // The ordinal indexes the driver_types string array, so that array needs an entry for
            // each driver type in enum order.
            int driverType = info.getDriverType().ordinal();
            if (driverType >= 0) {
                String[] types = getResources().getStringArray(ArrayResourceIds.driver_types);
                driverTypeText.setText(types[driverType]);
            } else {
                driverTypeText.setText(noInfo);
            }
        } else {
            driverTypeText.setText(noInfo);
        }
        if (info.getSelfDescription() != null) {
            descriptionText.setText(info.getSelfDescription());
            Linkify.addLinks(descriptionText, Linkify.WEB_URLS);

        } else {
            descriptionText.setVisibility(View.GONE);
        }

        List<String> details = new ArrayList<>();
        // Exactly one row is added per item in a fixed order, so each text keeps its position
        // against profileIcons.
        if (info.getFacebookInfo() != null && !info.getFacebookInfo().equals("")) {
            details.add(info.getFacebookInfo());
        } else {
            details.add(noInfo);
        }
        if (info.getCity() != null) {
            String cityDesc = info.getCity();
            // A null city gives no-information. An empty city counts as missing only when the
            // subdivision is empty too; any other pair is shown as "city, subdivision".
            if (cityDesc.equals("") && info.getSubdivision().equals("")) {
                details.add(noInfo);
            } else {
                details.add(cityDesc + ", " + info.getSubdivision());
            }
        } else {
            details.add(noInfo);
        }
        if (info.formatActivationDate(this) != null) {
            details.add(String.format(getString(StringResourceIds.public_profile_joined), info.formatActivationDate(this)));
        } else {
            details.add(noInfo);
        }
        // Distance and speed rows are always filled, formatted in the configured length units.
        details.add(String.format(getString(StringResourceIds.public_profile_distance), config.getLengthUnits().formatDistance(this, info.getTotalDistance())));
        if (info.getGender() != null) {
            details.add(String.format(getString(StringResourceIds.public_profile_gender), info.getGenderLabel(this)));
        } else {
            details.add(String.format(getString(StringResourceIds.public_profile_gender), noInfo));
        }
        // An age of zero or less counts as unknown.
        if (info.getAge() > 0) {
            details.add(String.format(getString(StringResourceIds.public_profile_age), String.valueOf(info.getAge())));
        } else {
            details.add(String.format(getString(StringResourceIds.public_profile_age), noInfo));
        }
        details.add(String.format(getString(StringResourceIds.public_profile_speed), config.getLengthUnits().formatSpeed(this, info.getAverageSpeed())));
        ProfileDetailAdapter<Integer> adapter = new ProfileDetailAdapter<>(this, details, Arrays.asList(profileIcons));
        detailList.setAdapter(adapter);

        VehicleListAdapter vAdapter = new VehicleListAdapter(this, info);
        vehicleList.setAdapter(vAdapter);

        // Success reveals the content and hides both the private-profile message and the progress
        // bar.
        infoContainer.setVisibility(View.VISIBLE);
        publicOffMessage.setVisibility(View.GONE);

        progressBar.setVisibility(View.GONE);
    }

    /**
     * A FORBIDDEN error, or no error with a profile lacking shared information, says by name that
     * the driver shares no public profile. Any other error, or a null result with no error, shows
     * the generic no-data text.
     */
    public void showPrivateProfile(UserProfile profile, NetworkException.ErrorType error) {
        if (error.equals(NetworkException.ErrorType.FORBIDDEN) || (error.equals(NetworkException.ErrorType.NA) && profile != null && profile.getSharedInformation() == null)) {
            // a refused request delivers no profile, so fall back to the one this screen was opened with
            UserProfile named = profile != null ? profile : this.profile;
            // this.profile is non-null whenever this runs, because onCreate starts the task only
            // for a non-null profile.
            publicOffMessage.setText(String.format(getString(StringResourceIds.no_public_profile_format), named.getDisplayName()));
        } else {
            publicOffMessage.setText(getString(StringResourceIds.no_data));
        }
        infoContainer.setVisibility(View.GONE);
        publicOffMessage.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Fetches the full profile for one user id through ProfileRequest and keeps the error type of
     * a failed fetch so onPostExecute can pass it on.
     */
    public class ProfileLoadTask extends CoroutineAsync<Void, Void, UserProfile> {
        /**
         * Stays NA when the fetch returns without throwing, which showPrivateProfile treats as no
         * error.
         */
        private NetworkException.ErrorType lastError = NetworkException.ErrorType.NA;
        private Context context;
        private String userId;
        private UserProfile result;
        private LeaderboardProfileActivity activity;

        public ProfileLoadTask(Context context, String userId, LeaderboardProfileActivity activity) {
            super();
            this.context = context;
            this.userId = userId;
            this.result = null;
            this.activity = activity;
        }

        @Override
        public UserProfile doInBackground(Void... params) {
            ProfileRequest.ProfileEditor request = new ProfileRequest.ProfileEditor();
            request.setUserId(userId);
            ProfileRequest req = request.build(context);
            try {
                // lets the checked NetworkException be caught below
                if (false) {
                    throw (NetworkException) null;
                }
                // When fetch throws, result keeps the null set in the constructor, so the task
                // returns null.
                result = req.fetch(context);
            } catch (NetworkException e) {
                lastError = e.getErrorType();
                Log.e(ProfileLoadTask.class.getSimpleName(), "Received exception when accessing public profile", e);
            }
            return result;
        }

        @Override
        public void onPostExecute(UserProfile profile) {
            super.onPostExecute(profile);
            // Only a profile with shared information is bound; a null result, or one without
            // shared data, goes to the private-profile view together with lastError.
            if (profile != null && profile.getSharedInformation() != null) {
                activity.bindHeader(profile);
                activity.bindProfile(profile);
            } else {
                activity.showPrivateProfile(profile, lastError);
            }
        }

    }

    @Override
    protected String getScreenName() {
        return "LeaderboardDriverProfile";
    }
}
