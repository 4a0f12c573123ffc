package com.melriro.telematics.authentication.onboarding.activation;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.melriro.telematics.base.provider.ProviderRequest;
import com.melriro.telematics.data.AccountActivationInfo;
import com.melriro.telematics.network.ResponseParser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the server whether the email and password chosen during a self-activation can be used
 * (POST api/v2/validation/credentials), before the account is created with them.
 */
public class CredentialsValidationProvider extends ProviderRequest<CredentialsValidation.CredentialsValidationResult> {

    public CredentialsValidationProvider(Context context) {
        super(context);
    }

    public void validate(AccountActivationInfo credentials, ProviderCallback<CredentialsValidation.CredentialsValidationResult> callback) {
        JSONObject body = new JSONObject();
        try {
            body.put("email", credentials.getEmail());
            body.put("password", credentials.getPassword());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        post(getUrlBuilder().append("/validation/credentials").toString(), body, callback, false, false);
    }

    /**
     * A body without a status gives status -1, which counts as refused.
     */
    @Override
    protected CredentialsValidation.CredentialsValidationResult parseResponse(NetworkResponse response) {
        CredentialsValidation.CredentialsValidationResult result = new CredentialsValidation.CredentialsValidationResult();
        try {
            result.status = ResponseParser.toJsonObject(response).optInt("status", -1);
        } catch (JSONException e) {
            result.status = -1;
        }
        return result;
    }
}
