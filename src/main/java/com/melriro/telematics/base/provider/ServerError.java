package com.melriro.telematics.base.provider;

/**
 * The error a server answer carries in its "errorCode" and "errorMessage" fields; both are null
 * when the answer holds no error.
 */
public class ServerError {
    private final String code;
    private final String message;

    public ServerError(String code, String message) {
        this.code = code;
        this.message = message;
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
