/*
 * Handles new push tokens and incoming messages. A token is stored in the default shared
 * preferences and a registration job is scheduled. A message is parsed into a ParsedPushMessage
 * whose title and body each hold a string resource id, arguments and text. Both parts pass through
 * convertDistanceUnits, which swaps end-of-trip strings between miles and kilometres to match the
 * user's LengthUnits and rewrites their text. The title's resource id then picks the notification,
 * checked in order: alerts, the points-earned titles, the odometer title with a vehicleId, any
 * tripId (posted under the fixed id), and otherwise a plain notification.
 */
package com.melriro.telematics.pushnotification;

import android.content.Context;
import android.preference.PreferenceManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.melriro.telematics.AppConfig;
import com.melriro.telematics.setup.StringResourceIds;
import com.melriro.telematics.preferences.LengthUnits;
import com.melriro.telematics.profile.UserProfile;

import shared.core.util.StringUtils;
import lib.common.util.log.Logger;

/**
 * The app's push listener (the manifest registers it for the messaging action). It leaves parsing
 * to ParsedPushMessage and converts trip distances to the user's units before choosing the
 * notification kind, and keeps each new push token for registration with the portal.
 */
public class PushNotificationsListenerService_Parser extends FirebaseMessagingService {

    private final String TAG = PushNotificationsListenerService_Parser.class.getSimpleName();

    /**
     * Works in place on the given text and touches only the four end-of-trip ids; any other id
     * returns unchanged. Under METRIC a miles id becomes its km twin and args[0] is read as miles;
     * any other unit setting turns a km id into its miles twin.
     */
    static void convertDistanceUnits(Context context, PushNotificationBuilder.NotificationText notificationText) {
        LengthUnits lengthUnits = AppConfig.getInstance(context).getLengthUnits();
        if (lengthUnits == LengthUnits.METRIC) {
            //convert notification text
            if( notificationText.stringResId == StringResourceIds.END_OF_TRIP_MILES){
                notificationText.stringResId = StringResourceIds.END_OF_TRIP_KM;
            }else
            if( notificationText.stringResId == StringResourceIds.END_OF_TRIP_MILES_DRIVER){
                notificationText.stringResId = StringResourceIds.END_OF_TRIP_KM_DRIVER;
            }else{
                return;
            }

            float distance = 0.0f;
            if(notificationText.args != null){
                // The incoming id was a MILES variant, so args[0] is miles: "10" becomes about
                // 16.09 km before formatting. With no args the distance is 0.
                distance = LengthUnits.milesToKm(StringUtils.parseFloat(notificationText.args[0]));
            }
            // The text is rebuilt with the formatted distance as its only argument, replacing
            // whatever text the parser produced.
            notificationText.text = context.getString(notificationText.stringResId,
                                                      LengthUnits.METRIC.formatDistanceShort(context, distance));
        } else {
            if( notificationText.stringResId == StringResourceIds.END_OF_TRIP_KM){
                notificationText.stringResId = StringResourceIds.END_OF_TRIP_MILES;
            }else
            if( notificationText.stringResId == StringResourceIds.END_OF_TRIP_KM_DRIVER){
                notificationText.stringResId = StringResourceIds.END_OF_TRIP_MILES_DRIVER;
            }else {
                return;
            }

            float distance = 0.0f;
            if(notificationText.args != null){
                // The incoming id was a KM variant, so args[0] is km and is converted to miles.
                distance = (float) LengthUnits.kmToMiles(StringUtils.parseFloat(notificationText.args[0]));
            }
            notificationText.text = context.getString(notificationText.stringResId,
                                                      LengthUnits.IMPERIAL.formatDistanceShort(context, distance));
        }
    }

