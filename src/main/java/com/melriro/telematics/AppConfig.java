/*
 * Gives the rest of the app one place to read its settings, through a singleton created on first
 * use and bound to the application context. Keyed values come from an ordered list of ConfigSource
 * objects, where the first source that has a key wins. Sources added with addProvider go to the
 * front, and the remote source is placed just before the last entry, which is the resource-backed
 * source. fetchConfig takes a ConfigSnapshot, reapplies injected properties, can activate remote
 * config, and diffs the result; while the callback runs, the changed values sit ahead of every
 * other source. Most other methods read Android resources or the session's UserProfile directly,
 * some firmware and rewards getters cache their last non-empty value in SharedPreferences, and
 * navigation needs setScreenRouter to have been called first.
 */
package com.melriro.telematics;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.melriro.telematics.setup.StringResourceIds;
import com.melriro.telematics.config.ConfigChanges;
import com.melriro.telematics.config.ConfigKey;
import com.melriro.telematics.config.ConfigSnapshot;
import com.melriro.telematics.config.ConfigSource;
import com.melriro.telematics.config.ContextConfigSource;
import com.melriro.telematics.config.RemoteConfigSource;
import com.melriro.telematics.data.Automobiles;
import com.melriro.telematics.data.AccountHelper;
import com.melriro.telematics.data.activation.SessionManager;
import com.melriro.telematics.navigation2.SidenavBuilder;
import com.melriro.telematics.preferences.LengthUnits;
import com.melriro.telematics.preferences.manager.LocalSettingsManager;
import com.melriro.telematics.profile.UserProfile;
import com.melriro.telematics.screens.sidenav.ScreenIntentFactory;
import com.melriro.utility.android.DeviceInfo;
import com.melriro.utility.android.PreferenceHelper;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.apache.commons.collections4.Predicate;

/**
 * Represents the application configuration system.
 */
public class AppConfig {

    /**
     * Log tag used by the debug logs of the SharedPreferences-cached getters further down.
     */
    private static final String TAG = "h0";

    /**
     * Features that can be locked through the app resources.
     */
    public enum Feature {
        DASHBOARD,
        LOGBOOK,
        DISCOUNT,
        LEADERBOARD,
        FIND_MY_CAR,
        VEHICLES,
        GUEST_DRIVER,
        SERVICE_LOCATIONS,
        INCIDENT_ASSISTANT,
        ROADSIDE_ASSISTANCE,
        TRIP_PURPOSE,
        LEADERBOARD_FILTER,
        BLUETOOTH_ASSIST,
        LEADERBOARD_FILTER_VEHICLE_MAKE,
        LEADERBOARD_FILTER_VEHICLE_MODEL,
        PARKING,
        VOICE_ALERTS;

        /**
         * Retrieves the corresponding enum for the specified string.
         */
        public static Feature fromString(String s) {
            // Compares against each constant's name ignoring case, so "find_my_car" yields
            // FIND_MY_CAR. A string that matches no constant makes the loop finish and return
            // null, and a null argument throws NullPointerException at the first comparison.
            for (Feature ele: Feature.values()) {
                if (s.equalsIgnoreCase(ele.toString())) {
                    return ele;
                }
            }
            return null;
        }
    }

    /**
     * getActivationMethod and getGuestActivationMethod map the integer codes 0, 1 and 2 to these
     * constants in declaration order.
     */
    public enum ActivationMethod {
        POLICY_NUMBER, PHONE_NUMBER, EMAIL
    }

    public static enum DataCollectionMode {
        VEHICLE_BASED,
        DRIVER_BASED
    }

    /**
     * Receives the keys whose values differ between the snapshot taken in fetchConfig and this
     * instance after reapplication. While it runs, lookups through getStringValue and
     * getBooleanValue see those changed values before any other source.
     */
    interface ConfigCallback {
        void onConfigLoaded(ConfigChanges changes);
    }

    protected final Context context;
    /**
     * Ordered by priority: each lookup stops at the first source whose hasValue is true, so index
     * 0 shadows every later entry for a key they both hold.
     */
    private List<ConfigSource> providers;

    // SharedPreferences file caching the last non-empty config values.
    private String prefsName = "com.telematics.device_settings";

    private SidenavBuilder screenRouter;
    /**
     * Tracks whether a RemoteConfigSource is in providers. setRemoteConfigActivated keeps the flag
     * and the list in step, and applyConfig activates remote values only while it is true.
     */
    private boolean remoteConfigActivated = false;

    /**
     * Package-visible, so code in this package can replace or clear the singleton; getInstance
     * builds a new one only while this is null.
     */
    static AppConfig instance;

    /**
     * Returns the shared instance.
     */
    public static AppConfig getInstance(Context context) {
        // Lazy creation without locking. The first caller's application context is kept for the
        // life of the instance, so on later calls the context argument is not used at all.
        if (instance == null) {
            instance = new AppConfig(context.getApplicationContext());
        }
        return instance;
    }

    AppConfig(Context context) {
        this.context = context;

        // The resource source added next is at first the only element, and it stays last because
        // every later insertion is at index 0 or at size() - 1.
        this.providers = new ArrayList<ConfigSource>();
        // Resource-backed source; sources added later go in front of it
        this.providers.add(0, new ContextConfigSource(this.context));
        // Injected settings count from the start, so the first fetchConfig does not report them
        // as a change of the portal URL.
        new InjectedPropertiesSource(this.context).applyTo(this);
    }

    /**
     * Adds the specified source in front of the other sources.
     */
    public void addProvider(InjectedPropertiesSource source) {
        // Inserting at index 0 means the most recently added source overrides all earlier ones for
        // any key it has a value for.
        this.providers.add(0, source);
    }

    /**
     * @see com.melriro.telematics.AppConfig#addProvider(InjectedPropertiesSource)
     */
    public void removeProvider(InjectedPropertiesSource source) {
        // Uses List.remove(Object), which drops the first equal element; if source is not in the
        // list, nothing changes.
        this.providers.remove(source);
    }

    /**
     * For each changed key, copies the second element of its change pair, cast to String, into a
     * new property source, then registers that source at the front of providers. The caller must
     * remove it again. A second element that is not a String makes the cast throw
     * ClassCastException.
     */
    private InjectedPropertiesSource buildConfigSnapshot(ConfigChanges changes) {
        InjectedPropertiesSource snapshot = new InjectedPropertiesSource();
        for (ConfigKey changed : changes.getChangedKeys()) {
            snapshot.setProperty(changed, (String) changes.getChange(changed).second);
        }
        this.addProvider(snapshot);

        return (InjectedPropertiesSource) snapshot;
    }

    /**
     * Applies the config and reports the changed values to the callback.
     */
    public void fetchConfig(ConfigCallback callback) {
        // Created before applyConfig reapplies the injected properties; applyConfig then diffs
        // this snapshot against the instance.
        final ConfigSnapshot snapshot = new ConfigSnapshot(this);
        applyConfig(snapshot, callback);
    }

