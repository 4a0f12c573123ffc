package com.melriro.telematics.trips.provider;

import android.content.Context;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.melriro.telematics.base.provider.BaseProvider;
import com.melriro.telematics.base.provider.ProviderRequest;
import com.melriro.telematics.data.SpeedDetails;
import com.melriro.telematics.data.TripScore;
import com.melriro.telematics.data.activation.SessionManager;
import com.melriro.telematics.network.ResponseParser;
import com.melriro.telematics.profile.StatisticScore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Date;
import java.util.List;

/**
 * Trips of a user on the portal: one trip with its events and route
 * (api/v2/users/{userId}/trips/{tripId}), the newest trip (api/v2/users/{userId}/trips?limit=1,
 * of one vehicle with &vehicle=), a trip's speed samples (.../trips/{tripId}/speeds), and the
 * edits of a trip's privacy, mode, driver and purpose (POST to the trip). A trip the portal
 * answers with but that can't be read reaches the callback's onError with status 0; an empty trip
 * list (no trip yet) reaches onSuccess with null.
 */
public class TripProvider extends BaseProvider {
    private static final String TAG = TripProvider.class.getSimpleName();
    private static final String EXPAND = "expand=vehicle&expand=user";

    public TripProvider(Context context) {
        super(context);
    }

    public void fetchTrip(String userId, String vehicleId, String tripId, ProviderRequest.ProviderCallback<TripScore> callback) {
        String url = ProviderRequest.getBaseUrl(mContext) + "/users/" + userId + "/trips/" + tripId + "?" + EXPAND;
        send(url, new TripRequest(mContext), callback);
    }

    /**
     * Trip id "0" asks for the newest trip, of the vehicle when a vehicle id is given.
     */
    public void requestTripScore(String userId, String vehicleId, String tripId, ProviderRequest.ProviderCallback<TripScore> callback) {
        if ("0".equals(tripId)) {
            String url = ProviderRequest.getBaseUrl(mContext) + "/users/" + userId + "/trips?" + EXPAND + "&limit=1"
                    + (vehicleId != null ? "&vehicle=" + vehicleId : "");
            send(url, new TripRequest(mContext), callback);
        } else {
            fetchTrip(userId, vehicleId, tripId, callback);
        }
    }

    public void getLastTrip(String userId, ProviderRequest.ProviderCallback<TripScore> callback) {
        requestTripScore(userId, null, "0", callback);
    }

    /**
     * The signed-in user's newest trip in the vehicle.
     */
    public void getLastVehicleTrip(String vehicleId, ProviderRequest.ProviderCallback<TripScore> callback) {
        requestTripScore(SessionManager.loadUserId(mContext), vehicleId, "0", callback);
    }

    /**
     * Score statistics between two dates: of the vehicle with that id when byVehicle, else of the
     * user (api/v2/vehicles|users/{id}/statistics?startDate=&endDate=, epoch milliseconds).
     */
    public void getStatistics(boolean byVehicle, String id, Date start, Date end, ProviderRequest.ProviderCallback<StatisticScore> callback) {
        String url = ProviderRequest.getBaseUrl(mContext) + (byVehicle ? "/vehicles/" : "/users/") + id
                + "/statistics?startDate=" + start.getTime() + "&endDate=" + end.getTime();
        send(url, new ProviderRequest<StatisticScore>(mContext) {
            @Override
            protected StatisticScore parseResponse(NetworkResponse response) {
                try {
                    return new StatisticScore(new JSONObject(ResponseParser.getBody(response)));
                } catch (JSONException e) {
                    Log.e(TAG, "couldn't parse statistics", e);
                    return null;
                }
            }
        }, callback);
    }

    /**
     * The samples of a trip of the signed-in user, in time order.
     */
    public void fetchSpeedDetails(String tripId, ProviderRequest.ProviderCallback<List<SpeedDetails>> callback) {
        String url = ProviderRequest.getBaseUrl(mContext) + "/users/" + SessionManager.loadUserId(mContext)
                + "/trips/" + tripId + "/speeds";
        send(url, new ProviderRequest<List<SpeedDetails>>(mContext) {
            @Override
            protected List<SpeedDetails> parseResponse(NetworkResponse response) {
                try {
                    return SpeedDetails.parseList(new JSONArray(ResponseParser.getBody(response)));
                } catch (JSONException e) {
                    Log.e(TAG, "couldn't parse speed samples", e);
                    return null;
                }
            }
        }, callback);
    }

    /**
     * Sends only the values given: mode, driver and purpose are left as they are when null. The
     * values are the lower-case wire names ("driver", "car_passenger", "business").
     */
    public void updateTrip(String userId, String tripId, boolean isPrivate, String transportMode, String driverId,
                           String purpose, ProviderRequest.ProviderCallback<Void> callback) {
        String url = ProviderRequest.getBaseUrl(mContext) + "/users/" + userId + "/trips/" + tripId;
        JSONObject body = new JSONObject();
        try {
            body.put("private", isPrivate);
            body.putOpt("transportMode", transportMode);
            body.putOpt("driverId", driverId);
            body.putOpt("purpose", purpose);
        } catch (JSONException e) {
            Log.e(TAG, "couldn't build the trip update", e);
        }
        ProviderRequest<Void> request = new ProviderRequest<Void>(mContext) {
            @Override
            protected Void parseResponse(NetworkResponse response) {
                return null;
            }
        };
        mRequestList.add(request);
        request.post(url, body, callback, true, true);
    }

    private <T> void send(String url, ProviderRequest<T> request, final ProviderRequest.ProviderCallback<T> callback) {
        mRequestList.add(request);
        request.sendRequest(Request.Method.GET, url, new ProviderRequest.ProviderCallback<T>() {
            @Override
            public void onSuccess(T result) {
                if (result != null || request instanceof TripRequest && ((TripRequest) request).none) {
                    callback.onSuccess(result);
                } else {
                    callback.onError(0, null, "unreadable answer");
                }
            }

            @Override
            public void onError(int statusCode, String errorCode, String errorMessage) {
                callback.onError(statusCode, errorCode, errorMessage);
            }
        });
    }

    /**
     * A trip, or the first of a trip list; null when the list is empty or it can't be read.
     */
    private static class TripRequest extends ProviderRequest<TripScore> {
        /** Whether the answer was an empty list. */
        boolean none;

        TripRequest(Context context) {
            super(context);
        }

        @Override
        protected TripScore parseResponse(NetworkResponse response) {
            String body = ResponseParser.getBody(response);
            if (body.trim().equals("[]")) {
                none = true;
                return null;
            }
            TripScore trip = new TripScore(body);
            return trip.getStatus() == -1 && trip.getTripId() != null ? trip : null;
        }
    }
}
