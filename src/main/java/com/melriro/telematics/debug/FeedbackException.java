package com.melriro.telematics.debug;

/**
 * Carries a user's feedback report to Crashlytics, with the trip state at the time as its
 * message; the feedback text goes with it in the Crashlytics log.
 */
public class FeedbackException extends Exception {

    public FeedbackException(String tripState) {
        super(tripState);
    }
}
