package com.melriro.telematics.data;

import android.content.Context;
import android.util.Pair;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.melriro.telematics.network.ApiClient;
import com.melriro.telematics.utils.NetworkException;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * A REST request below {portal}/ipaid/api/v2 whose URL its builder puts together. Built on
 * ApiClient, so subclasses use its request and response helpers. Failures are thrown as
 * NetworkException.
 */
public class ApiRequest extends ApiClient {
    private String url;
    protected ApiRequestBuilder builder;

    /**
     * Collects the ids and paging values of a request; each request's builder turns them into
     * its URL in build. toString describes them, so equal builders give equal strings (the vehicle
     * cache uses it as its key).
     */
    public abstract static class ApiRequestBuilder {
        protected String userId;
        protected String vehicleId;
        /**
         * The vehicle id as a number, or 0 when it is not one.
         */
        protected long numericVehicleId;
        protected int count;
        protected long startDate;

        public ApiRequestBuilder() {
        }

        public ApiRequestBuilder(String vehicleId) {
            setVehicleId(vehicleId);
        }

        public ApiRequestBuilder(String vehicleId, long startDate) {
            this(vehicleId);
            this.startDate = startDate;
        }

        public ApiRequestBuilder setUserId(String userId) {
            this.userId = userId;
            return this;
        }

        public ApiRequestBuilder setVehicleId(String vehicleId) {
            this.vehicleId = vehicleId;
            try {
                numericVehicleId = vehicleId != null ? Long.parseLong(vehicleId) : 0L;
            } catch (NumberFormatException e) {
                numericVehicleId = 0L;
            }
            return this;
        }

        public ApiRequestBuilder setCount(int count) {
            this.count = count;
            return this;
        }

        public ApiRequestBuilder setStartDate(long startDate) {
            this.startDate = startDate;
            return this;
        }

        /**
         * For example "http://host/ipaid/api/v2"; paths are appended with a leading slash.
         */
        protected String getBaseUrl(Context context) {
            return ApiClient.getBaseUrl(context) + "api/v2";
        }

        protected StringBuilder createUrlBuilder(Context context) {
            return new StringBuilder(getBaseUrl(context));
        }

        protected String getUserPath() {
            return "/users/" + userId;
        }

        protected String getVehiclePath() {
            return "/vehicles/" + vehicleId;
        }

        /**
         * "?startDate=…&count=…" with the values that are set, or null when none is.
         */
        protected String getQueryString() {
            StringBuilder query = new StringBuilder();
            if (startDate > 0) {
                query.append("&startDate=").append(startDate);
            }
            if (count > 0) {
                query.append("&count=").append(count);
            }
            return query.length() > 0 ? "?" + query.substring(1) : null;
        }

        public abstract ApiRequest build(Context context);

        @Override
        public String toString() {
            return getClass().getSimpleName() + "[userId=" + userId + ", vehicleId=" + vehicleId
                    + ", count=" + count + ", startDate=" + startDate + "]";
        }
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * POSTs the form fields and the file as multipart/form-data and returns the answer.
     */
    public static String postMultipart(Context context, String url, Pair<String, String>[] formFields,
                                       String filePartName, String fileContentType, File file) {
        try {
            HttpURLConnection connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(new URL(url).openConnection());
            ApiClient.postMultipart(connection, formFields, filePartName, fileContentType, file, context);
            return readResponse(context, connection);
        } catch (IOException e) {
            throw toNetworkException(e, context);
        }
    }

    /**
     * POSTs a form and returns the answer.
     */
    protected String requestWithParams(Context context, String url, Pair<String, String>[] params) {
        try {
            HttpURLConnection connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(new URL(url).openConnection());
            ApiClient.postForm(connection, params, context);
            return readResponse(context, connection);
        } catch (IOException e) {
            throw toNetworkException(e, context);
        }
    }

    /**
     * POSTs a JSON body and returns the answer.
     */
    protected String requestWithBody(Context context, String url, String json) {
        try {
            HttpURLConnection connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(new URL(url).openConnection());
            ApiClient.postJson(connection, json, context);
            return readResponse(context, connection);
        } catch (IOException e) {
            throw toNetworkException(e, context);
        }
    }

    /**
     * A connection failure keeps its own error type; any other I/O error becomes OTHER.
     */
    private static NetworkException toNetworkException(IOException e, Context context) {
        NetworkException.checkException(e, context);
        return new NetworkException(NetworkException.ErrorType.OTHER, context, e.getMessage());
    }
}