    /**
     * The token is kept under "c.i.t.GCM_TOKEN", where the registration job and sign-out read it.
     */
    @Override
    public void onNewToken(String token) {
        // apply writes to disk later, but the in-memory preferences already hold the token when
        // the job is scheduled.
        PreferenceManager.getDefaultSharedPreferences(this).edit().putString("c.i.t.GCM_TOKEN", token).apply();
        PushNotificationRegistrationJob.schedule(this);
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        super.onMessageReceived(message);
        Logger.debug(TAG, "onMessageReceived - from: " + message.getFrom() + " data: " + message.toString());

        String content = "";
        PushNotificationBuilder.ParsedPushMessage parsedPushMessage = new PushNotificationBuilder.ParsedPushMessage(this, message);

        //convert distances to the user's length units
        convertDistanceUnits(this, parsedPushMessage.title);
        // Conversion runs before dispatch, so any ids it swapped are what the checks below
        // compare.
        convertDistanceUnits(this, parsedPushMessage.body);

        // A body with no text becomes an empty string.
        content = StringUtils.defaultIfNull(parsedPushMessage.body.text, "");
        // The checks run in a fixed order; a message matching an earlier title never reaches the
        // tripId branch.
        if( parsedPushMessage.title.stringResId == StringResourceIds.ALERTS_TITLE){
            Logger.debug(TAG, "Alert notification");
            TripNotification tripNotification = new TripNotification(parsedPushMessage.tripId,
                                                                     AppConfig.getInstance(this).isTripUploadAllowed(),
                                                                     parsedPushMessage.title.text,
                                                                     content,
                                                                     parsedPushMessage.iconResId);
            tripNotification.showAlert(this, "c.i.t.trip_notifications_channel");
        } else if( parsedPushMessage.title.stringResId == StringResourceIds.POINTS_EARNED_FROM_TRIP_TITLE ||
                   parsedPushMessage.title.stringResId == StringResourceIds.AGGREGATED_SCORES_POINTS_EARNED_TITLE) {
            Logger.debug(TAG, "Rewards notification");
            RewardsNotification rewardsNotification = new RewardsNotification(parsedPushMessage.tripId,
                                                                              false,
                                                                              parsedPushMessage.title.text,
                                                                              content,
                                                                              parsedPushMessage.iconResId);
            rewardsNotification.showRewards(this, "c.i.t.trip_notifications_channel");
        } else if(parsedPushMessage.title.stringResId == StringResourceIds.ODOMETER_SNAPSHOT_REQUIRED_TITLE && parsedPushMessage.vehicleId != null ){
            Logger.debug(TAG, "Odometer notification vehicleId:" + parsedPushMessage.vehicleId);
            OdometerNotification odometerNotification = new OdometerNotification(parsedPushMessage.vehicleId,
                                                                                 parsedPushMessage.title.text,
                                                                                 content,
                                                                                 parsedPushMessage.iconResId);
            odometerNotification.showNotification(this, "c.i.t.trip_notifications_channel");
        } else if (parsedPushMessage.tripId != null) {
            Logger.debug(TAG, "Trip Score notification tripId:" + parsedPushMessage.tripId);
            // The trip flag is true only for MOBILE_FLEXIBLE enrollment. showPersistent posts
            // under the fixed id, so a newer trip score notification replaces the older one.
            BaseNotification tripNotification = new TripNotification(parsedPushMessage.tripId,
                                                                     AppConfig.getInstance(this).getEnrollmentType() == UserProfile.ENROLLMENT_TYPE_ENUM.MOBILE_FLEXIBLE,
                                                                     parsedPushMessage.title.text,
                                                                     content,
                                                                     parsedPushMessage.iconResId);
            tripNotification.showPersistent(this, "c.i.t.trip_notifications_channel");
        } else {
            Logger.debug(TAG, "normal notification");
            // The title here is the parsed title text, and the body falls back to the empty string
            // set above.
            BaseNotification notification = new BaseNotification(parsedPushMessage.title.text, content, parsedPushMessage.iconResId);
            notification.showNotification(this, "c.i.t.trip_notifications_channel");
        }
    }

}
