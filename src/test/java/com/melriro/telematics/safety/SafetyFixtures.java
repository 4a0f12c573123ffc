package com.melriro.telematics.safety;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.util.Pair;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.FirebaseApp;
import com.melriro.portal.PortalServer;
import com.melriro.telematics.AppConfig;
import com.melriro.telematics.R;
import com.melriro.telematics.authentication.TicketClient;
import com.melriro.telematics.data.AccountHelper;
import com.melriro.telematics.data.TicketGrantingTicket;
import com.melriro.telematics.data.activation.SessionManager;
import com.melriro.telematics.drawable.ViewIds;
import com.melriro.telematics.network.TelematicsRequestManager;
import com.melriro.telematics.profile.UserProfile;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.Calendar;

/**
 * What the safety tests share: the portal's data (FAQ content and a driver with a roadside
 * assistance key), the phone's country, and for the rules tests a portal started on a free port
 * with the app pointed at it, sign-in and a host for the side-menu fragments.
 */
final class SafetyFixtures {
    static final String ANN = "ann.driver@example.com";
    static final String ANN_PASSWORD = "Drive2024!";
    static final String RSA_KEY = "rsa-1001-7f3c9a";
    static final String PROFILE = "{\"userId\": \"1001\", \"firstName\": \"Ann\", \"lastName\": \"Driver\","
            + " \"email\": \"" + ANN + "\", \"accountRole\": \"OWNER\", \"dataCollectionType\": \"MOBILE\","
            + " \"scoringType\": \"IMS\", \"enrollmentModelType\": \"MOBILE_FLEXIBLE\"}";

    private SafetyFixtures() {
    }

    static String portalData() {
        return "{\"i18nContent\": {\"faq.message.faqContent\":"
                + " \"<h3>How is my score computed?</h3><p>From braking, acceleration and speed.</p>\"},"
                + " \"users\": [{\"username\": \"" + ANN + "\", \"password\": \"" + ANN_PASSWORD + "\","
                + "  \"profile\": " + PROFILE + ", \"roadsideAssistance\": {\"key\": \"" + RSA_KEY + "\"},"
                + "  \"vehicles\": [{\"vehicleId\": \"2001\", \"nickName\": \"Blue hatchback\"}]}]}";
    }

    /**
     * Starts the portal, points the app at it and clears what an earlier test left signed in.
     */
    static PortalServer startPortal() throws Exception {
        com.melriro.telematics.ProcessState.reset();
        PortalServer portal = PortalServer.start(portalData(), 0);
        System.setProperty("PortalUrl", portal.getBaseUrl());
        System.setProperty("TrialPortalURL", portal.getBaseUrl());
        System.setProperty("GatewayUrl", portal.getBaseUrl());
        Context context = RuntimeEnvironment.getApplication();
        AccountHelper.logout(context);
        SessionManager.getInstance().clearUserProfile(context);
        SessionManager.getInstance().clearUserId();
        CookieHandler.setDefault(new CookieManager(null, CookiePolicy.ACCEPT_ALL));
        TicketClient.setLastError(null);
        TelematicsRequestManager.INSTANCE.onAuthCallDone();
        // The remote config defaults, as the app's start adds them (the screens read the device
        // firmware settings from them).
        FirebaseApp.initializeApp(context);
        AppConfig.getInstance(context).setRemoteConfigActivated(true, null);
        return portal;
    }

    static void stopPortal(PortalServer portal) {
        System.clearProperty("PortalUrl");
        System.clearProperty("TrialPortalURL");
        System.clearProperty("GatewayUrl");
        portal.stop();
    }

    /**
     * Signs Ann in through the app's ticket client (the portal keeps the session cookie) and
     * stores her profile as sign-in does.
     */
    static void signIn() {
        Context context = RuntimeEnvironment.getApplication();
        Pair<TicketGrantingTicket, String> tickets = TicketClient.authenticate(ANN, ANN_PASSWORD, null, context);
        // The service ticket comes back as the body's line; the sign-in task trims it the same way.
        assertTrue(TicketClient.validateServiceTicket(tickets.second.trim(), context) == 0);
        TelematicsRequestManager.INSTANCE.setLastAuthTime(Calendar.getInstance());
        storeProfile();
    }

    /**
     * Ann's profile as sign-in stores it, for the screens that only read it.
     */
    static void storeProfile() {
        Context context = RuntimeEnvironment.getApplication();
        SessionManager.saveUserId(context, "1001");
        SessionManager.getInstance().saveUserProfile(context, new UserProfile(PROFILE));
    }

    /**
     * Stands in for the main screen: an app-compat activity without a window action bar (the
     * fragments put their own toolbar in its place) and with the fragment container.
     */
    public static class HostActivity extends AppCompatActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            setTheme(R.style.Theme_AppCompat_Light_NoActionBar);
            super.onCreate(savedInstanceState);
            FrameLayout container = new FrameLayout(this);
            container.setId(ViewIds.fragment_container);
            setContentView(container);
        }
    }

    static HostActivity host(Fragment fragment) {
        HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().replace(ViewIds.fragment_container, fragment).commitNow();
        idle();
        return host;
    }

    /**
     * Taps a row of the list, laid out first so that each row has its view.
     */
    static void clickRow(HostActivity host, int recyclerId, int position) {
        row(host, recyclerId, position).performClick();
        idle();
    }

    static android.view.View row(HostActivity host, int recyclerId, int position) {
        RecyclerView list = host.findViewById(recyclerId);
        list.measure(0, 0);
        list.layout(0, 0, 480, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * The country the phone's network and SIM report.
     */
    static void setCountry(String iso) {
        TelephonyManager telephony = RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class);
        shadowOf(telephony).setNetworkCountryIso(iso);
        shadowOf(telephony).setSimCountryIso(iso);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
