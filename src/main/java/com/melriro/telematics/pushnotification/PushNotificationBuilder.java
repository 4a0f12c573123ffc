/*
 * Turns a Firebase RemoteMessage into what a notification needs: localized title and body text,
 * trip and vehicle ids, and a drawable id for the icon. ParsedPushMessage reads the message's data
 * map first and its notification payload as fallback. It hands each key and argument set to a
 * NotificationText, which parses JSON arguments, resolves the key to a string resource and formats
 * it. Keys are resolved through the fixed table in getMessageStringResId, and otherwise by
 * resource name through getResourceId. Icons follow the same two-step pattern with a bundled
 * default, and a resource id of 0 means no match throughout.
 */
package com.melriro.telematics.pushnotification;

import android.content.Context;
import android.content.res.Resources;

import androidx.annotation.Nullable;

import com.google.firebase.messaging.RemoteMessage;
import com.melriro.telematics.drawable.DrawableResources;
import com.melriro.telematics.setup.StringResourceIds;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.IllegalFormatException;

import shared.core.util.StringUtils;
import lib.common.util.log.Logger;
import support.text.keys.util.KeyNormalizer;

public class PushNotificationBuilder {

    /**
     * Used by every log call in this class and its nested classes.
     */
    private static final String LOG_TAG = "d";

