/*
 * Callbacks through which the presenter drives the invitation screen. They set the visibility,
 * enabled state and progress of the user and vehicle sections, and report the result of a send.
 */
package com.melriro.telematics.invitations;

import android.os.Bundle;

/**
 * The invitation screen as its presenter sees it.
 */
public interface InvitationView {
    void onInvitationSent();

    /**
     * Gets the HTTP status, an error key and a message for a failed send.
     */
    void showInviteError(int httpStatusCode, String errorMessageKey, String errorMessage);

    void setButtonEnabled(boolean enabled);

    void setInviteButtonVisible(boolean visible);

    void setUserInfoVisible(boolean visible);

    void setVehicleInfoVisible(boolean visible);

    void setNoVehicleVisible(boolean visible);

    void showUserInformation(boolean forceShow);

    void showVehicleInformation(boolean retainPos, Bundle args, boolean forceShow);

    void setUserInfoProgress(boolean isLoading);

    void setVehicleInfoProgress(boolean inProgress);
}
