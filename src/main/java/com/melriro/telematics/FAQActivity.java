/*
 * Shows the FAQ in a WebView. With a configured FAQ URL, the page loads directly with an
 * Accept-Language header. Otherwise HTML is fetched from the getSettingsKeyB server under a
 * content key built from the user profile. An optional contact-us button sends a feedback email.
 * On both paths the progress bar shows from bindViews until the page or the fetch finishes. The
 * shared WebViewClient lets the first page load in place, then passes later links to IntentHelper
 * and loads them in the view only when nothing else opened them.
 */
package com.melriro.telematics;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;

import com.melriro.telematics.setup.StringResourceIds;
import com.melriro.telematics.drawable.ViewIds;
import com.melriro.telematics.data.AccountHelper;
import com.melriro.telematics.data.Automobiles;
import com.melriro.telematics.data.FeedbackEmailSender;
import com.melriro.telematics.data.activation.SessionManager;
import com.melriro.telematics.profile.UserProfile;
import com.melriro.telematics.profile.UserProfile.DATA_COLLECTION_TYPE_ENUM;
import com.melriro.telematics.profile.UserProfile.SCORING_TYPE_ENUM;
import com.melriro.telematics.network.decorators.HeaderRequestDecorator;
import com.melriro.telematics.settings.IntentHelper;
import com.melriro.telematics.terms.TermsFetchTask;

import java.util.Collections;
import java.util.Map;

public class FAQActivity extends ImsFragmentActivity{
    public static final String TAG = FAQActivity.class.getSimpleName();
	private WebView webView;
    private Button contactButton;
    private ProgressBar progressBar;
    private View contactHolder;
    /**
     * Set in onCreate before buildFaqKey runs; true when at least one vehicle has a Bluetooth
     * device.
     */
    boolean usesBluetooth = false;
    
    /**
     * Builds the content key as an optional tryAndBuy. prefix, the base key, then .wtw for WTW
     * scoring, then .bluetooth.obd or .obd for OBD collection; for example, an active account with
     * WTW scoring and only non-Bluetooth vehicles gives tryAndBuy.faq.message.faqContent.wtw.obd.
     */
    private String buildFaqKey( DATA_COLLECTION_TYPE_ENUM dataCollectionType, SCORING_TYPE_ENUM scoringType, boolean isTryAndBuy ){
        final String prefix = "faq.message.faqContent";
        final StringBuilder faq = new StringBuilder();
        if(isTryAndBuy) faq.append( "tryAndBuy." );
        faq.append(prefix);
        if( scoringType == SCORING_TYPE_ENUM.WTW ) faq.append( ".wtw" );
        if( dataCollectionType == DATA_COLLECTION_TYPE_ENUM.OBD ){
            if (  usesBluetooth )
                faq.append( ".bluetooth.obd" );
            else
                faq.append( ".obd" );
        }
        return faq.toString();
    }

	@Override
	protected String getScreenName(){
		return "FAQ";
	}

    private void setupWebClient(){
        webView.setWebViewClient(new WebViewClient(){
            // Kept per client instance and cleared by the first onPageFinished, after which link
            // handling switches to IntentHelper.
            boolean firstLoad = true;
            @Override
            public void onPageFinished(WebView view, String url) {
                if ( firstLoad ) {
                    firstLoad = false;
                }
                FAQActivity.this.progressBar.setVisibility(View.GONE);
            }


            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Until the first page finishes, returning false lets the WebView load the URL
                // itself, which also covers redirects of that first page.
                if ( firstLoad ) {
                      return false;
                }

                // After that, a URL that IntentHelper opens elsewhere leaves the FAQ, and any
                // other URL is loaded in this view; true marks it handled either way.
                boolean intentHandled = IntentHelper.openUriWithFlag(FAQActivity.this, Uri.parse(url) , true );
                if ( !intentHandled ){
                    view.loadUrl(url);
                }
                return true;
            }
        });
    }

    public void bindViews(){
        webView = (WebView) findViewById(ViewIds.faq_content);
        contactButton = (Button) findViewById(ViewIds.btn_contact_us);
        progressBar = (ProgressBar) findViewById(ViewIds.faq_progress_bar);
        contactHolder = findViewById(ViewIds.contact_us_holder);

        if(progressBar != null)
            progressBar.setVisibility(View.VISIBLE);
    }

    public void setupContactButton(){

        contactButton.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                FeedbackEmailSender feedback = new FeedbackEmailSender(FAQActivity.this);
                feedback.sendEmail();
            }
        });
    }

	@Override
	public void onCreate( Bundle savedInstanceState ){
		super.onCreate( savedInstanceState );
		setContentView(LayoutRes.activity_faq);
        usesBluetooth = Automobiles.findBluetoothDevices( Automobiles.getInstance().getVehicles() ).length > 0;

        this.bindViews();

        // Remote content debugging is on only when the application is built debuggable.
        WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);

        // contactHolder is used without a null check, so the layout must include it whenever this
        // setting is on.
        if (AppConfig.getInstance(getApplicationContext()).isContactUsInFaqShown()) {
            contactHolder.setVisibility(View.VISIBLE);
            setupContactButton();
        }

        String faqUrl = getResources().getString(StringResourceIds.customized_FAQ_url);
        if (!faqUrl.isEmpty()) {
            webView.getSettings().setJavaScriptEnabled (true);
            // The Accept-Language header lets the server choose the FAQ language; headers passed
            // to loadUrl apply to this request only.
            Map<String, String> headerMap = Collections.singletonMap("Accept-Language", new HeaderRequestDecorator().getAcceptLanguage(this));
            webView.loadUrl(faqUrl, headerMap);
            setupWebClient();

        } else {
            UserProfile userProfile = SessionManager.getInstance().loadUserProfile( this );
            String faq = buildFaqKey( userProfile.getDataCollectionType(), userProfile.getScoringType(), AccountHelper.isAccountActive( this ) );
            // The profile-derived key is appended to the getSettingsKeyB base and the i18nContent
            // path.
            String url = AppConfig.getInstance(this).getSettingsKeyB() + "/ipaid/api/system/i18nContent/" + faq;
            Log.v( TAG, "Getting FAQ at " + url );
            // The fetch runs as a TermsFetchTask, and the FaqLoader override below renders its
            // result.
            new FaqLoader(this.getBaseContext()).execute(new String[]{ url });
        }
	}

    @Deprecated
    private class FaqLoader extends TermsFetchTask {

        public FaqLoader(Context context) {
            super(context);
        }

        @Override
        public void onPostExecute(String result){
            if( FAQActivity.this.progressBar != null )
                FAQActivity.this.progressBar.setVisibility(View.GONE);
            FAQActivity.this.webView.loadDataWithBaseURL(null, result, "text/html", "UTF-8", null);

            setupWebClient();
        }
    }
}
