/*
 * Each test drives one start-up or shell job of the app in Robolectric, against a portal started
 * anew in setUp with the ShellFixtures data and stopped in tearDown. Most tests sign in first,
 * either as a new login or as a returning driver, and then start an activity. They learn where the
 * app went from nextStarted, which waits for the next intent the app started, and start that
 * screen themselves only when they need its views. The private helpers at the end find the badge
 * alarm, read the fragment in the main container, build dashboard cards and collect the visible
 * info-card titles.
 */
package com.melriro.telematics.shell;

import static com.melriro.telematics.shell.ShellFixtures.app;
import static com.melriro.telematics.shell.ShellFixtures.idle;
import static com.melriro.telematics.shell.ShellFixtures.idleFor;
import static com.melriro.telematics.shell.ShellFixtures.nextStarted;
import static com.melriro.telematics.shell.ShellFixtures.signIn;
import static com.melriro.telematics.shell.ShellFixtures.signInReturning;
import static com.melriro.telematics.shell.ShellFixtures.start;
import static com.melriro.telematics.shell.ShellFixtures.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.melriro.portal.PortalServer;
import com.melriro.telematics.AppConfig;
import com.melriro.telematics.AppDriver;
import com.melriro.telematics.FBFSTelematicsApplication;
import com.melriro.telematics.R;
import com.melriro.telematics.SplashScreenActivity;
import com.melriro.telematics.TelematicsActivity;
import com.melriro.telematics.TelematicsLauncher;
import com.melriro.telematics.authentication.LogonActivity;
import com.melriro.telematics.authentication.onboarding.OnBoardActivity;
import com.melriro.telematics.authentication.onboarding.activation.PromotionCodeActivity;
import com.melriro.telematics.authentication.onboarding.activation.PromotionCodeFragment;
import com.melriro.telematics.awards.DashboardFragment;
import com.melriro.telematics.cards.CardPreferenceFilter;
import com.melriro.telematics.data.DashboardCard;
import com.melriro.telematics.drawable.ViewIds;
import com.melriro.telematics.eula.EulaActivity;
import com.melriro.telematics.preferences.SettingsActivity;
import com.melriro.telematics.preferences.manager.RemoteSettingsManager;
import com.melriro.telematics.screens.AboutScreen;
import com.melriro.telematics.screens.PermissionsActivityNewUi;
import com.melriro.telematics.setup.InfoCardsScreen;
import com.melriro.telematics.setup.TutorialActivity;
import com.melriro.telematics.setup.screens.PermissionScreen;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;


/**
 * One test a job of the start-up and shell area (A1 to A14), each reached as the app reaches it:
 * its own Application, the launcher, the launch chain after sign-in, the main screen and its side
 * menu, the screen router, the About, tutorial, permission and info-card screens, the dashboard
 * card filter, the monthly badge reminder and its rebooking after a reboot, and the Bluetooth
 * assist prompt. The portal stand-in holds the drivers.
 */
@RunWith(RobolectricTestRunner.class)
public class ShellJobsTest {
    /**
     * One server per test, created in setUp and stopped in tearDown.
     */
    private PortalServer portal;

    @Before
    public void setUp() throws Exception {
        // Besides starting the server, this signs out, clears the stored profile, cookies and last
        // ticket error, so every test begins signed out.
        portal = ShellFixtures.startPortal();
    }

    @After
    public void tearDown() {
        ShellFixtures.stopPortal(portal);
    }

