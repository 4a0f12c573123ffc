package com.melriro.telematics.uploadservice;

import android.content.Context;
import android.util.Log;
import android.util.Pair;

import com.melriro.telematics.CoroutineAsync;
import com.melriro.telematics.data.ApiRequest;
import com.melriro.telematics.network.ApiClient;
import com.melriro.telematics.utils.NetworkException;

import java.io.File;

/**
 * Uploads the files of one folder to the portal (api/v2/devices/{deviceId}/logs, each file as the
 * multipart part "logFile"), one after another on a background thread; the files stay where they
 * are. init picks the app's log folder ("logs" in the files directory), prepare any other folder.
 * The listener hears the start and the end on the main thread.
 */
public class UploadService {
    private static final String TAG = UploadService.class.getSimpleName();

    /**
     * Started and finished are heard once each per startUpload, finished also when nothing could
     * be sent.
     */
    public interface UploadListener {
        void onUploadStarted();

        void onUploadFinished();
    }

    private File mDirectory;
    private String mDeviceId;
    private UploadListener mListener;

    public void init(Context context) {
        prepare(new TripUploadDirectory(context, context.getFilesDir() + "/logs"),
                shared.platform.device.BatteryOptimizationUtil.getDeviceId(context));
    }

    public void prepare(TripUploadDirectory directory, String deviceId) {
        mDirectory = directory.getDirectory();
        mDeviceId = deviceId;
    }

    public void setListener(UploadListener listener) {
        mListener = listener;
    }

    public void startUpload(final Context context) {
        final String url = ApiClient.getBaseUrl(context) + "api/v2/devices/" + mDeviceId + "/logs";
        final File[] files = mDirectory != null ? mDirectory.listFiles() : null;
        new CoroutineAsync<Void, Void, Integer>() {
            @Override
            public void onPreExecute() {
                if (mListener != null) {
                    mListener.onUploadStarted();
                }
            }

            /**
             * Returns how many files the portal took; a failed file does not stop the others.
             */
            @Override
            public Integer doInBackground(Void... params) {
                int sent = 0;
                if (files != null) {
                    for (File file : files) {
                        if (!file.isFile()) {
                            continue;
                        }
                        try {
                            ApiRequest.postMultipart(context, url, new Pair[0], "logFile", "text/plain", file);
                            sent++;
                        } catch (NetworkException e) {
                            Log.e(TAG, "Upload of " + file.getName() + " failed: " + e.getDescription());
                        }
                    }
                }
                return sent;
            }

            @Override
            public void onPostExecute(Integer sent) {
                Log.i(TAG, sent + " file(s) uploaded");
                if (mListener != null) {
                    mListener.onUploadFinished();
                }
            }
        }.execute();
    }
}
