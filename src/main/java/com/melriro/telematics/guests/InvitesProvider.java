/*
 * Sends the guest-invitation network calls: listing invites, answering one and creating a new one,
 * plus the field check run before creation. Each call builds a request, starts it and adds it to
 * mRequestList, which BaseProvider holds. AppConfig switches and the enrollment type decide which
 * invite kinds are listed and which fields are required. Callers check input with
 * isValidInvitation, then call sendInvitation, which builds the JSON body in submitInvitation.
 */
package com.melriro.telematics.guests;

import android.content.Context;

import com.melriro.telematics.AppConfig;
import com.melriro.telematics.base.provider.BaseProvider;
import com.melriro.telematics.base.provider.ProviderRequest;
import com.melriro.telematics.data.guests.Invite;
import com.melriro.telematics.profile.UserProfile;

import lib.common.util.log.Logger;
import support.network.model.InviteResponse;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class InvitesProvider extends BaseProvider {

    public InvitesProvider(Context context) {
        super(context);
    }

    public void loadInvites(String accountId, ProviderRequest.ProviderCallback<List<Invite>> callback) {
        // The requested types come from AppConfig. For example, with the personal leaderboard and
        // guest drivers enabled, vehicles shown and an OBD enrollment, the list is ["leaderboard",
        // "vehicle"]. The list may end up empty.
        List<String> invitationTypes = new ArrayList<>();
        if (AppConfig.getInstance(mContext).isPersonalLeaderboardEnabled()) {
            invitationTypes.add("leaderboard");
        }
        // "vehicle" and "account" exclude each other. MOBILE_FLEXIBLE enrollment gets "account".
        // Any other enrollment gets "vehicle" only when vehicles are shown. With guest drivers
        // disabled, neither is added.
        if (AppConfig.getInstance(mContext).isGuestDriverEnabled() && AppConfig.getInstance(mContext).isGuestInviteVehiclesShown() && AppConfig.getInstance(mContext).getEnrollmentType() != UserProfile.ENROLLMENT_TYPE_ENUM.MOBILE_FLEXIBLE) {
            invitationTypes.add("vehicle");
        } else if (AppConfig.getInstance(mContext).isGuestDriverEnabled() && AppConfig.getInstance(mContext).getEnrollmentType() == UserProfile.ENROLLMENT_TYPE_ENUM.MOBILE_FLEXIBLE) {
            invitationTypes.add("account");
        }
        InvitesRequest invitesRequest = new InvitesRequest(mContext);
        invitesRequest.sendRequest(0, invitesRequest.buildUrl(accountId, invitationTypes), callback);
        mRequestList.add(invitesRequest);
    }

    /**
     * Answers an invitation (POST api/v2/invitations/{invitationId} with its new status): ACCEPTED
     * or DECLINED by the invited user, CANCELLED by the inviting one.
     */
    public void answerInvite(String invitationId, String status, ProviderRequest.ProviderCallback<Void> callback) {
        // The body carries only the new status string. A JSONException is printed and the request
        // still goes out.
        JSONObject body = new JSONObject();
        try {
            body.put("status", status);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ProviderRequest<Void> request = new ProviderRequest<Void>(mContext) {
            @Override
            protected Void parseResponse(com.android.volley.NetworkResponse response) {
                // The response body is ignored, so the success callback receives null.
                return null;
            }
        };
        request.post(ProviderRequest.getBaseUrl(mContext) + "/invitations/" + invitationId, body, callback, true, true);
        mRequestList.add(request);
    }

    public boolean isValidInvitation(String accountId, String firstName, String lastName, String mobilePhone, String emailAddress, List<String> vehicleIds) {
        // Converts the list to an array for areFieldsValid, so vehicleIds must not be null.
        String[] vehicleIdsArray = new String[vehicleIds.size()];
        vehicleIds.toArray(vehicleIdsArray);

        return areFieldsValid(accountId, firstName, lastName, mobilePhone, emailAddress, vehicleIdsArray);
    }

    /**
     * Returns false in two cases: vehicles are shown outside MOBILE_FLEXIBLE and any vehicle id is
     * null or blank, or accountId, first name, last name or email is null or whitespace-only.
     * Otherwise it returns true.
     */
    public boolean areFieldsValid(String accountId, String firstName, String lastName, String mobilePhone, String emailAddress, String[] vehicleIds) {
        boolean areFieldsValid = true;
        boolean hasPhoneNumberOrEmail = false;

        AppConfig config = AppConfig.getInstance(mContext);
        if (config.isGuestInviteVehiclesShown() && config.getEnrollmentType() != UserProfile.ENROLLMENT_TYPE_ENUM.MOBILE_FLEXIBLE) {
            // An empty vehicle array passes this loop; only null or blank entries fail it.
            for (String vehicleId : vehicleIds) {
                if (vehicleId == null || vehicleId.trim().isEmpty()) {
                    return false;
                }
            }
        }

        // trim() makes whitespace-only values count as missing, so "  " fails just like "".
        if ((accountId == null
                || accountId.trim().isEmpty())
                || (firstName == null
                || firstName.trim().isEmpty())
                || (lastName == null
                || lastName.trim().isEmpty())
                || (emailAddress == null
                || emailAddress.trim().isEmpty())) {
            areFieldsValid = false;
        }

        if (config.isGuestInvitePhoneNumberShown()) {
            if (areFieldsValid)
                hasPhoneNumberOrEmail = true;
        } else {
            hasPhoneNumberOrEmail = areFieldsValid;
        }

        return hasPhoneNumberOrEmail;
    }

    public void submitInvitation(SubmitInviteRequest submitInviteRequest,
                          String activationId,
                          String invitationType, String firstName,
                          String lastName, String mobilePhoneNumber,
                          String emailAddress, String accountId, String userId,
                          List<String> vehicleIds,
                          ProviderRequest.ProviderCallback<InviteResponse> callback) {

        JSONObject jsonRequest = new JSONObject();
        try {
            // A null activationId is only logged. JSONObject.put with a null value removes the
            // key, so the body is then sent without activationId.
            if (activationId == null) {
                Logger.warn("invitation", "activationId missing while sending invitation, this will fail...");
            }
            jsonRequest.put("activationId", activationId);
            jsonRequest.put("invitationType", invitationType);
            jsonRequest.put("toUserFirstName", firstName);
            jsonRequest.put("toUserLastName", lastName);
            // mobilePhoneNumber must be non-null. An empty string leaves the phone key out of the
            // body.
            if (!mobilePhoneNumber.isEmpty()) {
                jsonRequest.put("toUserPhoneNumber", mobilePhoneNumber);
            }
            jsonRequest.put("toUserEmail", emailAddress);
            // fromAccountIds holds the single accountId string and is omitted when accountId is
            // null.
            if (accountId != null) {
                jsonRequest.put("fromAccountIds", accountId);
            }
            jsonRequest.put("fromUserId", userId);
            String vehicleIdLine;

            // Vehicle ids are joined with commas and no spaces, so ["v1","v2","v3"] becomes
            // "v1,v2,v3". A null or empty list leaves the key out.
            if (vehicleIds != null && vehicleIds.size() > 0) {
                Iterator<String> iterator = vehicleIds.iterator();
                StringBuilder builder = new StringBuilder();
                while (iterator.hasNext()) {
                    builder.append(iterator.next());
                    if (iterator.hasNext()) {
                        builder.append(",");
                    }
                }
                vehicleIdLine = builder.toString();
                jsonRequest.put("vehicleIds", vehicleIdLine);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The URL comes from the request object itself, so the SubmitInviteRequest passed in
        // decides the endpoint.
        submitInviteRequest.post(submitInviteRequest.getUrl(), jsonRequest, callback, true, true);

        mRequestList.add(submitInviteRequest);
    }

    public void sendInvitation(String invitationType,
                         String activationId,
                         String firstName,
                         String lastName,
                         String mobilePhoneNumber,
                         String emailAddress,
                         String accountId,
                         String userId,
                         List<String> vehicleIds,
                         ProviderRequest.ProviderCallback<InviteResponse> callback) {
        // A new SubmitInviteRequest is built for every send.
        SubmitInviteRequest submitInviteRequest = new SubmitInviteRequest(mContext);
        submitInvitation(submitInviteRequest, activationId, invitationType, firstName, lastName, mobilePhoneNumber, emailAddress, accountId, userId, vehicleIds, callback);

    }
}
