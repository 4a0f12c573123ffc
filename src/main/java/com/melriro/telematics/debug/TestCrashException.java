package com.melriro.telematics.debug;

/**
 * Thrown on purpose from the About screen's hidden crash test, so the crash report can be told
 * apart from real faults.
 */
public class TestCrashException extends RuntimeException {

    public TestCrashException(String message) {
        super(message);
    }
}
