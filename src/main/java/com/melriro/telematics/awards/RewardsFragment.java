/*
 * Shows the rewards web page inside an ImsWebView, authenticated with a bearer token that is
 * fetched again and again while the fragment is resumed. onResume starts a single-thread scheduled
 * executor that asks RewardsProvider for a token every four minutes, and the provider reports back
 * through onSuccess or onError. The first token that arrives loads the sign-in page with an
 * Authorization header. Every token installs a WebViewClient that hides the loading dialog when a
 * page finishes and reloads each navigation through appendCulture. onDestroyView stops the
 * executor and clears both flags, so the next view lifetime starts the cycle again and loads the
 * page once more.
 */
package com.melriro.telematics.awards;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.melriro.telematics.AppConfig;
import com.melriro.telematics.LayoutRes;
import com.melriro.telematics.setup.StringResourceIds;
import com.melriro.telematics.drawable.ViewIds;
import com.melriro.telematics.base.provider.ProviderRequest;
import com.melriro.telematics.BaseFragment;
import com.melriro.telematics.views.LoadingDialog;
import com.melriro.telematics.views.widgets.ImsWebView;

import com.melriro.utility.android.PreferenceHelper;

import lib.common.location.LocationPriority;
import lib.common.util.log.Logger;

import java.util.HashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class RewardsFragment extends BaseFragment implements ProviderRequest.ProviderCallback<String> {

    //Create a ImsWebView (has our back listener and handler)
    private ImsWebView webView;
    /**
     * Latest token from onSuccess, with every double quote removed; authHeaders reads it through
     * getToken.
     */
    private String authToken;

    AppConfig config;
    RewardsProvider rewardsProvider;
    ScheduledExecutorService refreshExecutor;
    LoadingDialog loadingDialog;
    /**
     * Set after the first successful token, so the sign-in page loads once per view lifetime even
     * though tokens keep arriving.
     */
    boolean initialLoadDone = false;
    /**
     * Stops repeated onResume calls from creating a second provider and executor while one is
     * already scheduled.
     */
    boolean executorStarted = false;

    public RewardsFragment() {
        super("REWARDS",
                StringResourceIds.rewards_title,
                ViewIds.toolbar,
                LayoutRes.fragment_rewards, 0, LocationPriority.NONE);
    }

    /**
     * Reads the current token, so it is only useful after onSuccess has stored one;
     * loadRewardsPage calls it right after setToken.
     */
    private HashMap<String, String> authHeaders() {
        HashMap<String, String> headers = new HashMap<>();
        //Pass the authentication Token for webview
        headers.put("Authorization", "Bearer " + getToken());
        return headers;
    }

    public static boolean isRewardsEnabled(Context context) {
        return AppConfig.getInstance(context).isEnrollmentIncomplete();
    }

    /**
     * dismiss the progress, only if it exists and is showing.
     */
    private void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing() && !getHostActivity().isDestroyed()) {
            loadingDialog.dismiss();
        }
    }

    private void refreshToken() {
        rewardsProvider.fetchToken(this);
    }

    //Code for Back Key in Webview.
    private void setupBackKeyHandler() {
        // Only the key-down event of the back key is consumed: it steps back through the WebView
        // history, or passes back to the host activity when no history is left. Every other key
        // and event returns false so the default handling still runs.
        webView.withKeyListener((v, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                //go back in WebView if back key is pressed and back is allowed in Webview History.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (webView.canGoBack()) {
                        webView.goBack();
                    } else if (getHostActivity() != null) {
                        getHostActivity().onBackPressed();
                    }
                    return true;
                }
            }
            return false;
        });
    }

    public static void setRewardPending(Context context, boolean rewardPending) {
        PreferenceHelper.putBoolean(context, "reward.pending", rewardPending);
    }

    private void setToken(String token) {
        authToken = token;
    }

    /**
     * The config fetched here is the same field that loadRewardsPage and the WebViewClient read
     * later, so this has to run before any token arrives. The initial delay of 0 makes the first
     * token fetch start at once, and later fetches follow every 4 minutes.
     */
    private void startTokenRefresh() {
        config = AppConfig.getInstance(getContext());
        if (config != null) {
            if (!executorStarted) {
                rewardsProvider = new RewardsProvider(getContext());
                refreshExecutor = Executors.newSingleThreadScheduledExecutor();
                refreshExecutor.scheduleAtFixedRate(this::refreshToken, 0, 4, TimeUnit.MINUTES);
                executorStarted = true;
            }
            dismissLoading();
        }
    }

    /**
     * JavaScript and DOM storage are switched on and all caching is switched off, so each load is
     * fetched fresh from the network. Expects config to be set by startTokenRefresh and webView to
     * be found in onCreateView.
     */
    private void loadRewardsPage() {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAppCacheEnabled(false);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setAllowContentAccess(true);
        webView.getSettings().setLoadsImagesAutomatically(true);

        webView.loadUrl(config.getRewardsUrl() + "/Authenticate/SignIn", authHeaders());

    }

    /**
     * show the progress indicator, only if it's not showing and if we're not likely to attach to a destroyed dialog host
     */
    private void showLoading() {
        if (loadingDialog != null && !loadingDialog.isShowing() && !getHostActivity().isDestroyed()) {
            loadingDialog.show();
        }
    }

    /**
     * Open the rewards screen
     *
     * @param context the context
     */
    public static void openRewards(Context context) {
        RewardsFragment.setRewardPending(context, false);
        AppConfig.getInstance(context).routeToScreen(context, ViewIds.screen_rewards, null);
    }

    public String appendCulture(String rewardsUrl,String url,boolean isFrenchLocale) {
        // Adds the culture query only for a French locale and a URL under the rewards base URL
        // that has no culture parameter yet.
        // For example, base + "/Home" becomes base + "/Home?culture=fr-CA".
        if(isFrenchLocale && url.contains(rewardsUrl) && !url.contains("culture="))
            url+=(url.contains("?") ? "&" : "?") + "culture=fr-CA";
        return url;
    }

    /**
     * Clears the showRewards preference, creates the loading dialog and finds the web view only
     * when the base class inflated a view, then shows the dialog and attaches the back-key
     * handler.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        //Clear the show rewards flag.

        PreferenceHelper.putBoolean(getContext(), "showRewards", false);

        //set view items
        if (view != null) {
            loadingDialog = new LoadingDialog(getContext());

            webView = view.findViewById(ViewIds.webview);

        }
        showLoading();
        setupBackKeyHandler();
        return view;
    }

    /**
     * Shutting down lets no new refresh start, and resetting both flags lets the next onResume
     * build a fresh provider and executor, and the next token reload the page.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (refreshExecutor != null) {
            refreshExecutor.shutdown();
        }
        executorStarted = false;
        initialLoadDone = false;
    }

    public String getToken() {
        return authToken;
    }

    @Override
    public void onResume() {
        super.onResume();
        startTokenRefresh();
    }

    @Override
    public void onSuccess(String token) {
        Logger.log("onSuccess token is ", token != null ? "present" : "null");
        if (token != null) {
            // Removes every double quote from the token, so a token that arrives wrapped in quotes
            // is sent as the bare value.
            if (token.contains("\""))
                token = token.replace("\"", "");
            setToken(token);
            if (!initialLoadDone) {
                loadRewardsPage();
                initialLoadDone = true;
            }
            // A new client is installed on every successful refresh and replaces the one set
            // before it.
            webView.setWebViewClient(new WebViewClient() {

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    dismissLoading();
                }


                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {

                    // Every navigation is loaded again through appendCulture, and returning true
                    // tells the WebView the app has handled it; outside the French locale the URL
                    // stays the same.
                    view.loadUrl(appendCulture(config.getRewardsUrl(),url,config.isFrenchLocale()));
                    return true;
                }

            });

        }

    }

    /**
     * On a failed fetch only the dialog is dismissed; no page is loaded until a later scheduled
     * fetch succeeds.
     */
    @Override
    public void onError(int statusCode, String responseString, String errMsg) {
        dismissLoading();
    }

    /**
     * Only required for success with location data
     *
     * @param location The data
     */
    public void onLocationSuccess(Location location) {

    }
}
