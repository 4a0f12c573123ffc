/*
 * Holds the state the invitation presenters share: the view, the current user info, the selected
 * vehicle ids and a default callback that reports the send result to the view. Subclasses feed
 * user info and vehicles in through the protected setters and update their buttons.
 * sendInviteWithListener then checks the input, picks the activation token and invitation type,
 * and passes everything to InvitesProvider.sendInvitation. Nothing is sent when user info is
 * missing, a required vehicle is not chosen, or the provider's field check fails.
 */
package com.melriro.telematics.invitations;

import android.content.Context;
import android.widget.Toast;

import com.melriro.telematics.AppConfig;
import com.melriro.telematics.setup.StringResourceIds;
import com.melriro.telematics.base.provider.ProviderRequest;
import com.melriro.telematics.data.activation.SessionManager;
import com.melriro.telematics.guests.InvitesProvider;
import com.melriro.telematics.guests.SubmitInviteRequest;
import com.melriro.telematics.profile.UserProfile;

import lib.common.util.log.Logger;
import support.network.model.InviteResponse;

import java.util.ArrayList;
import java.util.List;

public abstract class SimpleInvitationPresenter implements InvitationPresenter {

    private final InvitationView view;
    /**
     * Starts as an empty list, but setVehicleIds can replace it with any list, including null.
     */
    private List<String> vehicleIds;
    private final AppConfig appConfig;
    private ProviderRequest.ProviderCallback<InviteResponse> listener;
    /**
     * Null until the first setUserInfo. Sending before that only logs.
     */
    private InvitationUserInfo userInfo;
    private final InvitesProvider invitesProvider;

    public SimpleInvitationPresenter(InvitesProvider invitationProvider, InvitationView view, AppConfig appConfig) {
        super();
        this.invitesProvider = invitationProvider;
        this.view = view;
        this.appConfig = appConfig;
        // Default callback: success calls onInvitationSent, and failure passes code, type and
        // message to showInviteError.
        this.listener = new ProviderRequest.ProviderCallback<InviteResponse>() {
            @Override
            public void onSuccess(InviteResponse data) {
                SimpleInvitationPresenter.this.getView().onInvitationSent();
            }

            @Override
            public void onError(int code, String type, String message) {
                SimpleInvitationPresenter.this.getView().showInviteError(code, type, message);
            }
        };
        this.vehicleIds = new ArrayList<>();
    }

    private final void sendInvitationWithType(InvitesProvider provider, String token,
                                              String userId, String firstName,
                                              String lastName, String phone,
                                              String email, String account,
                                              List<String> vehicleId,
                                              ProviderRequest.ProviderCallback<InviteResponse> callback,
                                              UserProfile.ENROLLMENT_TYPE_ENUM enrollmentType) {
        String invitationType;
        // VEHICLE is chosen only when vehicles are shown and the passed enrollment type is OBD or
        // MOBILE_WITH_VEHICLE_IDENTIFIER. Every other case, MOBILE_FLEXIBLE included, sends
        // ACCOUNT.
        if (this.appConfig.isGuestInviteVehiclesShown()
                && (enrollmentType == UserProfile.ENROLLMENT_TYPE_ENUM.OBD
                || enrollmentType == UserProfile.ENROLLMENT_TYPE_ENUM.MOBILE_WITH_VEHICLE_IDENTIFIER)) {
            invitationType = SubmitInviteRequest.InvitationType.VEHICLE.toString();
        } else {
            invitationType = SubmitInviteRequest.InvitationType.ACCOUNT.toString();
        }

        // The token goes into the activationId position of sendInvitation.
        provider.sendInvitation(invitationType, token,
                firstName, lastName, phone, email,
                account, userId, vehicleId, callback);
    }

    public final AppConfig getAppConfig() {
        return this.appConfig;
    }

    protected final ProviderRequest.ProviderCallback<InviteResponse> getListener() {
        return this.listener;
    }

    protected final List<String> getVehicleIds() {
        return this.vehicleIds;
    }

    protected final InvitationUserInfo getUserInfo() {
        return this.userInfo;
    }

    public final InvitationView getView() {
        return this.view;
    }

    protected final void sendInviteWithListener(Context context, UserProfile.ENROLLMENT_TYPE_ENUM enrollmentType, ProviderRequest.ProviderCallback<InviteResponse> listener) {
        if (this.userInfo == null) {
            Logger.warn("SimpleInvitationPresenter", "Trying to send an invitation without filling the required fields");
        }
        InvitationUserInfo invitationUserInfo = this.userInfo;
        if (invitationUserInfo != null) {
            InvitationUserInfo userInfo = invitationUserInfo;
            String userId = SessionManager.loadUserId(context);
            UserProfile userProfile = SessionManager.getInstance().loadUserProfile(context);
            // Needs a loaded user profile, whose account id becomes the sender account and which
            // may supply the token.
            String accountId = userProfile.getAccountId();
            String token;
            if (this.appConfig.getGuestActivationMethod() == AppConfig.ActivationMethod.PHONE_NUMBER) {
                token = userInfo.getPhoneNumber();
            } else if (this.appConfig.getGuestActivationMethod() == AppConfig.ActivationMethod.EMAIL) {
                token = userInfo.getEmail();
            } else {
                token = userProfile.getActivationId();
            }

            boolean vehicle;
            if (this.appConfig.isGuestInviteVehiclesShown()) {
                List<String> selectedVehicles = this.vehicleIds;
                // Here vehicle means "no vehicle selected". The same variable is reused below for
                // the field check result.
                vehicle = selectedVehicles == null || selectedVehicles.isEmpty();
                // The vehicle check reads the enrollment type from AppConfig, while the type
                // choice below uses the enrollmentType argument.
                if (vehicle && this.appConfig.getEnrollmentType() != UserProfile.ENROLLMENT_TYPE_ENUM.MOBILE_FLEXIBLE) {
                    Toast.makeText(context, StringResourceIds.error_select_vehicle, Toast.LENGTH_LONG).show();
                    return;
                }
            }

            // Runs InvitesProvider's required-field check. A failure shows a toast and sends
            // nothing.
            vehicle = this.invitesProvider.isValidInvitation(userId, userInfo.getFirstName(), userInfo.getLastName(), userInfo.getPhoneNumber(), userInfo.getEmail(), this.vehicleIds);
            if (!vehicle) {
                Toast.makeText(context, StringResourceIds.error_missing_fields, Toast.LENGTH_LONG).show();
            } else {
                InvitesProvider provider = this.invitesProvider;
                // The listener passed in, not necessarily the default one, receives the result.
                this.sendInvitationWithType(provider, token, userId, userInfo.getFirstName(), userInfo.getLastName(), userInfo.getPhoneNumber(), userInfo.getEmail(), accountId, this.vehicleIds, listener, enrollmentType);
            }
        }
    }

    protected final void setVehicleIds(List<String> vehicleIds) {
        // Stores the reference as given, so later changes to the caller's list are seen here.
        this.vehicleIds = vehicleIds;
    }

    protected final void setUserInfo(InvitationUserInfo invitationUserInfo) {
        this.userInfo = invitationUserInfo;
    }
}
