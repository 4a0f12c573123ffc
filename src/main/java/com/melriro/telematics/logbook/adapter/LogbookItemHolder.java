/*
 * Fills one logbook trip card from a TripScore. The constructor picks one of two score layouts
 * from the WTW scoring setting, inflates it into a ViewStub and caches the views. bind then sets
 * the time, title, score, distance, duration, tags and avatars, with visibility decided by
 * AppConfig flags, the session's user profile and the account state. The title, purpose tag and
 * separator share space, so bind sets the purpose first and then the separator and title, which
 * read the purpose tag's visibility.
 */
package com.melriro.telematics.logbook.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melriro.telematics.AppConfig;
import com.melriro.telematics.drawable.DrawableResources;
import com.melriro.telematics.FeatureFlags;
import com.melriro.telematics.LayoutRes;
import com.melriro.telematics.StringPluralResources;
import com.melriro.telematics.setup.StringResourceIds;
import com.melriro.telematics.drawable.ViewIds;
import com.melriro.telematics.data.AccountHelper;
import com.melriro.telematics.data.TripScore;
import com.melriro.telematics.data.activation.SessionManager;
import com.melriro.telematics.profile.UserProfile;
import com.melriro.telematics.trips.TransportMode;
import com.melriro.telematics.views.AvatarImageView;
import com.melriro.telematics.views.ScoreWheel;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Implementation Class -  Implements the Presentation Logic for an Item in the RecyclerView
 *
 */
public class LogbookItemHolder extends RecyclerView.ViewHolder
{
    private Context context;
    private Resources resources;

    public TextView title;
    private TextView privateTag;
    private TextView purposeTag;
    private View roleSeparator;
    private ImageView alertIcon;
    private AvatarImageView avatar;
    private AvatarImageView vehicleAvatar;
    private TextView timeRange, dayOfTrip;
    private TextView distance, duration;

    private ScoreWheel scoreWheel;

    // extra UI components for the score bar layout
    private SeekBar scoreBar;
    private TextView scoreTag;

    private TextView missingScoreText;
    private View missingScoreIcon;

    private AppConfig settings;
    /**
     * When true the score bar, score tag and missing-score views are looked up and used; when
     * false only the score wheel is.
     */
    private boolean useWtwLayout;

    public AvatarImageView getAvatar() {
        return avatar;
    }

    public AvatarImageView getVehicleAvatar() {
        return vehicleAvatar;
    }

    /**
     * Hides only the widgets of the layout in use.
     */
    public void hideScore() {
        if (useWtwLayout) {
            scoreBar.setVisibility(View.GONE);
            scoreTag.setVisibility(View.GONE);
        } else {
            scoreWheel.setVisibility(View.GONE);
        }
    }

    public void setAlertIconVisibility(Boolean visible) {
        // False uses INVISIBLE rather than GONE, so the icon keeps its space in the row.
        alertIcon.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }
    public void setMissingScoreListener(View.OnClickListener onClickListener){
        // The missing-score text exists only in the score bar layout, so in the other layout the
        // listener is dropped.
        if(missingScoreText != null) {
            missingScoreText.setOnClickListener(onClickListener);
        }
    }
    public void bind(TripScore tripScore) {
        // Times are shown in the trip's own time zone.
        setTimeRange(tripScore.getStartTime(), tripScore.getEndTime(), tripScore.getTimeZone());

        if (tripScore.getTransportMode() != null) {
            // With self-activation the title is the user's display label, or hidden when the
            // purpose goes only in the title; otherwise it is the localized transport mode. A trip
            // with no transport mode gets an empty title.
            if (AppConfig.getInstance(context).isSelfActivationEnabled()) {
                if (settings.isPurposeOnlyInTitle()) {
                    title.setVisibility(View.GONE);
                } else {
                    title.setText(tripScore.getUserProfile().getDisplayLabel());
                }
            } else {
                title.setText(tripScore.getTransportMode().getLocalizedName(context, null));
            }
        } else {
            title.setText("");
        }
        if (useWtwLayout) {
            // use the scoreBar widget instead of the scoreWheel
            if (tripScore.getOverallScore() > 0) {
                this.missingScoreText.setVisibility(View.GONE);
                this.missingScoreIcon.setVisibility(View.GONE);
            } else {
                this.missingScoreText.setVisibility(View.VISIBLE);
                this.missingScoreIcon.setVisibility(View.VISIBLE);
            }
            this.scoreBar.setSecondaryProgress(tripScore.getOverallScore());
        } else {
            scoreWheel.setScore(tripScore.getScore());
        }
        setAlertIconVisibility(tripScore.hasAlertFlag());
        setDistance(tripScore.getKilometers());
        setDuration(tripScore.getDurationSeconds());

        // Runs after the score values are set, so a non-driver trip or an unset show_scores flag
        // hides them again.
        if (isScoreHidden(tripScore)) {
            hideScore();
        } else {
            showScore();
        }

        // Private trips show the tag when the setting allows; otherwise it is GONE for a
        // right-aligned header and INVISIBLE, keeping its space, for the default header.
        if (settings.isPrivateTripTagShown() && tripScore.isPrivate()) {
            setPrivateTagVisibility(View.VISIBLE);
        } else {
            setPrivateTagVisibility(settings.isLogbookTripCardHeaderAlignedRight() ? View.GONE : View.INVISIBLE);
        }
        if (tripScore.getPurpose() != null) {
            // setPurpose adds its own account and setting checks and may leave the tag as it was.
            if(!AppConfig.getInstance(context).isSelfActivationEnabled() || settings.isPurposeOnlyInTitle()) {
                setPurpose(tripScore.getPurpose().getLocalizedName(context));
            } else {
                purposeTag.setVisibility(View.INVISIBLE);
            }
        } else {
            purposeTag.setVisibility(View.INVISIBLE);
        }

        // This also sets the title's visibility; a title shown only as the purpose stays GONE.
        setRoleSeparatorVisibility(settings.isTripDetailsRoleHidden() ? View.GONE : View.VISIBLE);

        UserProfile currentUser = SessionManager.getInstance().loadUserProfile(context);
        // The user avatar is shown for every enrollment type except OBD, using the trip's user
        // profile.
        if(currentUser!=null && currentUser.getEnrollmentType()!= UserProfile.ENROLLMENT_TYPE_ENUM.OBD) {
            getAvatar().loadAvatar(context, tripScore.getUserProfile()) ;
            getAvatar().setVisibility(View.VISIBLE);
        }
        else{
            getAvatar().setVisibility(View.GONE);
        }

        // Vehicle avatars appear only for non-flexible enrollment with an inactive account; a trip
        // without a vehicle gets the trial placeholder image.
        if (settings.isNonFlexibleEnrollment() && !AccountHelper.isAccountActive(context)) {
            if (tripScore.getVehicle() != null) {
                getVehicleAvatar().loadAvatar(context, tripScore.getVehicle());
                getVehicleAvatar().setVisibility(View.VISIBLE);
            } else {
                getVehicleAvatar().setPlaceholder(context, DrawableResources.icon_trialvehicleavatar_logbook);
            }
        } else {
            getVehicleAvatar().setVisibility(View.GONE);
        }
    }

