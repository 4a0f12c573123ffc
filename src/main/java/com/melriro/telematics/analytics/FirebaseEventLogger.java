/*
 * Implements Navigator as an analytics sink: many of its callbacks turn into Firebase Analytics
 * events rather than navigation or UI work. Event parameters are either built as a JSONObject and
 * flattened into one Bundle string by the private logEvent, or put straight into a Bundle for the
 * "driving_alerts" and "request" events. A TripDataCollector supplies battery and charger state
 * and filter JSON. It also decides whether some parameterless events must wait for remote
 * analytics settings before they are sent. selectItem links the consent state to Firebase
 * collection and saves the chosen code in per-user SharedPreferences, which getAppVersionCode
 * reads back.
 */
package com.melriro.telematics.analytics;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.melriro.telematics.setup.StringResourceIds;
import com.melriro.telematics.IntegerConfig;
import com.melriro.telematics.drawable.ViewIds;
import com.melriro.telematics.data.Automobiles;
import com.melriro.telematics.data.activation.SessionManager;
import com.melriro.telematics.logbook.filter.model.LogbookFilter;
import com.melriro.telematics.navigation.Navigator;
import com.melriro.telematics.preferences.manager.RemoteSettingsManager;
import com.melriro.telematics.profile.UserProfile;
import com.melriro.telematics.tripdetection.TripDetectionManager;
import com.melriro.telematics.tripdetection.TripManager;

import java.util.Date;

import org.json.JSONObject;

public final class FirebaseEventLogger extends AnalyticsLoggerBase implements Navigator {
    /**
     * Supplies battery level, charger state, filter JSON and the remote-settings check used by
     * logEventIfEnabled.
     */
    private final TripDataCollector tripDataCollector;

    /**
     * Kept for calls that get no context from the caller: logEventIfEnabled, selectItem and the
     * logout branch of startScreen.
     */
    private final Context context;
    /**
     * Injected instance that receives the events; launchLogin is the only method that looks up its
     * own instance instead.
     */
    private final FirebaseAnalytics firebaseAnalytics;

    public FirebaseEventLogger(Context context, FirebaseAnalytics firebaseAnalytics) {
        super(context);

        this.context = context;
        this.firebaseAnalytics = firebaseAnalytics;
        // Created here rather than injected, so each logger owns its own collector.
        this.tripDataCollector = new TripDataCollector();
    }

    @Override
    public void setProfile(final UserProfile userProfile) {
        // Sends a parameterless "create_user" through logEventIfEnabled, so the event may wait for
        // remote settings or be dropped if they fail to load.
        logEventIfEnabled("create_user");
    }

    @Override
    public void launchLogin(Context context, Activity activity, String title) {

        // All three values must be present; if any is null, no screen is reported and the call
        // returns quietly.
        if (activity != null && context != null && title != null) {
            // Uses the instance for the passed context rather than the injected field.
            FirebaseAnalytics.getInstance(context).setCurrentScreen(activity, title, null);
        }
    }

