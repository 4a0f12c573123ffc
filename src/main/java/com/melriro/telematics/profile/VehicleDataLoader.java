package com.melriro.telematics.profile;

import android.content.Context;

import com.melriro.telematics.data.ApiRequest;
import com.melriro.telematics.data.Automobiles;
import com.melriro.telematics.data.carriage.vehicle.VehicleRequest;
import com.melriro.telematics.network.BaseNetworkLoader;
import com.melriro.telematics.utils.NetworkException;

/**
 * Loads a user's vehicles (VehicleRequest, which keeps recent answers for ten minutes unless a
 * fresh load is asked for). A failed load gives null and keeps its error type.
 */
public class VehicleDataLoader extends BaseNetworkLoader<Automobiles> {
    private final String userId;
    private final boolean forceRefresh;

    public VehicleDataLoader(Context context, String userId) {
        this(context, userId, false);
    }

    public VehicleDataLoader(Context context, String userId, boolean forceRefresh) {
        super(context);
        this.userId = userId;
        this.forceRefresh = forceRefresh;
    }

    @Override
    public Automobiles load() {
        try {
            ApiRequest.ApiRequestBuilder builder = new VehicleRequest.Builder();
            builder.setUserId(userId);
            return ((VehicleRequest.Builder) builder).build(getContext()).fetchVehicles(getContext(), forceRefresh);
        } catch (NetworkException e) {
            handleError(e);
            return null;
        }
    }
}