    /**
     * Reapplies injected properties read from the context, activates remote values if the remote
     * source is on, diffs against the snapshot, then notifies. With a null callback the first
     * three steps still run, but no temporary change source is added.
     */
    void applyConfig(ConfigSnapshot snapshot, ConfigCallback callback) {
        final Context context = this.getContext();
        InjectedPropertiesSource snapshot2 = new InjectedPropertiesSource(context);
        snapshot2.applyTo(this);

        // The Task that activate() returns is not awaited, so the diff below runs straight after
        // the call is made.
        if (this.remoteConfigActivated) {
            Log.i("Firebase", "Activating config");
            // Call activate so the remote values may be picked up and available.
            com.google.firebase.remoteconfig.FirebaseRemoteConfig.getInstance().activate();
        }

        // Produce a collection of property name/value pairs that have changed.
        ConfigChanges changes = snapshot.diffAgainst(this);

        if (callback != null) {
            // Put the changed values in front of the other sources while the callback runs.
            InjectedPropertiesSource changeSnapshot = this.buildConfigSnapshot (changes);
            // removeProvider below runs only when onConfigLoaded returns normally. An exception
            // thrown from the callback leaves the change source at the front of providers.
            callback.onConfigLoaded(changes);
            this.removeProvider(changeSnapshot);
        }
    }

    public Context getContext(){
        return context;
    }

    public boolean getBooleanValue(ConfigKey key) {
        // Walks the live list in priority order and returns the first answer it finds. If no
        // source has the key it throws IllegalStateException rather than falling back to a
        // default.
        for (ConfigSource provider: this.providers) {
            if (provider.hasValue(key)) {
                return provider.getBoolean(key);
            }
        }

        throw new IllegalStateException("no providers offered a value for key " + key);
    }

    public String getStringValue(ConfigKey key) {
        // Iterates over a copy, so sources added to or removed from providers during the loop do
        // not affect this lookup. Null entries are skipped.
        for (ConfigSource provider: new ArrayList<>(this.providers)) {
            if (provider != null && provider.hasValue(key)) {
                return provider.getString(key);
            }
        }

        throw new IllegalStateException("no providers offered a value for key " + key);
    }

    public int getDefaultMaxPoints() {
        return 40;
    }

    /**
     * Only MOBILE yields DRIVER_BASED. OBD, any other type, and the case where no profile is saved
     * all yield VEHICLE_BASED.
     */
    public DataCollectionMode getDataCollectionMode() {
        UserProfile userProfile = SessionManager.getInstance().loadUserProfile(context);

        if (userProfile != null) {
            UserProfile.DATA_COLLECTION_TYPE_ENUM collectionType = userProfile.getDataCollectionType();

            // A null collection type would throw NullPointerException here, because a switch on an
            // enum dereferences its value.
            switch (collectionType) {
                case OBD:
                    return DataCollectionMode.VEHICLE_BASED;
                case MOBILE:
                    return DataCollectionMode.DRIVER_BASED;
                default:
                    return DataCollectionMode.VEHICLE_BASED;
            }
        }
        return DataCollectionMode.VEHICLE_BASED;
    }

    /**
     * True unless the profile's data collection type is MOBILE: the dashboard then shows one
     * vehicle's data at a time, chosen in its vehicle spinner, instead of the driver's.
     */
    public boolean isVehicleBased() {
        return getDataCollectionMode() == DataCollectionMode.VEHICLE_BASED;
    }

    /**
     * A saved profile with a type other than UNKNOWN decides on its own. With no profile, or an
     * UNKNOWN type, the config_mobile_data_collection_always_on resource answers instead. A null
     * type passes the UNKNOWN check and then returns false. This method is separate from
     * getDataCollectionMode and isVehicleBased.
     */
    public boolean isMobileDataCollection() {
        UserProfile userProfile = SessionManager.getInstance().loadUserProfile(context);
        if(userProfile != null) {
            UserProfile.DATA_COLLECTION_TYPE_ENUM collectionType = userProfile.getDataCollectionType();
            if (collectionType != UserProfile.DATA_COLLECTION_TYPE_ENUM.UNKNOWN) {
                return collectionType == UserProfile.DATA_COLLECTION_TYPE_ENUM.MOBILE;
            }
        }
        return context.getResources().getBoolean(FeatureFlags.config_mobile_data_collection_always_on);
    }

    public boolean isObdDataCollection() {
        return SessionManager.getInstance().isObdDataCollection(context);
    }

    /**
     * The gateway URL (heartbeat, uploads).
     */
    public String getSettingsKeyA() {
        return SessionManager.getInstance().getNotifier().getGatewayUrl(context);
    }

    /**
     * The portal URL, base of every REST path and of the sign-in.
     */
    public String getSettingsKeyB() {
        return SessionManager.getInstance().getNotifier().getPortalUrl(context);
    }

    public boolean isLinearAccelerationEnabled() {
        return context.getResources().getBoolean(FeatureFlags.linear_acceleration);
    }

    /**
     * Returns false whenever no profile is saved.
     */
    public boolean isTraining() {
        UserProfile userProfile = SessionManager.getInstance().loadUserProfile(context);
        if (userProfile != null) {
            return userProfile.isTraining();
        }
        return false;
    }

    /**
     * Upload is allowed only when the driver-learning card is not disabled, the saved profile is
     * not OBD, and isTraining() is true. For example, a MOBILE profile in training gives true. An
     * OBD profile gives false even while training, and having no profile gives false because
     * isTraining() then returns false.
     */
    public boolean isTripUploadAllowed() {
        boolean canUploadTrips = !LocalSettingsManager.isDriverLearningCardDisabled(context);
        if(canUploadTrips) {
            UserProfile userProfile = SessionManager.getInstance().loadUserProfile(context);

            if(userProfile!=null) {
                if (userProfile.getDataCollectionType() == UserProfile.DATA_COLLECTION_TYPE_ENUM.OBD) {
                    canUploadTrips = false;
                }
            }
            // Narrows the result to the training state only when no earlier check has already
            // refused the upload.
            if(canUploadTrips)
                canUploadTrips=isTraining();
        }
        return canUploadTrips;
    }

    public boolean isRsaEnabled() {
        return context.getResources().getBoolean(FeatureFlags.enable_rsa);
    }

    public boolean isMarketingContentShown() {
        // Returns false when context is null instead of throwing.
        return context != null && context.getResources().getBoolean(FeatureFlags.show_marketing_content);
    }

    /**
     * Parses the resource string as a double, so "2.1" gives 2.1. A non-numeric string throws
     * NumberFormatException.
     */
    public double getEnrollmentAutomationVersion() {
        String version = context.getResources().getString(StringResourceIds.enrollment_automation_version);
        return Double.parseDouble(version);
    }

