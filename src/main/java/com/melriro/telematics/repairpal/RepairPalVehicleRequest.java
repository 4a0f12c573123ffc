package com.melriro.telematics.repairpal;

import android.content.Context;
import android.net.Uri;

import com.android.volley.Request;
import com.android.volley.Response;
import com.melriro.telematics.data.Automobiles;

/**
 * Registers a vehicle with the repair service under the account's key
 * (POST api/v2/repairpal/vehicles/{vehicleId}?key=). The answer, read by RepairPalRegistration,
 * says whether the service knows and supports the vehicle.
 */
public class RepairPalVehicleRequest {
    private final String key;

    public RepairPalVehicleRequest(String key) {
        this.key = key;
    }

    public void send(Context context, Automobiles.Vehicle vehicle, Response.Listener<String> listener,
                     Response.ErrorListener errorListener) {
        String path = "/vehicles/" + Uri.encode(vehicle.getVehicleId())
                + "?key=" + Uri.encode(key);
        RepairPalClient.getInstance(context).addRequest(
                RepairPalClient.textRequest(Request.Method.POST, path, listener, errorListener));
    }
}
