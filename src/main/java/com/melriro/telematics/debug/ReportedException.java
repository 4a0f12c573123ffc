package com.melriro.telematics.debug;

/**
 * Wraps an exception that the app caught and reports to Crashlytics, with the trip state at the
 * time as its message.
 */
public class ReportedException extends Exception {

    public ReportedException(String tripState, Exception cause) {
        super(tripState, cause);
    }
}