    public boolean isDashboardEnabled() {
        return context.getResources().getBoolean(FeatureFlags.enable_dashboard);
    }

    public boolean isWtwDashboardEnabled() {
        return context.getResources().getBoolean(FeatureFlags.wtw_dashboard);
    }

    public boolean isDashboardLeaderboardCardShown() {
        return context.getResources().getBoolean(FeatureFlags.show_dashboard_leaderboard_card);
    }

    public boolean isReleaseNotesCardShown() {
        return context.getResources().getBoolean(FeatureFlags.show_dashboard_release_notes_card);
    }

    public boolean isTop10CardShown() {
        return context.getResources().getBoolean(FeatureFlags.show_dashboard_top10_card);
    }

    public boolean isMonthlyBadgeReminderEnabled() {
        return context.getResources().getBoolean(FeatureFlags.monthly_badge_reminder_enabled);
    }

    public boolean isUpdateVersionCardShown() {
        return context.getResources().getBoolean(FeatureFlags.should_show_update_version_card);
    }

    public boolean isLeaderboardEnabled() {
        // WTW scoring takes precedence: while wtw_scoring is true the leaderboard is off, whatever
        // enable_leaderboard says.
        return !isWtwScoringEnabled() && context.getResources().getBoolean(FeatureFlags.enable_leaderboard);
    }

    public boolean isScoringEnabled() {
        // Always the same value as isWtwScoringEnabled.
        return isWtwScoringEnabled();
    }

    public boolean isPushNotificationEnabled() {
        return context.getResources().getBoolean(FeatureFlags.push_notification_enabled);
    }

    /**
     * Whether this phone makes itself the account's primary device (the one whose trips count)
     * when the portal lists another device as primary.
     */
    public boolean isPrimaryDeviceActivationEnabled() {
        return context.getResources().getBoolean(R.bool.primary_device_activation_enabled);
    }

    /**
     * Returns false and starts nothing when the router has no factory for screenId.
     * setScreenRouter must have run first, because getScreenInfo dereferences screenRouter.
     */
    public boolean startScreen(final Context context, int screenId, Bundle args) {
        ScreenIntentFactory screenInfo = getScreenInfo(screenId);
        if (screenInfo != null) {
            context.startActivity(screenInfo.createIntent(context, args));
        }
        return screenInfo != null;
    }

    public ScreenIntentFactory getScreenInfo(int screenId) {
        return screenRouter.getScreen(screenId);
    }

    public boolean isSelfActivationEnabled() {
        return context.getResources().getBoolean(FeatureFlags.enable_self_activation);
    }

    public boolean isTripNotificationShown() {
        return context.getResources().getBoolean(FeatureFlags.show_trip_notification);
    }

    public boolean isContactUsInFaqShown() {
        return context.getResources().getBoolean(FeatureFlags.show_contact_us_in_faq);
    }

    public boolean isContactUsEnabled() {
        return context.getResources().getBoolean(FeatureFlags.is_contactUs_enabled);
    }

    public boolean isPublicProfileEnabled() {
        return context.getResources().getBoolean(FeatureFlags.enable_public_profile);
    }

    /**
     * Whether the profile editor leaves out the postal code (and its "what is this" hint).
     */
    public boolean isPostalCodeHidden() {
        return context.getResources().getBoolean(R.bool.hide_postal_code);
    }

    public boolean isFaqEnabled() {
        return context.getResources().getBoolean(FeatureFlags.enable_faq);
    }

    public boolean isFaqCardClickEnabled() {
        return context.getResources().getBoolean(FeatureFlags.enable_faq_card_click);
    }

    public boolean isRateAppPromptShown() {
        return context.getResources().getBoolean(FeatureFlags.show_rate_app_prompt);
    }

    public boolean isOptionsMenuShown() {
        return context.getResources().getBoolean(FeatureFlags.show_options_menu);
    }


    public int getRateAppLaterDelayDays() {
        return context.getResources().getInteger(IntegerConfig.rate_app_later_delay_days);
    }

    public int getRateAppFirstPromptDelayDays() {
        return context.getResources().getInteger(IntegerConfig.rate_app_first_prompt_delay_days);
    }

    public int getRateAppMinimumScore() {
        return context.getResources().getInteger(IntegerConfig.rate_app_minimum_score);
    }

    public boolean isFeedbackOpenedInBrowser(){
        return context.getResources().getBoolean(FeatureFlags.openFeedbackInBrowser);
    }

    public boolean isUserProfileEditEnabled() {
        return context.getResources().getBoolean(FeatureFlags.enabled_user_profile_edit);
    }

    public LengthUnits getLengthUnits() {
        // A stored preference wins. Until setLengthUnits has written one, the resource default
        // string is what gets parsed.
        String units = PreferenceHelper.getString(this.context, StringResourceIds.key_settings_lengthUnits, this.context.getString(StringResourceIds.config_defaultUnits_key));
        return LengthUnits.parse(units);
    }

    public void setLengthUnits(LengthUnits units) {
        // Stores units.name(), which getLengthUnits later reads back through LengthUnits.parse.
        PreferenceHelper.putString(this.context, StringResourceIds.key_settings_lengthUnits, units.name());
    }

    public ActivationMethod getActivationMethod() {
        int activationMethod = context.getResources().getInteger(IntegerConfig.activation_method);
        // The codes 0, 1 and 2 select the matching method. Any other integer, such as 7 or -1,
        // falls back to POLICY_NUMBER.
        switch (activationMethod) {
            case 0:
                return ActivationMethod.POLICY_NUMBER;
            case 1:
                return ActivationMethod.PHONE_NUMBER;
            case 2:
                return ActivationMethod.EMAIL;
            default:
                return ActivationMethod.POLICY_NUMBER;
        }
    }

    public boolean isEmptyPolicyNumberHidden() {
        return context.getResources().getBoolean(FeatureFlags.hide_empty_policy_number);
    }

    public boolean isEditLicensePlateEnabled() {
        return context.getResources().getBoolean(FeatureFlags.enable_edit_license_plate);
    }

    public boolean isEulaBrandTitleShown(){
        return context.getResources().getBoolean(FeatureFlags.show_eula_brand_title);
    }

    /**
     * Decided in order. An active account never requires association,
     * MOBILE_WITH_VEHICLE_IDENTIFIER always does, and MOBILE_FLEXIBLE never does. Any other type,
     * or no profile (a null type), falls back to config_vehicleAssociationRequiredForTripUpload.
     * The profile may be loaded twice through the singleton.
     */
    public boolean isVehicleAssociationRequired() {
        boolean isActive = AccountHelper.isAccountActive(context);

        return (isActive) ? false : (AppConfig.getInstance(context).getEnrollmentType() == UserProfile.ENROLLMENT_TYPE_ENUM.MOBILE_WITH_VEHICLE_IDENTIFIER) ? true :
                (AppConfig.getInstance(context).getEnrollmentType() ==UserProfile.ENROLLMENT_TYPE_ENUM.MOBILE_FLEXIBLE) ? false :
                        context.getResources().getBoolean(FeatureFlags.config_vehicleAssociationRequiredForTripUpload);
    }

