/*
 * Loads a trip score in the background by building a ScoreRequest, executing it and parsing the
 * JSON reply into a TripScore. The request is keyed by user, device or owner plus trip depending
 * on the trip id, the owner and an AppConfig flag. It returns null on network or argument errors
 * and when the parsed status is not -1.
 */
package com.melriro.telematics.data;

import android.content.Context;
import android.util.Log;

import com.melriro.telematics.AppConfig;
import com.melriro.telematics.data.activation.SessionManager;
import com.melriro.telematics.data.trips.ScoreRequest;
import com.melriro.telematics.network.ApiClient;
import com.melriro.telematics.network.BaseNetworkLoader;
import com.melriro.telematics.utils.NetworkException;

import org.apache.commons.lang3.StringUtils;

public class TripScoreLoader extends BaseNetworkLoader<TripScore> {
	
	private static final String TAG = "s";
	private String ownerId;
	private String tripId;
	private String deviceId;
	private String driverId;
	private Context context;
	private boolean withDetails;
	
	public TripScoreLoader(Context context, String driverId, String ownerId, String tripId, boolean withDetails) {
		super(context);
		this.ownerId = ownerId;
		this.tripId = tripId;
        
        this.context = context;
		this.driverId = driverId;
		this.withDetails = withDetails;
	}

	@Override
	public TripScore load() 
	{
		// Clears the error type at the start of every load; the failure paths below set it again.
		setError(NetworkException.ErrorType.NA);

		String tripScoresJson;
		try {
			ScoreRequest.ScoreRequestBuilder builder = new ScoreRequest.ScoreRequestBuilder();
			// With a trip id but no owner or device, the score is requested by the signed-in user
			// and trip. When the flag is on, the StringUtils.equals check must also fail for this branch to
			// run.
			if(AppConfig.getInstance(getContext()).isFindMyCarWithoutVehicleEnabled() && tripId != null && !StringUtils.equals(tripId, "0") && ownerId == null && deviceId == null ||
				!AppConfig.getInstance(getContext()).isFindMyCarWithoutVehicleEnabled() && tripId != null && ownerId == null && deviceId == null){
				builder.setUserId(SessionManager.loadUserId(context));
				builder.setTripId(tripId);
			} else if (StringUtils.equals(tripId, "0")){
				if(deviceId == null){
					builder.setUserId(SessionManager.loadUserId(context));
					builder.setCount(1);
				}
				else{
					builder.setDeviceId(deviceId);
				}
				builder.setCount(1);
			}
			else{
				builder.setTripId(tripId);
				builder.setDeviceId(deviceId);
				builder.setOwnerId(ownerId);
			}
			
			builder.setDriverId(driverId);
			// These method codes are sent on every request, and code 8 is added only when
			// withDetails is true.
			builder.addMethod(4);
			builder.addMethod(2);
			builder.addMethod(1);
			builder.addMethod(64);

			if(withDetails){

				builder.addMethod(8);
			}
			ScoreRequest request = builder.build(context);
			// The request URL is recorded in ApiClient before it is executed.
			ApiClient.setLastUrl(request.getUrl());
    		tripScoresJson = request.execute(context);
    	}
    	catch(NetworkException e){
			// A socket timeout is kept only as an error type, while other network errors go to
			// handleError. Both return null.
			if (e.getErrorType() != NetworkException.ErrorType.SOCKET_TIME_OUT_EXCEPTION) {
				handleError(e);
				} else {
					setError(NetworkException.ErrorType.SOCKET_TIME_OUT_EXCEPTION);
				}
				return null;
    	}
        catch (IllegalArgumentException ex){
            Log.e(TAG, "error: ", ex);
            return null;
        }
        Log.d(TAG, "Loader finished loadInBackground()");

		TripScore tripScore = new TripScore(tripScoresJson);
		// The parsed score is returned only when its status is -1; any other status makes the load
		// return null.
		if(tripScore.getStatus() != -1){
			tripScore = null;
		}
		return tripScore;
	}
}
