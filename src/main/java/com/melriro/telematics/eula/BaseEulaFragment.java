/*
 * Shows the EULA in a scrolling WebView and keeps the agreement section hidden until the reader
 * reaches the bottom. onCreateView wires the views, a scroll listener and a WebViewClient. Both a
 * scroll change and a finished page lead to updateAgreeState, the page case after a 100 ms delay.
 * loadHtml fills the WebView either from a URL or from an HTML string. Any button tap disables
 * both buttons, and subclasses report progress through notifyListener to the Callback found in
 * onAttach.
 */
package com.melriro.telematics.eula;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.melriro.telematics.AppConfig;
import com.melriro.telematics.BaseFragment;
import com.melriro.telematics.Callback;
import com.melriro.telematics.LayoutRes;
import com.melriro.telematics.drawable.ViewIds;
import com.melriro.telematics.authentication.onboarding.ScrolledWebView;
import com.melriro.telematics.settings.IntentHelper;
import com.melriro.telematics.utils.ViewModelHelper;

public class BaseEulaFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Host callback resolved in onAttach. It stays null when none is found, which notifyListener
     * checks before every call.
     */
    private Callback listener;

    protected TextView header;
    protected Button agreeButton;
    protected Button cancelButton;
    protected ScrolledWebView webView;
    private View agreementLayout;

    protected View rootView;

    /**
     * When true, updateAgreeState returns at once, so the agreement section keeps whatever
     * visibility it already has.
     */
    protected boolean locked = false;

    // Shows the agreement once the user has scrolled to the bottom of the EULA.
    private void updateAgreeState() {
        // Scroll events and the delayed page check can arrive before onCreateView has found the
        // layout, hence the null check.
        if (locked || agreementLayout == null) {
            return;
        }
        final BaseEulaFragment.ScrollState update = ScrollState.NONE;
        final boolean agreementVisible = agreementLayout.getVisibility() == View.VISIBLE;
        final int agreementHeight = agreementLayout.getMeasuredHeight();
        // Runs before getMaxScrollTop is read below, so the bottom check uses the value this call
        // sets.
        webView.updateMaxScrollTop();

        // Once visible, the agreement is never hidden again here. Example: with a maximum of 1200,
        // scrollY 1200 reveals it and scrollY 1199 leaves it hidden.
        if (!agreementVisible && webView.getScrollY() >= webView.getMaxScrollTop()) {
            // A maximum of 0 with no content height means the content has not been laid out yet,
            // so the agreement stays hidden; content that fits without scrolling reveals it.
            if (webView.getMaxScrollTop() == 0 && webView.getContentHeight() == 0) {
                return;
            }

            // The agree button is enabled in the same step that reveals the agreement.
            agreeButton.setEnabled(true);
            setAgreementVisibility(true);
        }
    }

    /**
     * A finished page can produce no scroll event at all, so the bottom check is re-run 100 ms
     * later through the WebView's message queue. This lets a short page that needs no scrolling
     * reveal the agreement.
     */
    private void postScrollCheck() {
        webView.postDelayed(new Runnable() {
            @Override
            public void run() {
                updateAgreeState();
            }
        }, 100);
    }

    private enum ScrollState {
        NONE,
        ENABLE,
        DISABLE
    }

    /**
     * In custom-privacy mode the argument is treated as a URL and loaded with JavaScript and DOM
     * storage enabled. The plain WebViewClient set here replaces the one from onCreateView, so its
     * page-finished check and link handling no longer run. In every other case the argument is
     * HTML markup.
     */
    void loadHtml(String assetPath) {
        try {
            if(getContext() != null && AppConfig.getInstance(getContext()).isCustomPrivacyOnActivation()) {
                webView.setWebViewClient(new WebViewClient());
                WebSettings webSettings = webView.getSettings();
                webSettings.setJavaScriptEnabled(true);
                webSettings.setDomStorageEnabled(true);
                webView.loadUrl(assetPath);
            } else {
                // Clearing to about:blank drops the previous page. The markup is then loaded with
                // the asset folder as its base URL, so relative references resolve to bundled
                // assets.
                webView.loadUrl("about:blank");
                webView.loadDataWithBaseURL("file:///android_asset/", assetPath, "text/html", "UTF-8", null);
            }

        } catch (Exception e) {
            Log.e("EulaActivity", "couldn't load EULA resource", e);
        }
    }

    protected void setAgreementVisibility(boolean visible) {
        if (agreementLayout != null) {
            agreementLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * false calls onResult and true calls onError on the listener. EulaAcceptFragment passes
     * !isLoading, so a loading state reaches onResult and a settled one reaches onError.
     */
    protected void notifyListener(boolean finished) {
        if (listener == null)
            return;

        if (!finished)
            listener.onResult(this);
        else
            listener.onError(this);
    }

    public void setHtml(String assetPath) {
        loadHtml(assetPath);
    }

    /**
     * The listener is resolved on attach, before onCreateView, so every later notifyListener call
     * can see it.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ViewModelHelper helper = new ViewModelHelper(this);
        listener = helper.find(Callback.class);
    }


    /**
     * Any tap disables both buttons so a second tap cannot start another action. Subclasses
     * re-enable them where they need to.
     */
    @Override
    public void onClick(View v) {
        agreeButton.setEnabled(false);
        cancelButton.setEnabled(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                    Bundle savedInstanceState) {
        rootView = inflater.inflate(LayoutRes.fragment_welcome_eula,
                container, false /* attachToRoot */);

        // Measured once with an unspecified size so the layout has a measured height before it is
        // first laid out.
        agreementLayout = rootView.findViewById(ViewIds.welcome_layout_agreement1);
        // The logo's visibility follows the app configuration's brand-title flag.
        rootView.findViewById(ViewIds.logo).setVisibility(AppConfig.getInstance(getActivity()).isEulaBrandTitleShown() ? View.VISIBLE : View.GONE);
        agreementLayout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);


        rootView.findViewById(ViewIds.welcome_pb);
        webView = (ScrolledWebView) rootView.findViewById(ViewIds.welcome_webview);
        webView.setHorizontalScrollBarEnabled(false);

        cancelButton = (Button) rootView.findViewById(ViewIds.welcome_btn_cancel);
        agreeButton = (Button) rootView.findViewById(ViewIds.welcome_btn_agree);
        header = (TextView) rootView.findViewById(ViewIds.welcome_tv_eula_header);
        header.setVisibility(View.GONE);

        cancelButton.setOnClickListener(this);
        agreeButton.setOnClickListener(this);
        // The agree button starts enabled even though the agreement stays hidden until the bottom
        // is reached.
        agreeButton.setEnabled(true);

        webView.setScrollBarStyle(android.webkit.WebView.SCROLLBARS_INSIDE_OVERLAY);
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        // Every scroll change re-checks whether the bottom has been reached; the offsets
        // themselves are not used.
        webView.setOnWebScrollChangedListener(new ScrolledWebView.ScrollListener() {
            @Override
            public void onWebScrollChanged(int arg0, int arg1, int arg2, int arg3) {
                updateAgreeState();
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Log.d("EulaFragment", "page finished");
                // Covers pages that finish loading without producing any scroll event.
                postScrollCheck();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return IntentHelper.openUriWithFlag(view.getContext(), Uri.parse(url), true);
            }
        });

        // The agreement starts hidden, and only updateAgreeState reveals it.
        hideAgreement();
        return rootView;
    }

    protected void hideAgreement(){
        setAgreementVisibility(false);
    }

    @Override
    protected String getScreenName() {
        return "EULA";
    }
}
