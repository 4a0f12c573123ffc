/*
 * Presents a two-part invitation screen in which user details and vehicle choice each have their
 * own progress flag on the view. Every user-info change recomputes both flags. A vehicle change
 * recomputes only the send flag, and only once user info exists. User info counts as valid when
 * both names are non-empty and the email is flagged valid; if the phone field is shown, the phone
 * must also be flagged valid. The send flag further needs at least one vehicle when vehicles are
 * shown.
 */
package com.melriro.telematics.invitations;

import android.content.Context;
import android.os.Bundle;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.OnLifecycleEvent;

import com.melriro.telematics.AppConfig;
import com.melriro.telematics.guests.InvitesProvider;
import com.melriro.telematics.profile.UserProfile;

import lib.common.util.log.Logger;

import java.util.List;

public final class DualInvitationPresenter extends SimpleInvitationPresenter {
    public DualInvitationPresenter(InvitesProvider invitationProvider, InvitationView view, AppConfig appConfig) {
        super(invitationProvider, view, appConfig);
    }

    private final boolean isPhoneValid(InvitationUserInfo userInfo) {
        return userInfo.isPhoneValid();
    }

    /**
     * Sets the user-info progress from the name, email and phone checks. With null user info it
     * only logs and leaves the view unchanged.
     */
    private final void updateInviteButton(InvitationUserInfo userInfo, AppConfig appConfig) {
        if (userInfo == null) {
            Logger.warn("SingleInvitationPresenter", "Trying to send an invitation without filling the required fields");
        } else {
            boolean withName = userInfo.getFirstName().length() > 0
                    && userInfo.getLastName().length() > 0;
            boolean withNameValid = withName
                    && userInfo.isEmailValid();
            boolean userInfoValid;
            // Example: phone field shown, names "Ana" and "Li", email valid, phone not flagged
            // valid gives false. Hide the phone field and the same input gives true.
            if ((appConfig.isGuestInvitePhoneNumberShown()
                    && !this.isPhoneValid(userInfo)) || !withNameValid) {
                userInfoValid = false;
            } else {
                userInfoValid = true;
            }
            this.getView().setUserInfoProgress(userInfoValid);

        }
    }

    /**
     * Unlike updateInviteButton, null user info here clears the vehicle progress instead of
     * leaving it alone.
     */
    private final void updateSendButton(InvitationUserInfo userInfo, AppConfig appConfig, List<String> vehicleIds) {
        if (userInfo == null) {
            Logger.warn("SingleInvitationPresenter", "Trying to send an invitation without filling the required fields");
            this.getView().setVehicleInfoProgress(false);
        } else {
            boolean withName = userInfo.getFirstName().length() > 0
                    && userInfo.getLastName().length() > 0;
            boolean withNameValid = withName
                    && userInfo.isEmailValid();
            // A null or empty vehicle list fails only when vehicles are shown. With vehicles
            // hidden, the result rests on user info alone.
            if (appConfig.isGuestInviteVehiclesShown()
                    && (vehicleIds == null || vehicleIds.isEmpty())) {
                this.getView().setVehicleInfoProgress(false);
            } else {
                boolean userInfoValid;
                if ((appConfig.isGuestInvitePhoneNumberShown()
                        && !this.isPhoneValid(userInfo)) || !withNameValid) {
                    userInfoValid = false;
                } else {
                    userInfoValid = true;
                }
                this.getView().setVehicleInfoProgress(userInfoValid);
            }
        }
    }

    @Override
    public void sendInvite(Context context, UserProfile.ENROLLMENT_TYPE_ENUM enrollmentType) {
        // Sends with the base class's default callback, which reports success or error to the
        // view.
        this.sendInviteWithListener(context, enrollmentType, this.getListener());
    }

    @Override
    public void onUserInfoChanged(InvitationUserInfo userInfo) {
        this.setUserInfo(userInfo);
        this.updateInviteButton(userInfo, this.getAppConfig());
        this.updateSendButton(userInfo, this.getAppConfig(), this.getVehicleIds());
    }

    @Override
    public void onVehiclesChanged(List<String> vehicles) {
        this.setVehicleIds(vehicles);
        InvitationUserInfo userInfo = this.getUserInfo();
        // Without user info yet, a vehicle change is stored but the view is not touched.
        if (userInfo != null) {
            this.updateSendButton(userInfo, this.getAppConfig(), this.getVehicleIds());
        }

    }

    @Override
    public void showConfirmation(Context context) {
        Bundle bundle = new Bundle();
        InvitationUserInfo firstNameInfo = this.getUserInfo();
        // The confirmation bundle carries the invitee's first and last name, joined by one space,
        // under the "username" key.
        StringBuilder builder = (new StringBuilder()).append(firstNameInfo != null ? firstNameInfo.getFirstName() : null).append(" ");
        InvitationUserInfo lastNameInfo = this.getUserInfo();
        bundle.putString("username", builder.append(lastNameInfo != null ? lastNameInfo.getLastName() : null).toString());
        this.getView().showVehicleInformation(true, bundle, false);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public void showInitialState() {
        this.getView().setNoVehicleVisible(true);
        this.getView().setInviteButtonVisible(false);
        this.getView().setUserInfoVisible(true);
        this.getView().setVehicleInfoVisible(true);
        this.getView().setUserInfoProgress(false);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public void initializeButtonState() {

    }
}
