/*
 * Fetches the badges for a user and time range and packs them into a BadgeResult, with the mode
 * deciding where they go. The constructor stores the request values, and load builds a
 * BadgeRequest from them, fetches it, then places the badges. Failures go to the base loader's
 * error state instead of being thrown. A rejected request gives null, while network errors still
 * return whatever was built.
 */
package com.melriro.telematics.data;

import android.content.Context;

import com.melriro.telematics.ArrayResourceIds;
import com.melriro.telematics.data.badges.Badge;
import com.melriro.telematics.data.badges.BadgeRequest;
import com.melriro.telematics.network.BaseNetworkLoader;
import com.melriro.telematics.utils.NetworkException;
import com.melriro.telematics.utils.NetworkException.ErrorType;

import java.util.ArrayList;


public class BadgesLoader extends BaseNetworkLoader<BadgeResult> {
    private String userId;
    private long startDate;
    private long endDate;
    private int mode;

    public BadgesLoader(final Context context, String userId, long from, long to, int mode, boolean trialServer) {
        super(context);
        setup(context, userId, from, to, mode, trialServer);
    }

    @SuppressWarnings("UnusedParameters")
    private void setup(final Context context,
                       String userId,
                       long from,
                       long to,
                       int mode,
                       boolean trialServer) {
        this.userId = userId;
        this.startDate = from;
        this.endDate = to;
        this.mode = mode;
    }


    @Override
    public BadgeResult load() {
        // Resets the error to NA at the start of each run, so an earlier failure does not stay
        // attached to this result.
        this.setError(ErrorType.NA);
        final BadgeResult result = new BadgeResult();

        BadgeRequest.BadgeRequestBuilder badgeRequestBuilder =
                new BadgeRequest.BadgeRequestBuilder(this.userId, this.startDate);
        // An endDate of 0 means no end date, so the request is left open ended.
        if (endDate != 0) {
            badgeRequestBuilder.applyEndDate(this.endDate);
        }
        badgeRequestBuilder.setBadgeType(this.mode);

        try {
            BadgeRequest badgeRequest = badgeRequestBuilder.build(getContext());
            Badge[] badges = badgeRequest.getBadges(getContext());
            // A null or empty reply leaves the result empty, not null, with the error still NA.
            if (badges != null && badges.length > 0) {
                // Mode 2 builds a container badge from the offline configuration array and fills
                // it with all fetched badges. That container becomes the next badge, and no
                // related badges are set.
                if(this.mode == 2){
                    Badge badge = new Badge(
                            getContext().getResources().getIntArray(ArrayResourceIds.badge_configuration_offline));
                    ArrayList<Badge> relatedBadges = new ArrayList<Badge>(badges.length);
                    for(Badge b: badges){
                        relatedBadges.add(b);
                    }
                    badge.setRelatedBadges(relatedBadges);
                    result.setNextBadge(badge);
                }else if(this.mode == 1){
                    result.setNextBadge(badges[0]);
                    Badge badge = new Badge(
                            getContext().getResources().getIntArray(ArrayResourceIds.badge_configuration_offline));
                    ArrayList<Badge> relatedBadges = new ArrayList<Badge>(badges.length);
                    for(Badge b: badges){
                        relatedBadges.add(b);
                    }
                    badge.setRelatedBadges(relatedBadges);
                    result.setRelatedBadges(badge);
                }
                else if(this.mode == 0){
                    ArrayList<Badge> relatedBadges = new ArrayList<Badge>(badges.length);
                    for(Badge b: badges){
                        relatedBadges.add(b);
                    }
                    Badge badge = new Badge(
                            getContext().getResources().getIntArray(ArrayResourceIds.badge_configuration_offline));
                    badge.setRelatedBadges(relatedBadges);
                    result.setRelatedBadges(badge);
                }
            }
        } catch (NetworkException e) {
            // A socket timeout only records its error type, while other network errors also go to
            // handleError. In both cases the result built so far is returned.
            if(e.getErrorType() != ErrorType.SOCKET_TIME_OUT_EXCEPTION){
                setError(e.getErrorType());
                handleError(e);
            }else{
                setError(ErrorType.SOCKET_TIME_OUT_EXCEPTION);
            }

        } catch (IllegalArgumentException e) {
            // A request the builder rejects returns null instead of a partial result.
            e.printStackTrace();
            this.setError(ErrorType.RESOURCE_NOT_FOUND);
            return null;
        }
        return result;
    }
}