    public boolean isNonFlexibleEnrollment() {
        UserProfile prof = SessionManager.getInstance().loadUserProfile(context);
        // Returns false when no profile is saved, so "no profile" reads the same as a flexible
        // enrollment.
        return prof != null && prof.getEnrollmentType() != UserProfile.ENROLLMENT_TYPE_ENUM.MOBILE_FLEXIBLE;
    }

    public boolean isEnrollmentIncomplete() {
        // getRewardsUrl also caches a non-empty URL in SharedPreferences as a side effect, and it
        // runs a second time in the final check.
        String rewardsUrl = getRewardsUrl();
        boolean isEnrollmentIncomplete = !org.apache.commons.lang3.StringUtils.isEmpty(rewardsUrl);

        if (context == null)return isEnrollmentIncomplete;

        boolean isEnrolmentIncomplete;
        UserProfile prof = SessionManager.getInstance().loadUserProfile(context);
        // Without a saved profile, only whether the rewards URL is empty decides the result.
        if (prof == null) return isEnrollmentIncomplete;

        // Incomplete needs a non-empty rewards URL and a profile that is not excluded. A profile
        // is excluded when both hold: (the type is not MOBILE_FLEXIBLE, or a role is set and the
        // user is not primary) and (the type is MOBILE_FLEXIBLE, or the user is a secondary
        // driver). With a URL present, a flexible primary user gives true, a flexible non-primary
        // user with a role gives false, a non-flexible secondary driver gives false, and a
        // non-flexible driver who is not secondary gives true.
        isEnrolmentIncomplete = !(org.apache.commons.lang3.StringUtils.isEmpty(getRewardsUrl()) ||
                (prof.getEnrollmentType() != UserProfile.ENROLLMENT_TYPE_ENUM.MOBILE_FLEXIBLE ||
                        prof.getAccountRole() != null && !prof.isUserPrimary()) &&
                (prof.getEnrollmentType() == UserProfile.ENROLLMENT_TYPE_ENUM.MOBILE_FLEXIBLE
                        || prof.isSecondaryDriver()));


        return isEnrolmentIncomplete;
    }

    /**
     * Returns null when no profile is saved, and a null matches no type in the == comparisons
     * callers make.
     */
    public UserProfile.ENROLLMENT_TYPE_ENUM getEnrollmentType() {
        final UserProfile usrProfile = SessionManager.getInstance().loadUserProfile(context);
        if (usrProfile != null) {
            return usrProfile.getEnrollmentType();
        }
        return null;
    }

    public boolean isBeaconAssistEnabled() {
        return context.getResources().getBoolean(FeatureFlags.enable_beacon_assist);
    }

    public boolean isBluetoothAssistEnabled() {
        return context.getResources().getBoolean(FeatureFlags.enable_bluetooth_assist);
    }

    public boolean isBluetoothAssistNegativeButtonHidden() {
        return context.getResources().getBoolean(FeatureFlags.hide_negative_button_bluetooth_assist_dialog);
    }

    public boolean isTripPurposeEnabled() {
        // Listing TRIP_PURPOSE in locked_features turns the feature off even when the resource
        // flag is on. hasFeature only finds locks while the account is active.
        return context.getResources().getBoolean(FeatureFlags.enable_trip_purpose) && !hasFeature(Feature.TRIP_PURPOSE);
    }

    public boolean isDynamicStatusBarColorEnabled() {
        return context.getResources().getBoolean(FeatureFlags.dynamic_status_bar_color);
    }

    public boolean useHoloDialogs() {
        return context.getResources().getBoolean(FeatureFlags.use_holo_dialogs);
    }

    public boolean isOnly24HourClock() {
        return context.getResources().getBoolean(FeatureFlags.enable_only_24_hour_clock);
    }

    public boolean isFrenchLocale() {
        // getDisplayLanguage() names the default language in that language itself, so a French
        // default gives "français" and passes the "fr" prefix test. The test is case-sensitive.
        return Locale.getDefault().getDisplayLanguage().startsWith("fr");
    }

    public boolean isEventScoreEnabled() {
        return context.getResources().getBoolean(FeatureFlags.enable_eventScore);
    }

    public boolean isSnoozeEnabled() {
        return context.getResources().getBoolean(FeatureFlags.enable_snooze);
    }

    public boolean isReconstructedTripLineDistinguished() {
        return context.getResources().getBoolean(FeatureFlags.distinguish_reconstructed_trip_line);
    }

    public boolean isGuestDriverEnabled() {
        return context.getResources().getBoolean(FeatureFlags.enable_guest_driver);
    }

    public boolean isSnoozeInService() {
        return context.getResources().getBoolean(FeatureFlags.is_snooze_in_service);
    }

    public boolean isTripEventsDurationShown() {
        return context.getResources().getBoolean(FeatureFlags.show_duration_for_trip_events);
    }

    public boolean isTrainingProgressBarEnabled() {
        return context.getResources().getBoolean(FeatureFlags.is_training_period_progessBar_enabled);
    }

    public boolean isFindMyCarEnabled() {
        return context.getResources().getBoolean(FeatureFlags.enable_find_my_car);
    }

    public boolean isFindMyCarWithoutVehicleEnabled() {
        return context.getResources().getBoolean(FeatureFlags.enable_find_my_car_without_vehicle);
    }

    public boolean isLocationCheckboxOnboardingEnabled() {
        return context.getResources().getBoolean(FeatureFlags.enable_location_checkbox_onboarding);
    }

    public boolean isAccessMyLocationCheckboxShown() {
        return context.getResources().getBoolean(FeatureFlags.show_checkbox_access_my_location);
    }

    public void setRemoteConfigActivated(boolean enabled, final OnCompleteListener<Void> listener) {
        // A call that asks for the current state returns at once, so the listener is used only on
        // a real switch to enabled; disabling ignores it.
        if (enabled == this.remoteConfigActivated) {
            return;
        }

        final AppConfig config = this;
        Predicate<ConfigSource> predicate = (ConfigSource s) -> {
            return s instanceof RemoteConfigSource;
        };

        if (enabled == true) {
            // size() - 1 places the remote source just before the last entry, the resource-backed
            // source. Remote values therefore override resource values but not sources added with
            // addProvider.
            config.providers.add(config.providers.size() - 1, new RemoteConfigSource(listener));
        } else {
            // filterInverse removes every element the predicate accepts, so all RemoteConfigSource
            // entries are dropped.
            org.apache.commons.collections4.CollectionUtils.filterInverse(config.providers, predicate);
        }

        // Set only after the list has changed, which keeps the flag and the list matching for
        // applyConfig.
        this.remoteConfigActivated = enabled;
    }

