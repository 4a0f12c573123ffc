/*
 * Sends a form POST to a set URL on a background thread and turns the outcome into a small map for
 * the UI-thread step. doInBackground keeps the passed Context only weakly and writes a "success"
 * entry. On IOException it writes a "failure" entry instead, plus a "DialogMessage" entry when the
 * server's error body is JSON with errorMessage. onPostExecute then picks one of three outcomes: a
 * toast after successCallback, a confirm dialog with the server text, or dialogCallback with the
 * failure text. finishCallback runs after each of them, and callers set url, params and the
 * callbacks before the task runs.
 */
package com.melriro.telematics.network;

import android.content.Context;
import android.util.Log;
import android.util.Pair;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.melriro.telematics.CoroutineAsync;
import com.melriro.telematics.setup.StringResourceIds;
import com.melriro.telematics.screens.ConfirmDialogBuilder;
import com.melriro.telematics.utils.NetworkException;

import lib.common.util.log.Logger;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Background task that sends the reset code request and reports the result.
 */
public class ResetCodeTask extends CoroutineAsync<Context, Void, HashMap<String, String>> {

    public static final String TAG = "f";

    public String url;

    /**
     * Form fields handed to ApiClient.postForm, read only in doInBackground.
     */
    public Pair<String, String>[] params;

    /**
     * Text put under "success" when the request completes without an IOException.
     */
    public String successMessage = "Success!";

    /**
     * Fallback "failure" text, used when no context is left or the error string id is not
     * positive.
     */
    public String failureMessage = "Something went wrong.";

    /**
     * Runs on the UI thread just before the success toast, and only while the context is still
     * alive.
     */
    public Runnable successCallback = new EmptyRunnable();

    private WeakReference<Context> contextRef;

    /**
     * Carries a message that onPostExecute sets just before it runs or shows it.
     */
    public static abstract class MessageRunnable implements Runnable { public String message; }

    /**
     * Runs only on the last branch of onPostExecute, with message holding the "failure" entry,
     * which is null when a success arrives after the context is gone.
     */
    public MessageRunnable dialogCallback = new MessageRunnable() { // set to empty runnable

        @Override
        public void run() {

        }
    };

    /**
     * Runs last in onPostExecute, whatever the outcome.
     */
    public Runnable finishCallback = new EmptyRunnable();

    // Runnable that does nothing.
    private class EmptyRunnable implements Runnable {
        @Override
        public void run() {}
    };
    /**
     * Shows the server message with only an OK button; the listener just forwards onPositive to
     * its superclass.
     */
    private void showMessageDialog(Context activity, String message) {
        ConfirmDialogBuilder dialog = new ConfirmDialogBuilder(activity);
        dialog.setMessage(message);
        dialog.setOkButton();
        dialog.setListener(new ConfirmDialogBuilder.ForwardingListener() {
            @Override
            public void onPositive() {
                super.onPositive();
            }
        });
        dialog.show();
    }

    @Override
    public HashMap<String, String> doInBackground(Context... params) {
        // params[0] must be a Context; since the reference is weak, get() may return null later,
        // and postForm is handed whatever it returns.
        contextRef = new WeakReference<>(params[0]);
        HashMap<String, String> output = new HashMap<>();

        HttpURLConnection conn = null;
        try {
            URL url = new URL(this.url);

            conn = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
            ApiClient.postForm(conn, this.params, contextRef.get());
            // Reading the input stream completes the request; for a status of 400 or more
            // HttpURLConnection throws IOException here, so only lower statuses reach the success
            // entry.
            conn.getInputStream();
            Log.d(TAG, "Response code " + conn.getResponseCode() +
                    " for request " + conn.getURL());
            output.put("success", this.successMessage);
            return output;

        } catch (IOException e) {
            Logger.info(TAG, "An error may have occurred", e);
            Logger.log(TAG, "Error while sending reset code : "
                    + e);
            String message;
            Context context = contextRef.get();

            // conn is null when the URL or openConnection fails, and getErrorStream is null when
            // there is no error reply body, for example when no connection was made; both count as
            // no network.
            if (conn == null || conn.getErrorStream() == null) {
                Logger.warn(TAG, "No network");
                Logger.log(TAG, "No Network.");
                message = context != null ? context.getString(StringResourceIds.no_internet_connection) : this.failureMessage;
            } else {
                // The error body is parsed as JSON; its errorMessage goes into "DialogMessage",
                // and a body that is not such JSON is only logged.
                String errorMessage = ApiClient.convertStreamToString(conn.getErrorStream());
                try {
                    JSONObject json = new JSONObject(errorMessage);
                    message = json.getString("errorMessage");
                    Logger.log(TAG, "Error message received from server : "+ message);
                    output.put("DialogMessage", message);
                } catch (JSONException error) {
                    Logger.info(TAG, "received unparsable json from server.", error);
                }

                // The failure text is then replaced whatever the body held, so the server's own
                // text travels only under "DialogMessage"; an id of zero or less, or a gone
                // context, gives failureMessage.
                int stringRef = NetworkException.getErrorStringId(NetworkException.ErrorType.LOGIN_AUTH_FAIL);
                if (stringRef > 0 && context != null) {
                    message = context.getString(stringRef);
                } else {
                    message = this.failureMessage;
                }
            }

            output.put("failure", message);
            return output;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    @Override
    public void onPostExecute(HashMap<String, String> output) {

        // A success needs a live context; if the context is gone, control drops past the dialog
        // branch to the last branch.
        if (output.get("success") != null && contextRef != null && contextRef.get() != null) {

            this.successCallback.run();

            Toast t = Toast.makeText(contextRef.get(), output.get("success"), Toast.LENGTH_LONG);
            // A text toast has no view of its own from Android 11 on.
            TextView tv = t.getView() != null ? (TextView) t.getView().findViewById(android.R.id.message) : null;
            if (tv != null) {
                tv.setGravity(Gravity.CENTER_HORIZONTAL);
            }
            t.show();
        }  else if (output.get("DialogMessage") != null && contextRef != null && contextRef.get() != null) {
            this.dialogCallback.message = output.get("DialogMessage");
            this.showMessageDialog(contextRef.get(), this.dialogCallback.message);
        } else {
            this.dialogCallback.message = output.get("failure");
            this.dialogCallback.run();
        }
        this.finishCallback.run();
    }
}
