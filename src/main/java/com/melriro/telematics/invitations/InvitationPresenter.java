package com.melriro.telematics.invitations;

import android.content.Context;

import androidx.lifecycle.LifecycleObserver;

import com.melriro.telematics.profile.UserProfile;

import java.util.List;

/**
 * Drives the guest invitation screen: takes the form's changes and sends the invitation. It
 * observes the screen's lifecycle to set up the view's initial state.
 */
public interface InvitationPresenter extends LifecycleObserver {
    void sendInvite(Context context, UserProfile.ENROLLMENT_TYPE_ENUM enrollmentType);

    void onUserInfoChanged(InvitationUserInfo userInfo);

    void onVehiclesChanged(List<String> vehicleIds);

    void showConfirmation(Context context);
}