    public void setPurpose(String purpose) {
        // Needs a non-null purpose, an inactive account and trip purposes enabled; otherwise the
        // tag and separator keep their state.
        if (purpose != null && !AccountHelper.isAccountActive(context) && settings.isTripPurposeEnabled()) {
            // The separator copies the tag's visibility from before this call; bind then overrides
            // it through setRoleSeparatorVisibility.
            roleSeparator.setVisibility(purposeTag.getVisibility());
            purposeTag.setVisibility(View.VISIBLE);
            purposeTag.setText(purpose);
        }
    }
    public void showScore() {
        if (useWtwLayout) {
            scoreBar.setVisibility(View.VISIBLE);
            scoreTag.setVisibility(View.VISIBLE);
        } else {
            scoreWheel.setVisibility(View.VISIBLE);
        }
    }

    // PRIVATE METHODS

    private boolean isScoreHidden(TripScore tripScore) {
        // scores are shown only for driver trips, and only when the show_scores flag is set
        return tripScore.getTransportMode() != TransportMode.DRIVER || !context.getResources().getBoolean(FeatureFlags.show_scores);
    }

    private void setDistance(double distance) {
        String distanceStr = settings.getLengthUnits().formatDistance(context, distance);
        this.distance.setText(distanceStr);
    }
    /**
     * Rounds down to whole hours and minutes: 3725 seconds gives 1 hour and 2 minutes, shown hours
     * first; 45 seconds gives 0 minutes, raised to 1; 7200 seconds gives 2 hours and 0 minutes,
     * and the 0 stays because the hour part is shown.
     */
    private void setDuration(int duration) {
        long hours = duration / 3600;
        long mins = (duration % 3600) / 60;
        if (hours == 0 && mins < 1) {
            // if mins = 0, no text would show, therefore assume it's at least 1 min.
            mins = 1;
        }
        // The count picks the plural form and is also the formatted argument.
        String minsStr = resources.getQuantityString(StringPluralResources.mins, (int)mins, mins);
        String hoursStr = resources.getQuantityString(StringPluralResources.hrs, (int)hours, hours);

        if (hours > 0) {
            this.duration.setText(hoursStr + ", " + minsStr);
        } else {
            this.duration.setText(minsStr);
        }
    }
    private void setPrivateTagVisibility(int visibility) {
        privateTag.setVisibility(visibility);
    }

