package com.melriro.telematics.repairpal;

import android.content.Context;
import android.location.Location;
import android.net.Uri;

import com.android.volley.Request;
import com.android.volley.Response;
import com.melriro.telematics.data.Automobiles;

/**
 * Asks for the diagnosis and repair estimates of a vehicle's trouble code at the driver's location
 * (GET api/v2/repairpal/vehicles/{vehicleId}/diagnostics?code=&latitude=&longitude=); the answer
 * text is read by CodeDiagnosticInformation.
 */
public class DiagnosticsRequest {

    public void fetch(Context context, Automobiles.Vehicle vehicle, String code, Location location,
                      Response.Listener<String> listener, Response.ErrorListener errorListener) {
        String path = "/vehicles/" + Uri.encode(vehicle.getVehicleId())
                + "/diagnostics?code=" + Uri.encode(code)
                + "&latitude=" + location.getLatitude() + "&longitude=" + location.getLongitude();
        RepairPalClient.getInstance(context).addRequest(
                RepairPalClient.textRequest(Request.Method.GET, path, listener, errorListener));
    }
}