    /**
     * Maps a server-sent localization key to a bundled string resource id after passing it through
     * KeyNormalizer.normalize. Returns 0 for a null key or for a value with no case, which
     * resolveText takes as the signal to look the key up by resource name instead.
     */
    public static int getMessageStringResId(String bodyLocKey) {
        int messageResourceId = 0;
        if (bodyLocKey != null) {
            // The normalized value must equal a label exactly; for example a key normalizing to
            // ALERTS_GEOFENCE gives StringResourceIds.ALERTS_GEOFENCE, while an unlisted one
            // leaves the id at 0.
            switch (KeyNormalizer.normalize(bodyLocKey)) {
                case "VEHICLE_ADDED_TITLE":
                    messageResourceId = StringResourceIds.VEHICLE_ADDED_TITLE;
                    break;
                case "VEHICLE_ADDED":
                    messageResourceId = StringResourceIds.VEHICLE_ADDED;
                    break;
                case "VEHICLE_REMOVED_TITLE":
                    messageResourceId = StringResourceIds.VEHICLE_REMOVED_TITLE;
                    break;
                case "VEHICLE_REMOVED":
                    messageResourceId = StringResourceIds.VEHICLE_REMOVED;
                    break;
                case "NEW_DRIVER_ADDED_TITLE":
                    messageResourceId = StringResourceIds.NEW_DRIVER_ADDED_TITLE;
                    break;
                case "NEW_DRIVER_ADDED":
                    messageResourceId = StringResourceIds.NEW_DRIVER_ADDED;
                    break;
                case "GUEST_REMOVED":
                    messageResourceId = StringResourceIds.guest_removed;
                    break;
                case "TRIP_END_IN_TRAINING":
                    messageResourceId = StringResourceIds.TRIP_END_IN_TRAINING;
                    break;
                case "TRIP_END_IN_DETECTION":
                    messageResourceId = StringResourceIds.TRIP_END_IN_DETECTION;
                    break;
                case "TRIP_END_IN_TRAINING_NO_SCORE":
                    messageResourceId = StringResourceIds.TRIP_END_IN_TRAINING_NO_SCORE;
                    break;
                case "TRIP_END_IN_DETECTION_NO_SCORE":
                    messageResourceId = StringResourceIds.TRIP_END_IN_DETECTION_NO_SCORE;
                    break;
                case "LATE_REPORTING_DEVICE_OBD":
                    messageResourceId = StringResourceIds.LATE_REPORTING_DEVICE_OBD;
                    break;
                case "LATE_REPORTING_DEVICE_OBD_TITLE":
                    messageResourceId = StringResourceIds.LATE_REPORTING_DEVICE_OBD_TITLE;
                    break;
                case "ODOMETER_SNAPSHOT_REQUIRED":
                    messageResourceId = StringResourceIds.ODOMETER_SNAPSHOT_REQUIRED;
                    break;
                case "LEADERBOARD_RANKING_TITLE":
                    messageResourceId = StringResourceIds.LEADERBOARD_RANKING_TITLE;
                    break;
                case "LEADERBOARD_RANKING_USER":
                    messageResourceId = StringResourceIds.LEADERBOARD_RANKING_USER;
                    break;
                case "LEADERBOARD_RANKING_VEHICLE":
                    messageResourceId = StringResourceIds.LEADERBOARD_RANKING_VEHICLE;
                    break;
                case "PROJECTED_DISCOUNT_TITLE":
                    messageResourceId = StringResourceIds.PROJECTED_DISCOUNT_TITLE;
                    break;
                case "PROJECTED_DISCOUNT_VEHICLE":
                    messageResourceId = StringResourceIds.PROJECTED_DISCOUNT_VEHICLE;
                    break;
                case "PROJECTED_DISCOUNT_USER":
                    messageResourceId = StringResourceIds.PROJECTED_DISCOUNT_USER;
                    break;
                case "ALERTS_ACCELERATION_EVENTS":
                    messageResourceId = StringResourceIds.ALERTS_ACCELERATION_EVENTS;
                    break;
                case "ALERTS_BRAKING_EVENTS":
                    messageResourceId = StringResourceIds.ALERTS_BRAKING_EVENTS;
                    break;
                case "ALERTS_SPEEDING_THRESHOLD":
                    messageResourceId = StringResourceIds.ALERTS_SPEEDING_THRESHOLD;
                    break;
                case "ALERTS_TITLE":
                    messageResourceId = StringResourceIds.ALERTS_TITLE;
                    break;
                case "ALERTS_MULTIPLE":
                    messageResourceId = StringResourceIds.ALERTS_MULTIPLE;
                    break;
                case "ALERTS_GEOFENCE":
                    messageResourceId = StringResourceIds.ALERTS_GEOFENCE;
                    break;
                case "ALERTS_LATE_NIGHT_DRIVING":
                    messageResourceId = StringResourceIds.ALERTS_LATE_NIGHT_DRIVING;
                    break;
                case "TRIP_SCORED_TITLE":
                    messageResourceId = StringResourceIds.TRIP_SCORED_TITLE;
                    break;
                case "TRIP_SCORED":
                    messageResourceId = StringResourceIds.TRIP_SCORED;
                    break;
                case "TRIP_SCORED_DRIVER" :
                    messageResourceId = StringResourceIds.TRIP_SCORED_DRIVER;
                    break;
                case "TRIP_SCORED_PASSENGER" :
                    messageResourceId = StringResourceIds.TRIP_SCORED_PASSENGER;
                    break;
                case "END_OF_TRIP_PASSENGER" :
                    messageResourceId = StringResourceIds.END_OF_TRIP_PASSENGER;
                    break;
                case "END_OF_TRIP_TITLE" :
                    messageResourceId = StringResourceIds.END_OF_TRIP_TITLE;
                    break;
                case "END_OF_TRIP_MILES" :
                    messageResourceId = StringResourceIds.END_OF_TRIP_MILES;
                    break;
                case "END_OF_TRIP_MILES_DRIVER" :
                    messageResourceId = StringResourceIds.END_OF_TRIP_MILES_DRIVER;
                    break;
                case "END_OF_TRIP_KM" :
                    messageResourceId = StringResourceIds.END_OF_TRIP_KM;
                    break;
                case "END_OF_TRIP_KM_DRIVER" :
                    messageResourceId = StringResourceIds.END_OF_TRIP_KM_DRIVER;
                    break;

                case "MONTHLY_BADGE_CHANGED":
                    messageResourceId = StringResourceIds.MONTHLY_BADGE_CHANGED;
                    break;
                case "NEW_INVITATION":
                    messageResourceId = StringResourceIds.NEW_INVITATION;
                    break;
                case "NEW_INVITATION_FROM":
                    messageResourceId = StringResourceIds.NEW_INVITATION_FROM;
                    break;
                case "ACCEPTED_INVITATION_FROM":
                    messageResourceId = StringResourceIds.ACCEPTED_INVITATION_FROM;
                    break;
                case "DECLINED_INVITATION_FROM":
                    messageResourceId = StringResourceIds.DECLINED_INVITATION_FROM;
                    break;
                case "NEW_PLB_INVITATION":
                    messageResourceId = StringResourceIds.NEW_PLB_INVITATION;
                    break;
                case "ACCEPTED_INVITATION":
                    messageResourceId = StringResourceIds.ACCEPTED_INVITATION;
                    break;
                case "DECLINED_INVITATION":
                    messageResourceId = StringResourceIds.DECLINED_INVITATION;
                    break;
                case "ACCEPTED_PLB_INVITATION":
                    messageResourceId = StringResourceIds.ACCEPTED_PLB_INVITATION;
                    break;
                case "DECLINED_PLB_INVITATION":
                    messageResourceId = StringResourceIds.DECLINED_PLB_INVITATION;
                    break;
                case "LATE_REPORTING_DEVICE_MOBILE_VEHICLE_ID" :
                    messageResourceId = StringResourceIds.LATE_REPORTING_DEVICE_MOBILE_VEHICLE_ID;
                    break;

                case "LATE_REPORTING_DEVICE_MOBILE_VEHICLE_ID_TITLE" :
                    messageResourceId = StringResourceIds.LATE_REPORTING_DEVICE_MOBILE_VEHICLE_ID_TITLE;
                    break;

                case "LATE_REPORTING_DEVICE_BLUETOOTH_OBD" :
                    messageResourceId = StringResourceIds.LATE_REPORTING_DEVICE_BLUETOOTH_OBD;
                    break;

                case "LATE_REPORTING_DEVICE_BLUETOOTH_OBD_TITLE" :
                    messageResourceId = StringResourceIds.LATE_REPORTING_DEVICE_BLUETOOTH_OBD_TITLE;
                    break;
                case "POINTS_EARNED_FROM_TRIP_TITLE":
                    messageResourceId = StringResourceIds.POINTS_EARNED_FROM_TRIP_TITLE;
                    break;
                case "POINTS_EARNED_FROM_TRIP":
                    messageResourceId = StringResourceIds.POINTS_EARNED_FROM_TRIP;
                    break;

                case "AGGREGATED_SCORES_POINTS_EARNED_TITLE":
                    messageResourceId = StringResourceIds.AGGREGATED_SCORES_POINTS_EARNED_TITLE;
                    break;
                case "AGGREGATED_SCORES_POINTS_EARNED":
                    messageResourceId = StringResourceIds.AGGREGATED_SCORES_POINTS_EARNED;
                    break;

            }
        }
        return messageResourceId;
    }

