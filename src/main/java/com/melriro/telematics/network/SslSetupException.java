package com.melriro.telematics.network;

/**
 * The bundled certificates could not be loaded into an SSL socket factory.
 */
public class SslSetupException extends RuntimeException {
    public SslSetupException(Throwable cause) {
        super(cause);
    }
}
