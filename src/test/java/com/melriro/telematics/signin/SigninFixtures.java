package com.melriro.telematics.signin;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.startup.InitializationProvider;
import androidx.work.WorkManager;

import com.melriro.portal.PortalServer;
import com.melriro.telematics.AppDriver;
import com.melriro.telematics.authentication.Credentials;
import com.melriro.telematics.authentication.LoginTask;
import com.melriro.telematics.drawable.ViewIds;
import com.melriro.telematics.utils.NetworkException;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/**
 * What the sign-in tests share: the portal's data (a driver, an inactive account, a driver whose
 * trial ended, one who has yet to accept the EULA, accounts waiting for activation, a promotion
 * code, the password rule and the EULA), and for the rules tests a portal started with the app
 * pointed at it, a sign-in as the sign-in screen runs it, and helpers to start, fill in and tap
 * the screens and to wait for answers that arrive on the main looper.
 */
final class SigninFixtures {
    static final String ANN = "ann.driver@example.com";
    static final String ANN_PASSWORD = "Drive2024!";
    /** A policy owner who can activate with this code. */
    static final String NEW_OWNER = "nora.owner@example.com";
    static final String NEW_OWNER_CODE = "246810";
    /** A guest driver (phone digits) whose code has expired. */
    static final String LATE_GUEST_PHONE = "4915112345678";
    static final String LATE_GUEST_EMAIL = "gus.guest@example.com";
    static final String PROMOTION_CODE = "DRIVE90";
    static final String POLICY = "At least 8 characters, with a letter and a digit.";
    /** A driver whose trial subscription ended yesterday (password Drive2024!). */
    static final String ENDED_TRIAL = "tess.trial@example.com";
    /** A driver who has yet to accept the portal's EULA (password Drive2024!). */
    static final String EULA_PENDING = "erin.eula@example.com";
    /** A driver type newer than the app's, and a custom field the portal sends as a number. */
    static final String NEW_DRIVER_TYPE = "rita.rideshare@example.com";
    static final String NUMERIC_FIELD = "finn.fleet@example.com";

    private SigninFixtures() {
    }

    static String portalData() {
        long future = System.currentTimeMillis() + 30L * 24 * 60 * 60 * 1000;
        long past = System.currentTimeMillis() - 24L * 60 * 60 * 1000;
        return "{\"i18nContent\": {\"account.message.error.passwordPolicyValidation\": \"" + POLICY + "\"},"
                + " \"passwordTemplate\": {\"PASSWORD_VALIDATION_REGEX\": \"^(?=.*[0-9])(?=.*[A-Za-z]).{8,}$\"},"
                + " \"eula\": {\"body\": \"<p>The driver portal terms.</p>\"},"
                + " \"promotionCodes\": {\"" + PROMOTION_CODE + "\": {\"maxUses\": 5, \"uses\": 0}},"
                + " \"activations\": {"
                + "  \"" + NEW_OWNER + "\": {\"activationCode\": \"" + NEW_OWNER_CODE + "\", \"expirationDate\": " + future + ","
                + "   \"profile\": {\"firstName\": \"Nora\", \"lastName\": \"Owner\", \"accountRole\": \"OWNER\","
                + "   \"dataCollectionType\": \"MOBILE\"}},"
                + "  \"" + LATE_GUEST_PHONE + "\": {\"activationCode\": \"135790\", \"expirationDate\": " + past + ","
                + "   \"email\": \"" + LATE_GUEST_EMAIL + "\", \"profile\": {\"firstName\": \"Gus\"}}},"
                + " \"users\": ["
                + "  {\"username\": \"" + ANN + "\", \"password\": \"" + ANN_PASSWORD + "\","
                + "   \"profile\": {\"userId\": \"1001\", \"firstName\": \"Ann\", \"lastName\": \"Driver\","
                + "   \"email\": \"" + ANN + "\", \"accountRole\": \"OWNER\", \"dataCollectionType\": \"MOBILE\"},"
                + "   \"vehicles\": [{\"vehicleId\": \"2001\", \"nickName\": \"Blue hatchback\"}]},"
                + "  {\"username\": \"olga.old@example.com\", \"password\": \"Drive2024!\", \"active\": false,"
                + "   \"profile\": {\"userId\": \"1003\", \"firstName\": \"Olga\"}},"
                + "  {\"username\": \"" + ENDED_TRIAL + "\", \"password\": \"Drive2024!\","
                + "   \"profile\": {\"userId\": \"1004\", \"firstName\": \"Tess\", \"dataCollectionType\": \"MOBILE\"},"
                + "   \"subscriptions\": [{\"id\": \"S-1004\", \"type\": \"TRIAL\", \"expirationDate\": " + past + "}]},"
                + "  {\"username\": \"" + EULA_PENDING + "\", \"password\": \"Drive2024!\", \"eulaAccepted\": false,"
                + "   \"profile\": {\"userId\": \"1005\", \"firstName\": \"Erin\", \"dataCollectionType\": \"MOBILE\"}},"
                + "  {\"username\": \"" + NEW_DRIVER_TYPE + "\", \"password\": \"Drive2024!\","
                + "   \"profile\": {\"userId\": \"1006\", \"firstName\": \"Rita\", \"driverType\": \"RIDESHARE\"}},"
                + "  {\"username\": \"" + NUMERIC_FIELD + "\", \"password\": \"Drive2024!\","
                + "   \"profile\": {\"userId\": \"1007\", \"firstName\": \"Finn\", \"customFields\": {\"fleetSize\": 3},"
                + "   \"enrollmentComplete\": true}}]}";
    }