    public boolean isSmallScreen() {
        return DeviceInfo.getScreenSize(context) <= 1;
    }

    public boolean isTrialServerDifferentUrl() {
        return context.getResources().getBoolean(FeatureFlags.trial_server_different_url);
    }

    /**
     * Whether dates with times are shown in the long form (long_date_time_format).
     */
    public boolean isLongDateTimeFormatEnabled() {
        return context.getResources().getBoolean(R.bool.long_date_time_format_enabled);
    }

    /**
     * Whether a roadside assistance request tells the provider the vehicle's make and model.
     */
    public boolean shouldShareVehicleInfo() {
        return context.getResources().getBoolean(R.bool.share_vehicle_info_with_roadside_assistance);
    }

    public boolean isWarucLinkHidden() {
        return context.getResources().getBoolean(FeatureFlags.hide_waruc_link_contact_us);
    }

    public boolean isTripDetailsRoleHidden() {
        return context.getResources().getBoolean(FeatureFlags.hide_trip_details_role);
    }

    public boolean isFindCodesHelpShown() {
        return context.getResources().getBoolean(FeatureFlags.show_where_you_can_find_codes);
    }

    public boolean isVehiclePolicyNumberShown() {
        return context.getResources().getBoolean(FeatureFlags.show_vehicle_policy_number);
    }

    public boolean isVerboseLeaderboardInvitation() {
        return context.getResources().getBoolean(FeatureFlags.use_verbose_leaderboard_invitation);
    }

    public boolean isVehicleAccountNumberShown() {
        return context.getResources().getBoolean(FeatureFlags.show_vehicle_account_number);
    }

    public Automobiles.Vehicle.VehicleAccountNumberMode getAlternateVehicleAccountNumberMode() {
        // valueOf needs the resource string to equal a constant name exactly, including case.
        // Otherwise it throws IllegalArgumentException.
        String mode = context.getResources().getString(StringResourceIds.show_alternate_vehicle_account_number);
        return Automobiles.Vehicle.VehicleAccountNumberMode.valueOf(mode);
    }

    public boolean isTripDetailsShown() {
        return context.getResources().getBoolean(FeatureFlags.show_trip_details);
    }

    public boolean isTripRecordingOptionShown() {
        return context.getResources().getBoolean(FeatureFlags.show_trip_recording_option);
    }

    public boolean isEndTripButtonHidden() {
        return context.getResources().getBoolean(FeatureFlags.hide_end_trip_button);
    }

    public boolean isIncidentReportingEnabled() {
        return context.getResources().getBoolean(FeatureFlags.enable_incident_reporting);
    }

    public boolean isCustomRsa() {
        return context.getResources().getBoolean(FeatureFlags.custom_RSA);
    }

    public boolean isSnoozeWarningAlertShown() {
        return context.getResources().getBoolean(FeatureFlags.snooze_has_warning_alert);
    }

    public boolean isGuestTripDetailsHidden() {
        return context.getResources().getBoolean(FeatureFlags.hide_guest_trip_details);
    }

    public boolean isTripCorneringDurationShown() {
        return context.getResources().getBoolean(FeatureFlags.show_duration_for_trip_cornering);
    }

    public boolean isDamageReportShown() {
        return context.getResources().getBoolean(FeatureFlags.show_damage_report);
    }

    public String getDamageReportUrl() {
        return context.getResources().getString(StringResourceIds.show_damage_report_url);
    }

    public boolean isShareButtonShown() {
        return context.getResources().getBoolean(FeatureFlags.show_share_button);
    }

    public boolean isTwoScreenInvitationsShown(){
        return context.getResources().getBoolean(FeatureFlags.show_two_screens_invitations);
    }

    public boolean isLeaderboardFilterButtonShown() {
        return context.getResources().getBoolean(FeatureFlags.leaderboard_filter_btn);
    }

    public boolean isSecondSectionLeaderboardShown() {
        return context.getResources().getBoolean(FeatureFlags.show_second_section_leaderboard);
    }

    public boolean isSpeedLimitLineShown() {
        return context.getResources().getBoolean(FeatureFlags.show_warning_speed_limit_line);
    }

    public boolean isTutorialSideNavEnabled() {
        return context.getResources().getBoolean(FeatureFlags.config_tutorial_side_nav);
    }

    public boolean isDiscountIconShown() {
        return context.getResources().getBoolean(FeatureFlags.show_discount_icon);
    }

    /**
     * Daily discount: the discount screen shows the day's values (0 while there are none) and
     * when they were updated, instead of "drive more" messages.
     */
    public boolean isDailyDiscountEnabled() {
        return context.getResources().getBoolean(R.bool.daily_discount_enabled);
    }

    /**
     * The discount wheels show a value even while more driving is needed.
     */
    public boolean alwaysShowDiscount() {
        return context.getResources().getBoolean(R.bool.always_show_discount);
    }

    /**
     * The projected discount is captioned as an estimate.
     */
    public boolean isEstimatedDiscountEnabled() {
        return context.getResources().getBoolean(R.bool.estimated_discount_enabled);
    }

    /**
     * The discount wheels have a help icon.
     */
    public boolean isDiscountHelpEnabled() {
        return context.getResources().getBoolean(R.bool.discount_help_enabled);
    }

    /**
     * A discount wheel without a value shows a no-data picture instead of its message.
     */
    public boolean useNoDataImage() {
        return context.getResources().getBoolean(R.bool.discount_no_data_image);
    }

    /**
     * Alternate scoring leaves distraction events out of a trip's event count.
     */
    public boolean isAlternateScoringEnabled() {
        return context.getResources().getBoolean(R.bool.alternate_scoring_enabled);
    }

    /**
     * Trip details show the driver's avatar.
     */
    public boolean isDriverAvatarShown() {
        return context.getResources().getBoolean(R.bool.show_driver_avatar);
    }

    public boolean isDiscountCarIconShown() {
        return context.getResources().getBoolean(FeatureFlags.show_discount_car_icon);
    }

    public boolean isDiscountErrorIconShown() {
        return context.getResources().getBoolean(FeatureFlags.discountErrorShowIcon);
    }

    public boolean isDiscountsBrandColorsShown() {
        return context.getResources().getBoolean(FeatureFlags.isDiscountsViewBrandColors);
    }

    public boolean isBadgesOnDashboardShown() {
        return context.getResources().getBoolean(FeatureFlags.show_badges_on_dashboard);
    }

    public String getLearnMoreUrl() {
        return context.getResources().getString(StringResourceIds.link_to_learn_more_url);
    }

    public String getLearnMoreWebAddress() {
        return context.getResources().getString(StringResourceIds.learn_more_web_address);
    }

    public boolean isOdometerScreenEnabled() {
        return context.getResources().getBoolean(FeatureFlags.enable_odometer_screen);
    }

