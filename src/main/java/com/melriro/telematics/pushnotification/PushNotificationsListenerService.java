/*
 * Turns an incoming push into one of the app's notification kinds. The body text comes from the
 * body key's string resource, formatted with arguments from "body_loc_args" JSON, from the
 * notification payload, or from a "points" field; the title comes the same way from the title key,
 * without the "points" fallback. The title key's resource name then picks the kind, checked in
 * order: alerts, the points-earned titles, any message with a tripId, the odometer title with a
 * vehicleId, and otherwise a plain BaseNotification. A message whose body can't be resolved or
 * formatted is shown only when it carries a notification payload, using that payload's keys
 * unformatted. Every kind posts to the same channel id.
 */
package com.melriro.telematics.pushnotification;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.melriro.telematics.AppConfig;
import com.melriro.telematics.drawable.DrawableResources;
import com.melriro.telematics.setup.StringResourceIds;
import com.melriro.telematics.debug.CrashReporter;

import java.util.MissingFormatArgumentException;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Builds a notification from a message whose body and title name string resources (body_loc_key,
 * title_loc_key) in this package. Arguments come from JSON arrays in the data or from
 * getNotification().
 */
public class PushNotificationsListenerService extends FirebaseMessagingService {

	private final String TAG = PushNotificationsListenerService.class.getSimpleName();

    /**
     * The data field wins over getNotification().getBodyLocalizationKey(). A null message gives
     * null.
     */
    private String getBodyLocKey(RemoteMessage message) {
        if (message != null) {
            if (message.getData() != null && message.getData().get("body_loc_key") != null) {
                return (String) message.getData().get("body_loc_key");
            } else if (message.getNotification() != null) {
                return message.getNotification().getBodyLocalizationKey();
            }
        }

        return null;
    }

    /**
     * The data field wins over getNotification().getTitleLocalizationKey(). A null message gives
     * null.
     */
    private String getTitleLocKey(RemoteMessage message) {
        if (message != null) {
            if (message.getData() != null && message.getData().get("title_loc_key") != null) {
                return (String) message.getData().get("title_loc_key");
            } else if (message.getNotification() != null) {
                return message.getNotification().getTitleLocalizationKey();
            }
        }

        return null;
    }

