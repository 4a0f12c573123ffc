/*
 * Drives a single-step invitation screen with one invite button and hides the separate user and
 * vehicle sections on create. Each user-info or vehicle change recomputes whether the button is
 * enabled. Sending disables the button before the request starts.
 */
package com.melriro.telematics.invitations;

import android.content.Context;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.OnLifecycleEvent;

import com.melriro.telematics.AppConfig;
import com.melriro.telematics.guests.InvitesProvider;
import com.melriro.telematics.profile.UserProfile;

import java.util.List;

public class SingleInvitationPresenter extends SimpleInvitationPresenter {
    public SingleInvitationPresenter(InvitesProvider invitationProvider, InvitationView view, AppConfig appConfig) {
        super(invitationProvider, view, appConfig);
    }

    private boolean isPhoneValid(InvitationUserInfo userInfo) {
        return userInfo.isPhoneValid();
    }

    @Override
    public void sendInvite(Context context, UserProfile.ENROLLMENT_TYPE_ENUM enrollmentType) {
        // The button is disabled before the send begins, even when the send stops early at a
        // toast. Within this class, only the next input change can enable it again.
        this.getView().setButtonEnabled(false);
        this.sendInviteWithListener(context, enrollmentType, this.getListener());
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public void initializeButtonState() {
        this.getView().setInviteButtonVisible(true);
        this.getView().setUserInfoVisible(false);
        this.getView().setVehicleInfoVisible(false);
        this.getView().setButtonEnabled(false);

    }

    @Override
    public void onUserInfoChanged(InvitationUserInfo userInfo) {
        this.setUserInfo(userInfo);
        // vehicleIds must not be null here, since updateSendButton calls isEmpty on it.
        this.updateSendButton(userInfo, this.getAppConfig(), this.getVehicleIds());

    }

    @Override
    public void onVehiclesChanged(List<String> vehicles) {
        this.setVehicleIds(vehicles);
        InvitationUserInfo userInfo = this.getUserInfo();
        if (userInfo != null) {
            this.updateSendButton(userInfo, this.getAppConfig(), this.getVehicleIds());
        }

    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public void showInitialState() {
        this.getView().setNoVehicleVisible(true);
        // Passes no bundle to showVehicleInformation.
        this.getView().showVehicleInformation(true, null, true);
    }

    public final void updateSendButton(InvitationUserInfo userInfo, AppConfig appConfig, List<String> vehicleIds) {
        boolean withName = userInfo.getFirstName().length() > 0
                && userInfo.getLastName().length() > 0;
        boolean withNameValid = withName
                && userInfo.isEmailValid();
        // An empty vehicle list blocks sending only when vehicles are shown and enrollment is not
        // MOBILE_FLEXIBLE. For example, a MOBILE_FLEXIBLE user with no vehicles can still send if
        // the user info is valid.
        if (appConfig.isGuestInviteVehiclesShown()
                && vehicleIds.isEmpty()
                && appConfig.getEnrollmentType() != UserProfile.ENROLLMENT_TYPE_ENUM.MOBILE_FLEXIBLE) {
            this.getView().setButtonEnabled(false);
        } else {
            boolean userInfoValid;
            // Valid user info means non-empty first and last names and an email flagged valid.
            // When the phone field is shown, the phone must also be flagged valid.
            if ((appConfig.isGuestInvitePhoneNumberShown()
                    && !this.isPhoneValid(userInfo)) || !withNameValid) {
                userInfoValid = false;
            } else {
                userInfoValid = true;
            }
            this.getView().setButtonEnabled(userInfoValid);
        }

    }

    @Override
    public void showConfirmation(Context context) {
    }
}
