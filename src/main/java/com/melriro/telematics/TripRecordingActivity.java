/*
 * Shows the trip screen for the state carried in the launching intent. While recording, it shows
 * the recording title, staggered pulsing glows, a snooze button, a passenger button that stops the
 * trip unless config hides it, and, when allowed, a passenger switch. After completion it shows a
 * finished layout with a close button, and a title, icon and message chosen by Bluetooth
 * verification and vehicle association. onCreate reads the state, binds views and wires listeners
 * before applyCompletedLayout and updateViewsForState run. onResume, getScreenName and
 * configureActionBar later read recordingStatus and recordingFinished. A finish broadcast closes
 * the screen, as does onResume once recording has stopped.
 */
package com.melriro.telematics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.melriro.telematics.drawable.DrawableResources;
import com.melriro.telematics.setup.StringResourceIds;
import com.melriro.telematics.drawable.ViewIds;
import com.melriro.globaltrackingalgorithm.persistance.model.TripRole;
import com.melriro.telematics.analytics.AnalyticsFactory;
import com.melriro.telematics.data.activation.SessionManager;
import com.melriro.telematics.profile.UserProfile;
import com.melriro.telematics.snooze.SnoozeActivity;
import com.melriro.telematics.tripdetection.TripDetectionManager;
import com.melriro.telematics.tripdetection.TripManager;
import com.melriro.telematics.utils.TripNotification;
import com.melriro.telematics.utils.TripNotificationIntent;
import com.melriro.utility.android.PreferenceHelper;

public class TripRecordingActivity extends ToolbarAppCompatActivity {

    /**
     * Both tags are the simple class name. logTag marks lifecycle debug lines, and errorTag marks
     * the error and verbose lines.
     */
    private static final String logTag = TripRecordingActivity.class.getSimpleName();
    public static final String errorTag = TripRecordingActivity.class.getSimpleName();

    private TextView titleView;
    private ImageView glowingView;
    private ImageView glowingCopyView;
    private ImageView glowingView2;
    private ImageView tripImageView;

    private TextView passengerButton;
    private TextView driveCompleteMessageView;
    private TextView snoozeButton;
    private TextView closebutton;

    private Switch passengerSwitch;
    private TextView snoozeView;
    private TextView driveSafelyTextView;
    private LinearLayout buttonLayout;
    private LinearLayout driverPassengerLayout;
    private LinearLayout titleContainer;

    /**
     * Set in onCreate from the intent and read again in onResume; nothing shown changes it after
     * that.
     */
    protected TripNotification.NotificationState recordingStatus;
    /**
     * Set true only by updateViewsForState for the completed state. getScreenName and
     * configureActionBar switch on it.
     */
    private boolean recordingFinished = false;
    /**
     * While true, onResume keeps the screen open even though recording has stopped.
     */
    private boolean resumeFinishSuppressed = false;

    /**
     * Finishes the activity on any matching broadcast, whatever the recording state.
     */
    private BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    /**
     * Taken from the intent only for the completed state; every other state leaves it false.
     */
    private boolean verifiedByBluetooth = false;

    /**
     * Rearranges the screen for a finished trip. It hides the snooze view and the drive-safely
     * text, shows the button and driver/passenger rows, and replaces onCreate's bold title with a
     * 30sp normal face. It is called before updateViewsForState, which still sets the texts and
     * the visibility of each button.
     */
    private void applyCompletedLayout() {
        snoozeView.setVisibility(View.GONE);
        driveSafelyTextView.setVisibility(View.GONE);
        buttonLayout.setVisibility(View.VISIBLE);
        driverPassengerLayout.setVisibility(View.VISIBLE);

        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
        titleView.setTypeface(null, Typeface.NORMAL);
        ViewGroup.LayoutParams params = tripImageView.getLayoutParams();
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;

        // setPadding takes raw pixels, so this inset looks smaller on denser screens.
        tripImageView.setPadding(20, 0, 20, 130);
        tripImageView.setLayoutParams(params);

        // Wrap-content with weight 1 lets the title container take the spare space of its
        // LinearLayout parent, and gravity centres it.
        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                1);