    /**
     * Content is required for the typed notifications. The title key picks the kind, and anything
     * without content falls to the getNotification() branch at the end.
     */
    @Override
    public void onMessageReceived(RemoteMessage message) {
        super.onMessageReceived(message);

        Log.d(PushNotificationsListenerService.class.getSimpleName(), "onMessageReceived - from: " + message.getFrom() + " data: " + getBodyLocKey(message));

        Context context = getApplicationContext();
        Resources res = context.getResources();


        String content = null;
        String titleKey = null;
        String contentKey = getBodyLocKey(message);

        // We need to find the string for the push notification
        if (contentKey != null) {
            // getIdentifier returns 0 when this package has no string of that name; content then
            // stays null and the message goes to the fallback branch.
            int stringId = res.getIdentifier(contentKey, "string", this.getPackageName());
            // FIXME: Maybe not get the default text but another text to say there was an error with the notification's content
            if (stringId != 0) {
                String[] args = new String[]{};
                // JSON array text, for example ["12.5"], becomes the array {"12.5"}. On malformed
                // JSON the JSONArray constructor throws before args is replaced, so the empty
                // array is kept.
                String argsAsString = (String) message.getData().get("body_loc_args");

                // Check if we need to handle the args in another way
                if (argsAsString != null) {
                    try {
                        JSONArray jsonArgs = new JSONArray(argsAsString);
                        args = new String[jsonArgs.length()];
                        for (int i = 0; i < jsonArgs.length(); i++) {
                            args[i] = (String) jsonArgs.get(i);
                        }
                    } catch (JSONException e) {
                        Log.e(TAG, "Push notification arguments could not be parsed", e);
                    }
                } else {
                    if (message.getNotification() != null) {
                    	args = message.getNotification().getBodyLocalizationArgs();
                    } else if (message.getData().get("points") != null) {
                        String point =  (String)message.getData().get("points");
                        args = new String[]{point};
                    }
                }

                try {
                    // With a resource such as "You earned %1$s points" and args {"120"}, content
                    // becomes "You earned 120 points". A missing argument is caught, content stays
                    // null, and the fallback branch runs.
                    content = String.format(res.getString(stringId), (Object[]) args);
                } catch (MissingFormatArgumentException e) {
                	Log.e(TAG, "Push notification arguments missing ", e);
                }
            }
        }

        // If we have the push notification's content
        if (content != null) {
            // Obtain the title and content
            String title = res.getString(StringResourceIds.app_name);
            // Only the plain BaseNotification branch uses formattedTitle; the typed branches get
            // title, which is the resource string without arguments, or app_name when the key
            // doesn't resolve.
            String formattedTitle = null;
            // titleKey is set only here, so the kind dispatch below always sees the key that was
            // looked up for this message.
            titleKey = getTitleLocKey(message);

            if (titleKey != null) {
                int stringId = res.getIdentifier(titleKey, "string", this.getPackageName());
                // FIXME: Maybe not get the default text but another text to say there was an error with the notification's content
                if (stringId != 0) {
                    title = res.getString(stringId);
                    String[] args = new String[]{};
                    // The same JSON handling as the body arguments, with the payload's title
                    // arguments as the only fallback.
                    String argsAsString = (String) message.getData().get("title_loc_args");

                    // Check if we need to handle the args in another way
                    if (argsAsString != null) {
                        try {
                            JSONArray jsonArgs = new JSONArray(argsAsString);
                            args = new String[jsonArgs.length()];
                            for (int i = 0; i < jsonArgs.length(); i++) {
                                args[i] = (String) jsonArgs.get(i);
                            }
                        } catch (JSONException e) {
                        	Log.e(TAG, "Push notification arguments could not be parsed", e);
                        }
                    } else if (message.getNotification() != null) {
                    	args = message.getNotification().getTitleLocalizationArgs();
                    }

                    try {
                        formattedTitle = String.format(res.getString(stringId), (Object[]) args);
                    } catch (MissingFormatArgumentException e) {
                    	Log.e(TAG, "Push notification arguments missing ", e);
                    }
                }
            }

            int iconId = 0;
            String icon = (String) message.getData().get("icon");

            // Check if there is an icon present
            if (icon != null) {
                // The icon is named as a drawable resource; an unknown name yields 0 and the
                // default below is used.
                iconId = res.getIdentifier(icon, "drawable", this.getPackageName());
            }

            // If there was no icon present or the icon don't exists, get the default icon
            if (icon == null || iconId == 0) {
            	Log.e(TAG, "Push notification icon not provided. Using default");
                iconId = DrawableResources.notification_telematics;
            }

            // Building notification
            String tripId = (String)message.getData().get("tripId");
            String vehicleId = (String)message.getData().get("vehicleId");

            // The order of the checks matters: a message with both an odometer title and a tripId
            // is handled as a trip score, not an odometer request.
            Log.d(TAG, "Notification TripId: " + tripId +" vehicleId: "+ vehicleId);
            // Title keys are compared against resource entry names, so the message must carry the
            // exact resource name, such as the name of ALERTS_TITLE.
            if (TextUtils.equals(titleKey, getResources().getResourceEntryName(StringResourceIds.ALERTS_TITLE))) {
                Log.d(TAG, "Alerts notification");
                // Alert notifications always pass false for the trip flag.
                TripNotification tripNotification = new TripNotification(tripId, false, title, content, iconId);
                tripNotification.showAlert(context, "c.i.t.trip_notifications_channel");
            }else if( TextUtils.equals(titleKey, getResources().getResourceEntryName(StringResourceIds.POINTS_EARNED_FROM_TRIP_TITLE)) ||
                      TextUtils.equals(titleKey, getResources().getResourceEntryName(StringResourceIds.AGGREGATED_SCORES_POINTS_EARNED_TITLE))){
                Log.d(TAG, "Rewards notification");
                RewardsNotification rewardsNotification = new RewardsNotification(tripId, false, title, content, iconId);
                rewardsNotification.showRewards(context, "c.i.t.trip_notifications_channel");
            } else if (tripId != null) {
                Log.d(TAG, "Trip Score notification tripId:" + tripId);
                // Here the trip flag comes from AppConfig.isTripUploadAllowed.
                TripNotification tripNotification = new TripNotification(tripId, AppConfig.getInstance(getApplicationContext()).isTripUploadAllowed(), title, content, iconId);
                tripNotification.showNotification(context, "c.i.t.trip_notifications_channel");
            } else if(TextUtils.equals(titleKey, getResources().getResourceEntryName(StringResourceIds.ODOMETER_SNAPSHOT_REQUIRED_TITLE)) && vehicleId != null){
                Log.d(TAG, "odometer notification vehicleId:" + vehicleId);
                OdometerNotification odometerNotification = new OdometerNotification(vehicleId,title,content,iconId);
                odometerNotification.showNotification(context, "c.i.t.trip_notifications_channel");
            } else {
                Log.d(TAG, "normal notification");
                BaseNotification notification = new BaseNotification(formattedTitle, content, iconId);
                notification.showNotification(context, "c.i.t.trip_notifications_channel");
            }
        } else
            if (message.getNotification() != null) {
                int iconId = 0;
                String iconLocKey = (String) message.getData().get("icon");

                // Check if there is an icon present
                if (iconLocKey != null) {
                    iconId = res.getIdentifier(iconLocKey, "drawable", this.getPackageName());
                }

                // If there was no icon present or the icon don't exists, get the default icon
                if (iconLocKey == null || iconId == 0) {
                	Log.e(TAG, "Push notification icon not provided. Using default");
                    iconId = DrawableResources.notification_telematics;
                }
                Log.d(TAG, "normal notification");
                try {

                    Log.i(TAG, "Trying to get resource " + message.getNotification().getTitleLocalizationKey());
                    // An unknown key makes getIdentifier return 0, and getString(0) throws
                    // Resources.NotFoundException, which is caught below.
                    String title = res.getString(res.getIdentifier(message.getNotification().getTitleLocalizationKey(), "string", this.getPackageName()));
                    // This body is the raw resource string; no arguments are applied in this
                    // branch.
                    BaseNotification notification = new BaseNotification(title,
                                                                          res.getString(res.getIdentifier(message.getNotification().getBodyLocalizationKey(), "string", this.getPackageName())),
                                                                          iconId);
                    notification.showNotification(context, "c.i.t.trip_notifications_channel");
                } catch (Resources.NotFoundException e) {
                    Log.e(TAG, "Push notification string resource not found " + message.getNotification().getTitleLocalizationKey(), e);
                } catch (NullPointerException e) {
                    // Null-pointer failures are logged and also sent to CrashReporter, unlike the
                    // not-found case, which is only logged.
                    Log.e(TAG, "Push notification null pointer on string resource " + message.getNotification().getTitleLocalizationKey());
                    if(message != null && message.getNotification() != null){
                        CrashReporter.recordException(context, "Push notification null pointer on string resource " + message.getNotification().getTitleLocalizationKey(), e);
                    }
                }
            } else {
            	// With neither resolved content nor a notification payload, nothing is posted.
            	Log.e(TAG, "Push notification content text missing. Not showing notification");
            }
    }
}
