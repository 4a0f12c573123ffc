/*
 * Posts one odometer reading as a multipart request. uploadOdometerPhoto builds the URL and form
 * fields and stores them, with the file and callback, in fields. It then starts
 * UploadOdometerPhotoTask, which reads those fields to send the request and reports the outcome to
 * the callback. The fields hold a single request's data, and OdometerPhotoFragment creates a new
 * instance for each upload.
 */
package com.melriro.telematics.preferences;

import android.content.Context;
import android.location.Location;
import android.util.Log;
import android.util.Pair;

import com.melriro.telematics.CoroutineAsync;
import com.melriro.telematics.base.provider.ProviderRequest;
import com.melriro.telematics.data.ApiRequest;
import com.melriro.telematics.network.ApiClient;
import com.melriro.telematics.utils.NetworkException;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class OdometerPhotoProvider extends ApiRequest {
    private static final String TAG = OdometerPhotoProvider.class.getSimpleName();

    private Pair<String, String>[]          mParams;
    private File                            mPhoto;
    private ProviderRequest.ProviderCallback  mListener;
    private Context                         mContext;

    private static final String ODOMETER_IMAGE_FILE_KEY     = "odometerImageFile";
    private static final String DISTANCE_KEY                = "distance";
    private static final String LATITUDE_KEY                = "latitude";
    private static final String LONGITUDE_KEY               = "longitude";
    private static final String UTC_TIMESTAMP_KEY           = "utcTimestamp";

    public OdometerPhotoProvider(Context context) {
        mContext = context;
    }

    /**
     * @param context The context used to build the request URL.
     * @param vehicleId The vehicle id.
     * @param distance The distance of the vehicle.
     * @param lastLocation The location to attach to the upload photo.
     * @param timeStamp epoch timestamp of the photo taken, sent with the upload
     * @param photo odometer photo file.
     * @param callback The result listener.
     */
    public void uploadOdometerPhoto(
        Context context,
        String vehicleId,
        String distance,
        Location lastLocation,
        long timeStamp,
        File photo,
        ProviderRequest.ProviderCallback callback) {

        // The path is appended directly to the base URL, so vehicle id 42 gives the base URL
        // followed by api/v2/vehicles/42/odometer.
        final StringBuilder urlBldr = new StringBuilder();
        urlBldr.append(ApiClient.getBaseUrl(context))
            .append("api/v2/vehicles/")
            .append(vehicleId)
            .append("/odometer");

        setUrl(urlBldr.toString());

        final List<Pair<String,String>> mParamsList = new ArrayList<>();

        // Distance and timestamp are always sent, while latitude and longitude are added only when
        // there is a location, giving two or four pairs.
        mParamsList.add(new Pair<>(DISTANCE_KEY, distance));
        if (lastLocation != null) {
            mParamsList.add(new Pair<>(LATITUDE_KEY, String.valueOf(lastLocation.getLatitude())));
            mParamsList.add(new Pair<>(LONGITUDE_KEY, String.valueOf(lastLocation.getLongitude())));
        }
        mParamsList.add(new Pair<>(UTC_TIMESTAMP_KEY, String.valueOf(timeStamp)));

        mParams = mParamsList.toArray(new Pair[mParamsList.size()]);
        mPhoto = photo;
        mListener = callback;

        // Started only after every field is set, since the task reads them.
        new UploadOdometerPhotoTask().execute();
    }

    private class UploadOdometerPhotoTask extends CoroutineAsync<Void, Void, String> {
        @Override
        public String doInBackground(Void... params) {
            String result = null;
            // A NetworkException is logged and turns into a null result.
            try {
                result = postMultipart(
                        mContext,
                        getUrl(),
                        mParams,
                        ODOMETER_IMAGE_FILE_KEY,
                        "image/jpeg",
                        mPhoto
                );
            } catch (NetworkException e) {
                Log.e(TAG, e.getDescription());
            }
            return result;
        }

        @Override
        public void onPostExecute(String result) {
            super.onPostExecute(result);
            // Any non-null response body counts as success and is not passed on; a null result
            // becomes onError with code 0 and no message.
            if (mListener != null) {
                if (result != null) {
                    mListener.onSuccess(null);
                } else {
                    mListener.onError(0, null, null);
                }
            }
        }
    }
}
