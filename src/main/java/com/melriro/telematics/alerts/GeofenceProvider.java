/*
 * Builds the portal's geofence URLs and sends them as ProviderRequests whose answers Gson parses
 * into Geofence. Every call goes through buildUrl for the path and for the target, user and token
 * query. fetchGeofence sends that URL as a GET, while createGeofence and updateGeofence hand it to
 * postZone, which adds the zone fields and sends a POST. newRequest registers each request in the
 * inherited mRequestList before it is sent.
 */
package com.melriro.telematics.alerts;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.google.gson.Gson;
import com.melriro.telematics.base.provider.BaseProvider;
import com.melriro.telematics.base.provider.ProviderRequest;
import com.melriro.telematics.network.ResponseParser;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * The geofence of a vehicle or user on the portal: api/v2/{service}/geofences/{action}, where the
 * action is "get-by-target" (GET), "create" or "update" (POST), with the target, the user and the
 * zone in the query. Each answers with the target's geofence as it is afterwards.
 */
public class GeofenceProvider extends BaseProvider {

    public GeofenceProvider(Context context) {
        super(context);
    }

    public void fetchGeofence(String action, String service, String targetType, String targetId, String userId,
                              String authToken, ProviderRequest.ProviderCallback<Geofence> callback) {
        StringBuilder url = buildUrl(action, service, targetType, targetId, userId, authToken);
        newRequest().sendRequest(Request.Method.GET, url.toString(), callback);
    }

    /**
     * The body is the same as updateGeofence's: the action argument, not the method called,
     * decides whether the portal creates or updates, so a caller passing "update" here gets an
     * update.
     */
    public void createGeofence(String action, String service, String targetType, String targetId, String userId,
                               Float zoom, Double latitude, Double longitude, Double outsideLatitude, Double outsideLongitude,
                               String authToken, ProviderRequest.ProviderCallback<Geofence> callback) {
        postZone(action, service, targetType, targetId, userId, zoom, latitude, longitude, outsideLatitude, outsideLongitude, authToken, callback);
    }

    public void updateGeofence(String action, String service, String targetType, String targetId, String userId,
                               Float zoom, Double latitude, Double longitude, Double outsideLatitude, Double outsideLongitude,
                               String authToken, ProviderRequest.ProviderCallback<Geofence> callback) {
        postZone(action, service, targetType, targetId, userId, zoom, latitude, longitude, outsideLatitude, outsideLongitude, authToken, callback);
    }

    /**
     * The zone: its center, a point on its edge (the radius follows from the two) and the zoom.
     */
    private void postZone(String action, String service, String targetType, String targetId, String userId,
                          Float zoom, Double latitude, Double longitude, Double outsideLatitude, Double outsideLongitude,
                          String authToken, ProviderRequest.ProviderCallback<Geofence> callback) {
        StringBuilder url = buildUrl(action, service, targetType, targetId, userId, authToken);
        // The numbers are appended as objects with no encoding, so they take their toString form:
        // 51.5 gives "51.5", but 0.0001 gives "1.0E-4", and a null boxed value gives the text
        // "null".
        url.append("&zoomLevel=").append(zoom)
                .append("&latitude=").append(latitude)
                .append("&longitude=").append(longitude)
                .append("&outsideLatitude=").append(outsideLatitude)
                .append("&outsideLongitude=").append(outsideLongitude);
        newRequest().sendRequest(Request.Method.POST, url.toString(), callback);
    }

    /**
     * The token is sent only when the profile has one.
     */
    private StringBuilder buildUrl(String action, String service, String targetType, String targetId, String userId,
                                   String authToken) {
        StringBuilder url = new StringBuilder(ProviderRequest.getBaseUrl(mContext));
        // service and targetType go into the path and query as given; only targetId, userId and
        // the token are URL-encoded, so "a b&c" is sent as "a+b%26c".
        url.append("/").append(service).append("/geofences/").append(action)
                .append("?targetType=").append(targetType)
                .append("&targetId=").append(encode(targetId))
                .append("&userId=").append(encode(userId));
        if (authToken != null) {
            url.append("&authToken=").append(encode(authToken));
        }
        return url;
    }

    private static String encode(String value) {
        try {
            // String.valueOf turns a null value into the four letters "null" instead of throwing.
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this is not reached in practice.
            throw new IllegalStateException(e);
        }
    }

    private ProviderRequest<Geofence> newRequest() {
        ProviderRequest<Geofence> request = new ProviderRequest<Geofence>(mContext) {
            @Override
            protected Geofence parseResponse(NetworkResponse response) {
                return new Gson().fromJson(ResponseParser.getBody(response), Geofence.class);
            }
        };
        // The request is added before the caller's sendRequest, so it is in the list from the
        // moment it is sent.
        mRequestList.add(request);
        return request;
    }
}
