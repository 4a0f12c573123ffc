/*
 * Holds one invitation as public fields and classifies it through resolveInviteType, using app
 * config and the session's profile.
 */
package com.melriro.telematics.data.guests;

import android.content.Context;

import com.melriro.telematics.AppConfig;
import com.melriro.telematics.data.Automobiles;
import com.melriro.telematics.data.activation.SessionManager;
import com.melriro.telematics.profile.UserProfile;

public class Invite {
    public String invitationId;
    public String status;
    public long creationTimestamp;
    public long lastUpdatedTimestamp;
    public UserProfile fromUser;
    public UserProfile toUser;
    public Automobiles.Vehicle vehicle;
    public int leaderboardId;
    public String leaderboardName;

    public enum InviteType {
        GUEST,
        LEADERBOARD,
        UNKNOWN
    }

    /**
     * Checks run in order. A positive leaderboardId always wins. Otherwise the invite is GUEST
     * when a vehicle is attached, when config hides vehicles on guest invites, or when the user
     * has MOBILE_FLEXIBLE enrollment. For example, leaderboardId 0, no vehicle, vehicles shown and
     * no stored profile gives UNKNOWN. The profile is loaded even when the leaderboard branch
     * returns early.
     */
    public InviteType resolveInviteType(Context context) {
        UserProfile uProfile = SessionManager.getInstance().loadUserProfile(context);
        if (leaderboardId > 0) {
            return InviteType.LEADERBOARD;
        } else if (vehicle != null || !AppConfig.getInstance(context).isGuestInviteVehiclesShown() ||
                (uProfile != null && UserProfile.ENROLLMENT_TYPE_ENUM.MOBILE_FLEXIBLE.equals(uProfile.getEnrollmentType()))
        ) {
            return InviteType.GUEST;
        } else {
            return InviteType.UNKNOWN;
        }
    }

}