        params1.gravity = Gravity.CENTER;
        titleContainer.setLayoutParams(params1);
    }

    private void updateViewsForState(TripNotification.NotificationState recordingStatus) {
        AppConfig appConfig = AppConfig.getInstance(this);

        // Any state but completed gives the recording title. Completed gives drive_complete when
        // Bluetooth verified the trip or no vehicle association is needed, and the not-verified
        // header otherwise. For example, completed with association required and no verification
        // yields the not-verified header, and the icon below becomes the no-Bluetooth one.
        int titleId = recordingStatus != TripNotification.NotificationState.RECORDING_COMPLETED ?
                StringResourceIds.drive_trip_recording :
                verifiedByBluetooth || !appConfig.isVehicleAssociationRequired() ? StringResourceIds.drive_complete : StringResourceIds.drive_complete_header_not_verified_by_bluetooth;
        if (recordingStatus == TripNotification.NotificationState.RECORDING_COMPLETED) {
            recordingFinished = true;
        }
        // The passenger and close buttons are opposites: the first shows only before completion,
        // the second only after.
        int passengerButtonVisibility = recordingStatus == TripNotification.NotificationState.RECORDING_COMPLETED ? View.GONE : View.VISIBLE;
        int closeButtonVisibility = recordingStatus == TripNotification.NotificationState.RECORDING_COMPLETED ? View.VISIBLE : View.GONE;
        // The message ignores the recording state. With association required it depends on
        // verifiedByBluetooth; otherwise it is the plain message. It is shown only after
        // completion.
        int messageId = appConfig.isVehicleAssociationRequired() ?
                verifiedByBluetooth ? StringResourceIds.drive_complete_message_verified_by_bluetooth :
                        StringResourceIds.drive_complete_message_not_verified_by_bluetooth : StringResourceIds.drive_complete_message;

        UserProfile userProfile = SessionManager.getInstance().loadUserProfile(this);
        // The switch needs all four conditions: not completed, a loaded profile, a data collection
        // type other than OBD, and no vehicle association requirement. A null profile hides it.
        int showPassengerSwitch = (
                passengerButtonVisibility == View.VISIBLE &&
                        userProfile != null &&
                        userProfile.getDataCollectionType() != UserProfile.DATA_COLLECTION_TYPE_ENUM.OBD &&
                        !AppConfig.getInstance(this).isVehicleAssociationRequired()
        ) ? View.VISIBLE : View.GONE;

        int drawableId;
        if (recordingStatus == TripNotification.NotificationState.RECORDING_COMPLETED)
            drawableId = (verifiedByBluetooth || !appConfig.isVehicleAssociationRequired()) ? DrawableResources.trip_recording_check : DrawableResources.icon_tripfinished_nobluetooth;
        else
            drawableId = DrawableResources.trip_recording;

        int snoozeButtonVisibility =  recordingStatus == TripNotification.NotificationState.RECORDING_COMPLETED ? View.VISIBLE : View.GONE;
        titleView.setText(getString(titleId));
        tripImageView.setImageResource(drawableId);

        // With the end-trip button hidden, the passenger button stays GONE, as styleSnoozeButton
        // left it.
        if(!AppConfig.getInstance(this).isEndTripButtonHidden()) {
            passengerButton.setVisibility(passengerButtonVisibility);
        }
        closebutton.setVisibility(closeButtonVisibility);
        driveCompleteMessageView.setText(getString(messageId));
        // Despite the variable's name, this is the completed-only visibility. The snooze button
        // below shares the passenger button's before-completion visibility.
        driveCompleteMessageView.setVisibility(snoozeButtonVisibility);
        snoozeButton.setVisibility(passengerButtonVisibility);
        passengerSwitch.setVisibility(showPassengerSwitch);

        // setChecked runs the change listener wired in onCreate when the stored value differs from
        // the switch's current state. Restoring the flag then also calls setPassengerMode and sets
        // the trip role again.
        if (showPassengerSwitch == View.VISIBLE) {
            boolean isPassenger = PreferenceHelper.getBoolean(this, "param is passenger");
            passengerSwitch.setChecked(isPassenger);
        }
    }

    /**
     * Starting from the application context needs FLAG_ACTIVITY_NEW_TASK. CLEAR_TOP removes
     * activities above an existing TelematicsActivity in its task.
     */
    private void openTelematicsScreen() {
        Intent segment_intent = new Intent(getApplicationContext(), TelematicsActivity.class);
        segment_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        getApplicationContext().startActivity(segment_intent);
    }

    /**
     * Same action as the snooze button wired in onCreate: it logs the click to analytics, then
     * opens SnoozeActivity.
     */
    private void setupSnoozeClick() {
        snoozeView.setOnClickListener(v -> {
            AnalyticsFactory.create(TripRecordingActivity.this.getApplicationContext()).trackSnoozeClicked();
            Intent intent = new Intent(getBaseContext(), SnoozeActivity.class);
            startActivity(intent);
        });
    }

    /**
     * Runs three glows from the same animation resource, with the second and third delayed by 250
     * and 500 ms. Each view gets its own Animation instance, because each carries its own offset
     * and listener.
     */
    private void startPulsingAnimations() {
        try {
            final Animation pulsingAnimation = AnimationUtils.loadAnimation(this, AnimRes.pulsating);
            glowingView.startAnimation(pulsingAnimation);
            pulsingAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override public void onAnimationStart(Animation animation) { }
                @Override public void onAnimationRepeat(Animation animation) { }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Restarting on end makes the pulse loop for the life of the view. The start
                    // offset applies again on each restart, so the delayed views wait their extra
                    // 250 or 500 ms every cycle and fall further behind the first.
                    glowingView.startAnimation(pulsingAnimation);
                }
            });

            final Animation pulsingAnimation2 = AnimationUtils.loadAnimation(this, AnimRes.pulsating);
            pulsingAnimation2.setStartOffset(250);
            glowingCopyView.startAnimation(pulsingAnimation2);
            pulsingAnimation2.setAnimationListener(new Animation.AnimationListener() {
                @Override public void onAnimationStart(Animation animation) { }
                @Override public void onAnimationRepeat(Animation animation) { }

                @Override
                public void onAnimationEnd(Animation animation) {
                    glowingCopyView.startAnimation(pulsingAnimation2);
                }
            });


            final Animation pulsingAnimation3 = AnimationUtils.loadAnimation(this, AnimRes.pulsating);
            pulsingAnimation3.setStartOffset(500);
            glowingView2.startAnimation(pulsingAnimation3);
            pulsingAnimation3.setAnimationListener(new Animation.AnimationListener() {
                @Override public void onAnimationStart(Animation animation) { }
                @Override public void onAnimationRepeat(Animation animation) { }

                @Override
                public void onAnimationEnd(Animation animation) {
                    glowingView2.startAnimation(pulsingAnimation3);
                }
            });
        } catch (Exception e) {
            // Any failure while loading or starting the animations is logged, and the screen stays
            // up without them.
            Log.e(errorTag, "error", e);
        }
    }

    /**
     * Stores the choice under the same key that updateViewsForState reads, then sets the
     * TripManager role to passenger or driver to match.
     */
    private void setPassengerMode(boolean isChecked) {
        PreferenceHelper.putBoolean(this, "param is passenger", isChecked);
        if (isChecked)
            TripManager.getInstance(this).setTripRole(TripRole.passenger);
        else
            TripManager.getInstance(this).setTripRole(TripRole.driver);
    }

    /**
     * Used when the end-trip button is hidden. It removes the passenger button and gives the
     * snooze button dimension-based margins and padding and the primary action colour.
     * getDimension returns pixels as a float, which is cut to int here.
     */
    public void styleSnoozeButton() {
        passengerButton.setVisibility(View.GONE);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) snoozeButton.getLayoutParams();
        params.setMarginStart((int) getResources().getDimension(DimenResources.snooze_button_margin_start_end));
        params.setMarginEnd((int) getResources().getDimension(DimenResources.snooze_button_margin_start_end));
        snoozeButton.setLayoutParams(params);
        int padding = (int) getResources().getDimension(DimenResources.snooze_button_padding);
        snoozeButton.setPadding(padding, padding, padding, padding);
        snoozeButton.setTextColor(getResources().getColor(ColorRes.primary_action));
    }

    @Override
    public void finish() {
        Log.d(logTag, "trip recording activity finished");
        super.finish();
    }

    /**
     * Back is ignored while TripManager reports a trip recording. The home arrow routes here too,
     * so neither leaves the screen mid-trip.
     */
    @Override
    public void onBackPressed() {
        boolean manualTerminationEnabled = TripManager.getInstance(this).isRecording(this);
        if (!manualTerminationEnabled)
            super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(logTag, "trip recording activity started");
        setContentView(LayoutRes.activity_trip_recording);
        AppConfig appConfig = AppConfig.getInstance(getApplicationContext());

        // Fallback state when there is no intent; otherwise TripNotificationIntent supplies the
        // state.
        recordingStatus = TripNotification.NotificationState.RECORDING_START_STOP;
        verifiedByBluetooth = false;
        if (getIntent() != null) {
            TripNotificationIntent tripNotificationIntent = new TripNotificationIntent(getIntent());
            recordingStatus = tripNotificationIntent.getNotificationState();
            // A pre-trip start is treated as a started recording, so it gets the same screen,
            // animations and resume check.
            if(recordingStatus == TripNotification.NotificationState.PRE_TRIP_RECORDING_STARTED) {
                recordingStatus = TripNotification.NotificationState.RECORDING_STARTED;
            } else if (recordingStatus == TripNotification.NotificationState.RECORDING_COMPLETED) {
                verifiedByBluetooth = tripNotificationIntent.isVerifiedByBluetooth();
            }
        }

        // The passenger button listener captures this final copy, fixed at creation.
        final TripNotification.NotificationState recordingStatusFinal = recordingStatus;

        titleView = findViewById(ViewIds.trip_recording_title);
        tripImageView = findViewById(ViewIds.trip_recording_image);
        glowingView = findViewById(ViewIds.trip_recording_glowing);
        glowingCopyView = findViewById(ViewIds.trip_recording_glowing_copy);
        glowingView2 = findViewById(ViewIds.trip_recording_glowing_2);
        passengerButton = findViewById(ViewIds.trip_passenger_btn);
        driveCompleteMessageView = findViewById(ViewIds.drive_complete_message);
        snoozeButton = findViewById(ViewIds.trip_record_snooze);
        closebutton = findViewById(ViewIds.trip_close_button);
        passengerSwitch = findViewById(ViewIds.passenger_mode_switch);
        passengerSwitch.setBackgroundResource(ColorRes.primary_background);

        snoozeButton.setOnClickListener(view -> {
            AnalyticsFactory.create(TripRecordingActivity.this.getApplicationContext()).trackSnoozeClicked();
            Intent intent = new Intent(getBaseContext(), SnoozeActivity.class);
            startActivity(intent);
        });

        // When the end-trip button is hidden, the snooze button is restyled and the passenger
        // button gets no listener.
        if(AppConfig.getInstance(this).isEndTripButtonHidden()){
            styleSnoozeButton();
        } else {
            passengerButton.setOnClickListener(v -> {
                // finish is requested before the trip stops. Any other state, such as
                // RECORDING_START_STOP, makes the click do nothing.
                if(recordingStatusFinal == TripNotification.NotificationState.RECORDING_STARTED) {
                    finish();
                    TripManager.getInstance(getApplicationContext()).stopTrip( getApplicationContext(), "Manually");
                } else if(recordingStatusFinal == TripNotification.NotificationState.RECORDING_COMPLETED) {
                    openTelematicsScreen();
                    finish();
                }
            });
        }

        closebutton.setOnClickListener(v -> {
            TripDetectionManager.onTripClosed(this);
            openTelematicsScreen();
            finish();
        });

        passengerSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> setPassengerMode(isChecked));


        // These views must be bound before applyCompletedLayout and updateViewsForState, which use
        // them.
        snoozeView  = findViewById(ViewIds.snooze_allianz_view);
        driveSafelyTextView  = findViewById(ViewIds.drive_safely_text);
        buttonLayout  = findViewById(ViewIds.trip_recording_button);
        driverPassengerLayout = findViewById(ViewIds.driver_passenger_lo);
        titleContainer = findViewById(ViewIds.trip_recording_title_container);

        //set title bold
        titleView.setTypeface(null, Typeface.BOLD);
        snoozeView.setTypeface(null, Typeface.BOLD);

        //snooze button set visible and invisible
        if (appConfig.isSnoozeEnabled()) {
            snoozeView.setVisibility(View.VISIBLE);
        }else{
            snoozeView.setVisibility(View.INVISIBLE);
        }

        //On Click of Snooze Button
        setupSnoozeClick();

        //title and Icon position based on trip end view
        if(recordingStatus == TripNotification.NotificationState.RECORDING_COMPLETED) {
            applyCompletedLayout();
        }

        updateViewsForState(recordingStatus);

        //Start the animations
        if(recordingStatus == TripNotification.NotificationState.RECORDING_STARTED) {
            startPulsingAnimations();
        }
        // Registered last, on the application context. onDestroy must unregister on the same
        // context. The app sends the broadcast to itself; from Android 13 on this is said, as an
        // app that targets Android 14 must.
        IntentFilter finishFilter = new IntentFilter("com.melriro.sensors.INTENT_BROADCAST_ACTIVITY_FINISH");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getApplicationContext().registerReceiver(finishReceiver, finishFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getApplicationContext().registerReceiver(finishReceiver, finishFilter);
        }
    }

    @Override
    protected void onDestroy() {
        Log.d(logTag, "trip recording activity destoryed");
        super.onDestroy();
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, for example when onCreate failed before registering it; that case is only
        // logged.
        try {
            getApplicationContext().unregisterReceiver(finishReceiver);
        } catch (IllegalArgumentException e) {
            Log.v(errorTag, "Trying to unregister a receiver that does not exist");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        switch (itemId) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(logTag, "trip recording activity has resumed");
        // Closes the screen when it was opened for a running trip that has since stopped, unless
        // resumeFinishSuppressed is set. The inner ifs nest without braces.
        if(recordingStatus == TripNotification.NotificationState.RECORDING_STARTED) {
            if (!TripManager.getInstance(this).isRecording(this))
                if (!resumeFinishSuppressed) {
                    Log.d(logTag, "trip recording activity has finished from resume");
                    finish();
                }
        }
    }

    @Override
    protected void onStop() {
        Log.d(logTag, "trip recording activity stopped");
        super.onStop();
    }

    @Override
    protected String getScreenName() {
        if(recordingFinished)
            return "RecordingFinished";

        return "TripRecording";
    }

    @Override
    protected void configureActionBar(ActionBar actionBar) {
        super.configureActionBar(actionBar);

        // A finished trip gets the finished title and an up arrow, which onOptionsItemSelected
        // sends to onBackPressed. During recording the arrow is hidden.
        if(recordingFinished) {
            actionBar.setTitle(getResources().getString(StringResourceIds.finished_driving));
            actionBar.setDisplayHomeAsUpEnabled(true);
        } else {
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setTitle(getResources().getString(StringResourceIds.trip_recording_title));
        }
    }
}
