/*
 * A WebView that can hand mailto, tel and http links to other apps, go back through its history on
 * the back key, and show a centered progress bar while a page loads. Layout attributes decide
 * which links leave the view, whether back navigates and which progress bar style is used. Either
 * constructor calls initAttributes, which reads these attributes once and installs the view's own
 * client and key listener. Link handling goes through shouldOverrideUrlLoading. It asks the
 * optional UrlOverrideListener first, then tries tryHandleIntent for each scheme, and otherwise
 * loads the URL in place.
 */
package com.melriro.telematics.views.widgets;

import android.animation.LayoutTransition;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.melriro.telematics.settings.IntentHelper;
import com.melriro.telematics.StyleableRes;

public class ImsWebView extends WebView {
    private boolean usePhoneApp;
    private boolean useEmailApp;
    private boolean useExternalBrowser;
    private boolean isBackEnabled;
    private ProgressBar progressBar;
    private KeyHandler keyHandler;
    private PageFinishedListener pageListener;
    private UrlOverrideListener urlListener;

    public interface KeyHandler extends OnKeyListener {
    }

    public interface PageFinishedListener {
        void onFinished(WebView view, String url);
    }

    public interface UrlOverrideListener {
        boolean shouldOverride(WebView view, String url);
    }

    public ImsWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs, 0);
    }

    private void initAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        TypedArray customAttrs = getContext().obtainStyledAttributes(attrs, StyleableRes.ImsWebView, defStyleAttr, 0);
        usePhoneApp = customAttrs.getBoolean(StyleableRes.ImsWebView_imsUsePhoneApp, false);
        useEmailApp = customAttrs.getBoolean(StyleableRes.ImsWebView_imsUseEmailApp, false);
        useExternalBrowser = customAttrs.getBoolean(StyleableRes.ImsWebView_imsUseExternalBrowser, false);
        isBackEnabled = customAttrs.getBoolean(StyleableRes.ImsWebView_imsIsBackEnabled, false);
        // The progress bar style falls back to the style attribute passed to the constructor. A
        // result of 0, as with the two-argument constructor and no attribute set, means no
        // progress bar is created.
        int progressBarStyleResId = customAttrs.getResourceId(StyleableRes.ImsWebView_imsProgressBarStyle, defStyleAttr);
        customAttrs.recycle();
        setLayoutTransition(new LayoutTransition()); // * Animate all changes
        setProgressBarStyle(progressBarStyleResId);
        // The view's own client and key listener apply the flags read above; a host may still
        // replace either.
        setWebViewClient(getWebViewClient());
        setOnKeyListener(getOnKeyListener());
    }

    protected OnKeyListener getOnKeyListener() {
        return new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only key-down events are handled, so the matching key-up does not go back a
                // second time.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    // A KeyHandler gets the first chance at the key, and returning true from it
                    // skips the back handling.
                    if (keyHandler != null && keyHandler.onKey(v, keyCode, event)) return true;
                    if (isBackEnabled && keyCode == KeyEvent.KEYCODE_BACK) {
                        WebView webView = (WebView) v;
                        if (webView.canGoBack()) {
                            webView.goBack();
                            return true;
                        }
                    }
                }
                // When there is no history to go back to, returning false lets the back key pass
                // on to the next handler.
                return false;
            }
        };
    }

    @Override
    public WebViewClient getWebViewClient() {
        // Each call builds a new client, so the object returned is not the one currently installed
        // in the view.
        return new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (progressBar != null) {
                    progressBar.setVisibility(GONE);
                }
                if (pageListener != null) {
                    pageListener.onFinished(view, url);
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                if (progressBar != null) {
                    progressBar.setVisibility(VISIBLE);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (urlListener != null && urlListener.shouldOverride(view, url)) {
                    return true;
                } else {
                    Uri uri = Uri.parse(url);
                    if (tryHandleIntent("mailto:", useEmailApp, Intent.ACTION_SENDTO, uri)) return true;
                    if (tryHandleIntent("tel:", usePhoneApp, Intent.ACTION_DIAL, uri)) return true;
                    // The http prefix also matches https URLs, so both go to the external browser
                    // when that flag is set.
                    if (tryHandleIntent("http", useExternalBrowser, Intent.ACTION_VIEW, uri))
                        return true;
                    // Links that no app took stay inside this view. This includes mailto and tel
                    // links when their flag is off or no app can handle them.
                    view.loadUrl(url);
                    return true;    // The URL has already been loaded above
                }
            }
        };
    }

    protected boolean tryHandleIntent(String uriStartType, boolean insteadOfWebView, String intentAction, Uri destination) {
        // The checks short-circuit in order: the flag, then the scheme prefix, then the launch.
        // For example, tel:123 with usePhoneApp set counts as handled only if IntentHelper reports
        // that the dial intent was started.
        return insteadOfWebView && destination.toString().startsWith(uriStartType) && IntentHelper.startIfResolvable(getContext(), new Intent(intentAction, destination));
    }

    public ImsWebView withKeyListener(OnKeyListener handler) {
        // Replaces the listener installed by initAttributes entirely, so the KeyHandler and back
        // navigation no longer run unless the new listener does them.
        setOnKeyListener(handler);
        return this;
    }

    public ImsWebView setProgressBarStyle(int progressBarStyleResId) {
        // Any existing bar is removed first, so calling this again swaps the style instead of
        // stacking bars.
        if (progressBar != null) {
            removeView(progressBar);
            progressBar = null;
        }
        if (progressBarStyleResId != 0) {
            progressBar = new ProgressBar(getContext(), null, progressBarStyleResId);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) progressBar.getLayoutParams();
            if (layoutParams == null) {
                layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            }
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            progressBar.setLayoutParams(layoutParams);
            addView(progressBar);
        }
        return this;
    }

    public ImsWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs, defStyleAttr);
    }
}