    public boolean isTripReassignEnabled() {
        UserProfile prof = SessionManager.getInstance().loadUserProfile(context);
        // Five conditions must all hold: a saved profile, guest driver enabled, an account that is
        // not active, enrollment MOBILE_WITH_VEHICLE_IDENTIFIER, and the trip_reassign_enabled
        // flag. The && chain stops at the first false, so with no profile the later checks never
        // run.
        return prof != null && isGuestDriverEnabled() &&!AccountHelper.isAccountActive(context) &&
                prof.getEnrollmentType()
                == UserProfile.ENROLLMENT_TYPE_ENUM.MOBILE_WITH_VEHICLE_IDENTIFIER
                && context.getResources().getBoolean(FeatureFlags.trip_reassign_enabled);
    }

    public boolean isChartBottomShown() {
        return context.getResources().getBoolean(FeatureFlags.show_chart_bottom);
    }

    public boolean isChartEnabled() {
        return context.getResources().getBoolean(FeatureFlags.is_chart_enabled);
    }

    public boolean isDefaultVehicleBackgroundShown() {
        return context.getResources().getBoolean(FeatureFlags.show_default_vehicle_background);
    }

    public boolean isFamilyFunctionForAllEnrollmentsShown() {
        return context.getResources().getBoolean(FeatureFlags.show_family_func_for_all_enroll);
    }

    public boolean isLogbookAlertFilterEnabled() {
        return context.getResources().getBoolean(FeatureFlags.enable_logbook_alert_filter);
    }

    public boolean isLogbookPurposeFilterEnabled() {
        // Also needs isTripPurposeEnabled, so locking TRIP_PURPOSE hides the purpose filter as
        // well.
        return isTripPurposeEnabled() && context.getResources().getBoolean(FeatureFlags.enable_logbook_purpose_filter);
    }

    public boolean isLogbookTripCardHeaderAlignedRight() {
        return context.getResources().getBoolean(FeatureFlags.logbook_trip_card_header_aligned_right);
    }

    public int getMinDashboardGoodScore() {
        return context.getResources().getInteger(IntegerConfig.config_minimumScoreForDashboardGoodCard);
    }

    public int getMaxDashboardBadScore() {
        return context.getResources().getInteger(IntegerConfig.config_maximumScoreForDashboardBadCard);
    }

    public boolean isUserPrefDashboardCardOverridden() {
        return context.getResources().getBoolean(FeatureFlags.override_user_pref_dashboard_card);
    }

    public boolean isVehicleProfileBackgroundShown() {
        return context.getResources().getBoolean(FeatureFlags.show_vehicle_as_vehicle_profile_background);
    }

    public boolean isSetVehicleAsBackground() {
        return context.getResources().getBoolean(FeatureFlags.set_vehicle_as_background);
    }

    public boolean isPrivateTripTagShown() {
        return context.getResources().getBoolean(FeatureFlags.show_private_trip_tag);
    }

    public boolean isNoScoreWordingShown() {
        return context.getResources().getBoolean(FeatureFlags.showNoScoreWording);
    }

    public boolean isPasswordValidationMarksShown() {
        return context.getResources().getBoolean(FeatureFlags.show_password_validation_marks);
    }

    public boolean isEnabledByDefault() {
        return true;
    }

    public boolean isPersonalLeaderboardEnabled() {
        // On when enable_personal_leaderboard is set and either enable_plb_for_obd is set or the
        // session is not OBD. For example, an OBD session with enable_plb_for_obd false gives
        // false.
        return context.getResources().getBoolean(FeatureFlags.enable_personal_leaderboard) && (context.getResources()
                .getBoolean(FeatureFlags.enable_plb_for_obd) || !SessionManager.getInstance().isObdDataCollection(context));
    }

    public boolean isTextToSpeechTripScreenShown() {
        return context.getResources().getBoolean(FeatureFlags.show_custom_trip_screen_with_text_to_speech);
    }

    public boolean canSupportMultipleDevices() {
        return context.getResources().getBoolean(FeatureFlags.can_support_multiple_devices);
    }

    public boolean isUserInputActivationIdEnabled() {
        return context.getResources().getBoolean(FeatureFlags.userInputActivationId);
    }

    public int getRequestPageLimit() {
        return this.context.getResources().getInteger(IntegerConfig.request_page_limit);
    }

    public boolean isCustomPrivacyOnActivation() {
    	return context.getResources().getBoolean(FeatureFlags.custom_privacy_on_activation);
    }

    public boolean isTutorialAfterActivationShown() {
        return context.getResources().getBoolean(FeatureFlags.show_tutorial_after_activation);
    }

    public ActivationMethod getGuestActivationMethod() {
        // Uses the same 0/1/2 mapping and POLICY_NUMBER fallback as getActivationMethod, but reads
        // guest_activation_method.
        int guestActivationMethod = context.getResources().getInteger(IntegerConfig.guest_activation_method);
        switch (guestActivationMethod) {
            case 0:
                return ActivationMethod.POLICY_NUMBER;
            case 1:
                return ActivationMethod.PHONE_NUMBER;
            case 2:
                return ActivationMethod.EMAIL;
            default:
                return ActivationMethod.POLICY_NUMBER;
        }
    }

    public boolean isGuestDriverActivationDescriptionShown() {
        return context.getResources().getBoolean(FeatureFlags.show_guest_driver_activation_description_txt);
    }

    public boolean isGuestInvitePhoneNumberShown() {
        return context.getResources().getBoolean(FeatureFlags.show_guest_invite_phone_number);
    }

    public boolean isGuestInviteVehiclesShown() {
        return context.getResources().getBoolean(FeatureFlags.show_guest_invite_vehicles);
    }

    public boolean isUserInTripCardsShown() {
        return context.getResources().getBoolean(FeatureFlags.show_user_in_trip_cards);
    }

    public boolean isGermanLocale() {
        // Compares the default language's display name, ignoring case, with the german_locale
        // string resource.
        return Locale.getDefault().getDisplayLanguage().equalsIgnoreCase(getContext().getString(StringResourceIds.german_locale));
    }

    public boolean isUsingFirestore() {
        return context.getResources().getBoolean(FeatureFlags.is_using_firestore);
    }

    public boolean isUsingFirestoreInGerman() {
        // Combines the Firestore flag with the display-name check in isGermanLocale.
        return isUsingFirestore() && isGermanLocale();
    }

    public boolean isTimeFormatRefactored() {
        // Needs refactor_time_format and a default language whose display name is exactly
        // "Deutsch" (case-sensitive), or one that passes isFrenchLocale.
        return this.context.getResources().getBoolean(FeatureFlags.refactor_time_format) && (Locale.getDefault().getDisplayLanguage().compareTo("Deutsch") == 0 ||  isFrenchLocale());
    }

    public boolean isDebugFileUploadEnabled() {
        return context.getResources().getBoolean(FeatureFlags.upload_debug_files_enabled);
    }

