package com.melriro.telematics.guests;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.melriro.telematics.base.provider.ProviderRequest;

import support.network.model.InviteResponse;

/**
 * Sends one invitation (POST api/v2/invitations with the invitation as JSON).
 */
public class SubmitInviteRequest extends ProviderRequest<InviteResponse> {

    /**
     * Whether the guest is invited to the inviter's vehicles or to the whole account.
     */
    public enum InvitationType {
        VEHICLE,
        ACCOUNT
    }

    public SubmitInviteRequest(Context context) {
        super(context);
    }

    /**
     * The invitations URL, until post sets the URL it sent to.
     */
    @Override
    public String getUrl() {
        String url = super.getUrl();
        return url != null ? url : getUrlBuilder().append("/invitations").toString();
    }

    @Override
    protected InviteResponse parseResponse(NetworkResponse response) {
        return new InviteResponse();
    }
}
