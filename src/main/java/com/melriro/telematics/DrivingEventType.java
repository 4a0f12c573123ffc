/*
 * Maps each kind of driving event to a colour resource and a localised display name, so screens
 * can style and label an event from its enum constant alone. getColor resolves the id from
 * getColorResId through the context's resources, and getDisplayName reads its string through the
 * same context.
 */
package com.melriro.telematics;

import com.melriro.telematics.setup.StringResourceIds;
import android.content.Context;

public enum DrivingEventType {
    ACCELERATION,
    BRAKING,
    CORNERING,
    DISTRACTED,
    PAYD,
    SPEED,
    PSL;

    public int getColorResId() {
        // SPEED and PSL share the speeding colour. The default throws only for a constant added
        // without a case here, since every current constant is listed.
        switch (this) {
            case ACCELERATION:
                return ColorRes.acceleration;
            case BRAKING:
                return ColorRes.braking;
            case CORNERING:
                return ColorRes.cornering;
            case SPEED:
                return ColorRes.speeding;
            case PSL:
                return ColorRes.speeding;
            case PAYD:
                return ColorRes.payd;
            case DISTRACTED:
                return ColorRes.distracted_driving;
            default:
                throw new IllegalStateException("developer typo, need colour for " + this);
        }
    }

    public int getColor(Context context) {
        return context.getResources().getColor(getColorResId());
    }

    public String getDisplayName(Context context) {
        switch (this) {
            case ACCELERATION:
                return context.getString(StringResourceIds.acceleration);
            case BRAKING:
                return context.getString(StringResourceIds.braking);
            case CORNERING:
                return context.getString(StringResourceIds.cornering);
            case SPEED:
                return context.getString(StringResourceIds.speed);
            // PSL reuses the speed label, so the two types read the same on screen.
            case PSL:
                return context.getString(StringResourceIds.speed);
            case PAYD:
                return context.getString(StringResourceIds.trip_details_payd);
            case DISTRACTED:
                return context.getString(StringResourceIds.distracted_event);
            default:
                throw new IllegalStateException("developer typo, need display name for " + this);
        }
    }
}
