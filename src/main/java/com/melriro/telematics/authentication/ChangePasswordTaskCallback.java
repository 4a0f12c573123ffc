package com.melriro.telematics.authentication;

/**
 * Hears a ChangePasswordTask. The status is 0 on success, 1000 when the current password was
 * refused, 100 or 101 on other failures, or else an ErrorType ordinal.
 */
public interface ChangePasswordTaskCallback {
    void onTaskStarted();

    void onTaskFinished(int status);

    void onTaskFailed(int error);
}
