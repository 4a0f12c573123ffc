package com.melriro.telematics.base.provider;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.melriro.telematics.network.ApiClient;
import com.melriro.telematics.network.ApiRequestLoader;
import com.melriro.telematics.network.ImageRequestManager;
import com.melriro.telematics.network.NetworkResponseRequest;
import com.melriro.telematics.network.RequestType;
import com.melriro.telematics.network.ResponseParser;
import com.melriro.telematics.network.TelematicsRequestManager;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One REST request below {portal}/ipaid/api/v2, sent through Volley, whose answer subclasses turn
 * into a T with parseResponse. A 401 answer logs in again with the stored ticket and sends the
 * request once more; any other failure, and a 204 answer (no content), reach onError.
 */
public abstract class ProviderRequest<T> {

    /**
     * The result of a provider request. statusCode is the HTTP status, or 0 when no answer came;
     * errorCode and errorMessage are the server's, when it gave them.
     */
    public interface ProviderCallback<T> {
        void onSuccess(T result);

        void onError(int statusCode, String errorCode, String errorMessage);
    }

    protected final Context mContext;
    private String url;
    private NetworkResponseRequest request;

    public ProviderRequest(Context context) {
        this.mContext = context;
    }

    /**
     * For example "http://host/ipaid/api/v2"; paths are appended with a leading slash.
     */
    public static String getBaseUrl(Context context) {
        return ApiClient.getBaseUrl(context) + "api/v2";
    }

    protected StringBuilder getUrlBuilder() {
        return new StringBuilder(getBaseUrl(mContext));
    }

    public String getUrl() {
        return url;
    }

    /**
     * Reads a server answer's "errorCode" and "errorMessage"; an answer that is not a JSON object
     * gives an error with neither.
     */
    public static ServerError parseServerError(String response) {
        try {
            JSONObject json = new JSONObject(response);
            return new ServerError(json.optString("errorCode", null), json.optString("errorMessage", null));
        } catch (JSONException e) {
            return new ServerError(null, null);
        }
    }

    protected abstract T parseResponse(NetworkResponse response);

    /**
     * Sends a request without a body through the request manager, which holds it back while a
     * login runs.
     */
    public void sendRequest(int method, String url, ProviderCallback<T> callback) {
        sendRequest(method, url, callback, true);
    }

    /**
     * autoSync false sends the request at once instead of through the request manager.
     */
    public void sendRequest(int method, String url, ProviderCallback<T> callback, boolean autoSync) {
        this.url = url;
        enqueueRequest(method, null, null, callback, true, autoSync);
    }

    /**
     * POSTs a JSON body; reauthorize false passes a 401 to the callback instead of logging in
     * again.
     */
    public void post(String url, JSONObject body, ProviderCallback<T> callback, boolean reauthorize, boolean autoSync) {
        this.url = url;
        enqueueRequest(Request.Method.POST, body.toString(), null, callback, reauthorize, autoSync);
    }

    /**
     * Sends the request to the URL set by the last sendRequest or post. ApiClient.reauthorizeRequest
     * calls it again after a new login, with reauthorize false.
     */
    public void enqueueRequest(final int requestType, final String requestBody, final Map<String, String> headers,
                               final ProviderCallback<T> callback, final boolean reauthorize, final boolean autoSync) {
        request = new NetworkResponseRequest(requestType, url, requestBody, headers,
                response -> {
                    if (callback == null) {
                        return;
                    }
                    if (response.statusCode == 204) {
                        callback.onError(204, null, null);
                    } else {
                        callback.onSuccess(parseResponse(response));
                    }
                },
                error -> {
                    NetworkResponse answer = error.networkResponse;
                    int status = answer != null ? answer.statusCode : 0;
                    if (status == 401 && reauthorize) {
                        ApiClient.reauthorizeRequest(mContext, this, requestType, requestBody, headers, autoSync, callback);
                    } else if (callback != null) {
                        ServerError serverError = answer != null
                                ? parseServerError(ResponseParser.getBody(answer))
                                : new ServerError(null, error.getMessage());
                        callback.onError(status, serverError.getCode(), serverError.getMessage());
                    }
                });
        if (autoSync) {
            TelematicsRequestManager.INSTANCE.addRequest(new ApiRequestLoader(mContext, request, RequestType.Volley, null));
        } else {
            ImageRequestManager.getInstance(mContext).addToRequestQueue(request);
        }
    }

    /**
     * After this the callback hears nothing more from the request.
     */
    public void cancel() {
        if (request != null) {
            request.cancel();
        }
    }
}