    public boolean isTripDetailsDebugInfoShown() {
        // Resolved through the provider chain, so an injected or remote value shadows the resource
        // one. Throws IllegalStateException if no source has the key.
        return getBooleanValue(ConfigKey.SHOW_TD_DEBUG_INFO);
    }

    public boolean isActivityMonitorUsed() {
        return getBooleanValue(ConfigKey.TD_USE_ACTIVITY_MONITOR);
    }

    public int getGyroscopeFrequency() {
        // getStringValue runs twice here. The resource fallback is reached only when the chain
        // returns null, because a key that no source holds throws instead. Both paths throw
        // NumberFormatException on a non-integer string: "50" gives 50, but "50Hz" throws.
        if(getStringValue(ConfigKey.GYROSCOPE_FREQUENCY) != null) {
            return Integer.parseInt(getStringValue(ConfigKey.GYROSCOPE_FREQUENCY));
        }
        return Integer.parseInt(context.getResources().getString(StringResourceIds.gyroscope_frequency));
    }

    public int getMagnetometerFrequency() {
        // Resolves like getGyroscopeFrequency, using the magnetometer key and resource.
        if(getStringValue(ConfigKey.MAGNETOMETER_FREQUENCY) != null) {
            return Integer.parseInt(getStringValue(ConfigKey.MAGNETOMETER_FREQUENCY));
        }
        return Integer.parseInt(context.getResources().getString(StringResourceIds.magnetometer_frequency));
    }

    public int getAccelerometerFrequency() {
        // Resolves like getGyroscopeFrequency, using the accelerometer key and resource.
        if(getStringValue(ConfigKey.ACCELEROMETER_FREQUENCY) != null) {
            return Integer.parseInt(getStringValue(ConfigKey.ACCELEROMETER_FREQUENCY));
        }
        return Integer.parseInt(context.getResources().getString(StringResourceIds.accelerometer_frequency));
    }

    public boolean isPurposeOnlyInTitle() {
        return context.getResources().getBoolean(FeatureFlags.only_purpose_in_title);
    }

    public boolean isSharingEnabled() {
        boolean result = true;

        try {
          // Any exception from the lookup, such as a missing resource, is logged and leaves the
          // result at its default of true.
          result = context.getResources().getBoolean(FeatureFlags.config_share_enabled);
        }
        catch (Exception exception) {
            Log.e("AppConfig", "failed to determine if sharing is enabled?", exception);
        }

        return result;
    }

    public boolean isDiscountScreenEnabled() {
        return context.getResources().getBoolean(FeatureFlags.discount_screen);
    }

    public boolean isDiscountScoresCentered() {
        return context.getResources().getBoolean(FeatureFlags.should_center_discount_scores);
    }

    public boolean isServiceLocationsSideNavShown() {
        return context.getResources().getBoolean(FeatureFlags.service_locations_side_nav);
    }

    public boolean isWtwScoringEnabled() {
        return context.getResources().getBoolean(FeatureFlags.wtw_scoring);
    }

    public boolean isWtwScoringDisabled() {
        return !isWtwScoringEnabled();
    }

    public boolean isWtwTripDetailsEnabled() {
        return this.context.getResources().getBoolean(FeatureFlags.wtw_tripdetails);
    }

    public boolean isEventAbsShown() {
        return this.context.getResources().getBoolean(FeatureFlags.event_abs);
    }

    public boolean isSevenDayScoringType() {
        return this.context.getResources().getBoolean(FeatureFlags.scoring_type_seven_days);
    }

    public String getCustomerRatingPromptKey() {
        // Builds a per-user key from the saved user id followed by ":prompt for customer rating".
        // A null id gives "null:prompt for customer rating" through string concatenation.
        String userId = SessionManager.loadUserId(this.context);
        String getCustomerRatingPromptKey = userId + ":prompt for customer rating";

        return getCustomerRatingPromptKey;
    }

    public String getDashboardMenuPrefKey(int targetScreenResId) {
        // targetScreenResId is used as an index into the array, not as a resource id, and an
        // out-of-range index throws ArrayIndexOutOfBoundsException. For example, user id "42" with
        // entry "trips" at that index gives "42:trips".
        String[] keys = this.context.getResources().getStringArray(ArrayResourceIds.dashboard_menu_pref_keys);
        String userId = SessionManager.loadUserId(this.context);

        return userId + ":" + keys[targetScreenResId];
    }

    public String getDashboardMenuAllPrefKey(int targetScreenResId) {
        // Uses the same user-id prefix scheme as getDashboardMenuPrefKey but over
        // dashboard_menu_all_pref_keys, so the two key families differ only by the array entry.
        String[] keys = this.context.getResources().getStringArray(ArrayResourceIds.dashboard_menu_all_pref_keys);
        String userId = SessionManager.loadUserId(this.context);

        return userId + ":" + keys[targetScreenResId];
    }

    public String[] getDriverProfileTabs() {
        return this.context.getResources().getStringArray(ArrayResourceIds.driver_profile_tabs);
    }

    public String[] getVehicleProfileTabs() {
        return context.getResources().getStringArray(ArrayResourceIds.vehicle_profile_tabs);
    }

    public Set<DrivingEventType> getComponentScores() {
        String[] scores = context.getResources().getStringArray(ArrayResourceIds.component_scores);
        // LinkedHashSet keeps the resource order and drops repeated names. A name that is not a
        // DrivingEventType constant makes valueOf throw IllegalArgumentException.
        Set<DrivingEventType> enumScores = new LinkedHashSet<DrivingEventType>(scores.length);

        for (String score: scores) {
            enumScores.add(DrivingEventType.valueOf(score));
        }

        return enumScores;
    }

    public long getIntegerAsLong(int resourceId) {
        // A widening cast; the resource value itself is still limited to the int range.
        return (long)this.context.getResources().getInteger(resourceId);
    }

    public boolean getBooleanResource(int resourceId) {
        return this.context.getResources().getBoolean(resourceId);
    }

    public int getDefaultMaxDiscount() {
        return this.context.getResources().getInteger(IntegerConfig.default_max_discount);
    }

    public int getDefaultMinDiscount() {
        return this.context.getResources().getInteger(IntegerConfig.default_min_discount);
    }

    public int getDefaultCurrentDiscount() {
        return this.context.getResources().getInteger(IntegerConfig.default_current_discount);
    }

    public int getDefaultProjectedDiscount() {
        return this.context.getResources().getInteger(IntegerConfig.default_projected_discount);
    }

    public int getDefaultTimeToDiscount() {
        return this.context.getResources().getInteger(IntegerConfig.default_time_to_discount);
    }

    public long getWedgeLowBatteryLevel() {
        String value = getStringValue(ConfigKey.WEDGE_LOW_BATTERY_LEVEL);
        // Falls back to 25 when the value is empty or not all digits: "30" gives 30, while "-5",
        // "2.5" and " 30" give 25. A digit string beyond the long range, such as twenty nines,
        // makes parseLong throw NumberFormatException.
        if (value.isEmpty()) {
            return 25L;
        } else {
            return org.apache.commons.lang3.math.NumberUtils.isDigits(value) ? Long.parseLong(value) : 25L;
        }
    }

