package com.melriro.telematics.safety;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melriro.portal.PortalServer;
import com.melriro.telematics.AboutActivity;
import com.melriro.telematics.ContactUs;
import com.melriro.telematics.DamageReportActivity;
import com.melriro.telematics.DamageReportNavigationActivity;
import com.melriro.telematics.FAQActivity;
import com.melriro.telematics.FeedbackActivity;
import com.melriro.telematics.LearnMoreActivity;
import com.melriro.telematics.drawable.ViewIds;
import com.melriro.telematics.eula.WebViewActivity;
import com.melriro.telematics.incident.IncidentReportFragment;
import com.melriro.telematics.roadsideassistance.RoadsideAssistanceFragment;
import com.melriro.telematics.roadsideassistance.UrgentlyWebviewActivity;
import com.melriro.telematics.setup.StringResourceIds;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * One test a job of the safety and support screens (incident report, damage report, roadside
 * assistance, FAQ, contact us and learn more, support hours, About), each opened as the side menu
 * opens it: an activity by its intent, a side-menu fragment in a host activity.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SafetyJobsTest {
    private PortalServer portal;

    @Before
    public void startPortal() throws Exception {
        portal = SafetyFixtures.startPortal();
    }

    @After
    public void stopPortal() {
        SafetyFixtures.stopPortal(portal);
    }

    @Test
    public void incidentReportIsFilledInAndSentByEmail() {
        SafetyFixtures.HostActivity host = SafetyFixtures.host(new IncidentReportFragment());
        SafetyFixtures.clickRow(host, ViewIds.incident_sections, 2);

        host.findViewById(ViewIds.incident_collision_drivable_no).performClick();
        host.findViewById(ViewIds.incident_collision_vehicles_plus).performClick();
        host.onBackPressed();
        SafetyFixtures.idle();

        RecyclerView sections = host.findViewById(ViewIds.incident_sections);
        View submit = SafetyFixtures.row(host, ViewIds.incident_sections, sections.getAdapter().getItemCount() - 1)
                .findViewById(ViewIds.incident_report_submit_button);
        assertTrue(submit.isEnabled());
        submit.performClick();
        SafetyFixtures.idle();
        host.findViewById(ViewIds.submit_button).performClick();

        Intent email = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, email.getAction());
        assertEquals("mailto", email.getSelector().getData().getScheme());
        assertEquals("Incident report", email.getStringExtra(Intent.EXTRA_SUBJECT));
        String body = email.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
        assertTrue(body, body.contains("Is the vehicle drivable: No"));
        assertTrue(body, body.contains("2 vehicles involved"));
    }

    @Test
    public void damageReportOpensTheConfiguredPage() {
        Activity navigation = Robolectric.buildActivity(DamageReportNavigationActivity.class).setup().get();
        navigation.findViewById(ViewIds.dmg_report_button).performClick();
        Intent next = shadowOf(navigation).getNextStartedActivity();
        assertEquals(DamageReportActivity.class.getName(), next.getComponent().getClassName());

        Activity report = Robolectric.buildActivity(DamageReportActivity.class, next).setup().get();
        WebView page = report.findViewById(ViewIds.dmg_report_content);
        assertEquals(report.getString(StringResourceIds.show_damage_report_url), shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void roadsideAssistanceOpensTheProviderWithThePortalKey() throws Exception {
        SafetyFixtures.signIn();
        SafetyFixtures.setCountry("US");
        SafetyFixtures.HostActivity host = SafetyFixtures.host(new RoadsideAssistanceFragment());
        host.findViewById(ViewIds.openRsa).performClick();
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(UrgentlyWebviewActivity.class.getName(), next.getComponent().getClassName());

        UrgentlyWebviewActivity provider = Robolectric.buildActivity(UrgentlyWebviewActivity.class, next).setup().get();
        WebView page = provider.findViewById(ViewIds.webview);
        SafetyFixtures.waitFor(() -> shadowOf(page).getLastLoadedUrl() != null);
        assertEquals("file:///android_asset/urgent.ly/index.html", shadowOf(page).getLastLoadedUrl());
        // The loaded page gets the customer data with the key the portal holds for the driver.
        shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
        String injected = shadowOf(page).getLastEvaluatedJavascript();
        assertTrue(injected, injected.startsWith("loadUrgently(") && injected.contains(SafetyFixtures.RSA_KEY));
    }

    @Test
    public void faqShowsTheContentThePortalHolds() {
        SafetyFixtures.storeProfile();
        Activity faq = Robolectric.buildActivity(FAQActivity.class).setup().get();
        WebView page = faq.findViewById(ViewIds.faq_content);
        SafetyFixtures.waitFor(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("How is my score computed?"));
    }

    @Test
    public void contactUsOpensLearnMore() {
        Activity contact = Robolectric.buildActivity(ContactUs.class).setup().get();
        contact.findViewById(ViewIds.editText5).performClick();
        Intent next = shadowOf(contact).getNextStartedActivity();
        assertEquals(LearnMoreActivity.class.getName(), next.getComponent().getClassName());

        Activity learnMore = Robolectric.buildActivity(LearnMoreActivity.class, next).setup().get();
        WebView page = learnMore.findViewById(ViewIds.wv_patents);
        assertEquals(learnMore.getString(StringResourceIds.learn_more_web_address), shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void feedbackShowsTheSupportHoursAndPhone() {
        Activity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        ListView hours = feedback.findViewById(ViewIds.feedback_list_hours_of_operation);
        assertEquals(2, hours.getAdapter().getCount());
        View weekdays = hours.getAdapter().getView(0, null, hours);
        assertEquals("Monday to Friday", ((TextView) weekdays.findViewById(android.R.id.text1)).getText().toString());
        assertEquals("All times are EST",
                ((TextView) feedback.findViewById(ViewIds.feedback_tv_hoursTimeZone)).getText().toString());
        assertTrue(((TextView) feedback.findViewById(ViewIds.feedback_tv_call_us)).getText().toString().contains("555"));
    }

    @Test
    public void aboutOpensTheLegalPagesInTheApp() {
        Activity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        about.findViewById(ViewIds.patents).performClick();
        Intent next = shadowOf(about).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());

        Activity patents = Robolectric.buildActivity(WebViewActivity.class, next).setup().get();
        WebView page = patents.findViewById(ViewIds.wv_patents);
        assertEquals(about.getString(StringResourceIds.patents_page_url_string), shadowOf(page).getLastLoadedUrl());
    }
}