    /** The manifest's Application starts the app: screens, channels, heartbeat. */
    @Test
    public void appStartsFromItsOwnApplication() throws Exception {
        // Without an application in @Config, Robolectric builds the Application named in the
        // manifest, so this checks that the manifest names the app's own class.
        assertTrue(app() instanceof FBFSTelematicsApplication);
        AppConfig config = AppConfig.getInstance(app());
        assertEquals(AboutScreen.class, config.getScreenInfo(ViewIds.screen_about).activityClass);
        assertEquals(TutorialActivity.class, config.getScreenInfo(ViewIds.screen_tutorial).activityClass);
        // The info-card screen is registered as a fragment, not an activity, which is why the
        // router test expects it to open inside the main screen.
        assertEquals(InfoCardsScreen.class, config.getScreenInfo(ViewIds.screen_infocards).fragmentClass);
        assertEquals(PermissionScreen.class, config.getScreenInfo(ViewIds.screen_permissions).activityClass);
        assertNotNull(config.getScreenInfo(ViewIds.screen_leaderboard));

        NotificationManager notifications = app().getSystemService(NotificationManager.class);
        assertNotNull(notifications.getNotificationChannel("c.i.t.channelID"));
        assertEquals(NotificationManager.IMPORTANCE_HIGH,
                notifications.getNotificationChannel("c.i.t.trip_notifications_channel").getImportance());
        assertEquals(NotificationManager.IMPORTANCE_MIN,
                notifications.getNotificationChannel("c.i.t.silent_notification_channel").getImportance());

        // getWorkInfosForUniqueWork returns a future, and get waits for it. A size of one means
        // the work was enqueued once under the unique name "heartbeat".
        List<WorkInfo> heartbeat = WorkManager.getInstance(app()).getWorkInfosForUniqueWork("heartbeat").get();
        assertEquals(1, heartbeat.size());
    }

