package com.melriro.telematics.shell;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melriro.portal.PortalServer;
import com.melriro.telematics.AppDriver;
import com.melriro.telematics.authentication.onboarding.AccountTypeFragment;
import com.melriro.telematics.authentication.onboarding.OnBoardActivity;
import com.melriro.telematics.authentication.onboarding.WelcomeFragment;
import com.melriro.telematics.drawable.ViewIds;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app on its host here, Robolectric (not a test of the suite; run it by name, see the
 * README): the portal stand-in on a free loopback port with a data file (system property
 * portal.data), the app pointed at it through its PortalUrl setting, the manifest's Application,
 * then the launcher activity, opening each screen the app starts as AppDriver does. The app routes
 * by itself; on the sign-in screens the data file's first user signs in. For each screen reached
 * it prints the activity and the texts shown, and it saves a PNG of the last one (system property
 * app.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void start() throws Exception {
        String data = new String(Files.readAllBytes(Paths.get(System.getProperty("portal.data",
                "stubs/com/melriro/portal/portal-data.json"))), StandardCharsets.UTF_8);
        JSONObject user = new JSONObject(data).getJSONArray("users").getJSONObject(0);
        PortalServer portal = AppDriver.startPortal(data);
        System.out.println("Portal: " + portal.getBaseUrl() + ", Application: " + app.getClass().getName());
        try {
            Activity current = AppDriver.launch();
            print(current);
            boolean signedIn = false;
            for (int screens = 0; screens < 20; screens++) {
                if (current instanceof OnBoardActivity && !signedIn) {
                    // On the sign-in screens the user signs in as the driver would
                    OnBoardActivity onboarding = (OnBoardActivity) current;
                    AppDriver.tap(AppDriver.shown(onboarding, WelcomeFragment.class), ViewIds.sign_in_btn);
                    AppDriver.tap(AppDriver.shown(onboarding, AccountTypeFragment.class), ViewIds.primary_server_button);
                    AppDriver.enterCredentials(onboarding, user.getString("username"), user.getString("password"));
                    print(current);
                    signedIn = true;
                }
                try {
                    current = AppDriver.next(current, Activity.class);
                } catch (AssertionError noMore) {
                    break;
                }
                print(current);
            }
            save(current);
        } finally {
            AppDriver.stopPortal(portal);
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