    private void setTimeRange(Date start, Date end, TimeZone timeZone) {
        // The refactored path formats the day and times with patterns from string resources; the
        // other uses the locale's short time and long date styles. Both use the trip's zone and
        // leave the end text empty when there is no end time.
        if(settings.isTimeFormatRefactored()) {
            String DATE_FORMAT = context.getResources().getString(StringResourceIds.medium_date_format);
            String TIME_FORMAT = context.getResources().getString(StringResourceIds.time_format);
            SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT, Locale.getDefault());
            dateFormat.setTimeZone(timeZone);
            SimpleDateFormat timeFormat = new SimpleDateFormat(TIME_FORMAT, Locale.getDefault());
            timeFormat.setTimeZone(timeZone);
            String day = dateFormat.format(start);
            String endTime = end != null ? timeFormat.format(end) : "";
            String time = String.format(context.getResources().getString(StringResourceIds.two_times), timeFormat.format(start), endTime);
            dayOfTrip.setText(day);
            timeRange.setText(time);
        } else {
            java.text.DateFormat timeFormat = DateFormat.getTimeInstance(SimpleDateFormat.SHORT);
            timeFormat.setTimeZone(timeZone);
            String startText = timeFormat.format(start);
            String endText = end != null ? timeFormat.format(end) : "";
            // Set Trip Start & End Time
            timeRange.setText(resources.getString(StringResourceIds.trip_duration, startText, endText));
            DateFormat dateFormat = DateFormat.getDateInstance(SimpleDateFormat.LONG);
            dateFormat.setTimeZone(timeZone);
            String day = dateFormat.format(start);
            dayOfTrip.setText(day);
        }
    }

    private void setRoleSeparatorVisibility(int visibility) {
        // hide the separator when the role is hidden or the purpose is shown only in the title
        roleSeparator.setVisibility(visibility == View.VISIBLE && !settings.isPurposeOnlyInTitle() ? purposeTag.getVisibility() : View.GONE);
        // The title stays GONE when self-activation and purpose-only-in-title are both set,
        // matching bind; otherwise it takes the role visibility.
        title.setVisibility(settings.isSelfActivationEnabled() && settings.isPurposeOnlyInTitle() ? View.GONE : visibility);
    }

    /**
     * Constructor.
     */
    public LogbookItemHolder(Context context, View itemView) {
        super(itemView);
        this.context = context;
        this.settings = AppConfig.getInstance(context);
        // Fixed for the holder's lifetime, since the stub below is inflated only once.
        this.useWtwLayout = settings.isWtwScoringEnabled();

        // Get References to the UI Elements
        title = (TextView)itemView.findViewById(ViewIds.title);
        privateTag = (TextView) itemView.findViewById(ViewIds.private_tag);
        roleSeparator = itemView.findViewById(ViewIds.trip_details_role_purpose_separator);
        purposeTag = (TextView) itemView.findViewById(ViewIds.purpose_tag);
        alertIcon = (ImageView) itemView.findViewById(ViewIds.alert_icon);
        avatar = (AvatarImageView) itemView.findViewById(ViewIds.avatar);
        vehicleAvatar = (AvatarImageView) itemView.findViewById(ViewIds.vehicle_avatar);

        // A ViewStub can be inflated only once, so the layout is chosen here in the constructor.
        ViewStub topBarViewStub = (ViewStub) itemView.findViewById(ViewIds.top_bar);

        // The score bar layout and the score wheel layout use different widgets for the score
        View topBar;
        if (this.useWtwLayout) {
            // In the score bar layout the wheel is created but not attached to any view, so the
            // scoreWheel field is never null.
            scoreWheel = new ScoreWheel(context);
            topBarViewStub.setLayoutResource(LayoutRes.layout_logbook_item_score_wtw);
            topBar = topBarViewStub.inflate();
            this.scoreBar = (SeekBar) topBar.findViewById(ViewIds.trip_score_bar);
            // These views are looked up on the whole item, not only on the inflated top bar.
            this.scoreTag = (TextView) itemView.findViewById(ViewIds.trip_score_tag_wtw);
            this.missingScoreText = (TextView) itemView.findViewById(ViewIds.logbook_item_score_wtw_tv_missing_score);
            this.missingScoreIcon = itemView.findViewById(ViewIds.logbook_item_score_wtw_img_missing_score);
        } else {
            topBarViewStub.setLayoutResource(LayoutRes.layout_logbook_item_score_ims);
            topBar = topBarViewStub.inflate();
            scoreWheel = (ScoreWheel) topBar.findViewById(ViewIds.score);
        }

        // Both layouts must provide the time and day views, since they are looked up in whichever
        // top bar was inflated.
        timeRange = (TextView) topBar.findViewById(ViewIds.start_and_end_time);
        dayOfTrip = (TextView) topBar.findViewById(ViewIds.day_of_trip);

        distance = (TextView) itemView.findViewById(ViewIds.distance);
        duration = (TextView) itemView.findViewById(ViewIds.duration);
        resources = itemView.getResources();

        if(!AppConfig.getInstance(context).isUserInTripCardsShown()){
            avatar.setVisibility(View.GONE);
        }
        // Same default as bind uses for a non-private trip.
        setPrivateTagVisibility(settings.isLogbookTripCardHeaderAlignedRight() ? View.GONE : View.INVISIBLE);
    }
}
