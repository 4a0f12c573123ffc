package com.melriro.telematics.authentication.onboarding.activation.provider;

import android.content.Context;
import android.net.Uri;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.melriro.telematics.authentication.onboarding.activation.CredentialsValidation;
import com.melriro.telematics.base.provider.ProviderRequest;
import com.melriro.telematics.network.ResponseParser;

import org.json.JSONException;

/**
 * Checks a promotion code for self-activation (GET api/v2/promotionCodes/{code}); the answer's
 * resultCode is -1 for a code that can't be used. The user is not signed in yet, so the request
 * goes out at once instead of through the request manager.
 */
public class PromotionCodeProvider extends ProviderRequest<CredentialsValidation.Result> {

    public PromotionCodeProvider(Context context) {
        super(context);
    }

    public void validateCode(String code, ProviderCallback<CredentialsValidation.Result> callback) {
        String url = getUrlBuilder().append("/promotionCodes/").append(Uri.encode(code.trim())).toString();
        sendRequest(Request.Method.GET, url, callback, false);
    }

    @Override
    protected CredentialsValidation.Result parseResponse(NetworkResponse response) {
        CredentialsValidation.Result result = new CredentialsValidation.Result();
        try {
            result.resultCode = ResponseParser.toJsonObject(response).optInt("resultCode", -1);
        } catch (JSONException e) {
            result.resultCode = -1;
        }
        return result;
    }
}
