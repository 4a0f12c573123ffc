package com.melriro.telematics.profile;

import android.net.Uri;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonArrayRequest;
import com.melriro.telematics.data.Automobiles;

import org.json.JSONArray;

/**
 * What the repair service says about one of a vehicle's trouble codes
 * (GET api/v2/repairpal/troubleCodes/{code}?vehicleId=), for RepairPalClient's queue; the answer is
 * read by RepairPalTroubleCodeData.
 */
public class TroubleCodeRequest extends JsonArrayRequest {

    public TroubleCodeRequest(Automobiles.Vehicle vehicle, String code, Response.Listener<JSONArray> listener,
                              Response.ErrorListener errorListener) {
        super(Request.Method.GET, "/troubleCodes/" + Uri.encode(code) + "?vehicleId=" + Uri.encode(vehicle.getVehicleId()),
                null, listener, errorListener);
    }
}