    /** The launcher sends a new user to sign-in and a signed-in driver to the main screen. */
    @Test
    public void splashRoutesToSignInOrToTheMainScreen() {
        SplashScreenActivity splash = start(SplashScreenActivity.class);
        // Moves the main looper clock on by the splash time, so that what the splash has scheduled
        // for that time runs.
        idleFor(app().getResources().getInteger(R.integer.show_splash_duration_millis));
        // No session exists yet, so the launcher sends the user to sign-in.
        assertEquals(LogonActivity.class.getName(), nextStarted().getComponent().getClassName());

        signIn();
        splash = start(SplashScreenActivity.class);
        idleFor(app().getResources().getInteger(R.integer.show_splash_duration_millis));
        Intent main = nextStarted();
        assertEquals(TelematicsActivity.class.getName(), main.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TASK starts the main screen in a cleared task, so Back does not lead
        // back to the splash.
        assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(splash.isFinishing());
    }

    /** On the second test network the launcher hands a new user to the promotion code screen and closes. */
    @Test
    @Config(qualifiers = "mcc002")
    public void splashClosesOnceItOpensThePromotionCode() {
        // Under the mcc002 qualifier the same new user is sent to the promotion code screen
        // instead of sign-in, and the splash must finish.
        SplashScreenActivity splash = start(SplashScreenActivity.class);
        idleFor(app().getResources().getInteger(R.integer.show_splash_duration_millis));
        assertEquals(PromotionCodeActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    /** After sign-in the launch chain reads the portal's capabilities and opens the main screen. */
    @Test
    public void launchChainReadsTheCapabilitiesAndOpensTheMainScreen() throws Exception {
        signIn();
        // Removing the stored date means the check at the end can only pass if the launch chain
        // wrote it again after reading the capabilities, where ENABLE_ANALYTICS_GLOBAL is true in
        // the portal data.
        PreferenceManager.getDefaultSharedPreferences(app()).edit()
                .remove(RemoteSettingsManager.ENABLE_ANALYTICS_GLOBAL_DATE).commit();
        LogonActivity logon = start(LogonActivity.class);
        new TelematicsLauncher().launchTelematics(logon, false);
        // The chain waits on the portal, so the test waits until the sign-in screen finishes
        // before it looks for the next screen.
        waitFor(logon::isFinishing);
        assertEquals(TelematicsActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app())
                .contains(RemoteSettingsManager.ENABLE_ANALYTICS_GLOBAL_DATE));
    }

    /** The main screen opens on the dashboard, and without a session asks for sign-in. */
    @Test
    public void mainScreenShowsTheDashboardAndGuardsSignIn() {
        // Started with no sign-in, the main screen first asks for the sign-in screen.
        TelematicsActivity guarded = start(TelematicsActivity.class);
        Intent logon = nextStarted();
        assertEquals(LogonActivity.class.getName(), logon.getComponent().getClassName());
        // Hands back RESULT_CANCELED as if the user had left sign-in, and the main screen must
        // then finish.
        shadowOf(guarded).receiveResult(logon, Activity.RESULT_CANCELED, null);
        assertTrue(guarded.isFinishing());

        // A returning driver, so that the main screen does not go to the permissions screen as it
        // does in newSignInWithoutPermissionsOpensThePermissionsScreen.
        signInReturning();
        TelematicsActivity main = start(TelematicsActivity.class);
        // The dashboard arrives in the fragment container only after the looper has run, hence the
        // wait.
        waitFor(() -> shown(main) instanceof DashboardFragment);
    }

    /** A side-menu row opens its screen. */
    @Test
    public void sideMenuRowOpensItsScreen() {
        signInReturning();
        TelematicsActivity main = start(TelematicsActivity.class);
        AppDriver.tapMenuRow(main, app().getString(R.string.settings_title));
        assertEquals(SettingsActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    /** A fragment screen routed from outside the main screen comes through the main screen. */
    @Test
    public void routerOpensAFragmentScreenThroughTheMainScreen() {
        signInReturning();
        // The route starts from the application, outside any main screen. Because the info-card
        // screen is a fragment, the router starts TelematicsActivity with the screen id in the
        // "screen_id" extra.
        AppConfig.getInstance(app()).routeToScreen(app(), ViewIds.screen_infocards, null);
        Intent main = nextStarted();
        assertEquals(TelematicsActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(ViewIds.screen_infocards, main.getIntExtra("screen_id", 0));

        // Starting the main screen with that very intent must then show the info-card fragment.
        TelematicsActivity activity = start(TelematicsActivity.class, main);
        waitFor(() -> shown(activity) instanceof InfoCardsScreen);
    }

    /** About lists the app's links and opens the licence agreement. */
    @Test
    public void aboutListsTheLinksAndOpensTheEula() {
        signInReturning();
        TelematicsActivity main = start(TelematicsActivity.class);
        AppDriver.tapMenuRow(main, app().getString(R.string.about_title, app().getString(R.string.app_name)));
        Intent about = nextStarted();
        assertEquals(AboutScreen.class.getName(), about.getComponent().getClassName());

        AboutScreen screen = start(AboutScreen.class, about);
        ListView links = screen.findViewById(ViewIds.about_link_list);
        // The licence agreement is expected as the last link. With a null convertView, getView
        // builds the row so its text can be read.
        int eula = links.getCount() - 1;
        assertEquals(app().getString(R.string.about_eulaTitle), ((TextView) links.getAdapter().getView(eula, null, links)).getText().toString());
        // Position and id are both the last index, and the view is null, as no row view is needed
        // to trigger the click.
        links.performItemClick(null, eula, eula);
        assertEquals(EulaActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    /** The quick start guide from the menu pages through to Done, which closes it. */
    @Test
    public void tutorialPagesThroughAndCloses() {
        signInReturning();
        TelematicsActivity main = start(TelematicsActivity.class);
        AppDriver.tapMenuRow(main, app().getString(R.string.quick_start_guide_title));
        Intent intent = nextStarted();
        assertEquals(TutorialActivity.class.getName(), intent.getComponent().getClassName());

        TutorialActivity tutorial = start(TutorialActivity.class, intent);
        ViewPager pager = tutorial.findViewById(R.id.tutorial_pager);
        int pages = pager.getAdapter().getCount();
        // Clicks "right" pages-1 times; with 4 pages that is 3 clicks, from page 0 to page 3.
        // Idling after each click lets the page change run.
        for (int page = 1; page < pages; page++) {
            tutorial.findViewById(R.id.tutorial_right).performClick();
            idle();
        }
        assertEquals(pages - 1, pager.getCurrentItem());
        // Done shows only on the last page, and clicking it closes the guide.
        assertEquals(View.VISIBLE, tutorial.findViewById(R.id.tutorial_done).getVisibility());
        tutorial.findViewById(R.id.tutorial_done).performClick();
        idle();
        assertTrue(tutorial.isFinishing());
    }

    /** After a new sign-in with permissions missing, the main screen opens the permissions screen. */
    @Test
    public void newSignInWithoutPermissionsOpensThePermissionsScreen() {
        // signIn alone keeps the new-login state that signInReturning clears, so the main screen
        // sends the driver to the permissions screen.
        signIn();
        start(TelematicsActivity.class);
        Intent permissions = nextStarted();
        assertEquals(PermissionsActivityNewUi.class.getName(), permissions.getComponent().getClassName());

        PermissionsActivityNewUi screen = start(PermissionsActivityNewUi.class, permissions);
        TextView header = screen.findViewById(R.id.header_txt);
        // The header is filled in once the permission check has run, so the test waits until it is
        // no longer empty.
        waitFor(() -> header.getText().length() > 0);
        assertEquals(app().getString(R.string.permissions_header_incorrect_settings), header.getText().toString());
        // Back is blocked while permissions are missing.
        screen.onBackPressed();
        assertFalse(screen.isFinishing());
    }

    /** The dashboard shows the card groups the driver left on, and always the others. */
    @Test
    public void dashboardCardsFollowTheDriversGroups() {
        signIn();
        AppConfig config = AppConfig.getInstance(app());
        // Switching off the preference kept for the driving-feedback group's ordinal should hide
        // only that group. The leaderboard and other groups keep their defaults.
        PreferenceManager.getDefaultSharedPreferences(app()).edit()
                .putBoolean(config.getDashboardMenuAllPrefKey(DashboardCard.CardGroup.DRIVING_FEEDBACK_GROUP.ordinal()), false)
                .commit();
        DashboardCard feedback = card(DashboardCard.CardGroup.DRIVING_FEEDBACK_GROUP);
        DashboardCard leaderboard = card(DashboardCard.CardGroup.LEADERBOARD_UPDATES);
        DashboardCard other = card(DashboardCard.CardGroup.OTHER_GROUP);

        // The filter keeps the input order and drops only the switched-off group, so the list
        // becomes leaderboard then other.
        List<DashboardCard> shown = new CardPreferenceFilter(app()).selectCards(Arrays.asList(feedback, leaderboard, other));
        assertEquals(Arrays.asList(leaderboard, other), shown);
    }

    /** The info cards screen (side menu) shows the cards that apply. */
    @Test
    public void infoCardsShowTheCardsThatApply() {
        signInReturning();
        TelematicsActivity main = start(TelematicsActivity.class);
        AppDriver.tapMenuRow(main, app().getString(R.string.info_card_title));
        // The menu row loads InfoCardsScreen into the main screen's own container, with no new
        // activity.
        waitFor(() -> shown(main) instanceof InfoCardsScreen);
        ViewGroup list = shown(main).getView().findViewById(R.id.info_cards_list);
        // Only visible cards count, so a card that is built but hidden is not taken as shown.
        List<String> titles = visibleTitles(list);
        assertTrue(titles.toString(), titles.contains(app().getString(R.string.info_snooze_title)));
        assertFalse(titles.toString(), titles.contains(app().getString(R.string.info_update_title, "6.0")));
    }

    /** Signing in sets the monthly badge reminder for the 1st of next month, 12:20. */
    @Test
    public void monthlyBadgeReminderIsSetForTheFirstOfNextMonth() {
        signIn();
        // The first alarm whose intent carries the badge reminder action, which signing in is
        // expected to have set.
        ShadowAlarmManager.ScheduledAlarm alarm = badgeReminder();
        assertNotNull(alarm);
        assertEquals(AlarmManager.RTC, alarm.getType());
        Calendar when = Calendar.getInstance();
        when.setTimeInMillis(alarm.getTriggerAtMs());
        Calendar now = Calendar.getInstance();
        assertEquals(1, when.get(Calendar.DATE));
        assertEquals(12, when.get(Calendar.HOUR_OF_DAY));
        assertEquals(20, when.get(Calendar.MINUTE));
        // Month numbers run from 0 to 11, so the modulo wraps the year. Run in December (11), it
        // expects (11 + 1) % 12 = 0, January.
        assertEquals((now.get(Calendar.MONTH) + 1) % 12, when.get(Calendar.MONTH));
    }

    /** After a reboot, which drops the phone's alarms, the boot broadcast books the reminder again. */
    @Test
    public void rebootRebooksTheBadgeReminder() {
        signIn();
        AlarmManager alarmManager = app().getSystemService(AlarmManager.class);
        // Cancelling every alarm plays the part of a reboot, which drops them all.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarmManager).getScheduledAlarms()) {
            alarmManager.cancel(alarm.operation);
        }
        assertNull(badgeReminder());
        app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Idling lets the boot receiver run and book the reminder again.
        idle();
        assertNotNull(badgeReminder());
    }

    /** On the second test network the main screen offers a driver without a paired device the Bluetooth assist. */
    @Test
    @Config(qualifiers = "mcc002")
    public void mainScreenOffersTheBluetoothAssist() {
        AppDriver.phoneAllowsTheApp();
        // Goes through the launch, the promotion code screen and sign-in as a user would, with
        // Vic, whose vehicles are told apart by a Bluetooth device that has not yet been paired.
        PromotionCodeActivity promotion = AppDriver.next(AppDriver.launch(), PromotionCodeActivity.class);
        AppDriver.tap(AppDriver.shown(promotion, PromotionCodeFragment.class), ViewIds.onboarding_tv_sign_in);
        OnBoardActivity onboarding = AppDriver.next(promotion, OnBoardActivity.class);
        AppDriver.enterCredentials(onboarding, ShellFixtures.VIC, ShellFixtures.ANN_PASSWORD);
        AppDriver.next(onboarding, TelematicsActivity.class);
        // The prompt must be the latest dialog, still showing, with the Bluetooth assist message.
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt != null && prompt.isShowing());
        assertEquals(app().getString(R.string.beacon_bt_tutorial_alert_message),
                ((TextView) prompt.findViewById(android.R.id.message)).getText().toString());
    }

    // helpers

    /** The monthly badge reminder among the alarms set, or null. */
    private static ShadowAlarmManager.ScheduledAlarm badgeReminder() {
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(app().getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            // Alarms without a PendingIntent are skipped. The rest are matched by the action of
            // the intent they carry.
            if (alarm.operation != null
                    && "c.i.t.monthly_badge_reminder".equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                return alarm;
            }
        }
        // Null tells the reboot test that the reminder is gone.
        return null;
    }

    private static Fragment shown(TelematicsActivity activity) {
        // The fragment that the main screen currently shows in its container.
        return activity.getSupportFragmentManager().findFragmentById(ViewIds.fragment_container);
    }

    private static DashboardCard card(DashboardCard.CardGroup group) {
        DashboardCard card = new DashboardCard();
        card.setGroup(group);
        // Takes the card id at the group's ordinal, so each test card gets a different id. This
        // needs CardId to have at least as many values as the highest ordinal used.
        card.setCardId(DashboardCard.CardId.values()[group.ordinal()]);
        return card;
    }

    private static List<String> visibleTitles(ViewGroup list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View card = list.getChildAt(i);
            // Each child is expected to be a card with a setup_card_title view, and hidden cards
            // are left out.
            if (card.getVisibility() == View.VISIBLE) {
                titles.add(((TextView) card.findViewById(R.id.setup_card_title)).getText().toString());
            }
        }
        return titles;
    }
}
