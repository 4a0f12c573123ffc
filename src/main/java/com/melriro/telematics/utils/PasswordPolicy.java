/*
 * Fetches the server's password policy through Volley. One request reads the localised validation
 * message, and another reads the validation regex from a list of capability entries. Both are
 * asynchronous and report through callbacks from the response listeners; callers then check a
 * password locally with matchesRegex. Requests go on ImageRequestManager's queue, and both URLs
 * are built on ApiClient's base URL.
 */
package com.melriro.telematics.utils;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.melriro.telematics.setup.StringResourceIds;
import com.melriro.telematics.network.ApiClient;
import com.melriro.telematics.network.ImageRequestManager;

import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PasswordPolicy {
    private static final String TAG = "d";
    /**
     * May be called more than once if several entries share the regex key, and not at all if none
     * does or parsing fails.
     */
    public interface RegexCallback {
        void onRegex(String regex);
    }

    /**
     * When a callback is given, each request reaches exactly one of these methods: onMessage for a
     * non-empty body, otherwise onFailure on an empty body, a parse error or a network error.
     */
    public interface MessageCallback {
        void onMessage(String message);
        void onFailure();
    }

    public static void fetchPasswordPolicyMessage(Context context, final MessageCallback callback) {
        String i18nUrl = ApiClient.getBaseUrl(context) + "api/system/i18nContent/account.message.error.passwordPolicyValidation";
        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.GET, i18nUrl, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // getString throws JSONException when "body" is missing, and the catch
                            // below turns that into onFailure.
                            String message = response.getString("body");
                            if (callback != null) {
                                if (message != null && !message.isEmpty()) {
                                    callback.onMessage(message);
                                } else {
                                    callback.onFailure();
                                }
                            }
                        } catch (JSONException e) {
                            Log.e(TAG, "Failed to parse password complexity message", e);
                            if (callback != null) {
                                callback.onFailure();
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On a network error the callback reports onFailure.
                        Log.i(TAG, "Unable to get Password complexity message from server");
                        if (callback != null) {
                            callback.onFailure();
                        }
                    }
                }) {

        };
        ImageRequestManager.getInstance(context).addToRequestQueue(jsonRequest);
    }

    public static void fetchPasswordRegex(Context context, final RegexCallback callback) {
        String url = ApiClient.getBaseUrl(context) + "api/system/capability/passwordTemplate";
        // Only the application context is captured by the error listener, for the toasts.
        final Context appContext = context.getApplicationContext();

        JsonArrayRequest jsonRequest = new JsonArrayRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        try {
                            for (int i = 0; i < response.length(); i++) {
                                // Every entry is scanned. An entry without a "key" string throws
                                // JSONException, which ends the scan and leaves later entries
                                // unchecked.
                                if (response.getJSONObject(i).getString("key").equals("PASSWORD_VALIDATION_REGEX")) {
                                    String regex = response.getJSONObject(i).getString("value");
                                    if (regex != null) {
                                        if (callback != null) {
                                            callback.onRegex(regex);
                                        }
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            Log.e(TAG, "Failed to parse password complexity regex", e);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Failures here are shown as a toast and the callback is not told.
                        // Timeouts and lost connections show error_network; any other error shows
                        // error_occurred.
                        if (appContext == null) {
                            return;
                        } else if (error instanceof com.android.volley.TimeoutError || error instanceof com.android.volley.NoConnectionError) {
                            Toast.makeText(appContext, appContext.getString(StringResourceIds.error_network), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(appContext, appContext.getString(StringResourceIds.error_occurred), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
        ImageRequestManager.getInstance(context).addToRequestQueue(jsonRequest);
    }


    public static boolean matchesRegex(String regex, String password) {
        if (regex != null) {
            // Pattern.matches requires the whole password to match, not just part of it. A null
            // regex returns false; an invalid regex or a null password throws.
            return Pattern.matches(regex, password);
        }
        return false;
    }
}
