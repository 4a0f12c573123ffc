/*
 * Shows the damage report web page from the configured URL in a WebView with JavaScript and DOM
 * storage enabled. The WebViewClient keeps every link inside the view, refuses pages with
 * certificate errors and hides the progress bar when a page finishes. The WebChromeClient confirms
 * every JavaScript dialog without showing it. Remote debugging follows the app's debuggable flag.
 */
package com.melriro.telematics;

import com.melriro.telematics.drawable.ViewIds;
import android.content.pm.ApplicationInfo;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

public class DamageReportActivity extends ImsFragmentActivity {
    final AppConfig settings = AppConfig.getInstance(this);
    /**
     * The URL is read once, when the activity object is constructed before onCreate, and stays
     * fixed for its lifetime.
     */
    private final String reportUrl = settings.getDamageReportUrl();
    private WebView webView;
    private ProgressBar progressBar;

    @Override
    protected String getScreenName() {
        return "DamageReportWebView";
    }

    private void bindViews(){
        webView = (WebView) findViewById(ViewIds.dmg_report_content);
        progressBar = (ProgressBar) findViewById(ViewIds.dmg_report_progress_bar);
    }

    @Override
    protected void onCreate( Bundle savedInstanceState ){
        super.onCreate( savedInstanceState );
        setContentView( LayoutRes.activity_damage_report );
        this.bindViews();

        final WebViewClient webViewClient = new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility( View.GONE );
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Cancelling the handler stops loading on any certificate error, and the error is
                // only logged.
                handler.cancel();
                Log.e("SSLError", error.toString());
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL here and returning true keeps every navigation inside this
                // WebView instead of handing it to another app.
                view.loadUrl(url);
                return true;
            }
        };

        final WebChromeClient webChromeClient = new WebChromeClient(){

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
               // Each JavaScript dialog is confirmed at once, and true tells the WebView it was
               // handled, so no dialog ever appears and scripts see an accepted result.
               result.confirm();
               return true;
            }

            @Override
            public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
                result.confirm();
                return true;
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                result.confirm();
                return true;
            }

            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                result.confirm();
                return true;
            }
        };

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(webChromeClient);

        // Remote content debugging is on only when the application is built debuggable.
        WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);

        webView.loadUrl(reportUrl);
    }
}
