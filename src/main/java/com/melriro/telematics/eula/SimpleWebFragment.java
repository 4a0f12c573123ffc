/*
 * Shows a web page whose URL comes from the fragment arguments. onCreateView finds the WebView and
 * the loading overlay and passes the URL to configureWebView. That method enables zoom, a wide
 * viewport and JavaScript, then installs a client and a key listener. The client shows the overlay
 * while a page loads and, once the first page has finished, sends link taps to IntentHelper. The
 * key listener makes back step through the WebView history.
 */
package com.melriro.telematics.eula;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import com.melriro.telematics.LayoutRes;
import com.melriro.telematics.drawable.ViewIds;
import com.melriro.telematics.settings.IntentHelper;

public class SimpleWebFragment extends Fragment {
    public static SimpleWebFragment newInstance() {
        SimpleWebFragment fragment = new SimpleWebFragment();
        return fragment;
    }

    private ProgressBar progressBar;
    private FrameLayout loadingLayout;

    /**
     * Handles only the key-down of back, and only while there is history to go back to. Everything
     * else returns false so the host handles it.
     */
    private View.OnKeyListener createKeyListener() {
        return new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int i, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    WebView wb = (WebView) v;
                    switch (i) {
                        case KeyEvent.KEYCODE_BACK:
                            if (wb.canGoBack()) {
                                wb.goBack();
                                return true;
                            }
                    }
                }
                return false;
            }
        };
    }

    private WebViewClient createWebViewClient() {
        return new WebViewClient() {
            // True until the first page finishes. Each client instance keeps its own flag, so each
            // configured WebView tracks its own first load.
            boolean initialLoad = true;

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // During the first load every URL, redirects included, stays in the WebView.
                // Afterwards a true result from IntentHelper stops the WebView from loading the
                // URL itself.
                return !(initialLoad) && IntentHelper.openUriString(view.getContext(), url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Shown on every page start and hidden again in onPageFinished.
                progressBar.setVisibility(View.VISIBLE);
                loadingLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.GONE);
                if(initialLoad){
                    initialLoad = false;
                }
            }
        };
    }

    private void configureWebView(WebView wv, String url) {
        // A null or empty URL is logged, and the WebView is left with no client, no key listener
        // and no page.
        if (url == null || url.isEmpty()) {
            Log.e("SimpleWebFragment", "Invalid parameter url.");
            return;
        }

        WebSettings webSettings = wv.getSettings();
        webSettings.setBuiltInZoomControls(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setLoadWithOverviewMode(true);
        wv.setWebViewClient(createWebViewClient());
        wv.setOnKeyListener(createKeyListener());
        wv.loadUrl(url);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the layout parameters the root declares in XML are not
        // applied.
        View view = inflater.inflate(LayoutRes.fragment_webview, null);
        WebView wv = (WebView) view.findViewById(ViewIds.wv_patents);
        progressBar = (ProgressBar) view.findViewById(ViewIds.pb_loading);
        loadingLayout = (FrameLayout) view.findViewById(ViewIds.fl_loading);
        // Expects the arguments to hold the page URL under this key.
        configureWebView(wv, getArguments().getString("url_key_simple_web"));
        return view;
    }
}
