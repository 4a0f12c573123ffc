package com.melriro.telematics.data.carriage.vehicle;

import android.content.Context;

import com.melriro.telematics.CoroutineAsync;
import com.melriro.telematics.data.Automobiles;
import com.melriro.telematics.utils.NetworkException;

import java.util.TimeZone;

/**
 * Sends a vehicle's new time zone to the server and updates the locally stored zone id once the
 * result is known.
 */
public class VehicleTimeZoneTask extends CoroutineAsync<Automobiles.Vehicle, Void, NetworkException.ErrorType> {
    private Automobiles.Vehicle vehicle;
    private Context context;
    private String vehicleZone;
    private TimeZone timeZone;

    public VehicleTimeZoneTask(TimeZone timeZone, Context context) {
        super();
        this.timeZone = timeZone;
        this.context = context;
    }

    @Override
    public void onPreExecute() { }

    @Override
    public NetworkException.ErrorType doInBackground(Automobiles.Vehicle ...params) {
        // Exactly one vehicle must be passed. Anything else fails with OTHER and leaves vehicle
        // null, so onPostExecute then does nothing.
        if (params == null || params.length != 1) {
            return NetworkException.ErrorType.OTHER;
        }

        vehicle = params[0];

        if(vehicle != null) {
            // The old id is saved before the stored one is blanked, so onPostExecute can put it
            // back if the request fails.
            vehicleZone = vehicle.getTimeZoneId();
            vehicle.setTimeZoneId("", context);
            try {
                VehicleRequest.Builder builder = new VehicleRequest.Builder();
                builder.setVehicleId(vehicle.getVehicleId());
                builder.setUserId(vehicle.getUserId());
                builder.build(context).updateTimeZone(context, timeZone);
            } catch (NetworkException e) {
                return e.getErrorType();
            }
            return NetworkException.ErrorType.NA;
        }
        else {
            return NetworkException.ErrorType.OTHER;
        }

    }

    @Override
    public void onPostExecute(NetworkException.ErrorType errorType) {
        if(vehicle != null){
            // NA is the success value returned by doInBackground. Any other value restores the
            // saved id.
            if(errorType == NetworkException.ErrorType.NA) {
                vehicle.setTimeZoneId(timeZone.getID(), context);
            }else {
                vehicle.setTimeZoneId(vehicleZone, context);//if failed then should retain the old value again
            }
        }
    }
}
