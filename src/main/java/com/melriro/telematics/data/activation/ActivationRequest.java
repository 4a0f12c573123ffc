/*
 * Sends account activation requests as form posts to one URL ending in "/activation", which the
 * nested Builder produces. Each public call builds its form fields and posts them, then reads the
 * body and checks the HTTP status. The full activation form comes from openActivationConnection,
 * and the shorter accept, resend and validate forms come from buildActivationPairs. The
 * activationId value can carry a "policyNumber," or "phoneNumber," prefix chosen from AppConfig,
 * and the action field depends on whether self-activation is enabled. Each public method
 * disconnects its connection in a finally block, and I/O failures and non-success statuses surface
 * as NetworkException.
 */
package com.melriro.telematics.data.activation;

import android.content.Context;
import android.util.Log;
import android.util.Pair;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.melriro.telematics.AppConfig;
import com.melriro.telematics.data.AccountActivationInfo;
import com.melriro.telematics.data.ApiRequest;
import com.melriro.telematics.network.ApiClient;
import com.melriro.telematics.utils.NetworkException;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivationRequest extends ApiRequest {
    private static final String TAG = "a";

    /**
     * Reads the "userId" string from a JSON object body. JSONObject.getString throws JSONException
     * when the key is missing or the body is not an object, and validateActivation turns that into
     * a null result.
     */
    private String parseUserId(String response) throws JSONException {
        JSONObject jsonResponse = new JSONObject(response);
        return jsonResponse.getString("userId");
    }
    public static class Builder extends ApiRequestBuilder {

        private String action;

        @Override
        public ActivationRequest build(Context context) {
            ActivationRequest me = new ActivationRequest();
            StringBuilder urlBuilder = new StringBuilder(createUrlBuilder(context)).append("/activation");
            if(action==null){
                throw new IllegalArgumentException("Mandatory action is missing");
            }
            me.setUrl(urlBuilder.toString());
            return me;
        }

        /**
         * Maps 0 to "verify", 1 to "activate" and 2 to "resend". Any other int throws
         * IllegalArgumentException and leaves the previously set action unchanged.
         */
        public Builder setAction(int action) {
            switch (action){
                case 0:
                    this.action = "verify";
                    break;
                case 1:
                    this.action = "activate";
                    break;
                case 2:
                    this.action = "resend";
                    break;
                default:
                    throw new IllegalArgumentException("Action should be one of the Action in ActivationRequest.Builder");


            }
            return this;
        }
    }

    /**
     * Builds the full activation form, posts it and returns the open connection so activate can
     * read the reply; the caller owns the connection and must disconnect it. If the post throws
     * IOException, the connection is disconnected here before rethrowing. A malformed address
     * throws from new URL before any connection exists.
     */
    private HttpURLConnection openActivationConnection(Context context, String phoneId, AccountActivationInfo activationInfo) throws IOException {
        String address = getUrl();
        AppConfig appConfig = AppConfig.getInstance(context);
        AppConfig.ActivationMethod activationMethod = appConfig.getActivationMethod();
        String policyNumberPrefix = "";
        // The prefix is added only for enrollment automation versions below 3.0; from 3.0 on, the
        // bare activation id is sent. Below 3.0, the activation stage with POLICY_NUMBER gives
        // "policyNumber,". The activation stage with a method other than PHONE_NUMBER or
        // POLICY_NUMBER gives no prefix, and every other case gives "phoneNumber,". Example:
        // version 2.0, activation stage, POLICY_NUMBER and id "A1" send "policyNumber,A1".
        if(appConfig.getEnrollmentAutomationVersion() < 3.0) {
            if (activationInfo.isActivationStage() && activationMethod != AppConfig.ActivationMethod.PHONE_NUMBER) {
                if (activationMethod == AppConfig.ActivationMethod.POLICY_NUMBER) {
                    policyNumberPrefix = "policyNumber,";

                } else {
                    policyNumberPrefix = "";
                }
            } else {
                policyNumberPrefix = "phoneNumber,";
            }
        }

        // With self-activation on, "acceptAndActivate" replaces the plain "activate" action; it is
        // the same value acceptActivation sends when accepting.
        String action = appConfig.isSelfActivationEnabled() ?
                "acceptAndActivate" :
                "activate";

        policyNumberPrefix += activationInfo.getActivationId();
        List<Pair<String, String>> params = new ArrayList<>();
        // newUserName, email and displayName are added only when StringUtils.isEmpty returns false for them. The
        // five fields between them are always included, in this order.
        if(!StringUtils.isEmpty(activationInfo.getNewUserName())){
            Pair<String, String> newUserName = new Pair<>("newUserName", activationInfo.getNewUserName());
            params.add(newUserName);
        }
        Pair<String, String> newPassword = new Pair<>("newPassword", activationInfo.getNewPassword());
        params.add(newPassword);
        Pair<String, String> acNo = new Pair<>("activationId", policyNumberPrefix);
        params.add(acNo);
        Pair<String, String> vc = new Pair<>("activationCode", activationInfo.getActivationCode());
        params.add(vc);
        Pair<String, String> pid = new Pair<>("phoneIdentifier", phoneId);
        params.add(pid);
        Pair<String, String> actionFld = new Pair<>("action", action);
        params.add(actionFld);
        if(!StringUtils.isEmpty(activationInfo.getEmail())){
            Pair<String, String>  emailField = new Pair<>("email",activationInfo.getEmail());
            params.add(emailField);
        }
        if(!StringUtils.isEmpty(activationInfo.getDisplayName())) {
            Pair<String, String> userName = new Pair<>("displayName",activationInfo.getDisplayName());
            params.add(userName);
        }
        // The typed list is copied into an array of pairs, the form that postForm is given here
        // and in the other calls.
        Pair[] form = new Pair[params.size()];
        form = params.toArray(form);

        // FirebasePerfUrlConnection.instrument wraps the connection for Firebase Performance
        // Monitoring. The cast to HttpURLConnection relies on the address being an http or https
        // URL.
        HttpURLConnection connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(new URL(address).openConnection());

        try {
            ApiClient.postForm(connection, form, context);
        } catch (IOException exc) {
            connection.disconnect();
            throw exc;
        }

        return connection;
    }

    /**
     * Builds the short form used by accept, resend and validate: activationId, activationCode and
     * action, plus displayName when self-activation is enabled. It returns null when
     * activationInfo is null. The prefix rule matches openActivationConnection, but the activation
     * stage comes from the parameter rather than from activationInfo. Example: self-activation
     * off, version 3.0 and id "A1" give three pairs with activationId "A1".
     */
    private Pair<String, String>[] buildActivationPairs(AccountActivationInfo activationInfo, boolean activationStage, String action, Context context) {
        Pair<String, String>[] pairs = null;

        if(activationInfo != null) {
            AppConfig appConfig = AppConfig.getInstance(context);
            AppConfig.ActivationMethod activationMethod = appConfig.getActivationMethod();
            String policyNumberPrefix = "";
            if(appConfig.getEnrollmentAutomationVersion() < 3.0) {
                if (!activationStage || activationMethod == AppConfig.ActivationMethod.PHONE_NUMBER) {
                    policyNumberPrefix = "phoneNumber,";
                } else {
                    if (activationMethod == AppConfig.ActivationMethod.POLICY_NUMBER) {
                        policyNumberPrefix = "policyNumber,";
                    } else {
                        policyNumberPrefix = "";
                    }
                }
            }
            policyNumberPrefix += activationInfo.getActivationId();
            if (appConfig.isSelfActivationEnabled()) {
                pairs = new Pair[4];
                pairs[0] = new Pair<>("activationId", policyNumberPrefix);
                pairs[1] = new Pair<>("activationCode", activationInfo.getActivationCode()); //verification code
                pairs[2] = new Pair<>("action", action);
                pairs[3] = new Pair<>("displayName", activationInfo.getDisplayName());
            } else {
                pairs = new Pair[3];
                pairs[0] = new Pair<>("activationId", policyNumberPrefix);
                pairs[1] = new Pair<>("activationCode", activationInfo.getActivationCode()); //verification code
                pairs[2] = new Pair<>("action", action);
            }
        }
        return pairs;
    }

    /**
     * Accepting sends "acceptAndActivate" when self-activation is on and "accept" when it is off;
     * declining sends "reject" either way. Returns 0 only for HTTP 200; any other status throws
     * NetworkException carrying the response body as its message.
     */
    public int acceptActivation(Context context, AccountActivationInfo activationInfo, boolean activationStage, boolean accept) throws NetworkException {
        AppConfig appConfig = AppConfig.getInstance(context);
        String action =appConfig.isSelfActivationEnabled() ?
                (accept ? "acceptAndActivate" : "reject") :
                (accept ? "accept" : "reject");

        Pair<String, String>[] pairs = buildActivationPairs(activationInfo,activationStage, action, context);
        HttpURLConnection connection = null;
        try {

            connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(new URL(getUrl()).openConnection());
            ApiClient.postForm(connection, pairs, context);
            // The body is read before the status is checked, so a failure response can become the
            // exception message.
            String response = ApiClient.readResponse(context, connection);
            int responseCode = connection.getResponseCode();
            Log.d(TAG, "Response code " + responseCode + " for request " + connection.getURL());
            if (responseCode == HttpURLConnection.HTTP_OK) {
                return 0;
            } else {
                throw new NetworkException(response);
            }
        } catch (MalformedURLException e) {
            throw new RuntimeException("developer typo in URL", e);
        } catch (IOException e) {
            Log.e(TAG, "couldn't complete account activation request", e);
            throw new NetworkException("couldn't complete account activation request");
        } finally {
            if(connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Posts the full form from openActivationConnection and treats both 201 Created and 200 OK as
     * success, returning 0. Other statuses throw NetworkException with the body; I/O failures
     * throw NetworkException with a fixed message.
     */
    public int activate(Context context, String phoneId, AccountActivationInfo activationInfo) throws NetworkException {
        HttpURLConnection connection = null;
        try {
            connection = openActivationConnection(context, phoneId, activationInfo);
            String response = ApiClient.readResponse(context, connection);
            int responseCode = connection.getResponseCode();
            Log.d(TAG, "Response code " + responseCode + " for request " + connection.getURL());

            if (responseCode == HttpURLConnection.HTTP_CREATED || responseCode == HttpURLConnection.HTTP_OK) {
                return 0;
            } else {
                throw new NetworkException(response);
            }
        } catch (MalformedURLException e) {
            throw new RuntimeException("developer typo in URL", e);
        } catch (IOException e) {
            Log.e(TAG, "couldn't complete account activation request", e);
            throw new NetworkException("couldn't complete account activation request");
        } finally {
            if(connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Sends the short form with action "resend"; only HTTP 200 counts as success.
     */
    public int resendActivation(Context context, AccountActivationInfo activationInfo, boolean activationStage) throws NetworkException {
        Pair<String, String>[] pairs = buildActivationPairs(activationInfo,activationStage, "resend", context);
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(new URL(getUrl()).openConnection());
            ApiClient.postForm(connection, pairs, context);
            String response = ApiClient.readResponse(context, connection);
            int responseCode = connection.getResponseCode();
            Log.d(TAG, "Response code " + responseCode + " for request " + connection.getURL());

            if (responseCode == HttpURLConnection.HTTP_OK) {
                return 0;
            } else {
                throw new NetworkException(response);
            }
        } catch (MalformedURLException e) {
            throw new RuntimeException("developer typo in URL", e);
        } catch (IOException e) {
            Log.e(TAG, "couldn't complete account activation request", e);
            throw new NetworkException("couldn't complete account activation request");
        } finally {
            if(connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Sends the short form with action "validate" and, on 200, returns the userId from the JSON
     * body. A body that can't be parsed is logged and yields null, so callers must handle a null
     * id even on a successful status.
     */
    public String validateActivation(Context context, AccountActivationInfo activationInfo, boolean activationStage) throws NetworkException {
        Pair<String, String>[] pairs = buildActivationPairs(activationInfo,activationStage, "validate", context);
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(new URL(getUrl()).openConnection());
            ApiClient.postForm(connection, pairs, context);
            String response = ApiClient.readResponse(context, connection);
            int responseCode = connection.getResponseCode();
            Log.d(TAG, "Response code " + responseCode + " for request " + connection.getURL());

            if (responseCode == HttpURLConnection.HTTP_OK) {
                return parseUserId(response);
            } else {
                throw new NetworkException(response);
            }
        } catch (MalformedURLException e) {
            throw new RuntimeException("developer typo in URL", e);
        } catch (IOException e) {
            Log.e(TAG, "couldn't complete account activation request", e);
            throw new NetworkException("couldn't complete account activation request");
        } catch (JSONException e) {
            Log.e(TAG, "Couldn't parse activation response", e);
            return null;
        } finally {
            if(connection != null) {
                connection.disconnect();
            }
        }
    }
}