    /**
     * Starts the portal and points the app (both servers) at it, as in a fresh process; the rules
     * tests run under a plain Application, so this also does what the app's own one would: it
     * keeps the portal's session cookie and starts WorkManager.
     */
    static PortalServer startPortal() throws Exception {
        PortalServer portal = AppDriver.startPortal(portalData());
        CookieHandler.setDefault(new CookieManager(null, CookiePolicy.ACCEPT_ALL));
        startWorkManager(RuntimeEnvironment.getApplication());
        return portal;
    }

    /**
     * Creates the start-up provider of the manifest, which initialises WorkManager (the heartbeat
     * and other background work), as a process start does; Robolectric leaves providers to the
     * test. WorkManager, once initialised, stays so for the rest of the process.
     */
    private static void startWorkManager(Context context) {
        try {
            WorkManager.getInstance(context);
        } catch (IllegalStateException notYet) {
            Robolectric.setupContentProvider(InitializationProvider.class, "com.melriro.telematics.androidx-startup");
        }
    }

    /**
     * Signs in with a LoginTask, as the sign-in screen does, and returns its result.
     */
    static NetworkException.ErrorType login(String username, String password) {
        AtomicReference<NetworkException.ErrorType> result = new AtomicReference<>();
        LoginTask task = new LoginTask(RuntimeEnvironment.getApplication(), (t, error) -> result.set(error));
        if (username != null) {
            task.setCredentials(new Credentials(username, password));
        }
        task.execute();
        waitFor(() -> result.get() != null);
        return result.get();
    }

    static <T extends FragmentActivity> T start(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /**
     * The screen an activity shows in its content frame, once it is of the given type.
     */
    static <T extends Fragment> T screen(FragmentActivity activity, Class<T> type) {
        waitFor(() -> type.isInstance(activity.getSupportFragmentManager().findFragmentById(ViewIds.content))
                && activity.getSupportFragmentManager().findFragmentById(ViewIds.content).getView() != null);
        return type.cast(activity.getSupportFragmentManager().findFragmentById(ViewIds.content));
    }

    static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
        idle();
    }

    static void tap(View root, int id) {
        root.findViewById(id).performClick();
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper until the condition holds, for at most fifteen seconds (background
     * tasks and the portal answer meanwhile; the request manager sends one request a second).
     */
    static void waitFor(BooleanSupplier condition) {
        com.melriro.telematics.MainLooper.waitFor(15000, condition);
    }
}
