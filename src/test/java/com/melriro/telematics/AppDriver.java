package com.melriro.telematics;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.os.PowerManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.melriro.portal.PortalServer;
import com.melriro.telematics.authentication.SignInFragment;
import com.melriro.telematics.authentication.onboarding.AccountTypeFragment;
import com.melriro.telematics.authentication.onboarding.OnBoardActivity;
import com.melriro.telematics.authentication.onboarding.WelcomeFragment;
import com.melriro.telematics.drawable.ViewIds;
import com.melriro.telematics.eula.EulaFragment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.net.CookieHandler;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Runs the app as a driver on a phone would: the portal stand-in on a free loopback port with the
 * app pointed at it through its PortalUrl setting, the manifest's Application, the launcher, the
 * onboarding sign-in, the main screen's side menu, and each next screen the app starts, opened as
 * Android opens it (a screen started for a result hands its result back when it finishes). The
 * host stands in for the phone: it grants what a driver allows when asked.
 */
public final class AppDriver {
    private static final long WAIT_MS = 15000;

    /** The screens started for a result, with the screen waiting for it, the intent and the request. */
    private static final Map<Activity, Object[]> waiting = new HashMap<>();

    private AppDriver() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Starts the portal with the data on a free port and points the app at it, as in a fresh
     * process (see ProcessState).
     */
    public static PortalServer startPortal(String data) throws Exception {
        ProcessState.reset();
        CookieHandler.setDefault(null);
        waiting.clear();
        PortalServer portal = PortalServer.start(data, 0);
        System.setProperty("PortalUrl", portal.getBaseUrl());
        System.setProperty("TrialPortalURL", portal.getBaseUrl());
        System.setProperty("GatewayUrl", portal.getBaseUrl());
        return portal;
    }

    /**
     * Stops the portal and ends the run as the process would end: the next test's Application
     * reads its settings anew (see ProcessState.resetWithSettings).
     */
    public static void stopPortal(PortalServer portal) {
        System.clearProperty("PortalUrl");
        System.clearProperty("TrialPortalURL");
        System.clearProperty("GatewayUrl");
        portal.stop();
        ProcessState.resetWithSettings();
    }

