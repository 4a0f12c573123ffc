/*
 * Hosts the roadside provider's HTML widget in a WebView and feeds it a customer JSON built from
 * the stored profile, an API key, the location passed by the launching screen and the selected
 * vehicle. loadWebview steps through its prerequisites: it loads the profile, requests an API key
 * if none is cached, and only then loads the bundled page. When the page finishes, the web client
 * injects the JSON through loadUrgently and gives the widget 10 seconds to request a resource from
 * its host before showing an error. showState toggles the web view, spinner and error text.
 * Picking another vehicle swaps in a fresh web client and repeats the load.
 */
package com.melriro.telematics.roadsideassistance;

import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.core.graphics.drawable.DrawableCompat;

import com.melriro.telematics.drawable.DrawableResources;
import com.melriro.telematics.LayoutRes;
import com.melriro.telematics.setup.StringResourceIds;
import com.melriro.telematics.ToolbarAppCompatActivity;
import com.melriro.telematics.drawable.ViewIds;
import com.melriro.telematics.base.view.BaseView;
import com.melriro.telematics.data.Automobiles;
import com.melriro.telematics.data.activation.SessionManager;
import com.melriro.telematics.profile.UserProfile;
import com.melriro.telematics.settings.IntentHelper;
import com.melriro.telematics.view.utilities.SpinnerArrayAdapter;
import com.melriro.telematics.AppConfig;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class UrgentlyWebviewActivity extends ToolbarAppCompatActivity {
    private WebView webView;
    private UserProfile userProfile;
    /**
     * Stored in SessionManager as the user id and read back in onCreate, so a key from an earlier
     * session skips requestApiKey.
     */
    private String apiKey;
    private Spinner vehicleSpinner;
    private Automobiles.Vehicle[] vehicles;
    /**
     * Defaults to the first vehicle; its make and model go into the JSON only when vehicle sharing
     * is enabled.
     */
    private Automobiles.Vehicle selectedVehicle;
    private AppConfig settings;
    private ProgressBar loadingBar;
    private TextView errorView;
    /**
     * Held so a vehicle change can cancel the old instance's timeout before replacing it.
     */
    private UrgentlyWebViewClient webViewClient;

    /**
     * A null body, a missing or null "key", a JSON error or a request error all end in the error
     * state. On success the key is saved and loadWebview runs again, now reaching the page-load
     * branch because apiKey is set.
     */
    private void requestApiKey() {
        UrgentlyApiClient client = new UrgentlyApiClient();
        client.requestKey(this, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject body) {
                if (body == null || !body.has("key")) {
                    showState(BaseView.ViewState.ERROR);
                    return;
                }

                try {
                    apiKey = body.getString("key");

                    if (apiKey != null) {
                        SessionManager.getInstance().setUserId(apiKey);

                        loadWebview();
                    } else {
                        showState(BaseView.ViewState.ERROR);
                    }
                } catch (JSONException e) {
                    showState(BaseView.ViewState.ERROR);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showState(BaseView.ViewState.ERROR);
            }
        });
    }

    /**
     * Each call advances one step: a missing profile is loaded and the method recurses once, a
     * missing key defers to requestApiKey's callback, and only with both present is the page
     * loaded. On a first launch: profile loaded, recurse, key requested, response arrives,
     * loadWebview, page loads.
     */
    private void loadWebview() {
        // show spinner
        showState(BaseView.ViewState.LOADING);

        if (userProfile == null) {
            userProfile = SessionManager.getInstance().loadUserProfile(this);
            // Without a stored profile there is no customer to send, so the error state shows.
            if (userProfile != null) {
                loadWebview();
            } else {
                showState(BaseView.ViewState.ERROR);
            }
        } else if (apiKey == null) {
            requestApiKey();
        } else {
            // The bundled page; onPageFinished of the current web client then injects the customer
            // data.
            webView.loadUrl("file:///android_asset/urgent.ly/index.html");
        }
    }

    /**
     * The JSON text is quoted, so loadUrgently receives a string, not an object: {"env":"prod"}
     * becomes loadUrgently("{\"env\":\"prod\"}");. The null callback discards the script's return
     * value.
     */
    private void injectCustomerData(JSONObject customerJson) {
        // pass the JSON as a properly escaped JavaScript string literal
        String jsFunction = String.format(Locale.US, "loadUrgently(%s);", JSONObject.quote(customerJson.toString()));

        webView.evaluateJavascript(jsFunction, null);
    }

    /**
     * NOT_LOADED until the first page finish, WAITING_FOR_URGENTLY after injection while the
     * timeout runs, LOADED once a widget-host resource is requested.
     */
    enum LoadState {
        NOT_LOADED,
        WAITING_FOR_URGENTLY,
        LOADED
    }

    /**
     * Each state leaves exactly one of the three views visible; the error text gets the provider
     * name formatted in.
     */
    private void showState(BaseView.ViewState state) {
        switch (state) {
            case DATA:
                webView.setVisibility(View.VISIBLE);
                loadingBar.setVisibility(View.GONE);
                errorView.setVisibility(View.GONE);
                break;
            case LOADING:
                webView.setVisibility(View.GONE);
                loadingBar.setVisibility(View.VISIBLE);
                errorView.setVisibility(View.GONE);
                break;
            case ERROR:
                webView.setVisibility(View.GONE);
                loadingBar.setVisibility(View.GONE);
                errorView.setVisibility(View.VISIBLE);
                errorView.setText(getString(StringResourceIds.rsa_provider_not_available,
                        getString(StringResourceIds.rsa_provider_urgently)));
                break;
        }
    }

    class UrgentlyWebViewClient extends WebViewClient {
        /**
         * Every new client starts here, which is what lets a replaced client inject again on its
         * next page finish.
         */
        private LoadState loadState = LoadState.NOT_LOADED;
        /**
         * Bound to the main looper so the timeout and the delayed finish run on the UI thread.
         */
        private Handler handler = new Handler(Looper.getMainLooper());
        Runnable timeoutRunnable = new Runnable() {
            @Override
            public void run() {
                // Fires only if no widget-host resource was seen within the 10 seconds armed in
                // onPageFinished.
                webView.stopLoading();
                showState(BaseView.ViewState.ERROR);
            }
        };

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);

            if (loadState == LoadState.NOT_LOADED) {
                // we don't care about resources loading until the
                // page is done loading
                return;
            }

            Uri uri = Uri.parse(url);
            String host = uri.getHost();
            String path = uri.getPath();

            // The first widget-host resource while waiting marks the widget loaded, cancels the
            // timeout and reveals the page. Later widget-host requests skip this branch because
            // the state is then LOADED.
            if (host != null && host.endsWith("widget.urgent.ly")
                    && loadState == LoadState.WAITING_FOR_URGENTLY) {

                loadState = LoadState.LOADED;
                handler.removeCallbacks(timeoutRunnable);

                showState(BaseView.ViewState.DATA);
            } else if (path != null && path.contains("cancel") && uri.getQueryParameter("reason") != null) {
                // a cancel request with a reason was sent, close the activity
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Runs one second after a request whose path contains "cancel" and carries
                        // a "reason" query parameter.
                        finish();
                    }
                }, 1000);
            }

        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            // Only the first page finish for this client injects data; setting
            // WAITING_FOR_URGENTLY below makes later finishes return here.
            if (loadState != LoadState.NOT_LOADED) {
                // we only need to do this stuff when first loading
                return;
            }

            JSONObject customer = buildCustomerJson();

            // When the JSON cannot be built the state stays NOT_LOADED, no timeout is armed and
            // the spinner stays shown.
            if (customer != null) { // inject customer data to webview
                injectCustomerData(customer);

                loadState = LoadState.WAITING_FOR_URGENTLY;
                handler.postDelayed(timeoutRunnable, 10000L); // 10 seconds
            } else {
                Log.i("UrgentlyWebviewActivity", "not loading urgent.ly because customer json is null");
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String urlString) {
            Uri url = Uri.parse(urlString);
            String scheme = url.getScheme();
            // tel links go to the dialer and return true so the WebView does not load them; every
            // other scheme gets default handling.
            if (scheme.equals("tel")) {
                IntentHelper.dialUri(view.getContext(), url);
                return true;
            }

            return super.shouldOverrideUrlLoading(view, urlString);
        }
    }

    class UrgentlyChromeClient extends WebChromeClient {
        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            // when the urgent.ly widget script reports a TypeError about "replace",
            // inject the customer data again, this time without the phone number
            if(consoleMessage.message().contains("TypeError") && consoleMessage.message().contains("replace") && consoleMessage.sourceId() != null) {
                Uri sourceId = Uri.parse(consoleMessage.sourceId());
                String host = sourceId.getHost();
                String path = sourceId.getPath();
                // Only errors from a script path ending in html5widget.js on the provider's host
                // trigger the retry. The JSON is rebuilt from scratch and just the phoneNumber key
                // is dropped.
                if (host != null && host.endsWith("urgent.ly") && path != null && path.endsWith("html5widget.js")) {
                    JSONObject json = buildCustomerJson();
                    json.remove("phoneNumber");
                    injectCustomerData(json);
                }

            }

            // The console message itself still gets the default handling.
            return super.onConsoleMessage(consoleMessage);
        }
    }

    /**
     * Views and clients are set up before loadWebview, and apiKey is restored first so a cached
     * key skips the network request.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_urgently_webview);

        settings = AppConfig.getInstance(this);

        vehicleSpinner = (Spinner)findViewById(ViewIds.spinner_vehicle);
        webView = (WebView)findViewById(ViewIds.webview);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webViewClient = new UrgentlyWebViewClient();
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(new UrgentlyChromeClient());

        errorView = (TextView)findViewById(ViewIds.errorview);
        loadingBar = (ProgressBar)findViewById(ViewIds.loadingSpinner);

        apiKey = SessionManager.getInstance().getUserId();

        vehicles = Automobiles.getInstance().getVehicles();
        if(vehicles != null && vehicles.length > 0) {
            selectedVehicle = vehicles[0];
        }

        // The selector appears only with two or more vehicles; with one, the default from above is
        // used silently.
        if(vehicles != null && vehicles.length > 1) {
            vehicleSpinner.setVisibility(View.VISIBLE);
            ArrayAdapter adapter = new SpinnerArrayAdapter<>(this, vehicles);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            vehicleSpinner.setAdapter(adapter);
            vehicleSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    selectedVehicle = vehicles[position];
                    if (webViewClient != null) {
                        // Cancels the old client's pending timeout so it cannot switch the new
                        // load to the error state.
                        webViewClient.handler.removeCallbacks(webViewClient.timeoutRunnable);
                    }
                    // The fresh client starts in NOT_LOADED, so the next page finish injects JSON
                    // carrying the newly selected make and model.
                    webViewClient = new UrgentlyWebViewClient();
                    webView.setWebViewClient(webViewClient);
                    loadWebview();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    // do nothing
                }
            });
        }

        loadWebview();
    }

    @Override
    protected String getScreenName() {
        return "RSAwebview";
    }

    /**
     * Closes the activity instead of navigating to a parent.
     *
     * @return False
     */
    @Override
    public boolean onSupportNavigateUp() {
        this.finish();
        // Returns false after finishing, so no parent navigation follows.
        return false;
    }

    @Override
    protected void configureActionBar(ActionBar actionBar) {
        super.configureActionBar(actionBar);

        int closeColor;
        {
            TypedValue value = new TypedValue();
            // Resolves the theme's primary text color with references followed; value.data then
            // holds the color used to tint the close icon.
            actionBar.getThemedContext().getTheme().resolveAttribute(android.R.attr.textColorPrimary, value, true);
            closeColor = value.data;
        }

        Drawable closeDrawable;
        {
            // Wrapping makes the drawable tintable through DrawableCompat on every API level.
            closeDrawable = DrawableCompat.wrap(getResources().getDrawable(DrawableResources.ic_close_black_24dp));
            DrawableCompat.setTint(closeDrawable, closeColor);
        }

        actionBar.setHomeAsUpIndicator(closeDrawable);
    }

    /**
     * Returns null only on JSONException. Profile, location and vehicle fields are each added only
     * when their data is present, so the widget may receive just env, apiKey and paymentType.
     */
    JSONObject buildCustomerJson() {
        try {
            JSONObject json = new JSONObject();
            json.put("env", "prod");
            json.put("apiKey", apiKey);
            json.put("paymentType", "card");

            if (userProfile != null) {
                json.put("customerName", userProfile.getFullName());
                if(userProfile.getPhoneNumber() != null) {
                    PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
                    try {
                        // The number is parsed with region "US". When NumberParseException is thrown, phoneNumber
                        // is left out and only a warning is logged.
                        final String formatted = String.valueOf(phoneNumberUtil.parse(userProfile.getPhoneNumber(), "US").getNationalNumber());
                        json.put("phoneNumber", formatted);
                    } catch (NumberParseException e) {
                        Log.w("UrgentlyWebviewActivity", userProfile.getPhoneNumber() + " is not a US number; ignoring");
                    }
                }
            }

            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                // Present only when the fragment's location was non-null.
                Location location = extras.getParcelable("c.i.t.rsa.location");
                if (location != null) {
                    // Six decimals with a US locale so the separator is a period: 40.7128, -74.006
                    // becomes "40.712800, -74.006000".
                    json.put("vehicleLocation", String.format(Locale.US, "%.6f, %.6f", location.getLatitude(), location.getLongitude()));
                }
            }

            // Vehicle data is sent only when the setting allows sharing and a vehicle exists.
            if(settings.shouldShareVehicleInfo() && selectedVehicle != null) {
                json.put("carMake", selectedVehicle.getMake());
                json.put("carModel", selectedVehicle.getModel());
            }

            return json;
        } catch (JSONException e) {
            Log.e("UrgentlyWebviewActivity", "couldn't build JSON for urgent.ly", e);
        }

        return null;
    }
}
