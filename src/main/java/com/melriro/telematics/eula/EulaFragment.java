/*
 * Shows the bundled EULA and the agree and cancel buttons as one step of account activation.
 * onCreateView loads the EULA HTML from a raw resource and builds the header with a link to the
 * user's EULA URL. It also registers a TelematicsStatusReceiver, with this fragment as listener,
 * for ACTION_LOGIN_FINISHED, which onDestroyView unregisters. Button taps go to the
 * ActivationCallback and, when one is set, to the OnboardingNavigator. As a Callback, onResult
 * swaps the buttons for the progress view and onError swaps them back, and ActivationTask uses
 * both around its run.
 */
package com.melriro.telematics.eula;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Html;
import android.text.util.Linkify;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.melriro.telematics.BaseFragment;
import com.melriro.telematics.Callback;
import com.melriro.telematics.LayoutRes;
import com.melriro.telematics.RawResources;
import com.melriro.telematics.setup.StringResourceIds;
import com.melriro.telematics.CoroutineAsync;
import com.melriro.telematics.TermsDialogFragment;
import com.melriro.telematics.drawable.ViewIds;
import com.melriro.telematics.authentication.onboarding.OnboardingNavigator;
import com.melriro.telematics.data.activation.SessionManager;
import com.melriro.telematics.network.ApiClient;
import com.melriro.telematics.settings.IntentHelper;
import com.melriro.telematics.utils.NetworkException;
import com.melriro.telematics.utils.TelematicsStatusReceiver;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class EulaFragment extends BaseFragment implements View.OnClickListener,
        TelematicsStatusReceiver.StatusListener, Callback {

    public static final String TAG = EulaFragment.class.getSimpleName();

    private WebView webView;
    private View progressView;
    private TelematicsStatusReceiver statusReceiver;
    /**
     * The onboarding flow this screen is a step of, or null outside onboarding.
     */
    public OnboardingNavigator flowListener;

    private View rootView;
    private View agreementLayout;
    private ProgressBar spinner;
    private Button cancelButton;
    private Button agreeButton;
    /**
     * Read from the arguments in loadContent. onClick uses it to choose between proceeding
     * directly and running ActivationTask.
     */
    private boolean activationSteps;
    /**
     * Read in loadContent; when true, the agreement layout is hidden.
     */
    private boolean showTextOnly = false;

    /**
     * Receives proceed and cancel. While it is null, onClick ignores every tap.
     */
    private ActivationCallback callback;


    public ActivationCallback getCallback() {
        return callback;
    }

    public void setCallback(ActivationCallback callback) {
        this.callback = callback;
    }

    public interface ActivationCallback {
        void onProceed(Context context);
        void onCancel(Context context);
    }

    /**
     * Accepts a null button, so it can be called for buttons that were not found.
     */
    private void setButtonEnabled(Button button, boolean enabled) {
        if (button != null) {
            button.setEnabled(enabled);
        }
    }

    @Override
    public void onLoginFinished() {
        // When login finishes, agree is enabled, the loading spinner is hidden and both buttons
        // are shown. The lookup assumes onCreateView has already set rootView.
        setButtonEnabled(agreeButton, true);
        rootView.findViewById(ViewIds.loadingSpinner).setVisibility(View.GONE);
        agreeButton.setVisibility(View.VISIBLE);
        cancelButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onResult(Object obj) {
        // The progress view replaces both buttons, and onError reverses exactly these three
        // changes.
        progressView.setVisibility(View.VISIBLE);
        cancelButton.setVisibility(View.GONE);
        agreeButton.setVisibility(View.GONE);
    }

    @Override
    public void onError(Object obj) {
        progressView.setVisibility(View.GONE);
        cancelButton.setVisibility(View.VISIBLE);
        agreeButton.setVisibility(View.VISIBLE);
    }

    /**
     * Runs the agree path outside activation steps. Its onPreExecute shows progress through
     * onResult, and its onPostExecute proceeds and then restores the buttons through onError.
     */
    protected class ActivationTask extends CoroutineAsync<Void, Void, NetworkException.ErrorType> {

        @Override
        public void onPreExecute() {
            onResult(this);
        }

        @Override
        public NetworkException.ErrorType doInBackground(Void... params) {
            // Always NA, so onPostExecute always calls callback.onProceed. Callback is non-null
            // because the task starts only from onClick after that check.
            return NetworkException.ErrorType.NA;
        }

        @Override
        public void onPostExecute(NetworkException.ErrorType error) {
            if (error == NetworkException.ErrorType.NA) {
                callback.onProceed(getActivity());
            }
            // The buttons come back whatever the error value was.
            onError(this);
        }
    }

    /**
     * Builds only the opening tag, inserting the URL as is; for example, x gives <a href="x">. The
     * closing tag is passed separately to the header format.
     */
    private static String anchorOpen(String url) {
        return "<a href=\"" + url + "\">";
    }

    @Override
    public void onClick(View v) {
        // Taps that arrive before setCallback has supplied a callback do nothing.
        if (callback != null) {
            if (v.getId() == ViewIds.welcome_btn_agree) {
                // In activation steps, agree calls callback.onProceed and then completes activation
                // through the navigator. Outside activation steps it runs ActivationTask.
                if (activationSteps) {
                    // Disabled before proceeding so a second tap cannot call onProceed again.
                    agreeButton.setEnabled(false);
                    callback.onProceed(getActivity());
                    if (flowListener != null) {
                        flowListener.navigate(OnboardingNavigator.ActivationAction.COMPLETE_ACCOUNT_ACTIVATION, null);
                    }
                }else
                    new ActivationTask().execute();
            } else {
                // Cancel calls callback.onCancel and then cancels activation.
                callback.onCancel(getActivity());
                if(flowListener != null) {
                    flowListener.cancelActivation(true);
                }
            }
        }
    }

    /**
     * Applies the arguments (activation steps, text only) to the view; the router calls it again
     * after changing them on a screen already shown.
     */
    public void loadContent() {
        final Bundle args = getArguments();
        // Before onCreateView, rootView is null and nothing is applied. onCreateView calls this
        // once the views exist.
        if (args != null && rootView != null) {
            activationSteps = args.getBoolean("com.melriro.telematics.EXTRA_ACTIVATION_STEPS", false);
            showTextOnly = args.getBoolean("extra:c.i.t.show_text_only", false);
            if (activationSteps) {
                // Activation steps show the step indicator and the activation text with the app
                // name filled in.
                rootView.findViewById(ViewIds.welcome_tv_2_of_3).setVisibility(View.VISIBLE);

                TextView tvl = (TextView) rootView.findViewById(ViewIds.welcome_tv_activate);
                tvl.setText(getString(StringResourceIds.activate_your_account,
                        getString(StringResourceIds.app_name)));
                tvl.setVisibility(View.VISIBLE);
            }
            // Relies on agreementLayout, which onCreateView sets before calling this method.
            if (showTextOnly && agreementLayout != null) {
                agreementLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                    Bundle savedInstanceState) {
        rootView = inflater.inflate(LayoutRes.fragment_welcome_eula,
                container, false /* attachToRoot */);

        agreementLayout = rootView.findViewById(ViewIds.welcome_layout_agreement);

        progressView = rootView.findViewById(ViewIds.welcome_pb);
        cancelButton = (Button) rootView.findViewById(ViewIds.welcome_btn_cancel);
        agreeButton = (Button) rootView.findViewById(ViewIds.welcome_btn_agree);

        // Progress starts hidden, and onResult is what shows it.
        if (progressView != null)
            progressView.setVisibility(View.GONE);

        // Called only after rootView and agreementLayout are set, which loadContent needs.
        loadContent();

        TextView tvl = (TextView) rootView.findViewById(ViewIds.welcome_tv_eula_header);
        if (tvl != null) {
            // The format arguments fill in the trial, portal and app names and wrap the link text
            // in an anchor to the user's EULA URL. Html.fromHtml turns that markup into a
            // clickable span.
            tvl.setText(Html.fromHtml(getString(
                    StringResourceIds.eula_header,
                    getString(StringResourceIds.trial_program_name),
                    getString(StringResourceIds.portal_name),
                    getString(StringResourceIds.app_name),
                    anchorOpen(ApiClient.getEulaUrl(getActivity(), SessionManager.loadUserId(getActivity()))),
                    "</a>")));

            // Linkify.ALL also turns plain web addresses, email addresses and phone numbers in the
            // header into links.
            Linkify.addLinks(tvl, Linkify.ALL);
            tvl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the header opens a terms dialog with a progress layout, whose title,
                    // message and button come from string resources.
                    TermsDialogFragment dialog = new TermsDialogFragment();
                    dialog.setShowProgress(LayoutRes.progress_alert_dialog);
                    Bundle bundle = new Bundle();
                    bundle.putString("title", getString(StringResourceIds.terms_and_conditions_title));
                    bundle.putString("message", getString(StringResourceIds.eula_title));
                    bundle.putString("positive", getString(StringResourceIds.button_OK));
                    dialog.setArguments(bundle);
                    dialog.show(getActivity().getSupportFragmentManager(), "SmallAlertDialog");
                    // The dialog is shown before the terms are fetched; this fragment supplies the
                    // fragment manager that shows it again with them.
                    dialog.show2(ApiClient.getEulaUrl(getActivity(), SessionManager.loadUserId(getActivity())), EulaFragment.this);
                }
            });
        }
        webView = (WebView) rootView.findViewById(ViewIds.welcome_webview);
        statusReceiver = new TelematicsStatusReceiver(this);

        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_LOGIN_FINISHED");
        // Registered with the activity's local broadcast manager for login-finished broadcasts.
        // onDestroyView unregisters it, which ties the registration to the view's lifetime.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(statusReceiver, filter);

        spinner = (ProgressBar) rootView.findViewById(ViewIds.loadingSpinner);
        // The spinner starts hidden, and onLoginFinished hides it as well.
        spinner.setVisibility(View.GONE);

        cancelButton.setOnClickListener(this);
        agreeButton.setOnClickListener(this);

        // This client is replaced by the one set after the HTML is loaded.
        webView.setWebViewClient(new WebViewClient());
        // Fully transparent, so the layout's background shows behind the text.
        webView.setBackgroundColor(0x00000000);
        webView.getSettings().setDefaultTextEncodingName("UTF-8");

        if (webView != null) {
            // The EULA text comes from a raw resource. It is read whole into a string and loaded
            // with the asset folder as its base URL; a read failure is logged and leaves the
            // WebView empty.
            InputStream is = getResources().openRawResource(RawResources.eula);
            try {
                String html = IOUtils.toString(is);
                webView.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "UTF-8", null);
            } catch (IOException e) {
                Log.e("EulaActivity", "couldn't load EULA resource", e);
            } finally {
                // Closes the stream on both success and failure, ignoring any error from closing.
                IOUtils.closeQuietly(is);
            }
        }

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return !IntentHelper.openUriString(view.getContext(), url);
            }
        });

        setButtonEnabled(agreeButton, agreeButton.isEnabled());

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Clearing the field after unregistering means a second call does nothing.
        if (statusReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(statusReceiver);
            statusReceiver = null;
        }
        super.onDestroyView();
    }

    @Override
    protected String getScreenName() {
        return "EULA";
    }

    @Override
    public void onConnectionChanged(boolean connected) {
    }
}
