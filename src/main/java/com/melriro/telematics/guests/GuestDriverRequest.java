/*
 * Removes a guest driver from an account and turns the HTTP status of that call into either a
 * returned code or a NetworkException. The builder takes the guest's user id and the account id
 * and composes the accounts/guests URL. send relies on GuestRequest's send and then checks its
 * status.
 */
package com.melriro.telematics.guests;

import android.content.Context;

import com.melriro.telematics.data.ApiRequest;
import com.melriro.telematics.utils.NetworkException;

import java.net.HttpURLConnection;

/**
 * Takes a guest driver off an account (DELETE api/v2/accounts/{accountId}/guests/{userId}).
 */
public class GuestDriverRequest extends GuestRequest {

    /**
     * Throws NetworkException unless the server answers with success.
     */
    @Override
    public int send(Context context) throws NetworkException {
        int code = super.send(context);
        // A 404 gets its own error type; for example, 204 is returned, 404 gives
        // RESOURCE_NOT_FOUND, and 302 or 500 both give INTERNAL_SERVER_ERROR.
        if (code == HttpURLConnection.HTTP_NOT_FOUND) {
            throw new NetworkException(NetworkException.ErrorType.RESOURCE_NOT_FOUND, context);
        } else if (code < 200 || code >= 300) {
            throw new NetworkException(NetworkException.ErrorType.INTERNAL_SERVER_ERROR, context);
        }
        return code;
    }

    /**
     * The guest's user id and the account to take the guest off.
     */
    public static class GuestDriverRequestBuilder extends ApiRequest.ApiRequestBuilder {
        private String accountId;

        public GuestDriverRequestBuilder userId(String userId) {
            // Stored through the inherited setter so that build can read the userId field.
            setUserId(userId);
            return this;
        }

        public GuestDriverRequestBuilder accountId(String accountId) {
            this.accountId = accountId;
            return this;
        }

        @Override
        public GuestDriverRequest build(Context context) {
            GuestDriverRequest request = new GuestDriverRequest();
            // For example, account a1 and user u9 give {base}/accounts/a1/guests/u9, with no query
            // parameters.
            request.setUrl(createUrlBuilder(context).append("/accounts/").append(accountId)
                    .append("/guests/").append(userId).toString());
            request.builder = this;
            return request;
        }
    }
}
