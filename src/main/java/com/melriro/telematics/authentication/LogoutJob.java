package com.melriro.telematics.authentication;

import android.content.Context;
import android.util.Log;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.melriro.telematics.network.ApiClient;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Ends the ticket granting ticket on the server with a DELETE to its URL, either queued on a
 * background thread (sharedJob) or at once (SyncLogout).
 */
public class LogoutJob {
    private static final String TAG = "LogoutJob";

    public static final LogoutJob sharedJob = new LogoutJob();

    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Queues the DELETE; a failure is only logged, since the local session is gone either way.
     */
    public void submit(final Context context, final String ticketId, final String url) {
        final Context appContext = context.getApplicationContext();
        executor.execute(() -> {
            try {
                new SyncLogout(appContext).execute(ticketId, url);
            } catch (IOException e) {
                Log.e(TAG, "failed to end ticket " + ticketId, e);
            }
        });
    }

    public static class SyncLogout {
        private final Context context;

        public SyncLogout(Context context) {
            this.context = context;
        }

        /**
         * Returns the server's status code.
         */
        public int execute(String ticketId, String url) throws IOException {
            HttpURLConnection connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(new URL(url).openConnection());
            try {
                ApiClient.deleteRequest(connection, context);
                int code = connection.getResponseCode();
                Log.d(TAG, "Response code " + code + " for ending ticket " + ticketId);
                return code;
            } finally {
                connection.disconnect();
            }
        }
    }
}
