package com.melriro.telematics.network;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;

/**
 * A Volley request that hands the whole answer (status, headers, body) to its listener, which
 * parses it. A body, when given, is sent as JSON.
 */
public class NetworkResponseRequest extends Request<NetworkResponse> {
    private final String body;
    private final Map<String, String> headers;
    private final Response.Listener<NetworkResponse> listener;

    public NetworkResponseRequest(int method, String url, String body, Map<String, String> headers,
                                  Response.Listener<NetworkResponse> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.body = body;
        this.headers = headers;
        this.listener = listener;
        // Answers depend on the session, so they are not cached.
        setShouldCache(false);
    }

    @Override
    public Map<String, String> getHeaders() {
        return headers != null ? headers : Collections.<String, String>emptyMap();
    }

    @Override
    public String getBodyContentType() {
        return "application/json; charset=utf-8";
    }

    @Override
    public byte[] getBody() {
        return body != null ? body.getBytes(StandardCharsets.UTF_8) : null;
    }

    @Override
    protected Response<NetworkResponse> parseNetworkResponse(NetworkResponse response) {
        return Response.success(response, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(NetworkResponse response) {
        listener.onResponse(response);
    }
}
