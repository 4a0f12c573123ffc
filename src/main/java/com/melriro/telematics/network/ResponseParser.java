package com.melriro.telematics.network;

import com.android.volley.NetworkResponse;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the body of a Volley answer as text, in the charset its Content-Type names (UTF-8 when
 * none is named).
 */
public class ResponseParser {

    public static String getBody(NetworkResponse response) {
        if (response == null || response.data == null) {
            return "";
        }
        try {
            return new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            return new String(response.data);
        }
    }

    public static JSONObject toJsonObject(NetworkResponse response) throws JSONException {
        return new JSONObject(getBody(response));
    }
}
