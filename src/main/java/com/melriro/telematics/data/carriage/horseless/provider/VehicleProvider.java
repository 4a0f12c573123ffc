package com.melriro.telematics.data.carriage.horseless.provider;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.melriro.telematics.base.provider.BaseProvider;
import com.melriro.telematics.base.provider.ProviderRequest;
import com.google.gson.Gson;
import com.melriro.telematics.data.Automobiles;
import com.melriro.telematics.data.carriage.VehicleMake;
import com.melriro.telematics.network.ResponseParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A user's vehicles on the portal (api/v2/users/{userId}/vehicles). The fetched list becomes the
 * app's current vehicle list (Automobiles.fromJson).
 */
public class VehicleProvider extends BaseProvider {

    public VehicleProvider(Context context) {
        super(context);
    }

    public void fetchVehicles(String userId, ProviderRequest.ProviderCallback<Automobiles> callback) {
        String url = ProviderRequest.getBaseUrl(mContext) + "/users/" + userId
                + "/vehicles?expand=usersByRole&expand=health&expand=devices";
        ProviderRequest<Automobiles> request = new ProviderRequest<Automobiles>(mContext) {
            @Override
            protected Automobiles parseResponse(NetworkResponse response) {
                return Automobiles.fromJson(ResponseParser.getBody(response), mContext);
            }
        };
        mRequestList.add(request);
        request.sendRequest(Request.Method.GET, url, callback);
    }

    /**
     * The vehicle makes and their models that the leaderboard filter offers (api/v2/vehicles/makes).
     * The list is an ArrayList, so it can travel as a parcelable list extra.
     */
    public void fetchVehicleMakes(ProviderRequest.ProviderCallback<List<VehicleMake>> callback) {
        String url = ProviderRequest.getBaseUrl(mContext) + "/vehicles/makes";
        ProviderRequest<List<VehicleMake>> request = new ProviderRequest<List<VehicleMake>>(mContext) {
            @Override
            protected List<VehicleMake> parseResponse(NetworkResponse response) {
                VehicleMake[] makes = new Gson().fromJson(ResponseParser.getBody(response), VehicleMake[].class);
                return new ArrayList<>(Arrays.asList(makes));
            }
        };
        mRequestList.add(request);
        request.sendRequest(Request.Method.GET, url, callback);
    }

    /**
     * The list that holds the vehicle; the caller picks it out with getVehicle(vehicleId).
     */
    public void fetchVehicle(String userId, String vehicleId, ProviderRequest.ProviderCallback<Automobiles> callback) {
        fetchVehicles(userId, callback);
    }
}
