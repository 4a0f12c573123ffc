/*
 * Builds and sends the account activation request. The nested builder sets the URL to the base URL
 * plus "/users" and copies the phone number, skip-code flag and account info into a new request.
 * buildParams turns those values into form pairs. sendActivationRequest posts the pairs over an
 * instrumented HttpURLConnection and parses a UserProfile from the reply. activate is the
 * ActivationStep entry point; it sends the same request and drops the returned profile.
 */
package com.melriro.telematics.data.activation;

import android.content.Context;
import android.util.Log;
import android.util.Pair;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.melriro.telematics.AppConfig;
import com.melriro.telematics.authentication.onboarding.activation.ActivationStep;
import com.melriro.telematics.data.AccountActivationInfo;
import com.melriro.telematics.data.ApiRequest;
import com.melriro.telematics.network.ApiClient;
import com.melriro.telematics.profile.UserProfile;
import com.melriro.telematics.utils.NetworkException;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

public class AccountActivationRequest extends ApiRequest implements ActivationStep {
    private static final String TAG = AccountActivationRequest.class.getSimpleName();

    protected String phoneNumber;
    protected boolean skipCode = false;
    protected AccountActivationInfo accountInfo;


    /**
     * The "type" pair is always present. Every other pair is added only when its value is set:
     * email, password and phoneIdentifier just need to be non-null, while displayName and code
     * must also be non-empty. "accept" is sent only as "true" and is never sent as "false". The
     * pairs come out in this order: email, type, password, displayName, phoneNumber,
     * phoneIdentifier, accept, code. For example, a null accountInfo and a null phone number give
     * a single pair, "type".
     */
    protected Pair<String, String>[] buildParams(Context context) {
        List<Pair<String, String>> params = new ArrayList<>();
        if (accountInfo != null && accountInfo.getEmail() != null) {
            params.add(new Pair<>("email", accountInfo.getEmail()));
        }

        if (AppConfig.getInstance(context).isSelfActivationEnabled()) {
        	params.add(new Pair<>("type", "SELF_ENROLLMENT"));
		} else {
			params.add(new Pair<>("type", "trial"));
		}
        if (accountInfo != null && accountInfo.getPassword() != null) {
            params.add(new Pair<>("password", accountInfo.getPassword()));
        }
        if (accountInfo != null && accountInfo.getDisplayName() != null && accountInfo.getDisplayName().length() > 0) {
            params.add(new Pair<>("displayName", accountInfo.getDisplayName()));
        }
        if (phoneNumber != null) {
            params.add(new Pair<>("phoneNumber", phoneNumber));
        }
        if (accountInfo != null && accountInfo.getPhoneIdentifier() != null) {
        	params.add(new Pair<>("phoneIdentifier", accountInfo.getPhoneIdentifier()));
		}
        if (accountInfo != null && accountInfo.isAccepted()) {
            params.add(new Pair<>("accept", "true"));
        }
        // skipCode drops the code even when one was entered.
        if (accountInfo != null && !skipCode && accountInfo.getCode() != null && accountInfo.getCode().length() > 0) {
        	params.add(new Pair<>("code", accountInfo.getCode()));
		}

		// Java cannot create a generic array, so a raw Pair array of the right size is cast and
		// filled from the list.
		Pair<String, String>[] result = (Pair<String, String>[]) new Pair[params.size()];
        params.toArray(result);
        return result;
    }


    /**
     * Returns the parsed profile on 200 or 201. Any other status throws NetworkException carrying
     * the response body. An IOException is logged and reported as a NetworkException too. The
     * connection is disconnected on every path.
     */
    public UserProfile sendActivationRequest(Context context) throws NetworkException {
		HttpURLConnection connect = null;
        UserProfile profile = null;
        try {
            Pair<String, String>[] params = buildParams(context);
			// Wrapping the connection lets Firebase Performance record the request. The result
			// goes through URLConnection before the cast to HttpURLConnection.
			connect = (HttpURLConnection) (URLConnection) FirebasePerfUrlConnection.instrument(new URL(getUrl()).openConnection());
            ApiClient.postForm(connect, params, context);
            // The body is read before the status is checked, so the same string is either parsed
            // into a profile or carried in the error.
            String response = ApiClient.readResponse(context, connect);
            int status = connect.getResponseCode();
            switch (status) {
                case HttpURLConnection.HTTP_OK:
                case HttpURLConnection.HTTP_CREATED:
                    profile = new UserProfile(response);
                    break;
                default:
                    throw new NetworkException(response);
            }
        } catch (MalformedURLException e) {
            // This catch must come before IOException, because MalformedURLException is a subclass
            // of it. A bad URL therefore surfaces as an unchecked exception rather than a
            // NetworkException.
            throw new RuntimeException("developer typo in URL", e);
        } catch (IOException e) {
            Log.e(TAG, "couldn't complete account activation request", e);
            // The cause is only logged. The thrown NetworkException carries a fixed message and
            // not the IOException.
            throw new NetworkException("couldn't complete account activation request");
        } finally {
            if (connect != null) {
                connect.disconnect();
            }
        }
        return profile;
    }


	@Override
	public void activate(Context context) throws NetworkException {
		// Failures still propagate as NetworkException, even though the profile is discarded.
		sendActivationRequest(context);
	}


    /**
     * Setters return the builder so calls can be chained, and build must come last. skipCode
     * defaults to false, and unset fields stay null, which buildParams then leaves out.
     */
    public static class AccountActivationRequestBuilder extends ApiRequest.ApiRequestBuilder {
        protected String phoneNumber;
        protected boolean skipCode = false;
        protected AccountActivationInfo accountInfo;


        @Override
        public AccountActivationRequest build(Context context) {
            AccountActivationRequest accountActivationRequest = new AccountActivationRequest();
            accountActivationRequest.setUrl(getBaseUrl(context) + "/users");
            accountActivationRequest.phoneNumber = phoneNumber;
            accountActivationRequest.skipCode = skipCode;
            accountActivationRequest.accountInfo = accountInfo;
            return accountActivationRequest;
        }

        public AccountActivationRequestBuilder setAccountInfo(AccountActivationInfo accountInfo) {
            this.accountInfo = accountInfo;
            return this;
        }

        public AccountActivationRequestBuilder setSkipCode(boolean skipCode) {
            this.skipCode = skipCode;
            return this;
        }

        public AccountActivationRequestBuilder setPhoneNumber(String phoneNumber) {
            this.phoneNumber = phoneNumber;
            return this;
        }
    }
}
