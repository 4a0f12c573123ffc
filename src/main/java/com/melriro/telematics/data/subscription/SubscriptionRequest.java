package com.melriro.telematics.data.subscription;

import android.content.Context;

import com.melriro.telematics.data.AccountHelper;
import com.melriro.telematics.data.ApiRequest;
import com.melriro.telematics.utils.NetworkException;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The user's subscriptions: GET api/v2/users/{userId}/subscriptions, a JSON array.
 */
public class SubscriptionRequest extends ApiRequest {

    public static class Builder extends ApiRequestBuilder {
        @Override
        public SubscriptionRequest build(Context context) {
            SubscriptionRequest request = new SubscriptionRequest();
            request.setUrl(createUrlBuilder(context).append(getUserPath()).append("/subscriptions").toString());
            request.builder = this;
            return request;
        }
    }

    /**
     * The user's first subscription, or null when there is none. On the trial server an active
     * one's end becomes the trial's expiry. An answer that is not a list throws NetworkException
     * OTHER.
     */
    public Subscription fetch(Context context) {
        String response = requestObject(getUrl(), context);
        try {
            JSONArray subscriptions = new JSONArray(response != null ? response : "[]");
            Subscription subscription = subscriptions.length() > 0 ? new Subscription(subscriptions.getJSONObject(0)) : null;
            if (subscription != null && subscription.isActive() && AccountHelper.Session.isTrialServer(context)) {
                AccountHelper.enableTrialServer(context, subscription.getExpirationDate());
            }
            return subscription;
        } catch (JSONException e) {
            throw new NetworkException(NetworkException.ErrorType.OTHER, context, response);
        }
    }
}