    /**
     * Looks a resource up by name, type and the app's package name; this file uses the types
     * string and drawable. Returns 0 for a null key, for a name with no resource and when the
     * lookup throws, so callers test only for 0.
     */
    private static int getResourceId(Context context, String bodyLocKey, String resType) {
        // Logged on each call, before the lookup, because callers reach this method only after
        // their fixed tables found no match, including for a null key.
        Logger.debug(LOG_TAG, "Unexpected " + resType + " key " + bodyLocKey);
        int messageResourceId = 0;
        try {
            if (bodyLocKey != null) {
                Resources resources = context.getResources();
                // Resources.getIdentifier returns 0 when no resource of that type has this name,
                // so a miss and a caught exception look the same to callers.
                messageResourceId = resources.getIdentifier(bodyLocKey, resType, context.getPackageName());
            }
        } catch (Exception e) {
            Logger.debug(LOG_TAG, "Cannot get " + resType + " resource for " + bodyLocKey);
        }
        return messageResourceId;
    }

    /**
     * Resolves the data map's icon value to a drawable id, falling back to notification_telematics
     * when the key is null or names no drawable.
     */
    private static int getIconResId(Context context, @Nullable String pushNotificationIconKey) {
        if (pushNotificationIconKey != null) {
            switch (pushNotificationIconKey) {
                case "notification_telematics":
                    return DrawableResources.notification_telematics;
                default:
                    // Any other name is looked up among the app's drawables; a 0 result leaves the
                    // switch and falls through to the default below.
                    int resId = getResourceId(context, pushNotificationIconKey, "drawable");
                    if (resId != 0) {
                        return resId;
                    }
            }
        }
        // Reached both when no key was sent and when the key matched no drawable.
        Logger.debug(LOG_TAG, "Push notification icon not provided. Using default");
        return DrawableResources.notification_telematics;
    }
    /**
     * Holds the parsed parts of one push message; every field is filled once, in the constructor.
     */
    static class ParsedPushMessage {


        NotificationText title;
        NotificationText body;
        String tripId;
        String vehicleId;

        int iconResId;

        /**
         * Each data-map read guards against a null map; tripId and vehicleId are null when the map
         * or the key is absent.
         */
        public ParsedPushMessage(Context context, RemoteMessage message) {
            this.title = buildTitle(context, message);
            this.body = buildBody(context, message);
            this.tripId = message.getData() != null ? message.getData().get("tripId") : null;
            this.vehicleId = message.getData() != null ? message.getData().get("vehicleId") : null;
            // A missing map gives the default icon directly, and a map without an icon entry
            // passes null to getIconResId, which returns the same default.
            this.iconResId = message.getData() != null ? getIconResId(context, message.getData().get("icon")) : DrawableResources.notification_telematics;
        }

