package com.melriro.telematics.shell;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.melriro.portal.PortalServer;
import com.melriro.telematics.authentication.SignInFragment;
import com.melriro.telematics.authentication.onboarding.AccountTypeFragment;
import com.melriro.telematics.authentication.onboarding.OnBoardActivity;
import com.melriro.telematics.authentication.onboarding.WelcomeFragment;
import com.melriro.telematics.drawable.ViewIds;
import com.melriro.telematics.eula.EulaFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Starts the app on its host here, Robolectric (not a test of the suite; run it by name, see the
 * README): the portal stand-in on a free loopback port with a data file (system property
 * portal.data), the app pointed at it through its PortalUrl setting, the manifest's Application,
 * then the launcher activity. The app routes by itself; on the sign-in screens the data file's
 * first user signs in. For each screen reached it prints the activity and the texts shown, and it
 * saves a PNG of the last one (system property app.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    private static final long WAIT_MS = 15000;

    private final Application app = RuntimeEnvironment.getApplication();
    /** The screens started for a result, with the screen waiting for it and the request. */
    private final Map<Activity, Object[]> results = new HashMap<>();

    @Test
    public void start() throws Exception {
        String data = new String(Files.readAllBytes(Paths.get(System.getProperty("portal.data",
                "stubs/com/melriro/portal/portal-data.json"))), StandardCharsets.UTF_8);
        JSONObject user = new JSONObject(data).getJSONArray("users").getJSONObject(0);
        PortalServer portal = PortalServer.start(data, 0);
        System.setProperty("PortalUrl", portal.getBaseUrl());
        System.setProperty("TrialPortalURL", portal.getBaseUrl());
        System.setProperty("GatewayUrl", portal.getBaseUrl());
        System.out.println("Portal: " + portal.getBaseUrl() + ", Application: " + app.getClass().getName());
        try {
            Activity current = open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), null, -1);
            for (int screens = 0; screens < 20 && current != null; screens++) {
                Intent next = awaitNextScreen(current);
                if (next == null && signIn(current, user.getString("username"), user.getString("password"))) {
                    next = awaitNextScreen(current);
                }
                if (next == null) {
                    break;
                }
                ShadowActivity.IntentForResult forResult = shadowOf(current).peekNextStartedActivityForResult();
                boolean isForResult = forResult != null && forResult.intent == next;
                if (isForResult) {
                    shadowOf(current).getNextStartedActivityForResult();
                }
                Activity opened = open(next, current, isForResult ? forResult.requestCode : -1);
                current = opened;
            }
            save(current);
        } finally {
            portal.stop();
        }
    }

    /**
     * Starts the screen the intent names, as Android would, and prints it.
     */
    private Activity open(Intent intent, Activity from, int requestCode) throws Exception {
        ComponentName component = intent.getComponent();
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(component.getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
        if (from != null && requestCode >= 0) {
            // As on a device, a screen started for a result knows the screen that waits for it.
            shadowOf(controller.get()).setCallingActivity(from.getComponentName());
        }
        Activity activity = controller.setup().get();
        if (from != null && requestCode >= 0) {
            results.put(activity, new Object[] { from, intent, requestCode });
        }
        idle(0);
        print(activity);
        return activity;
    }

    /**
     * Runs the app (its timers too) until it starts another screen, handing a finished screen's
     * result back to the screen that waits for it; null when nothing happens.
     */
    private Intent awaitNextScreen(Activity current) {
        long end = System.currentTimeMillis() + WAIT_MS;
        while (System.currentTimeMillis() < end) {
            idle(250);
            Intent next = shadowOf(app).peekNextStartedActivity();
            if (next != null) {
                return shadowOf(app).getNextStartedActivity();
            }
            if (current.isFinishing() && results.containsKey(current)) {
                Object[] waiting = results.remove(current);
                shadowOf((Activity) waiting[0]).receiveResult((Intent) waiting[1],
                        shadowOf(current).getResultCode(), shadowOf(current).getResultIntent());
            }
        }
        return null;
    }

    /**
     * On the sign-in screens, signs the user in as the driver would: sign in, the main server,
     * the credentials, and the EULA when asked. False on any other screen.
     */
    private boolean signIn(Activity current, String username, String password) {
        if (!(current instanceof OnBoardActivity)) {
            return false;
        }
        FragmentActivity onboarding = (FragmentActivity) current;
        tap(shown(onboarding, WelcomeFragment.class), ViewIds.sign_in_btn);
        tap(shown(onboarding, AccountTypeFragment.class), ViewIds.primary_server_button);
        View signIn = shown(onboarding, SignInFragment.class);
        ((EditText) signIn.findViewById(ViewIds.email_address_et)).setText(username);
        ((EditText) signIn.findViewById(ViewIds.password_et)).setText(password);
        tap(signIn, ViewIds.sign_in_btn);
        View eula = shownOrNull(onboarding, EulaFragment.class);
        if (eula != null) {
            tap(eula, ViewIds.welcome_btn_agree);
        }
        print(current);
        return true;
    }

    private View shown(FragmentActivity activity, Class<? extends Fragment> type) {
        View view = shownOrNull(activity, type);
        if (view == null) {
            throw new IllegalStateException(type.getSimpleName() + " not shown");
        }
        return view;
    }

    private View shownOrNull(FragmentActivity activity, Class<? extends Fragment> type) {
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

    private void tap(View root, int id) {
        root.findViewById(id).performClick();
        idle(0);
    }

    private void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        try {
            Thread.sleep(millis > 0 ? 20 : 0);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static void print(Activity activity) {
        List<String> texts = new ArrayList<>();
        collectTexts(activity.getWindow().getDecorView(), texts);
        System.out.println("Screen: " + activity.getClass().getName());
        for (String text : texts) {
            System.out.println("    " + text);
        }
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString().replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private static void save(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        String file = System.getProperty("app.png", "target/app-start.png");
        try (OutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture of " + activity.getClass().getSimpleName() + ": " + file);
    }
}