    /**
     * The phone as a driver sets it up for the app: location, physical activity and Bluetooth
     * allowed, location and Bluetooth on, battery optimisation off for the app.
     */
    public static void phoneAllowsTheApp() {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION,
                Manifest.permission.ACTIVITY_RECOGNITION, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_SCAN);
        LocationManager location = app().getSystemService(LocationManager.class);
        shadowOf(location).setLocationEnabled(true);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(app().getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations(app().getPackageName(), true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    /**
     * Opens the launcher activity, as the phone's launcher does.
     */
    public static Activity launch() {
        return open(app().getPackageManager().getLaunchIntentForPackage(app().getPackageName()), null, -1);
    }

    /**
     * Starts the app from the launcher on a phone that allows it, and signs the user in through
     * the onboarding screens on the main server, agreeing to the licence when asked; the main
     * screen the app opens after sign-in.
     */
    public static TelematicsActivity signIn(String username, String password) {
        phoneAllowsTheApp();
        OnBoardActivity onboarding = next(launch(), OnBoardActivity.class);
        tap(shown(onboarding, WelcomeFragment.class), ViewIds.sign_in_btn);
        tap(shown(onboarding, AccountTypeFragment.class), ViewIds.primary_server_button);
        enterCredentials(onboarding, username, password);
        return next(onboarding, TelematicsActivity.class);
    }

    /**
     * On the shown sign-in form: types the credentials, taps sign in and agrees to the licence if
     * the app asks.
     */
    public static void enterCredentials(FragmentActivity onboarding, String username, String password) {
        View signIn = shown(onboarding, SignInFragment.class);
        ((EditText) signIn.findViewById(ViewIds.email_address_et)).setText(username);
        ((EditText) signIn.findViewById(ViewIds.password_et)).setText(password);
        tap(signIn, ViewIds.sign_in_btn);
        View eula = shownOrNull(onboarding, EulaFragment.class);
        if (eula != null) {
            tap(eula, ViewIds.welcome_btn_agree);
        }
    }

    /**
     * Runs the app until it opens a screen of the given type, opening each screen it starts on
     * the way (and handing back the results of those that finish); fails when it opens none.
     */
    public static <T extends Activity> T next(Activity current, Class<T> type) {
        for (int screens = 0; screens < 10; screens++) {
            Intent intent = awaitNextScreen();
            assertNotNull("no screen after " + current.getClass().getSimpleName() + ", waiting for "
                    + type.getSimpleName(), intent);
            ShadowActivity.IntentForResult forResult = shadowOf(current).peekNextStartedActivityForResult();
            boolean isForResult = forResult != null && forResult.intent == intent;
            if (isForResult) {
                shadowOf(current).getNextStartedActivityForResult();
            }
            Activity from = current;
            current = open(intent, from, isForResult ? forResult.requestCode : -1);
            if (type.isInstance(current)) {
                return type.cast(current);
            }
        }
        throw new AssertionError("the app opened no " + type.getSimpleName());
    }

    /**
     * Starts the screen the intent names, as Android would; a screen started for a result knows
     * the screen that waits for it.
     */
    private static Activity open(Intent intent, Activity from, int requestCode) {
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
            // A screen that clears its task ends the screens that waited for results.
            if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
                waiting.clear();
            }
            if (from != null && requestCode >= 0) {
                shadowOf(controller.get()).setCallingActivity(from.getComponentName());
                waiting.put(controller.get(), new Object[] { from, intent, requestCode });
            }
            Activity activity = controller.setup().get();
            idle(0);
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Runs the app (its timers too) until it starts another screen, handing each finished
     * screen's result back to the screen that waits for it (which may finish in turn); null when
     * nothing happens in time.
     */
    private static Intent awaitNextScreen() {
        long end = System.currentTimeMillis() + WAIT_MS;
        while (System.currentTimeMillis() < end) {
            idle(250);
            Intent next = shadowOf(app()).peekNextStartedActivity();
            if (next != null) {
                return shadowOf(app()).getNextStartedActivity();
            }
            for (Activity finished : new ArrayList<>(waiting.keySet())) {
                handBackResult(finished);
            }
        }
        return null;
    }

    /**
     * When the screen has finished and another waits for its result, hands the result back.
     */
    public static void handBackResult(Activity finished) {
        if (finished.isFinishing() && waiting.containsKey(finished)) {
            Object[] caller = waiting.remove(finished);
            shadowOf((Activity) caller[0]).receiveResult((Intent) caller[1],
                    shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
            idle(0);
        }
    }

    /**
     * Opens the side menu as the driver does and taps the row with this text.
     */
    public static void tapMenuRow(TelematicsActivity main, String text) {
        DrawerLayout drawer = main.findViewById(ViewIds.drawer_layout);
        ExpandableListView menu = main.findViewById(ViewIds.left_drawer);
        drawer.openDrawer(Gravity.START);
        idle(0);
        ExpandableListAdapter adapter = menu.getExpandableListAdapter();
        for (int group = 0; group < adapter.getGroupCount(); group++) {
            menu.expandGroup(group);
            for (int child = 0; child < adapter.getChildrenCount(group); child++) {
                View row = adapter.getChildView(group, child, false, null, menu);
                TextView title = row.findViewById(ViewIds.row_title);
                if (title != null && text.contentEquals(title.getText())) {
                    int position = menu.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
                    menu.performItemClick(row, position, child);
                    idle(0);
                    return;
                }
            }
        }
        throw new AssertionError("no menu row " + text);
    }

    /**
     * Taps the row of the list that shows this text.
     */
    public static void tapRow(ListView list, String text) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            if (texts(row).contains(text)) {
                list.performItemClick(row, i, adapter.getItemId(i));
                idle(0);
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    /**
     * The fragment the main screen shows, once it is of the given type.
     */
    public static <T extends Fragment> T shownScreen(TelematicsActivity main, Class<T> type) {
        waitFor(() -> type.isInstance(main.getSupportFragmentManager().findFragmentById(ViewIds.fragment_container))
                && main.getSupportFragmentManager().findFragmentById(ViewIds.fragment_container).getView() != null);
        return type.cast(main.getSupportFragmentManager().findFragmentById(ViewIds.fragment_container));
    }

    /**
     * The view of the fragment of the given type that the activity shows, waiting for it.
     */
    public static View shown(FragmentActivity activity, Class<? extends Fragment> type) {
        View view = shownOrNull(activity, type);
        assertNotNull(type.getSimpleName() + " not shown", view);
        return view;
    }

    private static View shownOrNull(FragmentActivity activity, Class<? extends Fragment> type) {
        long end = System.currentTimeMillis() + WAIT_MS;
        while (System.currentTimeMillis() < end) {
            for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
                if (type.isInstance(fragment) && fragment.getView() != null) {
                    return fragment.getView();
                }
            }
            idle(100);
        }
        return null;
    }

    public static void tap(View root, int id) {
        View view = root.findViewById(id);
        assertTrue("no view to tap", view != null);
        view.performClick();
        idle(0);
    }

    /**
     * Runs the main looper (and its clock, by the given milliseconds), then lets background work
     * answer for a moment.
     */
    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        try {
            Thread.sleep(millis > 0 ? 20 : 0);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Runs the main looper until the condition holds, for at most two minutes (the request
     * manager sends one queued request a second, and a screen opened from the main screen may
     * wait some fifty seconds behind the dashboard's requests).
     */
    public static void waitFor(BooleanSupplier condition) {
        MainLooper.waitFor(120000, condition);
    }
}
