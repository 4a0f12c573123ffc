package com.melriro.telematics.utils;

import android.content.Context;

import com.melriro.telematics.network.ApiClient;
import com.melriro.telematics.setup.StringResourceIds;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

/**
 * A failed server call. It is unchecked, so it passes through the IOException handlers of the
 * request code up to the task or loader that started the call.
 */
public class NetworkException extends RuntimeException {

    /**
     * Error codes travel between tasks as ordinals (0 = success), so NA stays first and new values
     * go at the end.
     */
    public enum ErrorType {
        NA,
        NO_INTERNET_CONNECTION,
        SERVICE_TICKET_EXPIRED,
        SERVER_MAINTENANCE_IN_PROGRESS,
        LOGIN_AUTH_FAIL,
        BAD_CREDENTIALS,
        ACCOUNT_EXPIRED,
        RESOURCE_NOT_FOUND,
        SOCKET_TIME_OUT_EXCEPTION,
        OTHER,
        EULA_NOT_ACCEPTED,
        FORBIDDEN,
        SERVER_FEATURE_NOT_IMPLEMENTED,
        INTERNAL_SERVER_ERROR
    }

    private final ErrorType errorType;
    /**
     * The server's answer for a rejected request, or the text that goes with the error type.
     */
    private final String description;
    /**
     * The error body the server sent with a failure status, if any.
     */
    private final String extra;

    /**
     * A request the server answered with an error body.
     */
    public NetworkException(String responseBody) {
        super(responseBody);
        this.errorType = ErrorType.OTHER;
        this.description = responseBody;
        this.extra = null;
    }

    public NetworkException(ErrorType errorType) {
        this(errorType, null, null);
    }

    public NetworkException(ErrorType errorType, Context context) {
        this(errorType, context, null);
    }

    public NetworkException(ErrorType errorType, Context context, String extra) {
        super(errorType.name());
        this.errorType = errorType;
        int stringId = getErrorStringId(errorType);
        this.description = (context != null && stringId > 0) ? context.getString(stringId) : extra;
        this.extra = extra;
    }

    public ErrorType getErrorType() {
        return errorType;
    }

    public String getDescription() {
        return description;
    }

    public String getExtra() {
        return extra;
    }

    /**
     * Throws the NetworkException that matches a connection failure: no network, unreachable
     * server or timeout. Any other I/O error returns, and the caller handles it.
     */
    public static void checkException(IOException e, Context context) {
        if (e instanceof SocketTimeoutException) {
            throw new NetworkException(ErrorType.SOCKET_TIME_OUT_EXCEPTION, context);
        }
        if (e instanceof UnknownHostException || e instanceof ConnectException
                || (context != null && !ApiClient.isNetworkConnected(context))) {
            throw new NetworkException(ErrorType.NO_INTERNET_CONNECTION, context);
        }
    }

    /**
     * The string resource that explains an error type to the user, or 0 when there is none.
     */
    public static int getErrorStringId(ErrorType errorType) {
        switch (errorType) {
            case NO_INTERNET_CONNECTION:
                return StringResourceIds.no_network_connection;
            case SERVICE_TICKET_EXPIRED:
                return StringResourceIds.error_server_ticket_expired;
            case SERVER_MAINTENANCE_IN_PROGRESS:
                return StringResourceIds.server_not_available;
            case LOGIN_AUTH_FAIL:
            case BAD_CREDENTIALS:
                return StringResourceIds.invalid_credentials;
            case ACCOUNT_EXPIRED:
                return StringResourceIds.inactive_account_error;
            case SOCKET_TIME_OUT_EXCEPTION:
                return StringResourceIds.no_connection_to_server;
            case NA:
                return 0;
            default:
                return StringResourceIds.error_occurred;
        }
    }
}
