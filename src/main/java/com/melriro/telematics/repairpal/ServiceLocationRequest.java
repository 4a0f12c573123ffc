package com.melriro.telematics.repairpal;

import android.net.Uri;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonArrayRequest;
import com.melriro.telematics.data.Automobiles;

import org.json.JSONArray;

import lib.common.geo.GeoPoint;

/**
 * The repair shops near a point that service the vehicle, nearest first
 * (GET api/v2/repairpal/serviceLocations?vehicleId=&latitude=&longitude=), for RepairPalClient's
 * queue. ServiceLocation.parseLocations reads the answer.
 */
public class ServiceLocationRequest extends JsonArrayRequest {

    public ServiceLocationRequest(Automobiles.Vehicle vehicle, GeoPoint point, Response.Listener<JSONArray> listener,
                                  Response.ErrorListener errorListener) {
        super(Request.Method.GET, "/serviceLocations?vehicleId=" + Uri.encode(vehicle.getVehicleId())
                + "&latitude=" + point.latitude + "&longitude=" + point.longitude, null, listener, errorListener);
    }
}
