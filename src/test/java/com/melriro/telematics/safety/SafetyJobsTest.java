/*
 * Checks the safety and support screens end to end in a Robolectric app. Each test signs the
 * driver in through AppDriver against a portal holding the safety fixture data, then taps a
 * side-menu row by its visible label. It then follows the screens the app opens and checks what
 * reaches the platform: the started intents, the URLs loaded into web views, or the script
 * injected into them. The main activity from sign-in is kept in a field, because the incident list
 * helper looks up its rows there.
 */
package com.melriro.telematics.safety;

import static com.melriro.telematics.AppDriver.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melriro.portal.PortalServer;
import com.melriro.telematics.AppDriver;
import com.melriro.telematics.ContactUs;
import com.melriro.telematics.DamageReportActivity;
import com.melriro.telematics.DamageReportNavigationActivity;
import com.melriro.telematics.FAQActivity;
import com.melriro.telematics.LearnMoreActivity;
import com.melriro.telematics.TelematicsActivity;
import com.melriro.telematics.drawable.ViewIds;
import com.melriro.telematics.incident.IncidentReportFragment;
import com.melriro.telematics.roadsideassistance.RoadsideAssistanceFragment;
import com.melriro.telematics.roadsideassistance.UrgentlyWebviewActivity;
import com.melriro.telematics.screens.AboutScreen;
import com.melriro.telematics.setup.StringResourceIds;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * One test a job of the safety and support screens (incident report, damage report, roadside
 * assistance, FAQ, contact us and learn more, About's legal pages), each opened as the app opens
 * it: Ann signs in from the launcher and taps the screen's row in the side menu.
 */
@RunWith(RobolectricTestRunner.class)
public class SafetyJobsTest {
    private PortalServer portal;
    /**
     * Set by menu; row reads the incident list from it, so menu must run first.
     */
    private TelematicsActivity main;

    @Before
    public void startPortal() throws Exception {
        portal = AppDriver.startPortal(SafetyFixtures.portalData());
    }

    @After
    public void stopPortal() {
        AppDriver.stopPortal(portal);
    }

    /**
     * Signs Ann in and taps the side menu's row.
     */
    private void menu(String row) {
        main = AppDriver.signIn(SafetyFixtures.ANN, SafetyFixtures.ANN_PASSWORD);
        AppDriver.tapMenuRow(main, row);
    }

    private View row(int position) {
        // findViewHolderForAdapterPosition returns null for rows not laid out; measuring, then
        // laying the list out 480 by 4000 pixels, gives each position down to the last its view.
        RecyclerView list = main.findViewById(ViewIds.incident_sections);
        list.measure(0, 0);
        list.layout(0, 0, 480, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void incidentReportIsFilledInAndSentByEmail() {
        menu("Report an incident");
        AppDriver.shownScreen(main, IncidentReportFragment.class);
        // Position 2 opens the section whose collision questions are answered next; idle(0) lets
        // the screen change happen.
        row(2).performClick();
        AppDriver.idle(0);

        main.findViewById(ViewIds.incident_collision_drivable_no).performClick();
        main.findViewById(ViewIds.incident_collision_vehicles_plus).performClick();
        // Back closes the section and returns to the list of sections, where the submit row is.
        main.onBackPressed();
        AppDriver.idle(0);

        RecyclerView sections = main.findViewById(ViewIds.incident_sections);
        // The submit button sits in the last row and is enabled once the section above has been
        // answered.
        View submit = row(sections.getAdapter().getItemCount() - 1).findViewById(ViewIds.incident_report_submit_button);
        assertTrue(submit.isEnabled());
        submit.performClick();
        AppDriver.idle(0);
        // The confirm button on the screen that opens after submit is what hands the report to
        // mail.
        main.findViewById(ViewIds.submit_button).performClick();

        Intent email = shadowOf(AppDriver.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, email.getAction());
        // The selector carries the mailto scheme, so only mail apps are offered the attachments;
        // the body repeats the answers: drivable "No", and one tap on plus giving 2 vehicles.
        assertEquals("mailto", email.getSelector().getData().getScheme());
        assertEquals("Incident report", email.getStringExtra(Intent.EXTRA_SUBJECT));
        String body = email.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
        assertTrue(body, body.contains("Is the vehicle drivable: No"));
        assertTrue(body, body.contains("2 vehicles involved"));
    }

    @Test
    public void incidentReportSentWithoutAMailAppKeepsTheAppRunning() {
        menu("Report an incident");
        AppDriver.shownScreen(main, IncidentReportFragment.class);
        row(2).performClick();
        AppDriver.idle(0);
        main.findViewById(ViewIds.incident_collision_drivable_no).performClick();
        main.onBackPressed();
        AppDriver.idle(0);

        RecyclerView sections = main.findViewById(ViewIds.incident_sections);
        row(sections.getAdapter().getItemCount() - 1).findViewById(ViewIds.incident_report_submit_button).performClick();
        AppDriver.idle(0);
        // No app on the phone takes the e-mail.
        shadowOf(AppDriver.app()).checkActivities(true);
        main.findViewById(ViewIds.submit_button).performClick();
        assertNull(shadowOf(AppDriver.app()).getNextStartedActivity());
    }

    @Test
    public void damageReportOpensTheConfiguredPage() {
        menu("Damage report");
        DamageReportNavigationActivity navigation = next(main, DamageReportNavigationActivity.class);
        navigation.findViewById(ViewIds.dmg_report_button).performClick();
        Activity report = next(navigation, DamageReportActivity.class);
        WebView page = report.findViewById(ViewIds.dmg_report_content);
        // The page loaded is the one named by the app's damage report URL resource.
        assertEquals(report.getString(StringResourceIds.show_damage_report_url), shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void roadsideAssistanceOpensTheProviderWithThePortalKey() {
        // Set before sign-in, so the network and SIM report the US by the time the roadside screen
        // opens.
        SafetyFixtures.setCountry("US");
        menu("Roadside assistance");
        AppDriver.shownScreen(main, RoadsideAssistanceFragment.class).getView().findViewById(ViewIds.openRsa).performClick();
        UrgentlyWebviewActivity provider = next(main, UrgentlyWebviewActivity.class);
        WebView page = provider.findViewById(ViewIds.webview);
        // The load happens after the activity starts, so the test waits for it rather than reading
        // it at once.
        AppDriver.waitFor(() -> shadowOf(page).getLastLoadedUrl() != null);
        assertEquals("file:///android_asset/urgent.ly/index.html", shadowOf(page).getLastLoadedUrl());
        // The loaded page gets the customer data with the key the portal holds for the driver.
        shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
        String injected = shadowOf(page).getLastEvaluatedJavascript();
        assertTrue(injected, injected.startsWith("loadUrgently(") && injected.contains(SafetyFixtures.RSA_KEY));
    }

    @Test
    public void faqShowsTheContentThePortalHolds() {
        menu("FAQ");
        WebView page = next(main, FAQActivity.class).findViewById(ViewIds.faq_content);
        AppDriver.waitFor(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
        // The FAQ text comes from the portal's i18n content and is loaded as data with a base URL,
        // not from a URL.
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("How is my score computed?"));
    }

    @Test
    public void contactUsOpensLearnMore() {
        menu("Contact us");
        ContactUs contact = next(main, ContactUs.class);
        contact.findViewById(ViewIds.editText5).performClick();
        LearnMoreActivity learnMore = next(contact, LearnMoreActivity.class);
        WebView page = learnMore.findViewById(ViewIds.wv_patents);
        // The learn-more page is the address from the app's string resource.
        assertEquals(learnMore.getString(StringResourceIds.learn_more_web_address), shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void aboutOpensThePrivacyPolicyInTheBrowser() {
        // The phone has a browser.
        ComponentName browser = new ComponentName("com.example.browser", "com.example.browser.Browser");
        // Registers an activity that takes https VIEW intents in the default category, so the
        // app's link resolves to a browser.
        shadowOf(AppDriver.app().getPackageManager()).addActivityIfNotPresent(browser);
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("https");
        shadowOf(AppDriver.app().getPackageManager()).addIntentFilterForActivity(browser, web);

        menu("About Telematics");
        ListView links = next(main, AboutScreen.class).findViewById(ViewIds.about_link_list);
        // Renders each row to find the "Privacy policy" text; a later match replaces an earlier
        // one, and -1 stays if none is found.
        int privacy = -1;
        for (int i = 0; i < links.getCount(); i++) {
            if ("Privacy policy".contentEquals(((TextView) links.getAdapter().getView(i, null, links)).getText())) {
                privacy = i;
            }
        }
        links.performItemClick(null, privacy, privacy);
        Intent page = shadowOf(AppDriver.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        // The link is opened as a VIEW intent with the policy address as its data, for the browser
        // registered above.
        assertEquals("https://www.example.com/privacy-policy", page.getDataString());
    }
}