        /**
         * The data-map key and arguments are preferred over the getNotification() values, which
         * serve only as fallbacks. The fallback text is resolved as a resource key rather than shown as is, so
         * body.text stays null when no key names a string. With neither argument list, a "points"
         * data field is the one argument (points earned messages).
         */
        private NotificationText buildBody(Context context, RemoteMessage message) {
            NotificationText body = new NotificationText();
            // Used only as the body's fallback argument list; the title has no such field.
            String points = message.getData() != null ? message.getData().get("points") : null;
            // The points array is built only when getNotification() is null; with a notification
            // payload its body arguments are passed even when they are null. parseArgs also
            // prefers body_loc_args, so points are used only when that entry is absent too.
            body.populate(context
                    , message.getData() != null ? message.getData().get("body_loc_key") : null
                    , message.getData() != null ? message.getData().get("body_loc_args") : null
                    , message.getNotification() != null ? message.getNotification().getBodyLocalizationKey() : null
                    , message.getNotification() != null ? message.getNotification().getBodyLocalizationArgs()
                            : points != null ? new String[]{points} : null);
            return body;
        }

        /**
         * Builds the title like the body, from title_loc_key and title_loc_args with the
         * notification's title key and arguments as fallbacks, but with no extra argument source.
         */
        private NotificationText buildTitle(Context context, RemoteMessage message) {
            NotificationText title = new NotificationText();
            title.populate(context
                    , message.getData() != null ? message.getData().get("title_loc_key") : null
                    , message.getData() != null ? message.getData().get("title_loc_args") : null
                    , message.getNotification() != null ? message.getNotification().getTitleLocalizationKey() : null
                    , message.getNotification() != null ? message.getNotification().getTitleLocalizationArgs() : null);
            // A fresh NotificationText keeps null text only when neither key resolved to a string,
            // so the app name stands in and the title is never null.
            if (title.text == null) {
                title.text = context.getString(StringResourceIds.app_name);
            }
            return title;
        }
    }

    /**
     * Resolved text for one notification slot; on a fresh object stringResId stays 0 and text
     * stays null when no key matches.
     */
    static class NotificationText {
        int stringResId;
        String text;
        /**
         * Format arguments for text, from parsed JSON or the fallback array; null means the string
         * is shown unformatted.
         */
        String[] args;

        /**
         * Fills this object from a primary key and a JSON argument string, using defaultText and
         * defaultArgs as fallbacks, and returns this same object.
         */
        NotificationText populate(Context context, String contentKey, String contentArgs, String defaultText, String[] defaultArgs) {
            // The arguments are parsed first, so resolveText can format them into the text.
            parseArgs(contentArgs, defaultArgs);
            // StringUtils.coalesce chooses between the data-map key and the fallback key before
            // the two-step lookup.
            resolveText(context, StringUtils.coalesce(contentKey, defaultText));
            return this;
        }

        /**
         * A present contentArgs string wins over defaultArgs, even when it fails to parse.
         */
        void parseArgs(String contentArgs, String[] defaultArgs) {
            if (contentArgs != null) {
                try {
                    // Expects JSON array text; for example ["85","Civic"] gives args of length 2
                    // holding 85 and Civic.
                    JSONArray ja = new JSONArray(contentArgs);
                    args = new String[ja.length()];
                    for (int i = 0; i < ja.length(); i++) {
                        // Each element is cast to String, so the elements are expected to be JSON
                        // strings.
                        args[i] = (String) ja.get(i);
                    }
                } catch (JSONException e) {
                    // A JSONException is logged and swallowed, and defaultArgs is not used in its
                    // place.
                    Logger.error(e, LOG_TAG, "Parse push notification arguments");
                }
            } else {
                // With no JSON string, the fallback array is taken as given and may be null.
                args = defaultArgs;
            }
        }

        // Known keys map to bundled strings; any other key is looked up as a string resource by name.
        void resolveText(Context context, String textKey) {
            // The bundled table is tried first; a null key gives 0 here and again in
            // getResourceId.
            stringResId = getMessageStringResId(textKey);
            if (stringResId == 0) {
                // The fallback uses textKey as received, not its normalized form, as the string
                // resource name.
                stringResId = getResourceId(context, textKey, "string");
            }
            // When neither lookup matches, including for a null key, text keeps its previous
            // value. Arguments that do not fit the string's placeholders leave it unformatted.
            if (stringResId != 0) {
                // The unformatted string is stored first, so text is set even if formatting
                // throws.
                text = context.getString(stringResId);
                if (args != null) {
                    try {
                        // Cast to Object[] so the array is spread as the format arguments; for
                        // example a string "Trip scored %1$s" with args {"85"} becomes Trip scored
                        // 85, while an empty args array makes getString throw
                        // MissingFormatArgumentException, a subclass of IllegalFormatException.
                        text = context.getString(stringResId, (Object[]) args);
                    } catch (IllegalFormatException e) {
                        Logger.error(e, LOG_TAG, "Format push notification text");
                    }
                }
            }
        }
    }
}