    @Override
    public void startScreen(int screenRes, Bundle bundle) {
        // Chained comparisons of the resource id pick one per-screen logger; an id that matches
        // none of them logs nothing.
        if (screenRes == ViewIds.screen_about) {
            logAboutScreen();
        } else if (screenRes == ViewIds.screen_dashboard) {
            logDashboardScreen();
        } else if (screenRes == ViewIds.screen_discount) {
            logDiscountScreen();
        } else if (screenRes == ViewIds.screen_faq) {
            logFaqScreen();
        } else if (screenRes == ViewIds.screen_feedback) {
            logFeedbackScreen();
        } else if (screenRes == ViewIds.screen_findmycar) {
            logFindMyCarScreen();
        } else if (screenRes == ViewIds.screen_incident) {
            logIncidentScreen();
        } else if (screenRes == ViewIds.screen_leaderboard) {
            logLeaderboardScreen();
        } else if (screenRes == ViewIds.screen_logbook) {
            logLogbookScreen();
        } else if (screenRes == ViewIds.screen_profile) {
            logProfileScreen();
        } else if (screenRes == ViewIds.screen_roadside) {
            logRoadsideScreen();
        } else if (screenRes == ViewIds.screen_service) {
            logServiceScreen();
        } else if (screenRes == ViewIds.screen_settings) {
            logSettingsScreen();
        } else if (screenRes == ViewIds.screen_vehicle) {
            // The vehicle name is optional: a null bundle, or a bundle with no parcel under
            // PARCEL_KEY, passes null to logVehicleScreen.
            Automobiles.Vehicle vehicle = null;
            if (bundle != null) {
                vehicle = bundle.getParcelable(Automobiles.Vehicle.PARCEL_KEY);
            }

            logVehicleScreen(vehicle != null ? vehicle.getName() : null);
        } else if (screenRes == ViewIds.screen_logout) {
            // Sign-out reports how many trips the detector has discarded, read from the
            // TripManager singleton at this moment, as pending_trip_count of user_sign_out.
            TripManager tripManager = TripManager.getInstance(context);
            TripDetectionManager tripDetectionManager = tripManager.getTripDetector();
            int discardedTripCount = tripDetectionManager.getDiscardedTripCount();
            logSignOut(discardedTripCount);
        }
    }

    /**
     * Flattens the JSON into one string parameter: details {"trip_id":"42"} give content_type
     * "json" and content "{\"trip_id\":\"42\"}". Null details send an empty Bundle, which is how
     * the parameterless events further down are logged.
     */
    private void logEvent(final String eventName, final JSONObject details) {
        final Bundle params = new Bundle();

        if (details != null) {
            params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "json");
            params.putString("content", details.toString());
        }