    public long getDiscardedTripValues() {
        // Uses the same parsing rules as getWedgeLowBatteryLevel, with a fallback of 5.
        String value = getStringValue(ConfigKey.DISCARDED_TRIP_VALUES);
        if (value.isEmpty()) {
            return 5L;
        } else {
            return org.apache.commons.lang3.math.NumberUtils.isDigits(value) ? Long.parseLong(value) : 5L;
        }
    }

    public String getWedgeFirmwareVersion() {
        String updateVersion = getStringValue(ConfigKey.WEDGE_FIRMWARE_VERSION);
        // A non-empty value from the chain is written to the prefsName file and returned. An empty
        // one is replaced by the last value written, or stays empty if none was ever written.
        SharedPreferences sharedPref = this.context.getSharedPreferences(this.prefsName, Context.MODE_PRIVATE);

        if (updateVersion.isEmpty()) {
            // The preference key is the ConfigKey's toString, the same key the write below uses,
            // so reads and writes meet.
            updateVersion = sharedPref.getString(ConfigKey.WEDGE_FIRMWARE_VERSION.toString(), updateVersion);
            Log.d(TAG, "getWedgeFirmwareVersion: version: " + updateVersion);

            return updateVersion;
        }

        SharedPreferences.Editor editor = sharedPref.edit();

        editor.putString(ConfigKey.WEDGE_FIRMWARE_VERSION.toString(), updateVersion);
        // apply() updates the in-memory preferences at once and writes to disk later, so the next
        // call already sees this value.
        editor.apply();

        Log.d(TAG, "getWedgeFirmwareVersion: version: " + updateVersion);

        return updateVersion;
    }

    public String getWedgeFirmwareFilename() {
        String updateFilename = getStringValue(ConfigKey.WEDGE_FIRMWARE_FILENAME);
        // Follows the same cache-on-non-empty pattern as getWedgeFirmwareVersion, under the
        // WEDGE_FIRMWARE_FILENAME key.
        SharedPreferences sharedPref = this.context.getSharedPreferences(this.prefsName, Context.MODE_PRIVATE);

        if (updateFilename.isEmpty()) {
            updateFilename = sharedPref.getString(ConfigKey.WEDGE_FIRMWARE_FILENAME.toString(), updateFilename);
            Log.d(TAG, "getWedgeFirmwareFilename: filename: " + updateFilename);

            return updateFilename;
        }

        SharedPreferences.Editor editor = sharedPref.edit();

        editor.putString(ConfigKey.WEDGE_FIRMWARE_FILENAME.toString(), updateFilename);
        editor.apply();

        Log.d(TAG, "getWedgeFirmwareFilename: filename: " + updateFilename);

        return updateFilename;
    }

    public String getWedgeFirmwareUrl() {
        String updateUrl = getStringValue(ConfigKey.WEDGE_FIRMWARE_URL);
        // Follows the same cache-on-non-empty pattern as getWedgeFirmwareVersion, under the
        // WEDGE_FIRMWARE_URL key.
        SharedPreferences sharedPref = this.context.getSharedPreferences(this.prefsName, Context.MODE_PRIVATE);

        if (updateUrl.isEmpty()) {
            updateUrl = sharedPref.getString(ConfigKey.WEDGE_FIRMWARE_URL.toString(), updateUrl);
            Log.d(TAG, "getWedgeFirmwareUpdateUrl: url: " + updateUrl);

            return updateUrl;
        }

        SharedPreferences.Editor editor = sharedPref.edit();

        editor.putString(ConfigKey.WEDGE_FIRMWARE_URL.toString(), updateUrl);
        editor.apply();

        Log.d(TAG, "getWedgeFirmwareUpdateUrl: url: " + updateUrl);

        return updateUrl;
    }

    public Boolean shouldUpdateFirmware() {
        String updateVersion = getWedgeFirmwareVersion();
        String updateFilename = getWedgeFirmwareFilename();
        String updateUrl = getWedgeFirmwareUrl();
        Log.d(TAG, "shouldUpdateFirmware: updateVersion: " + updateVersion);
        Log.d(TAG, "shouldUpdateFirmware: filename: " + updateFilename);
        Log.d(TAG, "shouldUpdateFirmware: url: " + updateUrl);
        Log.d(TAG, "shouldUpdateFirmware: userEnrollmentType: " + getEnrollmentType());
        return Boolean.FALSE;
    }

    public String getRewardsUrl() {
        String rewardsUrl = getStringValue(ConfigKey.REWARDS_URL);
        // Follows the same caching pattern. Because isEnrollmentIncomplete reads this value, a URL
        // seen once keeps counting as present after the chain later returns an empty string.
        SharedPreferences sharedPref = this.context.getSharedPreferences(this.prefsName, Context.MODE_PRIVATE);

        if (rewardsUrl.isEmpty()) {
            rewardsUrl = sharedPref.getString(ConfigKey.REWARDS_URL.toString(), rewardsUrl);
            Log.d(TAG, "getRewardsUrl: url: " + rewardsUrl);

            return rewardsUrl;
        }

        SharedPreferences.Editor editor = sharedPref.edit();

        editor.putString(ConfigKey.REWARDS_URL.toString(), rewardsUrl);
        editor.apply();

        Log.d(TAG, "getRewardsUrl: url: " + rewardsUrl);

        return rewardsUrl;
    }

    public void routeToScreen(Context context, int screenId, Bundle args) {
        // Needs setScreenRouter to have run first; while screenRouter is null this throws
        // NullPointerException.
        this.screenRouter.navigateToScreen(context, screenId, args);
    }

    public SidenavBuilder getScreenRouter() {
        return this.screenRouter;
    }

    public void setScreenRouter(SidenavBuilder router) {
        // Until this is called, startScreen, getScreenInfo and routeToScreen all fail on the null
        // router.
        this.screenRouter = router;
    }

    /**
     * Returns the features listed as locked in the resources, or an empty list when the
     * account is not active.
     *
     * @return a list of Features to lock via view visibility
     */
    public List<Feature> getLockedFeatures() {
        List<Feature> features = new ArrayList<Feature>();

        if (!AccountHelper.isAccountActive(this.context)) {
            return features;
        }

        String [] featureArray = context.getResources().getStringArray(ArrayResourceIds.locked_features);

        for (String string : featureArray) {
            // Feature.fromString returns null for a name that matches no constant, so such entries
            // become null elements in the list, and a name listed twice appears twice.
            features.add(Feature.fromString(string));
        }

        return features;
    }

    public boolean hasFeature(Feature feature) {
        // Rereads the account state and the resource array on every call, and a feature counts as
        // locked only while the account is active.
        return getLockedFeatures().contains(feature);
    }

}
