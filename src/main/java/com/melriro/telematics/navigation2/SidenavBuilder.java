/*
 * Builds the app's side navigation drawer and maps screen ids to what they open. A static table of
 * ScreenIntentFactory entries, stored in screenMap by screen id, gives each id an activity class,
 * a fragment class, or neither. createGroups assembles eight SidenavItem groups in a fixed order.
 * Their populateItems methods read the stored user profile, AppConfig, the shared vehicle list and
 * OBD devices to compute the conditions passed with each child. navigateToScreen turns an id into
 * an action: it starts an activity, hands a fragment to TelematicsActivity, relays through the
 * main screen from other contexts, or runs logout and feedback directly.
 */
package com.melriro.telematics.navigation2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melriro.telematics.AboutActivity;
import com.melriro.telematics.AppConfig;
import com.melriro.telematics.ContactUs;
import com.melriro.telematics.ConversionFromTrialFragment;
import com.melriro.telematics.DamageReportNavigationActivity;
import com.melriro.telematics.drawable.DrawableResources;
import com.melriro.telematics.FAQActivity;
import com.melriro.telematics.InvitationActivity;
import com.melriro.telematics.LayoutRes;
import com.melriro.telematics.setup.StringResourceIds;
import com.melriro.telematics.TelematicsActivity;
import com.melriro.telematics.TripRecordingActivity;
import com.melriro.telematics.drawable.ViewIds;
import com.melriro.telematics.authentication.LogoutTask;
import com.melriro.telematics.awards.DashboardFragment;
import com.melriro.telematics.awards.RewardsFragment;
import com.melriro.telematics.bluetoothOBD.BluetoothObdFragment;
import com.melriro.telematics.bluetoothOBD.BluetoothOBDWizardFragment;
import com.melriro.telematics.bluetoothOBD.BluetoothWizardSuccessFragment;
import com.melriro.telematics.bluetoothOBD.OBDManager;
import com.melriro.telematics.data.AccountHelper;
import com.melriro.telematics.data.Automobiles;
import com.melriro.telematics.data.FeedbackEmailSender;
import com.melriro.telematics.data.FeedbackUtils;
import com.melriro.telematics.data.OBDDevice;
import com.melriro.telematics.data.activation.SessionManager;
import com.melriro.telematics.debug.CrashReporter;
import com.melriro.telematics.discount.DiscountFragment;
import com.melriro.telematics.findmyvehicle.FindMyCarScreen;
import com.melriro.telematics.incident.IncidentReportFragment;
import com.melriro.telematics.logbook.adapter.LogbookFragment;
import com.melriro.telematics.preferences.OdometerPhotoFragment;
import com.melriro.telematics.preferences.SettingsActivity;
import com.melriro.telematics.profile.AccountActivity;
import com.melriro.telematics.profile.DriverProfileActivity;
import com.melriro.telematics.profile.UserProfile;
import com.melriro.telematics.profile.VehicleProfileActivity;
import com.melriro.telematics.repairpal.FindServiceCenterActivity;
import com.melriro.telematics.roadsideassistance.RoadsideAssistanceFragment;
import com.melriro.telematics.screens.AboutListCallback;
import com.melriro.telematics.screens.sidenav.GroupFactory;
import com.melriro.telematics.screens.sidenav.GroupedExpandableAdapter;
import com.melriro.telematics.screens.sidenav.ScreenIntentFactory;
import com.melriro.telematics.screens.sidenav.SideNavGroup;
import com.melriro.telematics.screens.sidenav.SideNavItem;
import com.melriro.telematics.snooze.SnoozeActivity;
import com.melriro.telematics.uploadservice.TripUploadDirectory;
import com.melriro.telematics.views.AvatarImageView;
import com.melriro.telematics.views.BaseAvatarImageView;
import lib.common.util.log.Logger;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SidenavBuilder extends GroupFactory {
    /**
     * Tag passed to Logger.error when sending feedback throws.
     */
    private static final String TAG = "b";

    /**
     * Maps a screen id to its entry. It is filled from SCREENS in the constructor and by
     * registerScreen or registerScreens, where a later entry with the same id replaces the earlier
     * one because HashMap.put overwrites. Ids used by the groups but absent here make getScreen
     * return null.
     */
    protected final Map<Integer, ScreenIntentFactory> screenMap = new HashMap<>();
    /**
     * Stored by setFallbackScreen and returned unchanged by getAboutListCallback; it stays null
     * until set.
     */
    private AboutListCallback fallbackScreen;

    public SidenavBuilder(Context context) {
        // SCREENS is static, so it is already built when any instance is constructed; every new
        // builder starts with the full default table and can be extended by chaining
        // registerScreen calls.
        registerScreens(SCREENS);
    }

    /**
     * Half opacity marks a disabled row or group visually, and setEnabled(false) makes the view
     * disabled as well; passing true restores full opacity and the enabled state.
     */
    public static void setEnabledWithAlpha(View view, boolean boolValue) {
        float alpha = boolValue ? 1.0f : 0.5f;
        view.setAlpha(alpha);
        view.setEnabled(boolValue);
    }

    @Override
    public ExpandableGroupList createGroups(Context context, GroupedExpandableAdapter adapter) {
        // A fresh list is built on each call, so every rebuild re-runs the disabled checks in the
        // Vehicle and Guest Driver constructors; the add order here is the order of groups in the
        // drawer.
        ExpandableGroupList groups = new ExpandableGroupList();

        groups.add(new ProfileItem(context, adapter));
        groups.add(new DashboardItem(context, adapter));
        groups.add(new AlertsItem(context, adapter));
        groups.add(new VehicleItem(context, adapter));
        groups.add(new GuestDriverItem(context, adapter));
        groups.add(new ObdItem(context, adapter));
        groups.add(new ServiceItem(context, adapter));
        groups.add(new SettingsItem(context, adapter));
        return groups;
    }

    @Override
    public ScreenIntentFactory getScreen(int screen) {
        // Returns null for any id that is not registered, and navigateToScreen treats that as an
        // action with no screen.
        return this.screenMap.get(screen);
    }

    protected void addScreenItem(SideNavGroup.ItemList list, int screen, String strTitle, BaseAvatarImageView.AvatarItem avatar, Bundle extras) {
        // Unregistered ids are dropped silently, so a profile, vehicle or guest row only appears
        // when its screen id is in screenMap. The registered entry supplies the classes and title
        // resource, while strTitle, the avatar and the extras belong to the row.
        ScreenIntentFactory info = this.screenMap.get(screen);
        if (info != null) {
            list.add(new AvatarScreenItem(info, strTitle, avatar, extras));
        }
    }

    public SidenavBuilder registerScreen(ScreenIntentFactory info) {
        // Replaces any existing entry with the same screenId and returns this, so calls can be
        // chained after construction.
        this.screenMap.put(info.screenId, info);
        return this;
    }

    public SidenavBuilder registerScreens(ScreenIntentFactory[] infoList) {
        // Entries are put in array order, so if the array repeats an id the last one wins.
        for (ScreenIntentFactory info : infoList) {
            this.screenMap.put(info.screenId, info);
        }
        return this;
    }

    /**
     * The list of About links the app set, null when it set none.
     */
    public AboutListCallback getAboutListCallback() {
        return this.fallbackScreen;
    }

    /**
     * The five primary screens are dashboard, discount, leaderboard, odometer and logbook; any
     * other id, including an unregistered one, gives false.
     */
    public boolean isPrimaryScreen(int screen) {
        return screen == ViewIds.screen_dashboard || screen == ViewIds.screen_discount || screen == ViewIds.screen_leaderboard || screen == ViewIds.screen_odometer || screen == ViewIds.screen_logbook;
    }

    public SidenavBuilder setFallbackScreen(AboutListCallback fallback) {
        this.fallbackScreen = fallback;
        return this;
    }

    public void navigateToScreen(Context context, int screen, Bundle extras) {
        ScreenIntentFactory about = getScreen(screen);
        // Activities take priority: an entry with an activityClass is started directly even if it
        // also names a fragment class.
        if (about != null && about.activityClass != null) {
            Intent intent = new Intent(context, about.activityClass);
            // Null extras means the intent simply carries none.
            if (extras != null) {
                intent.putExtras(extras);
            }
            // Outside an activity (a service, a receiver, the application) the screen opens in a
            // task of its own.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } else if (about == null || about.fragmentClass == null) {
            if (screen == ViewIds.screen_logout) {
                // The logout task takes no arguments, so an empty array is passed to execute.
                LogoutTask logout = new LogoutTask(context);
                String[] empty = {};
                logout.execute(empty);
            } else if (screen == ViewIds.screen_feedback) {
                // Config picks the channel: either the browser form through FeedbackUtils, or an
                // email from FeedbackEmailSender followed by a log upload. A failure in either
                // path is only logged with its message, and the trip move below still runs.
                if (AppConfig.getInstance(context).isFeedbackOpenedInBrowser()) {
                    try {
                        FeedbackUtils.sendFeedback(context);
                    } catch (Exception ex) {
                        Logger.error(TAG, ex.getMessage());
                    }
                } else {
                    try {
                        FeedbackEmailSender sender = new FeedbackEmailSender(context);
                        sender.sendEmail();
                        CrashReporter.uploadLogs(context);
                    } catch (Exception ex) {
                        Logger.error(TAG, ex.getMessage());
                    }
                }

                // Pass the files directory and its logs folder to the upload service.
                Handler handler = new Handler();
                // A Handler built with no arguments uses the calling thread's Looper. The trip
                // move therefore runs after this method returns, on that same thread, and the
                // thread must have a Looper or the Handler constructor throws.
                handler.post(() -> {
                    TripUploadDirectory directory = new TripUploadDirectory(context, null);
                    directory.moveStuckTrips(context, context.getFilesDir());

                    // The logs folder under the files directory gets its own TripUploadDirectory
                    // instance rather than reusing the first one.
                    File thisdir = new File(context.getFilesDir() + "/logs");
                    directory = new TripUploadDirectory(context, null);
                    directory.moveStuckTrips(context, thisdir);
                });
            } else if (about instanceof SideNavItem) {
                // A SideNavItem with a click listener but no screen class is run as if clicked.
                // The listener receives a new TextView that is not attached to any layout, because
                // there is no real row view here.
                SideNavItem si = (SideNavItem) about;
                if (si.clickListener != null) {
                    si.clickListener.onClick(new TextView(context));
                }
            }
        } else if (context instanceof TelematicsActivity) {
            ((TelematicsActivity) context).navigateToFragment(about, extras);
        } else {
            // Fragment screens need TelematicsActivity, so from any other context the id is stored
            // under screen_id and the call repeats for screen_main, whose entry starts
            // TelematicsActivity. For example, the dashboard id sent from a service becomes extras
            // {screen_id: dashboard} and an intent to TelematicsActivity with
            // FLAG_ACTIVITY_NEW_TASK. A caller's non-null Bundle is changed in place.
            if (extras == null) {
                extras = new Bundle();
            }
            extras.putInt("screen_id", screen);
            navigateToScreen(context, ViewIds.screen_main, extras);
        }
    }

    /**
     * Default screen table. Each entry pairs an id with an activity class, a fragment class, or
     * neither: navigateToScreen starts the activity entries, opens the fragment entries inside
     * TelematicsActivity, and handles account_new, feedback and logout, which have neither, as
     * actions. SideNavItem entries carry further string and drawable resource ids. Plain entries
     * such as screen_guest and screen_vehicle are used through addScreenItem, which wraps them.
     */
    private static final ScreenIntentFactory[] SCREENS = {
            new ScreenIntentFactory(ViewIds.screen_account_new, null, null, 0),
            new SideNavItem(ViewIds.screen_account_login, AccountActivity.class, null, 0, StringResourceIds.change_password_cap_words, 0),
            new ScreenIntentFactory(ViewIds.screen_trip_recording, TripRecordingActivity.class, null, 0),
            // Fragment screens opened from outside the main screen come to it through this entry.
            new ScreenIntentFactory(ViewIds.screen_main, TelematicsActivity.class, null, 0),
            new SideNavItem(ViewIds.screen_about, AboutActivity.class, null, 0, 0, 0),
            // Bluetooth OBD Wizard
            new SideNavItem(ViewIds.screen_bt_success, null,
                    BluetoothWizardSuccessFragment.class, StringResourceIds.bt_obd_sidenav_title, StringResourceIds.bt_obd_title, 0),
            new SideNavItem(ViewIds.screen_bt_wizard, null,
                    BluetoothOBDWizardFragment.class, StringResourceIds.bt_obd_sidenav_title, StringResourceIds.bt_obd_title, 0),
            // End Bluetooth
            new SideNavItem(ViewIds.screen_contact, ContactUs.class, null, 0, StringResourceIds.contactus_title, 0),
            new SideNavItem(ViewIds.screen_damage, DamageReportNavigationActivity.class, null, 0, StringResourceIds.dmg_report, 0),
            new SideNavItem(ViewIds.screen_dashboard, null,
                    DashboardFragment.class, StringResourceIds.dashboard, StringResourceIds.dashboard, DrawableResources.icon_meter),
            new SideNavItem(ViewIds.screen_discount, null,
                    DiscountFragment.class, StringResourceIds.discount, StringResourceIds.discount, DrawableResources.icon_nav_dollarsign),
            new SideNavItem(ViewIds.screen_faq, FAQActivity.class, null, 0, StringResourceIds.faq_item, 0),
            new SideNavItem(ViewIds.screen_feedback, null, null, 0, StringResourceIds.feedback, 0),
            new SideNavItem(ViewIds.screen_findmycar, null,
                    FindMyCarScreen.class, StringResourceIds.find_my_car, StringResourceIds.find_my_car, DrawableResources.icon_earth),

            new ScreenIntentFactory(ViewIds.screen_guest, DriverProfileActivity.class, null, 0),
            new SideNavItem(ViewIds.screen_incident, null,
                    IncidentReportFragment.class, StringResourceIds.report_incident, StringResourceIds.report_incident, 0),
            new SideNavItem(ViewIds.screen_logbook, null,
                    LogbookFragment.class, StringResourceIds.logbook, StringResourceIds.logbook, DrawableResources.icon_file),
            new SideNavItem(ViewIds.screen_logout, null, null, 0, StringResourceIds.sign_out, 0),
            // Bluetooth OBD Fragment
            new SideNavItem(ViewIds.screen_obd, null,
                    BluetoothObdFragment.class, StringResourceIds.bt_obd_sidenav_title, StringResourceIds.bt_obd_title, 0),
            new SideNavItem(ViewIds.screen_odometer, null,
                    OdometerPhotoFragment.class, StringResourceIds.odometer_title, StringResourceIds.odometer_photo, DrawableResources.ic_photo_camera_black_24dp),
            new SideNavItem(ViewIds.screen_profile, DriverProfileActivity.class, null, 0, 0, 0),
            new SideNavItem(ViewIds.screen_rewards, null,
                    RewardsFragment.class, StringResourceIds.rewards_title, StringResourceIds.rewards_menu, DrawableResources.ic_gift_944881_black_24dp),
            new SideNavItem(ViewIds.screen_roadside, null,
                    RoadsideAssistanceFragment.class, StringResourceIds.roadside_assistance, StringResourceIds.roadside_assistance, 0),
            new SideNavItem(ViewIds.screen_service, FindServiceCenterActivity.class, null, 0, StringResourceIds.vh_service_locations_title, 0),
            new SideNavItem(ViewIds.screen_settings, SettingsActivity.class, null, 0, StringResourceIds.settings_title, 0),
            new ScreenIntentFactory(ViewIds.screen_signup, null,
                    ConversionFromTrialFragment.class, StringResourceIds.sign_up),
            new SideNavItem(ViewIds.screen_snooze, SnoozeActivity.class, null, 0, StringResourceIds.settings_snooze_title, 0),
            new ScreenIntentFactory(ViewIds.screen_vehicle, VehicleProfileActivity.class, null, 0),
            new SideNavItem(ViewIds.screen_addguest, InvitationActivity.class, null, 0, StringResourceIds.add_new_driver, DrawableResources.icon_add_circle),
    };

    /**
     * Top-level group item - Profile.
     *
     */
    protected class ProfileItem extends SidenavItem {

        /**
         * In the profile group, the first child is drawn as a header with the stored user's name
         * and avatar; the login and sign-up children follow it.
         */
        public ProfileItem(Context context, GroupedExpandableAdapter adapter) {
            super(context, adapter);
        }

        @Override
        public View getChildView(int position, boolean isLastChild, View convertView, ViewGroup parent) {
            // Only the first position is replaced by the header; every other position uses the
            // shared row rendering, including avatar loading and dimming.
            if (position > 0) {
                return super.getChildView(position, isLastChild, convertView, parent);
            } else {
                // The header is inflated fresh on each call and convertView is not reused, so it
                // always shows the profile stored at that moment.
                Context context = parent.getContext();
                UserProfile profile = SessionManager.getInstance().loadUserProfile(context);

                LayoutInflater inflater = LayoutInflater.from(context);
                View view = inflater.inflate(LayoutRes.sidenav_header, parent, false);
                TextView tvName = (TextView)view.findViewById(ViewIds.sidenav_header_name);
                AvatarImageView avatarView = (AvatarImageView)view.findViewById(ViewIds.sidenav_header_avatar);

                // With no stored profile, the name text is set to null and loadAvatar also
                // receives null.
                tvName.setText(profile != null ? profile.getFullName() : null);
                avatarView.loadAvatar(context, profile);
                return view;
            }
        }

        @Override
        protected int getItemLayout(int position) {
            // Position 0 maps to the header layout and later positions to the sign-up layout,
            // matching the split in getChildView.
            return (position > 0 ? LayoutRes.sidenav_header_signup : LayoutRes.sidenav_header);
        }

        @Override
        protected void populateItems(Context context, ItemList list) {
            // A stored profile becomes the first child's avatar and is serialized into its extras
            // under EXTRA_PROFILE for the profile screen; its formatted name is the row title.
            UserProfile profile = SessionManager.getInstance().loadUserProfile(context);
            if (profile != null) {
                Bundle extras = new Bundle();
                extras.putSerializable(UserProfile.EXTRA_PROFILE, profile);
                addScreenItem(list, ViewIds.screen_profile, profile.getFormattedName(context), profile, extras);
            } else {
                // Without a profile, the profile id is still added, with a listener attached
                // instead of extras.
                list.addItemWithListener(ViewIds.screen_profile, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                    }
                });
            }

            // Login and sign-up follow the profile row. The sign-up title is the sign_up_for
            // string formatted with the app name, and the result of isAccountActive is passed as
            // its condition.
            list.addItem(ViewIds.screen_account_login);
            list.addItemWithText(ViewIds.screen_signup, AccountHelper.isAccountActive(context),
                    context.getString(StringResourceIds.sign_up_for, context.getString(StringResourceIds.app_name)));
        }
    }

    /**
     * Top-level group item - Dashboard.
     */
    protected class DashboardItem extends SidenavItem {

        protected DashboardItem(Context context, GroupedExpandableAdapter adapter) {
            super(context, adapter);
        }

        @Override
        protected void populateItems(Context context, ItemList list) {
            // Every condition below is computed when the group is populated, from AppConfig, the
            // stored profile and the shared Automobiles vehicle list.
            AppConfig appConfig = AppConfig.getInstance(context);
            UserProfile profile = SessionManager.getInstance().loadUserProfile(context);
            list.addItemWithState(ViewIds.screen_dashboard, appConfig.isDashboardEnabled());
            // Fleet drivers under non-flexible enrollment get the logbook condition tied to having
            // at least one vehicle. Everyone else, including a null profile, gets the logbook
            // through plain addItem.
            if(profile != null && profile.isFleetDriver() && appConfig.isNonFlexibleEnrollment()) {
                list.addItemWithState(ViewIds.screen_logbook, Automobiles.getInstance().hasVehicles());
            } else {
                list.addItem(ViewIds.screen_logbook);
            }
            list.addItem(ViewIds.screen_portal);
            // For those fleet drivers the odometer follows the config switch alone. Otherwise it
            // also needs a profile whose enrollment type is OBD, mobile with vehicle identifier,
            // or mobile flexible, so a null profile yields false.
            if(profile != null && profile.isFleetDriver() && appConfig.isNonFlexibleEnrollment()) {
                list.addItemWithState(ViewIds.screen_odometer, appConfig.isOdometerScreenEnabled());
            } else {
                list.addItemWithState(ViewIds.screen_odometer,
                        appConfig.isOdometerScreenEnabled() && profile !=null &&
                                (profile.getEnrollmentType() == UserProfile.ENROLLMENT_TYPE_ENUM.OBD ||
                                        profile.getEnrollmentType() == UserProfile.ENROLLMENT_TYPE_ENUM.MOBILE_WITH_VEHICLE_IDENTIFIER ||
                                        profile.getEnrollmentType() == UserProfile.ENROLLMENT_TYPE_ENUM.MOBILE_FLEXIBLE)); // Show odometer for enrollment type OBD, MVI and flexible
            }
            // Discount branches are checked in order, so an OBD profile takes the first branch
            // regardless of fleet status or enrollment config. Example: a non-OBD fleet driver
            // under non-flexible enrollment reaches the second branch, where !isFleetDriver makes
            // the condition false. With no profile, the last branch uses the config switch alone.
            if(profile != null && profile.getEnrollmentType() == UserProfile.ENROLLMENT_TYPE_ENUM.OBD) {
                list.addItemWithState(ViewIds.screen_discount, appConfig.isDiscountScreenEnabled() && Automobiles.getInstance().hasVehicles());
            } else if(profile != null && appConfig.isNonFlexibleEnrollment()) {
                list.addItemWithState(ViewIds.screen_discount, !profile.isFleetDriver() && appConfig.isDiscountScreenEnabled() && Automobiles.getInstance().hasVehicles());
            } else if(profile!=null && profile.getEnrollmentType() == UserProfile.ENROLLMENT_TYPE_ENUM.MOBILE_FLEXIBLE) {
                list.addItemWithState(ViewIds.screen_discount, appConfig.isDiscountScreenEnabled() && profile.isEnrollmentComplete());
            } else {
                list.addItemWithState(ViewIds.screen_discount, appConfig.isDiscountScreenEnabled());
            }
            // Both leaderboard entries depend on the same inputs. With leaderboards on, personal
            // is true only when personal leaderboards are enabled and the account is inactive, and
            // public is exactly the opposite, so at most one is true. Example: personal enabled
            // with an active account gives personal false and public true.
            list.addItemWithState(ViewIds.screen_leaderboard,
                    appConfig.isLeaderboardEnabled() && appConfig.isPersonalLeaderboardEnabled() && !AccountHelper.isAccountActive(context));
            list.addItemWithState(ViewIds.screen_leaderpublic,
                    appConfig.isLeaderboardEnabled() && (!appConfig.isPersonalLeaderboardEnabled() || AccountHelper.isAccountActive(context)));

            // Find my car takes two conditions. The first is the config switch, with a vehicle
            // also required for non-flexible fleet drivers; the second is an active account or the
            // FIND_MY_CAR feature.
            if(profile != null && profile.isFleetDriver() && appConfig.isNonFlexibleEnrollment()) {
                list.addItemWithFlags(ViewIds.screen_findmycar, appConfig.isFindMyCarEnabled() && Automobiles.getInstance().hasVehicles(),
                        AccountHelper.isAccountActive(context) || appConfig.hasFeature(AppConfig.Feature.FIND_MY_CAR));
            } else {
                list.addItemWithFlags(ViewIds.screen_findmycar, appConfig.isFindMyCarEnabled(),
                        AccountHelper.isAccountActive(context) || appConfig.hasFeature(AppConfig.Feature.FIND_MY_CAR));
            }
            // Rewards depends only on isEnrollmentIncomplete from config.
            list.addItemWithState(ViewIds.screen_rewards, appConfig.isEnrollmentIncomplete());
        }
    }

    /**
     * Top-level group item - Services header with alerts, parking, damage report and snooze.
     */
    protected class AlertsItem extends SidenavItem {

        protected AlertsItem(Context context, GroupedExpandableAdapter adapter) {
            // This group has a header built from the services string and the steering wheel
            // drawable, passed through the five-argument SidenavItem constructor with hasHeader
            // set to true.
            super(context, adapter, true, StringResourceIds.services, DrawableResources.steering_wheel);
        }

        @Override
        protected void populateItems(Context context, ItemList list) {
            AppConfig appConfig = AppConfig.getInstance(context);
            // Voice alerts pair the trip-screen text-to-speech setting with the VOICE_ALERTS
            // feature. Parking and subscribe both pass true first and are gated by the same
            // PARKING feature.
            list.addItemWithFlags(ViewIds.screen_alerts, appConfig.isTextToSpeechTripScreenShown(),
                    appConfig.hasFeature(AppConfig.Feature.VOICE_ALERTS));
            list.addItemWithFlags(ViewIds.screen_parking, true,
                    appConfig.hasFeature(AppConfig.Feature.PARKING));
            list.addItemWithFlags(ViewIds.screen_subscribe, true,
                    appConfig.hasFeature(AppConfig.Feature.PARKING));
            // Damage report and snooze each follow a single config switch.
            list.addItemWithState(ViewIds.screen_damage, appConfig.isDamageReportShown());
            list.addItemWithState(ViewIds.screen_snooze, appConfig.isSnoozeInService());
        }
    }

    /**
     * Top-level group item - Vehicle
     */
    protected class VehicleItem extends SidenavItem {

        protected VehicleItem(Context context, GroupedExpandableAdapter adapter) {
            super(context, adapter, true, StringResourceIds.vehicles, 0);
            AppConfig appConfig = AppConfig.getInstance(context);
            // The group is marked disabled, and so drawn dimmed and not enabled by getGroupView,
            // when the account is active or the VEHICLES feature is present. The check runs once
            // per construction, so createGroups must be called again to pick up changes.
            setDisabled(AccountHelper.isAccountActive(context) ||
                    appConfig.hasFeature(AppConfig.Feature.VEHICLES));
        }

        @Override
        protected int getItemLayout(int position) {
            // Every child uses the avatar row layout, since each one shows a vehicle avatar.
            return LayoutRes.sidenav_avatar_item;
        }

        @Override
        protected void populateItems(Context context, ItemList list) {
            if(Automobiles.getInstance().hasVehicles()) {
                // Adds one child per vehicle index and reads the singleton again on each pass;
                // with no vehicles the group has no children. Each row's extras hold the stored
                // user profile and the vehicle. The vehicle also serves as the avatar, its name is
                // the title, and the row uses the screen_vehicle entry.
                for (int i =0; i < Automobiles.getInstance().getVehicles().length; i++) {
                    Bundle extras = new Bundle();
                    extras.putSerializable(UserProfile.EXTRA_PROFILE, SessionManager.getInstance().loadUserProfile(context));
                    Automobiles.Vehicle vehicle = Automobiles.getInstance().getVehicle(i);
                    extras.putParcelable(Automobiles.Vehicle.EXTRA_VEHICLE, vehicle);
                    addScreenItem(list, ViewIds.screen_vehicle, vehicle.getName(), vehicle, extras);
                }
            }
        }
    }

    /**
     * Top-level group item - Guest Driver.
     */
    protected class GuestDriverItem extends SidenavItem {

        protected GuestDriverItem(Context context, GroupedExpandableAdapter adapter) {
            super(context, adapter, true, StringResourceIds.guest_driver, 0);
            AppConfig appConfig = AppConfig.getInstance(context);
            // This group is marked disabled only when the account is active and the GUEST_DRIVER
            // feature is present together.
            setDisabled(AccountHelper.isAccountActive(context) &&
                    appConfig.hasFeature(AppConfig.Feature.GUEST_DRIVER));
        }

        /**
         * Returns the guests to list, preferring the copy saved in the RemoveGuestDriver
         * preferences once. Without a profile or guest list it returns an empty list. A saved
         * guestsList plus GuestChange true means the saved JSON is used and GuestChange is reset,
         * so later calls take the other path. Otherwise the profile's guests are saved as JSON and
         * returned. Example: on the first call the key is absent, so getString yields "web" and
         * the profile's list is cached.
         */
        private List<UserProfile> getGuestProfiles(final Context context) {
            //get guest list from profile
            List<UserProfile> guests = new ArrayList<>();
            UserProfile loadedProfile = SessionManager.getInstance().loadUserProfile(context);
            if(loadedProfile != null && loadedProfile.getGuestDrivers() != null) {
                List<UserProfile> guestsList = loadedProfile.getGuestDrivers();
                //check guest list in removeguest driver sharepref
                SharedPreferences prefs = context.getSharedPreferences("RemoveGuestDriver", Context.MODE_PRIVATE);
                if (prefs != null) {
                    // getString returns "web" when the key is absent, so both a saved list and a
                    // true GuestChange are needed to use the saved copy.
                    if ( (!prefs.getString("guestsList", "web").equals("web")) && (prefs.getBoolean("GuestChange", false)) ) {
                        Gson gson = new Gson();
                        Type type = new TypeToken<List<UserProfile>>() {}.getType();
                        // A saved value that parses to null adds nothing, which leaves the result
                        // empty while GuestChange is still reset.
                        List<UserProfile> list = gson.fromJson(prefs.getString("guestsList", null), type);

                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putBoolean("GuestChange", false);
                        editor.apply();
                        if (list != null) {
                            guests.addAll(list);
                        }
                    } else {Gson gson = new Gson();
                        Type type = new TypeToken<List<UserProfile>>() {}.getType();
                        // The saved copy is rewritten from the profile on every call that does not
                        // use it.
                        SharedPreferences.Editor editor = prefs.edit();
                        String jsonString = gson.toJson(guestsList, type);
                        editor.putString("guestsList", jsonString);
                        editor.apply();
                        guests.addAll(guestsList);
                    }
                } else {
                    guests.addAll(guestsList);
                }
            }
            return guests;
        }


        /**
         * Visibility needs guest drivers enabled in config and a stored profile. For
         * mobile-with-vehicle-identifier and OBD enrollment, the selected vehicle must exist and
         * be owned by the user's id. For mobile flexible, an active account or complete enrollment
         * is enough. Any other enrollment type gives false.
         */
        private boolean isGuestSectionVisible(Context context) {
            boolean value = false;
            if(AppConfig.getInstance(context).isGuestDriverEnabled()) {
                UserProfile profile = SessionManager.getInstance().loadUserProfile(context);
                if(profile != null) {
                    if (profile.getEnrollmentType() == UserProfile.ENROLLMENT_TYPE_ENUM.MOBILE_WITH_VEHICLE_IDENTIFIER) {
                        Automobiles.Vehicle currentVehicle = Automobiles.getInstance().getSelectedVehicle();
                        value = currentVehicle != null && currentVehicle.isOwnedBy(profile.getUserId());
                    } else if(profile.getEnrollmentType() == UserProfile.ENROLLMENT_TYPE_ENUM.OBD) {
                        if (AppConfig.getInstance(context).isGuestDriverEnabled()) {
                            Automobiles.Vehicle currentVehicle = Automobiles.getInstance().getSelectedVehicle();
                            value = currentVehicle != null && currentVehicle.isOwnedBy(profile.getUserId());
                        }
                    } else if(profile.getEnrollmentType() == UserProfile.ENROLLMENT_TYPE_ENUM.MOBILE_FLEXIBLE) {
                        if (AppConfig.getInstance(context).isGuestDriverEnabled()) {
                            if(AccountHelper.isAccountActive(context)) {
                                value = true;
                            } else {
                                value = profile.isEnrollmentComplete();
                            }
                        }
                    }
                }
            }
            return value;
        }

        @Override
        protected int getItemLayout(int position) {
            // The last child is the add-guest entry and uses the plain list layout, while the
            // guests before it use avatar rows. Example: two guests give three children, with
            // positions 0 and 1 as avatar rows and position 2 as a list row.
            return (position < getChildrenCount()-1 ? LayoutRes.sidenav_avatar_item :
                    LayoutRes.sidenav_list_item);
        }

        @Override
        protected void populateItems(Context context, ItemList list) {
            boolean isGuestSectionVisible = isGuestSectionVisible(context);

            // When the section is hidden the group gets no children at all, not even the add-guest
            // entry.
            if(isGuestSectionVisible) {
                List<UserProfile> guests = getGuestProfiles(context);
                for(UserProfile profile: guests) {
                    Bundle extras = new Bundle();
                    // Each guest row carries the signed-in user's profile under USER_PROFILE, the
                    // guest flag, and the guest's own profile under EXTRA_PROFILE; that guest
                    // profile also supplies the avatar and the title.
                    extras.putSerializable("USER_PROFILE", SessionManager.getInstance().loadUserProfile(context));
                    extras.putBoolean("IS_GUEST_DRIVER", true);
                    extras.putSerializable(UserProfile.EXTRA_PROFILE, profile);
                    addScreenItem(list, ViewIds.screen_guest, profile.getFormattedName(context), profile, extras);
                }

                // Added after the guests so it takes the last position, which getItemLayout gives
                // the list layout.
                list.addItem(ViewIds.screen_addguest);
            }
        }
    }

    /**
     * Top-level group item - OBD.
     */
    protected class ObdItem extends SidenavItem {

        protected ObdItem(Context context, GroupedExpandableAdapter adapter) {
            super(context, adapter);
        }

        @Override
        protected void populateItems(Context context, ItemList list) {
            HashMap<String, OBDDevice> obdDevices = OBDManager.getDevices(context);
            // The OBD condition is true when OBDManager returns any device, or when getObdVehicles
            // returns at least one of the stored vehicles; a null device map counts as none.
            list.addItemWithState(ViewIds.screen_obd,
                    ((obdDevices != null && !obdDevices.isEmpty()) ||
                            (Automobiles.getInstance().hasVehicles() && Automobiles.getObdVehicles(context, Automobiles.getInstance().getVehicles()).length > 0)));
        }
    }

    /**
     * Top-level group item - Services.
     *
     */
    protected class ServiceItem extends SidenavItem {

        protected ServiceItem(Context context, GroupedExpandableAdapter adapter) {
            super(context, adapter);
        }

        @Override
        protected void populateItems(Context context, ItemList list) {
            AppConfig appConfig = AppConfig.getInstance(context);
            // Service locations need both the config switch and at least one vehicle; roadside and
            // incident each follow a single switch.
            list.addItemWithState(ViewIds.screen_service, appConfig.isServiceLocationsSideNavShown() && Automobiles.getInstance().hasVehicles());
            list.addItemWithState(ViewIds.screen_roadside, appConfig.isRsaEnabled());
            list.addItemWithState(ViewIds.screen_incident, appConfig.isIncidentReportingEnabled());
        }
    }

    /**
     * Top-level group item - Settings
     */
    protected class SettingsItem extends SidenavItem {

        protected SettingsItem(Context context, GroupedExpandableAdapter adapter) {
            super(context, adapter);
        }

        @Override
        protected void populateItems(Context context, ItemList list) {
            AppConfig appConfig = AppConfig.getInstance(context);
            // Children are added in display order, and the about title is the about_title string
            // formatted with the app name. Feedback and logout have no screen class in SCREENS, so
            // navigating to them runs the action branches of navigateToScreen.
            list.addItem(ViewIds.screen_settings);
            list.addItemWithText(ViewIds.screen_about, true,
                    context.getString(StringResourceIds.about_title, context.getString(StringResourceIds.app_name)));
            list.addItem(ViewIds.screen_contactflex);
            list.addItemWithState(ViewIds.screen_contact, appConfig.isContactUsEnabled());
            list.addItemWithState(ViewIds.screen_faq, appConfig.isFaqEnabled());
            list.addItem(ViewIds.screen_feedback);
            list.addItemWithState(ViewIds.screen_tutorial, appConfig.isTutorialSideNavEnabled());
            list.addItem(ViewIds.screen_infocards);
            list.addItem(ViewIds.screen_logout);
        }
    }

    /**
     * Base class for screen that represents top-level group item.
     *
     */
    public static abstract class SidenavItem extends SideNavGroup {

        /**
         * Shared base for the drawer groups: subclasses supply populateItems and may choose a
         * layout per child, while this class dims disabled groups and rows and loads row avatars.
         */
        public SidenavItem(Context context, GroupedExpandableAdapter adapter) {
            super(context, adapter);
        }

        public SidenavItem(Context context, GroupedExpandableAdapter adapter, boolean hasHeader, int headerTextRes, int headerImageRes) {
            super(context, adapter, hasHeader, headerTextRes, headerImageRes);
        }

        @Override
        public View getGroupView(boolean isExpanded, View convertView, ViewGroup parent) {
            View view = super.getGroupView(isExpanded, convertView, parent);
            // Only the disabled case changes the view; otherwise the view from super is returned
            // as it is.
            if(isDisabled()) {
                setEnabledWithAlpha(view, false);
            }
            return view;
        }

        @Override
        public View getChildView(int position, boolean isLastChild, View convertView, ViewGroup parent) {
            View view = super.getChildView(position, isLastChild, convertView, parent);
            // Avatar rows load their avatar into row_avatar and make it visible when both the
            // avatar and that view exist; a layout without row_avatar skips this step.
            if (items.get(position) instanceof AvatarScreenItem) {
                AvatarScreenItem avatarScreenItem = (AvatarScreenItem) items.get(position);
                BaseAvatarImageView.AvatarItem avatar = avatarScreenItem.avatar;
                AvatarImageView avatarView = (AvatarImageView) view.findViewById(ViewIds.row_avatar);
                if (avatar != null && avatarView != null) {
                    avatarView.loadAvatar(parent.getContext(), avatar);
                    avatarView.setVisibility(View.VISIBLE);
                }
            }
            // The cast requires every child item to be a SideNavItem, which AvatarScreenItem is; a
            // row whose item is disabled is dimmed and set not enabled.
            if(((SideNavItem)items.get(position)).disabled) {
                setEnabledWithAlpha(view, false);
            }
            return view;
        }
    }

    /**
     * Child screen with avatar.
     *
     */
    private static class AvatarScreenItem extends SideNavItem {

        /**
         * Avatar drawn by SidenavItem.getChildView; in the groups here it is a UserProfile or a
         * vehicle.
         */
        public final BaseAvatarImageView.AvatarItem avatar;

        AvatarScreenItem(ScreenIntentFactory info, String strTitle, BaseAvatarImageView.AvatarItem avatar, Bundle extras) {
            // The screen id, classes and title resource come from the registered entry, while
            // strTitle supplies the row text; the extras are attached to the item.
            super(info.screenId, info.activityClass, info.fragmentClass, info.titleRes, strTitle, 0);
            this.avatar = avatar;
            setExtras(extras);
        }
    }
}
