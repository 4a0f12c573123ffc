/*
 * Builds the invitations URL for one user and turns the server's JSON array into Invite objects,
 * in the array's order. buildUrl starts from the URL builder that ProviderRequest supplies, then
 * appends the path and one query parameter per type. parseResponse reads the body through
 * ResponseParser and fills each Invite field by field. It builds the nested users and vehicle only
 * when they are present.
 */
package com.melriro.telematics.guests;

import android.content.Context;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.melriro.telematics.base.provider.ProviderRequest;
import com.melriro.telematics.data.Automobiles;
import com.melriro.telematics.data.guests.Invite;
import com.melriro.telematics.network.ResponseParser;
import com.melriro.telematics.profile.UserProfile;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The invitations a user sent or received (api/v2/users/{userId}/invitations), of the types asked
 * for ("leaderboard", "vehicle", "account"), oldest first. An answer that can't be read gives an
 * empty list.
 */
public class InvitesRequest extends ProviderRequest<List<Invite>> {
    private static final String TAG = InvitesRequest.class.getSimpleName();

    public InvitesRequest(Context context) {
        super(context);
    }

    /**
     * For example "/users/u1/invitations?type=leaderboard&type=vehicle"; no types asks for none.
     */
    public String buildUrl(String userId, List<String> invitationTypes) {
        StringBuilder sb = getUrlBuilder();
        sb.append("/users/").append(userId).append("/invitations");
        // Type values are appended exactly as given, with no URL encoding.
        for (int i = 0; i < invitationTypes.size(); i++) {
            sb.append(i == 0 ? "?" : "&").append("type=").append(invitationTypes.get(i));
        }
        return sb.toString();
    }

    @Override
    protected List<Invite> parseResponse(NetworkResponse response) {
        List<Invite> invites = new ArrayList<>();
        try {
            // A body that is not a JSON array, or an element that is not an object, throws
            // JSONException, which is caught below. Invites already added before the failing
            // element stay in the returned list.
            JSONArray array = new JSONArray(ResponseParser.getBody(response));
            for (int i = 0; i < array.length(); i++) {
                JSONObject json = array.getJSONObject(i);
                Invite invite = new Invite();
                // A missing string key leaves the field null because of the null fallback. A
                // missing timestamp or leaderboardId gives 0 from optLong or optInt.
                invite.invitationId = json.optString("invitationId", null);
                invite.status = json.optString("status", null);
                invite.creationTimestamp = json.optLong("creationTimestamp");
                invite.lastUpdatedTimestamp = json.optLong("lastUpdatedTimestamp");
                invite.leaderboardId = json.optInt("leaderboardId");
                invite.leaderboardName = json.optString("leaderboardName", null);
                // optJSONObject gives null for a missing key or a non-object value, so
                // getJSONObject only runs when an object is there. An absent party or vehicle
                // leaves that field null.
                if (json.optJSONObject("fromUser") != null) {
                    invite.fromUser = new UserProfile(json.getJSONObject("fromUser"));
                }
                if (json.optJSONObject("toUser") != null) {
                    invite.toUser = new UserProfile(json.getJSONObject("toUser"));
                }
                if (json.optJSONObject("vehicle") != null) {
                    invite.vehicle = new Automobiles.Vehicle(json.getJSONObject("vehicle"));
                }
                invites.add(invite);
            }
        } catch (JSONException e) {
            Log.e(TAG, "couldn't parse invitations", e);
        }
        return invites;
    }
}
