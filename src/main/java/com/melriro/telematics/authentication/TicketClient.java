/*
 * Logs a user in through a ticket service under "/cas/rest/v1": a username and password POST
 * yields a ticket-granting ticket (TGT), the TGT is exchanged for a service ticket, and
 * validateServiceTicket posts that ticket to the service URL and keeps the returned session
 * cookie. authenticate runs the first two steps and reuses a caller's TGT when its ticket string
 * is not blank. Failures arrive in different forms depending on the method: sentinel strings
 * ("badLocation", "badCredentials", "inactiveAccount", "badTicket", or an empty string), thrown
 * NetworkExceptions, or ErrorType ordinals. Two static fields, the last error and the latest
 * Set-Cookie value, are shared by every caller.
 */
package com.melriro.telematics.authentication;

import android.content.Context;
import android.util.Log;
import android.util.Pair;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.melriro.telematics.setup.StringResourceIds;
import com.melriro.telematics.AppConfig;
import com.melriro.telematics.data.TicketGrantingTicket;
import com.melriro.telematics.data.UserStore;
import com.melriro.telematics.network.ApiClient;
import com.melriro.telematics.network.SslSetupException;
import com.melriro.telematics.utils.DebugLogger;
import com.melriro.telematics.utils.NetworkException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.CookieHandler;
import java.net.HttpURLConnection;
import java.net.URISyntaxException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class TicketClient {
    private static final String LOG_TAG = "m";

    /**
     * Only written through setLastError and read through getLastError; nothing else in this class
     * touches it.
     */
    private static NetworkException.ErrorType lastError;

    /**
     * Overwritten by each validateServiceTicket call that gets a 200, 201 or 302 response, and set
     * to null when that response has no Set-Cookie header.
     */
    public static String sessionCookie;

    /**
     * The configured base from getSettingsKeyB plus the fixed tickets path;
     * requestTicketGrantingTicket posts the credentials here.
     */
    private static String getTicketGrantingUrl(Context context) {
        return AppConfig.getInstance(context).getSettingsKeyB() + "/cas/rest/v1/rbtickets";
    }

    public static NetworkException.ErrorType getLastError() {
        return lastError;
    }

    /**
     * Requests a service ticket with the given TGT. Returns "badTicket" on I/O errors.
     */
    public static String getServiceTicket(TicketGrantingTicket tgt, Context context) throws NetworkException {
        // The TGT's ticket string is used directly as the URL the service-ticket request is posted
        // to.
        String ticketUrl = tgt.ticket;
        String ticketId = tgt.getId();

        // The service value is the "/ipaid/" path under the same base, the same URL that
        // validateServiceTicket later posts the ticket to.
        Pair<String, String> service = new Pair<>("service", AppConfig.getInstance(context).getSettingsKeyB()+"/ipaid/");
        Pair<String, String> ticketGrantingTicket = null;
        Integer numParams = 1;

        boolean hasTicketId = org.apache.commons.lang3.StringUtils.isNotEmpty(ticketId);

        // isNotBlank already implies isNotEmpty, so the id is sent only when it has non-whitespace
        // content; an id of " " leaves a single parameter.
        if (hasTicketId && org.apache.commons.lang3.StringUtils.isNotBlank(ticketId)) {
            numParams++;
            ticketGrantingTicket = new Pair<>("ticketGrantingTicketId", tgt.getId());
        }

        // Sized to numParams so postForm never sees an empty slot: one entry, or two when
        // the TGT id is included.
        Pair<String, String>[] params = new Pair[numParams];
        params[0] = service;
        if (ticketGrantingTicket != null) {
            params[1] = ticketGrantingTicket;
        }

        HttpURLConnection urlConnection = null;
        try {
            URL obj = new URL(ticketUrl);
            urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(obj.openConnection());
            ApiClient.postForm(urlConnection, params, context);
            int code = urlConnection.getResponseCode();
            Log.d(LOG_TAG, "Response code " + code + " for request " + urlConnection.getURL());
            String ticket = "";

            // Body lines are joined without separators, and the joined text is returned as the
            // service ticket.
            if (code == 200) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                StringBuilder body = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    body.append(line);
                }
                ticket = body.toString();
            } else if (code == 408 || code == 504) {
                throw new NetworkException(NetworkException.ErrorType.NO_INTERNET_CONNECTION, context);
            } else if (code == 404 || code == 401) {
                if (code == 401) {
                    throw new NetworkException(NetworkException.ErrorType.LOGIN_AUTH_FAIL, context);
                } else if (code == 404) {
                    throw new NetworkException(NetworkException.ErrorType.RESOURCE_NOT_FOUND, context);
                }
                throw new NetworkException(NetworkException.ErrorType.SERVICE_TICKET_EXPIRED, context);
            } else if (code >= 400 && urlConnection.getResponseCode() < 500) {
                Log.e(LOG_TAG, "Error obtaining Service Ticket");
            } else {
                Log.e(LOG_TAG, "Error obtaining service ticket, server returned " + urlConnection.getResponseCode());
            }
            return ticket;
        } catch (IOException e) {
            Log.e(LOG_TAG, "requestObject IO error", e);
            // checkException sees the IOException first; if it returns normally, the "badTicket"
            // sentinel is returned.
            NetworkException.checkException(e, context);
            Log.e(LOG_TAG, "couldn't get service ticket", e);
            return "badTicket";
        } finally {
            // Runs on the return path and on every throw path, so the connection is released even
            // when a NetworkException is thrown.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }

    /**
     * Returns the TGT used, paired with either a TGT failure sentinel or the result of
     * getServiceTicket. isBlank also covers null and empty, so only a ticket string with visible
     * characters is reused.
     */
    public static Pair<TicketGrantingTicket, String> authenticate(String email, String password, TicketGrantingTicket existingTicket, Context context) throws NetworkException {
        TicketGrantingTicket ticket = existingTicket;

        String TGTurl = null, ServiceURl = null;
        boolean shouldRegenerateTGT = existingTicket == null || org.apache.commons.lang3.StringUtils.isEmpty(existingTicket.ticket) || org.apache.commons.lang3.StringUtils.isBlank(existingTicket.ticket);

        if (shouldRegenerateTGT) {
            ticket = requestTicketGrantingTicket(email, password, context);
        }
        if (ticket == null) {
            throw new NetworkException(NetworkException.ErrorType.NA);
        }

        TGTurl = ticket.ticket;

        // These three strings come from requestTicketGrantingTicket's failure paths. Returning
        // them as the second element tells the caller why login failed without requesting a
        // service ticket. A reused existingTicket that holds one of them short-circuits the same
        // way.
        if (TGTurl.equals("badLocation") || TGTurl.equals("badCredentials") || TGTurl.equals("inactiveAccount")) {
            return new Pair<>(ticket, TGTurl);
        }

        // The result is either the response body, "" for unhandled HTTP errors, or "badTicket".
        ServiceURl = getServiceTicket(ticket, context);

        return new Pair<>(ticket, ServiceURl);
    }

    /**
     * Maps the JSON "reason" field of the error body to a sentinel: {"reason":"BAD_CREDENTIALS"}
     * gives "badCredentials". Any other reason, an empty or absent body, non-JSON text, or a
     * missing "reason" key (getString throws JSONException) gives null, which the caller replaces
     * with "badLocation".
     */
    private static String readErrorReason(HttpURLConnection urlConnection) throws IOException {
        InputStream errorStream = urlConnection.getErrorStream();
        if (errorStream != null) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(errorStream));
            StringBuilder result = new StringBuilder();
            String line;

            while ((line = reader.readLine()) != null) {
                result.append(line);
            }
            if(result.toString().isEmpty()){
                return null;
            }

            String reason;
            try {
                reason = new JSONObject(result.toString()).getString("reason");
            } catch (JSONException exception) {
                return null;
            }
            Log.e(LOG_TAG, "Reason is: " + reason);
            if(reason.equals("BAD_CREDENTIALS")){
                return  "badCredentials";
            }
            else if (reason.equals("INACTIVE_ACCOUNT")) {
                return "inactiveAccount";
            }
        }
        return null;
    }

    /**
     * Swallows read errors, so a failed read returns whatever was collected, possibly "". It
     * closes only the stream; the caller disconnects the connection.
     */
    private static String readStream(HttpURLConnection urlConnection) {
        StringBuilder result = new StringBuilder();
        InputStream inputStream = null;
        try {
            inputStream = urlConnection.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            String line = "";
            while ((line = reader.readLine()) != null) {
                result.append(line);
            }
        } catch (IOException ex) {
            Log.e(LOG_TAG, "convertStreamToString IO error", ex);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ex) {
                    Log.e(LOG_TAG, "convertStreamToString error", ex);
                }
            }
        }
        return result.toString();
    }

    /**
     * Posts the username, the password and rememberMe=true. A 201 builds the TGT from the Location
     * header and the response body. Any other status, or an IOException, yields a one-argument TGT
     * carrying a sentinel, so authenticate can branch on its ticket string.
     */
    public static TicketGrantingTicket requestTicketGrantingTicket(String email, String password, Context context) {
        HttpURLConnection urlConnection = null;
        TicketGrantingTicket tgt = null;
        try {
            Pair<String, String>[] params = new Pair[3];
            params[0] = new Pair<>("username", email);
            params[1] = new Pair<>("password", password);
            params[2] = new Pair<>("rememberMe", "true");

            URL obj = new URL(getTicketGrantingUrl(context));
            urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(obj.openConnection());
            ApiClient.postForm(urlConnection, params, context);
            lib.common.util.log.Logger.debug(LOG_TAG, "Fetching tgt from server url.");
            // HttpURLConnection caches the response after the first getResponseCode call, so the
            // repeated calls below do not resend the request.
            Log.d(LOG_TAG, "Response code " + urlConnection.getResponseCode() + " for request " + urlConnection.getURL());

            if (urlConnection.getResponseCode() == 201) {
                String loginResult = readStream(urlConnection);
                // getHeaderField returns null when the response has no Location header.
                String location = urlConnection.getHeaderField("Location");
                tgt = new TicketGrantingTicket(location, loginResult);
            } else {
                Log.e(LOG_TAG, "Error authenticating user, server returned " + urlConnection.getResponseCode());
                // The error body is read only on non-201 responses; with no recognised reason the
                // ticket becomes "badLocation".
                String reason = readErrorReason(urlConnection);
                if(reason==null){
                    reason = "badLocation";
                }
                tgt = new TicketGrantingTicket(reason);
            }
        } catch (IOException e) {
            NetworkException.checkException(e, context);
            Log.e(LOG_TAG, "couldn't get TGT url", e);
            tgt = new TicketGrantingTicket("badLocation");
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return tgt;
    }

    public static boolean hasStoredUsername(Context context) {
        String userName = UserStore.getUsername(context);
        return userName != null && !userName.isEmpty();
    }

    public static boolean isLoginRequired(Context context) {
        // Short-circuit evaluation means getCredentials is consulted only when a username is
        // stored. A login is needed when a username exists but the stored password is empty.
        return hasStoredUsername(context) && UserStore.getCredentials(context).getPassword().isEmpty();
    }

    /**
     * Returns 0 on success, otherwise the ordinal of the matching error type.
     */
    public static int validateServiceTicket(String serviceTicket, Context context) {
        HttpURLConnection urlConnection = null;
        int code = 0;

        Pair<String, String>[] params = new Pair[1];
        params[0] = new Pair<>("ticket", serviceTicket);

        try {
            URL obj = new URL(AppConfig.getInstance(context).getSettingsKeyB() + "/ipaid/");
            urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(obj.openConnection());
            ApiClient.postForm(urlConnection, params, context);
            // Wrapping SslSetupException as an IOException sends it to the shared IOException
            // handler below. code is still 0 there, so the method returns OTHER's ordinal.
            if (urlConnection instanceof HttpsURLConnection) {
                try {
                    ((HttpsURLConnection) urlConnection).setSSLSocketFactory(ApiClient.createSslSocketFactory(context));
                } catch (SslSetupException sslException) {
                    throw new IOException(sslException);
                }
            }

            urlConnection.setInstanceFollowRedirects(true);
            // setFollowRedirects is static and affects every HttpURLConnection created afterwards
            // in the process, not just this one.
            HttpURLConnection.setFollowRedirects(true);

            code = urlConnection.getResponseCode();
            Log.d(LOG_TAG, "Response code " + code + " for request " + urlConnection.getURL());

            // A 302 counts as success along with 200 and 201; a missing Set-Cookie header still
            // returns 0.
            if (code == 201 || code == 200 || code == 302) {

                try {
                    urlConnection.getHeaderFields();
                    sessionCookie = urlConnection.getHeaderField("Set-Cookie");
                    if (sessionCookie != null) {
                        CookieHandler cookieHandler = ApiClient.getCookieHandler();
                        try {
                            // All response headers are handed to the shared cookie handler under
                            // the request URL, so the cookies go back to this server.
                            cookieHandler.put(urlConnection.getURL().toURI(), urlConnection.getHeaderFields());
                        } catch (URISyntaxException e) {
                            // This RuntimeException is caught by the catch below, so a malformed
                            // URL falls through to the failure return. The code is then 200, 201
                            // or 302, so OTHER's ordinal is returned.
                            throw new RuntimeException(context.getString(StringResourceIds.error_typo_in_url), e);
                        }
                    }
                    return 0;
                } catch (Exception e) {
                    Log.e(LOG_TAG, "Unexpected cooke problem", e);
                    DebugLogger.logException(context, "cookie", e);
                }
            }
        } catch (IOException e) {
            // If the failure happens before getResponseCode, code stays 0 and the result is
            // OTHER's ordinal.
            Log.e(LOG_TAG, "couldn't validate service ticket", e);
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }

        // Failure values are enum ordinals, so reordering NetworkException.ErrorType changes
        // what callers receive.
        Log.e(LOG_TAG, "login Failed");
        // Reached for statuses outside 200, 201 and 302, and after cookie failures. For example,
        // 503 returns the maintenance ordinal, while 500 or 0 returns OTHER's ordinal.
        if (code == 401) {
            return NetworkException.ErrorType.LOGIN_AUTH_FAIL.ordinal();
        } else if (code == 503) {
            return NetworkException.ErrorType.SERVER_MAINTENANCE_IN_PROGRESS.ordinal();
        } else {
            return NetworkException.ErrorType.OTHER.ordinal();
        }
    }

    @Deprecated
    public static int logout(Context context) {
        int code = NetworkException.ErrorType.LOGIN_AUTH_FAIL.ordinal();

        String url = ApiClient.getBaseUrl(context) + "apis/account/v1.0/logout";

        HttpURLConnection urlConnection = null;
        try {
            URL obj = new URL(url);
            urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(obj.openConnection());
            ApiClient.postForm(urlConnection, null, context);

            code = urlConnection.getResponseCode();

            Log.d(LOG_TAG, "Response code " + code + " for request " + urlConnection.getURL());
        } catch (IOException e) {
            Log.e(LOG_TAG, "requestObject IO error", e);
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return code;
    }

    /**
     * Writes the static field that getLastError returns to every caller.
     */
    public static void setLastError(NetworkException.ErrorType lastError) {
        TicketClient.lastError = lastError;
    }
}