        firebaseAnalytics.logEvent(eventName, params);
    }

    @Override
    public void showProgress() {

    }

    @Override
    public void logEvent(String eventName, String value) {
        // Each call logs one event named "request", and the caller's event name becomes the SOURCE
        // parameter: ("login", "ok") sends request with source "login", content_type "request" and
        // value "ok".
        final Bundle params = new Bundle();

        params.putString(FirebaseAnalytics.Param.SOURCE, eventName);
        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "request");
        params.putString(FirebaseAnalytics.Param.VALUE, value);

        firebaseAnalytics.logEvent("request", params);
    }

    @Override
    public void goBack() {
        // Records a geofence save as a "driving_alerts" event; the alert methods below share this
        // event name and differ only in ITEM_NAME and the value they attach.
        final String geofence_save = "geofence_save";
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, geofence_save);
        bundle.putString("content", "save");
        firebaseAnalytics.logEvent("driving_alerts", bundle);
    }

    @Override
    public void setScreenTitle(String value) {
        try {
            // The value is logged as trip_id of a "trip_view" event.
            JSONObject details = new JSONObject();
            details.put("trip_id", value);
            logEvent("trip_view", details);
        } catch (Throwable t) {
            // rethrow always throws, so the throw keyword only satisfies the compiler; a
            // JSONException from put leaves the method unchecked.
            throw rethrow(t);
        }
    }

    @Override
    public void showToast(String message) {

    }

    @Override
    public void showPrompt(String message) {

    }

    @Override
    public void showFormattedMessage(String formatted, Object... args) {

    }

    @Override
    public void selectTab(int position) {
        try {
            // The tab position is sent as the integer duration of
            // "saved_snooze_using_time_setting".
            JSONObject details = new JSONObject();
            details.put("duration", position);
            logEvent("saved_snooze_using_time_setting", details);
        } catch (Throwable t) {
           // rethrow throws by itself, so this catch ends the same way as the ones written as
           // throw rethrow(t).
           rethrow(t);
        }
    }

    @Override
    public int getSelectedTab() {
        return 0;
    }

    @Override
    public void scheduleReminder(Context context, String reason, String tripId, long tripDuration, boolean isCharging) {
        try {
            // Builds the "end" variant of "trip_taken"; battery level and charger state are
            // sampled at call time through the passed context, not the stored one.
            JSONObject details = new JSONObject();
            details.put("trip_ID", reason);
            details.put("type", "end");
            details.put("trip_end_reason", tripId);
            details.put("trip_uration", tripDuration);
            details.put("battery_charge_level", tripDataCollector.getBatteryLevel(context));
            details.put("is_charger_plugged_in", tripDataCollector.isChargerPluggedIn(context));
            details.put("is_bluetooth_verified", isCharging);
            logEvent("trip_taken", details);
        } catch (Throwable t) {
            rethrow(t);
        }
    }

    @Override
    public void openSettings(Context context, String reason) {
        try {
            // Logs the "start" variant of "trip_taken" with the trip_ID value and the current
            // battery level; scheduleReminder logs the matching end variant.
            JSONObject details = new JSONObject();
            details.put("trip_ID", reason);
            details.put("type", "start");
            details.put("battery_charge_level", tripDataCollector.getBatteryLevel(context));
            logEvent("trip_taken", details);
        } catch (Throwable t) {
            rethrow(t);
        }
    }

    @Override
    public void openDetails(String profileId) {

    }

    @Override
    public void finishAll() {

    }

    @Override
    public void clearBackStack() {

    }

    @Override
    public void showEmptyState() {

    }

    @Override
    public void refreshList() {

    }

    @Override
    public void refreshScreen() {

    }

    @Override
    public void showHome() {

    }

    @Override
    public void hideKeyboard() {

    }

    @Override
    public boolean isSignedIn() {
        return true;
    }

    @Override
    public void showDialog(String title, String message) {
        final String alert_cornering = "alert_cornering";
        // Reports a cornering alert: the title goes under "content" with item name
        // alert_cornering.
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, alert_cornering);
        bundle.putString("content", title);
        firebaseAnalytics.logEvent("driving_alerts", bundle);
    }

    @Override
    public void dismissDialog() {

    }

    @Override
    public void toggleLateNightAlerts(final String value) {
        final String alert_toggle_late_night_alerts = "alert_toggle_late_night_alerts";
        // Bundle is a map, so the order of the two puts does not matter; the value arrives as
        // "content" like the other alert toggles.
        Bundle bundle = new Bundle();
        bundle.putString("content", value);
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, alert_toggle_late_night_alerts);
        firebaseAnalytics.logEvent("driving_alerts", bundle);
    }

    @Override
    public void toggleAllAlerts(final String value) {
        final String alert_toggle_all_alerts = "alert_toggle_all_alerts";
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, alert_toggle_all_alerts);
        bundle.putString("content", value);
        firebaseAnalytics.logEvent("driving_alerts", bundle);
    }

    @Override
    public void trackScreen(String title, String message) {
        final String alert_acceleration = "alert_acceleration";
        // Reports an acceleration alert with the title as "content".
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, alert_acceleration);
        bundle.putString("content", title);
        firebaseAnalytics.logEvent("driving_alerts", bundle);
    }

    @Override
    public void saveData(String title, String message) {
        final String alert_braking = "alert_braking";
        // Reports a braking alert with the title as "content".
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, alert_braking);
        bundle.putString("content", title);
        firebaseAnalytics.logEvent("driving_alerts", bundle);
    }

    @Override
    public void sendFeedback(String value, String message) {
        final String alert_speed = "alert_speed";
        // Reports a speed alert with the value as "content".
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, alert_speed);
        bundle.putString("content", value);
        firebaseAnalytics.logEvent("driving_alerts", bundle);
    }

    @Override
    public void sendEmail(String value, String message) {
        final String alert_set_time_for_late_night_alerts = "alert_set_time_for_late_night_alerts";
        // Records the late-night alert time setting with the value as "content".
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, alert_set_time_for_late_night_alerts);
        bundle.putString("content", value);
        firebaseAnalytics.logEvent("driving_alerts", bundle);
    }

    public void logSignOut(int pendingTripCount) {
        try {
            // The count is written as a JSON number under pending_trip_count of user_sign_out;
            // startScreen's logout branch feeds it the discarded-trip count.
            JSONObject details = new JSONObject();
            details.put("pending_trip_count", pendingTripCount);
            logEvent("user_sign_out", details);
        } catch (Throwable t) {
            rethrow(t);
        }
    }

    @Override
    public void launchScreenForResult(Context context, int code) {

        // The preferences file is named by the loaded user id, so each user keeps their own code;
        // the key is the app-usage preference string plus "_firebase", the same key
        // getAppVersionCode reads.
        SharedPreferences prefs = context.getSharedPreferences(SessionManager.loadUserId(context), Context.MODE_PRIVATE);
        // apply updates memory at once and writes to disk in the background, so a read through the
        // same preferences right after sees the new value.
        prefs.edit()
            .putInt(context.getString(StringResourceIds.key_app_usage_pref) + "_firebase", code)
            .apply();
    }

    @Override
    public int getAppVersionCode(Context context) {
        // Returns the code saved by launchScreenForResult for the current user, or the integer
        // config resource until one has been saved.
        SharedPreferences prefs = context.getSharedPreferences(SessionManager.loadUserId(context), Context.MODE_PRIVATE);
        return prefs.getInt(context.getString(StringResourceIds.key_app_usage_pref) + "_firebase", context.getResources().getInteger(IntegerConfig.config_analytics_app_usage_key));
    }

    @Override
    public void openCategory(String packageName) {
        // Logs the value as "role" of "trip_edit"; openLink and openMap log the same event under
        // the keys purpose and mot.
        logEventWithField(packageName, "role", "trip_edit");
    }

    @Override
    public void setLoading(boolean value) {
        try {
            // The flag goes into view_driver_profile_user_statistic as a JSON boolean.
            JSONObject details = new JSONObject();
            details.put("own_sttatistic", value);
            logEvent("view_driver_profile_user_statistic", details);
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    @Override
    public void openProfile(String content) {

    }

    @Override
    public void reload() {

    }

    @Override
    public void showSplash() {

    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void onRetry() {

    }

    @Override
    public void showNoNetwork() {

    }

    @Override
    public void setStartDate(Date date) {

    }

    @Override
    public void setEndDate(Date date) {

    }

    public void logAboutScreen() {

    }

    public void logDiscountScreen() {

    }

    public void logRoadsideScreen() {

    }

    public void logServiceScreen() {

    }

    public void logDashboardScreen() {

    }

    public void logFaqScreen() {

    }

    public void logFeedbackScreen() {

    }

    public void logFindMyCarScreen() {

    }

    public void logIncidentScreen() {

    }

    public void logLeaderboardScreen() {

    }

    public void logLogbookScreen() {

    }

    public void logProfileScreen() {

    }

    public void logSettingsScreen() {

    }

    public void logVehicleScreen(String vehicleName) {

    }

    @Override
    public void signOut() {

    }

    @Override
    public void applyFilter(LogbookFilter filter) {
        // toJson can return null for a filter, and then no logbook_filter event is sent.
        JSONObject details = tripDataCollector.toJson(filter);

        if(details != null) {
            logEvent("logbook_filter", details);
        }
    }

    @Override
    public void resetFilters() {

    }

    @Override
    public void selectItem(int code) {
        // The base class handles the code first, and the code is then saved for this user;
        // consentState is read only after both steps.
        super.selectItem(code);
        launchScreenForResult(context, code);

        // Collection is on only for the On and Anonymous states; any other state, or null, turns
        // it off. Anonymous enables collection, while a null state takes the else branch and
        // disables it.
        if (consentState != null) {
            switch (consentState) {
                case On:
                case Anonymous:
                    firebaseAnalytics.setAnalyticsCollectionEnabled(true);
                    break;
                default:
                    firebaseAnalytics.setAnalyticsCollectionEnabled(false);
                    break;
            }
        } else {
            firebaseAnalytics.setAnalyticsCollectionEnabled(false);
        }
    }

    @Override
    public void closeDrawer() {

    }

    @Override
    public void openDrawer() {
        // Sends "snooze_end_trip" through logEventIfEnabled, so, like create_user, it can be
        // delayed or dropped.
        logEventIfEnabled("snooze_end_trip");
    }

    @Override
    public void openLink(String purpose) {
        logEventWithField(purpose, "purpose", "trip_edit");
    }

    @Override
    public void openMap(String value) {
        logEventWithField(value, "mot", "trip_edit");
    }

    @Override
    public void selectVehicle(String item) {
        final String alert_toggle_geofence_alerts = "alert_toggle_geofence_alerts";
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, alert_toggle_geofence_alerts);
        // Unlike the other driving_alerts methods, the item goes under the VALUE parameter rather
        // than "content".
        bundle.putString(FirebaseAnalytics.Param.VALUE, item);
        firebaseAnalytics.logEvent("driving_alerts", bundle);
    }

    @Override
    public void showSnackbar(String message) {
        try {
            JSONObject details = new JSONObject();
            // The message string is sent as user_id of user_bt_confirm.
            details.put("user_id", message);
            logEvent("user_bt_confirm", details);
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    @Override
    public void setSwipeEnabled(boolean enabled, boolean isFirstLaunch) {
        try {
            // Both flags are logged on "user_sign_in" as JSON booleans: the first as
            // is_recording_phone, the second as is_recording_phone_changed.
            JSONObject details = new JSONObject();
            details.put("is_recording_phone", enabled);
            details.put("is_recording_phone_changed", isFirstLaunch);
            logEvent("user_sign_in", details);
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    @Override
    public void setMenuState(boolean detailsVisible, int odometerValue) {
        try {
            // Sends the flag as upload and the integer as odometer_value of an "odometer" event.
            JSONObject details = new JSONObject();
            details.put("upload", detailsVisible);
            details.put("odometer_value", odometerValue);
            logEvent("odometer", details);
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    @Override
    public void setBackEnabled(boolean photoSet) {
        try {
            JSONObject details = new JSONObject();
            details.put("is_photo_changed", photoSet);
            logEvent("user_edited_driver_profile", details);
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    @Override
    public void logTermsClicked() {
        // The cast selects the JSON overload, since a bare null would match both logEvent(String,
        // JSONObject) and logEvent(String, String); null details mean an empty Bundle.
        logEvent("about_terms", (JSONObject) null);
    }

    @Override
    public void logPrivacyClicked() {
        logEvent("about_privacy", (JSONObject) null);
    }

    @Override
    public void logPatentsClicked() {
        logEvent("about_patents", (JSONObject) null);
    }

    @Override
    public void logIncidentReportSent() {
        logEvent("incident_report_sent", (JSONObject) null);
    }

    @Override
    public void logLogbookLoadMore() {
        logEvent("logbook_load_more", (JSONObject) null);
    }

    @Override
    public void logPersonalLeaderboardSelected() {
        logEvent("leaderboard_personal_selected", (JSONObject) null);
    }

    @Override
    public void logPublicLeaderboardSelected() {
        logEvent("leaderboard_public_selected", (JSONObject) null);
    }

    @Override
    public void logSnoozeDuration(int hours) {
        // The hours are turned into text first, so they arrive as a JSON string: 3 becomes
        // {"duration_hours":"3"} on "snooze".
        logEventWithField(String.valueOf(hours), "duration_hours", "snooze");
    }

    @Override
    public void onUserChartExpanded(boolean ownChart) {
        // The boolean is sent as text too, so true arrives as own_chart "true".
        logEventWithField(String.valueOf(ownChart), "own_chart", "driver_profile_chart_expanded");
    }

    @Override
    public void onVehicleChartExpanded() {
        logEvent("vehicle_profile_chart_expanded", (JSONObject) null);
    }

    @Override
    public void setPostalCode(String postalCode) {
        // The postal code is logged as entered, under postal_code of "service_location_search".
        logEventWithField(postalCode, "postal_code", "service_location_search");
    }

    @Override
    public void trackCallTapped() {
        logEvent("service_location_call", (JSONObject) null);
    }

    @Override
    public void trackDirectionsTapped() {
        logEvent("service_location_directions", (JSONObject) null);
    }

    @Override
    public void trackRoadsideAssistanceOpened() {
        logEvent("roadside_assistance_opened", (JSONObject) null);
    }

    @Override
    public void trackServiceLocationTapped() {
        logEvent("service_location_opened", (JSONObject) null);
    }

    @Override
    public void trackSnoozeClicked() {
        logEvent("snooze_clicked", (JSONObject) null);
    }

    @Override
    public void trackTripDetails(String driverId) {
        // The driver id becomes the driver_id field of "trip_details".
        logEventWithField(driverId, "driver_id", "trip_details");
    }

    @Override
    public void trackTroubleCodeOpened() {
        logEvent("trouble_code_opened", (JSONObject) null);
    }

    @Override
    public void trackTroubleCodeShown(String code) {
        logEventWithField(code, "code", "trouble_code_shown");
    }

    @Override
    public void trackVehicleHealthViewed() {
        logEvent("vehicle_health_viewed", (JSONObject) null);
    }

    @Override
    public void trackDriverTripDate(Date date) {
        // The date is sent as epoch milliseconds in text form; a null date throws
        // NullPointerException before anything is logged.
        logEventWithField(String.valueOf(date.getTime()), "date", "driver_profile_trip_date");
    }

    @Override
    public void trackVehicleTripDate(Date date) {
        logEventWithField(String.valueOf(date.getTime()), "date", "vehicle_profile_trip_date");
    }

    public final FirebaseAnalytics getFirebaseAnalytics() {
        // Used by the remote-settings callback in logEventIfEnabled to reach the injected
        // instance.
        return this.firebaseAnalytics;
    }

    /**
     * Wraps one string field in a JSON object and passes it to the private logEvent. Arguments
     * come in the order value, key, event name, and every call above passes a literal key.
     */
    private void logEventWithField(String value, String key, String eventName) {
        try {
            JSONObject details = new JSONObject();
            details.put(key, value);
            logEvent(eventName, details);
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    private void logEventIfEnabled(final String eventName) {
        // When the collector asks for remote settings, the event is sent only after the download
        // reports success, and a failed load logs an info line and drops it. Otherwise the event
        // is sent at once; either way it has no parameters.
        if (tripDataCollector.shouldLoadRemoteSettings(context)) {
            RemoteSettingsManager manager = new RemoteSettingsManager(context);
            manager.downloadAnalyticsCapabilities(new RemoteSettingsManager.OnSettingsLoadFinished() {
                @Override
                public void onLoaded() {
                    // Runs inside the anonymous callback, so the instance is reached through the
                    // getter.
                    getFirebaseAnalytics().logEvent(eventName, null);
                }

                @Override
                public void onLoadFailed(int status) {
                    Log.i("ENABLE_ANALYTICS_GLOBAL", "onError: Not found");
                }
            });
        } else {
            firebaseAnalytics.logEvent(eventName, null);
        }
    }

    // Throws the given throwable unchanged, without declaring checked exceptions.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // Erasure turns the cast to T into nothing at run time, so any throwable passes through;
        // the RuntimeException return type is never produced but lets callers write throw
        // rethrow(t).
        throw (T) thrown;
    }
}
