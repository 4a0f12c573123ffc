/*
 * Requests discount data for a vehicle or, failing that, a user, and turns the raw response into a
 * DiscountInfo. A network failure or a missing id returns null. A response that parses only in
 * part still gives a DiscountInfo whose missing fields keep the configured defaults.
 */
package com.melriro.telematics.data;

import android.content.Context;
import android.util.Log;

import com.melriro.telematics.AppConfig;
import com.melriro.telematics.data.discount.DiscountRequest;
import com.melriro.telematics.network.BaseNetworkLoader;
import com.melriro.telematics.utils.NetworkException;
import com.melriro.telematics.utils.NetworkException.ErrorType;

/**
 * Loads the current discount information.
 */
public class DiscountLoader extends
        BaseNetworkLoader<DiscountInfo> {

    public static String TAG = "DiscountLoader";

    private Context context;
    private String userId;
    private String vehicleId;

    public DiscountLoader(Context context,
                          String userId,
                          String vehicleId) {
        super(context);
        this.context = context;
        this.userId = userId;
        this.vehicleId = vehicleId;
    }

    @Override
    public DiscountInfo load() {

        String response;

        try {
            DiscountRequest.DiscountRequestBuilder discountBuilder =
                    new DiscountRequest.DiscountRequestBuilder();

            // vehicleId wins when both ids are set. When both are null or empty, no request is
            // made and null is returned.
            if (vehicleId != null && !vehicleId.equals("")) {
                discountBuilder.setVehicleId(vehicleId);
            } else if (userId != null && !userId.equals("")) {
                discountBuilder.setUserId(userId);
            } else {
                Log.e(TAG, "The account does not have a user or a vehicle associated");
                return null;
            }

            // WTW scoring is requested only when the app config enables it.
            if (AppConfig.getInstance(context).isWtwScoringEnabled()) {
                discountBuilder.setWtwScoring(true);
            }

            DiscountRequest request = discountBuilder.build(context);

            response = request.fetch(context);
        } catch (NetworkException e) {
            Log.e(TAG, "couldn't get discount information", e);
            // Socket timeouts are only logged, while other network errors also go to handleError;
            // null is returned in both cases.
            if(e.getErrorType() != ErrorType.SOCKET_TIME_OUT_EXCEPTION){
                handleError(e);
            }
            return null;
        }

        return new DiscountInfo(context, response);
    }

}
