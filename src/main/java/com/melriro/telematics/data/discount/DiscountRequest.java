package com.melriro.telematics.data.discount;

import android.content.Context;

import com.melriro.telematics.data.ApiRequest;
import com.melriro.telematics.utils.NetworkException;

/**
 * The discount earned by driving (api/v2/vehicles/{vehicleId}/discount, or by user without a
 * vehicle); with WTW scoring the discount follows the WTW scores (scoring=wtw).
 */
public class DiscountRequest extends ApiRequest {

    public static class DiscountRequestBuilder extends ApiRequest.ApiRequestBuilder {
        private boolean wtwScoring;

        public DiscountRequestBuilder setWtwScoring(boolean wtwScoring) {
            this.wtwScoring = wtwScoring;
            return this;
        }

        @Override
        public DiscountRequest build(Context context) {
            StringBuilder url = createUrlBuilder(context);
            url.append(vehicleId != null ? getVehiclePath() : getUserPath()).append("/discount");
            if (wtwScoring) {
                url.append("?scoring=wtw");
            }
            DiscountRequest request = new DiscountRequest();
            request.setUrl(url.toString());
            request.builder = this;
            return request;
        }
    }

    /**
     * The discount record as received.
     */
    public String fetch(Context context) throws NetworkException {
        return requestObject(getUrl(), context);
    }
}
