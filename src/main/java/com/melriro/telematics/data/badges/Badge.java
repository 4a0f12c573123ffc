package com.melriro.telematics.data.badges;

import android.os.Parcel;
import android.os.Parcelable;

import com.melriro.telematics.drawable.DrawableResources;
import com.melriro.telematics.setup.StringResourceIds;
import com.melriro.telematics.data.BaseScore;
import com.melriro.telematics.data.scores.Scores;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class that represent the Badges received from the server
 */
public class Badge implements Parcelable {

    /**
     * Level 1-5 matches the Tier values, and partial 0 means complete while nonzero means partial.
     * Type is 0 day, 1 week, 2 month or 3 year.
     */
    private int level;
    public long date;
    public int type;
    public BaseScore scores;
    public int partial;
    public int[] maximumValues;



    /**
     * Related Badges of the same type as the current Badge object
     */
    public ArrayList<Badge> relatedBadges;

    /**
     * Provides information about the partial attribute of the badge
     * @return aPartial attribute
     */
    public int getPartial() {
        return partial;
    }

    /**
     * Provides information about the type of badge represented by this Badge object.
     * @return the type: 0 for day, 1 for week, 2 for month and 3 for year
     */
    public int getType() {
        return type;
    }

    //Badge types
    public int getYearTypeCode() {
        return 3;
    }

    /**
     * Checks whether the badge refers to the current month
     */
    public boolean isCurrentMonth() {
        // Both calendars use the default time zone, and both month and year must match.
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date(this.getLocalDateMillis()));
        Date today = new Date();
        Calendar calendarByDate = Calendar.getInstance();
        calendarByDate.setTime(today);
        boolean isMonth = ((calendarByDate.get(Calendar.MONTH) == cal.get(Calendar.MONTH)));
        return isMonth && (calendarByDate.get(Calendar.YEAR) == cal.get(Calendar.YEAR));
    }

    /**
     * Partial badges that are not from the current month are shown as neutral (4).
     *
     * @return the level used to choose the icons and titles of the badge
     */
    public int getEffectiveLevel() {
        // A complete badge keeps its level in any month. A partial badge keeps it only in the
        // current month.
        if(!isCurrentMonth() && partial != 0) {
            return 4;
        }
        return getLevel();
    }

    /**
     * Level represents the result of the score in range 1-5.
     * Where 1 corresponds to GOLD and 5 to NEGATIVE
     */
    public int getLevel() {
        return level;
    }

    /**
     * Defines an enum for the tiers
     */
    public enum Tier {
        GOLD(1), SILVER(2), BRONZE(3), NEUTRAL(4), NEGATIVE(5);

        static Map<Integer, Tier> valueMap = new HashMap<Integer, Tier>();

        static {
            for (Tier tier: values()) {
                valueMap.put(tier.value, tier);
            }
        }

        private int value;

        Tier(int value) {
            this.value = value;
        }

        public static Tier fromValue(int value) {
            // Returns null for any value outside 1-5. A switch on that null throws
            // NullPointerException, so level must stay in range.
            return valueMap.get(value);
        }
    }
    @SuppressWarnings("SpellCheckingInspection")
    public int getIconResource(boolean isRibbon) {

        //Yearly badges use the stored level
        int levelForBadgeByType = getLevel();
        // Yearly badges skip the neutral override for partial badges from past months and keep
        // their stored tier.
        if(type != 3) {
            //Other badge types use the effective level
            levelForBadgeByType = getEffectiveLevel();
        }

        Badge.Tier tier = Tier.fromValue(levelForBadgeByType);
        switch (tier) {
            case GOLD:
                // Daily badges have only small icons, so isRibbon is ignored for them.
                if (type == 0) {
                    return ((this.partial == 0) ? DrawableResources.icon_gold_small : DrawableResources.icon_gold_small__partial);
                } else {
                    return ((this.partial == 0)
                            ? ( isRibbon ? DrawableResources.icon_ribbon_gold: DrawableResources.icon_gold_large)
                            : (isRibbon ? DrawableResources.icon_ribbon_gold__partial : DrawableResources.icon_gold_large__partial));
                }

            case SILVER:
                if (type == 0) {
                    return ((this.partial == 0) ? DrawableResources.icon_silver_small : DrawableResources.icon_silver_small__partial);
                } else {
                    return ((this.partial == 0)
                            ? (isRibbon ? DrawableResources.icon_ribbon_silver : DrawableResources.icon_silver_large)
                            : (isRibbon ? DrawableResources.icon_ribbon_silver__partial : DrawableResources.icon_silver_large__partial));
                }

            case BRONZE:
                if (type == 0) {
                    return ((this.partial == 0) ? DrawableResources.icon_bronze_small : DrawableResources.icon_bronze_small__partial);
                } else {
                    return ((this.partial == 0)
                            ? (isRibbon ? DrawableResources.icon_ribbon_bronze : DrawableResources.icon_bronze_large)
                            : (isRibbon ? DrawableResources.icon_ribbon_bronze__partial : DrawableResources.icon_bronze_large__partial));
                }

            case NEUTRAL:
                if (type == 0) {
                    return ((this.partial == 0) ? DrawableResources.icon_neutral_small : DrawableResources.icon_neutral_small__partial);
                } else {
                    return ((this.partial == 0)
                            ? (isRibbon ? DrawableResources.icon_ribbon_neutral : DrawableResources.icon_neutral_large)
                            : (isRibbon ? DrawableResources.icon_ribbon_neutral__partial : DrawableResources.icon_neutral_large__partial));
                }

            case NEGATIVE:
                if (type == 0) {
                    return ((this.partial == 0) ? DrawableResources.icon_negative_small : DrawableResources.icon_negative_small__partial);
                } else {
                    return ((this.partial == 0)
                            ? (isRibbon ? DrawableResources.icon_ribbon_negative : DrawableResources.icon_negative_large)
                            : (isRibbon ? DrawableResources.icon_ribbon_negative__partial : DrawableResources.icon_negative_large__partial));
                }
        }
        // Reached only when the tier is null.
        return 0;
    }
    public int getIcon() {
        return getIconResource(false);
    }

    public int getRibbonIcon() {
        return getIconResource(true);
    }

    public int getSmallIcon() {
        Badge.Tier tier = Tier.fromValue(getEffectiveLevel());
        switch (tier) {
            case GOLD:
                return DrawableResources.icon_gold_small;

            case SILVER:
                return DrawableResources.icon_silver_small;

            case BRONZE:
                return DrawableResources.icon_bronze_small;

            case NEUTRAL:
                return DrawableResources.icon_neutral_small;

            case NEGATIVE:
                return DrawableResources.icon_negative_small;

        }
        return DrawableResources.icon_blankmedal_small;
    }

    public int getTitleResource() {
        Badge.Tier tier = Tier.fromValue(getEffectiveLevel());
        switch (tier) {
            case GOLD:
                return StringResourceIds.gold;

            case SILVER:
                return StringResourceIds.silver;

            case BRONZE:
                return StringResourceIds.bronze;

            case NEUTRAL:
                return StringResourceIds.neutral;

            case NEGATIVE:
                return StringResourceIds.negative;

        }
        return 0;
    }

    /**
     * Date when the badge was obtained, as Unix time in milliseconds.
     */
    public long getDate() {
        return date;
    }

    public long getLocalDateMillis() {
        TimeZone tz = TimeZone.getDefault();

        // Subtracts the raw offset of the default zone and ignores daylight saving. For example,
        // at UTC-5 the raw offset is -18,000,000 ms, so 18,000,000 ms are added.
        return date - tz.getRawOffset();
    }
    /**
     * Opacity of the badge.
     *
     * @return If the badge is a partial one then significavite it's reduced to the half for showing
     * a faded look
     */
    public float getOpacity() {
        // Partial badges are drawn at half opacity.
        return (partial == 0) ? 1.0f : 0.5f;
    }

    /**
     * Gets the score object of the badge.
     *
     * @return scores
     */
    public BaseScore getScore() {
        return scores;
    }

    /**
     * Gets the overall score in any case to notify.
     *
     * @return overall score
     */
    public int getScoreValue() {
        if (scores != null) {
            return scores.getOverallScore();
        }
        // -1 means no score object is attached.
        return -1;
    }

    public void setRelatedBadges(ArrayList<Badge> relatedBadges) {
        this.relatedBadges = relatedBadges;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public void setScores(Scores scoring) {
        // Always replaces the existing scores. A null argument leaves a BaseScore with its default
        // values.
        this.scores = new BaseScore();
        if (scoring != null) {
            this.scores.setOverallScore(scoring.getOverallScore());
            this.scores.setCorneringScore(scoring.getCornering().getValue());
            this.scores.setSpeedScore(scoring.getSpeed().getValue());
            this.scores.setBrakingScore(scoring.getBraking().getValue());
            this.scores.setAccelerationScore(scoring.getAcceleration().getValue());
            this.scores.setPaydScore(scoring.getPayd().getValue());
        }
    }

    /**
     * Parse badges from json
     *
     * @param defaultConfiguration level configuration, must have 6 entries
     * @param obj The data needed to generate the Badge object
     *
     * @return Badge object that represent the received data from the web
     *
     * @exception JSONException if the passed object doesn't fulfill the properties requested
     */
    public static Badge parseBadge(int[] defaultConfiguration, JSONObject obj) throws JSONException {
        // Fails right away so that a wrong configuration never reaches maximumValues.
        if (defaultConfiguration == null || defaultConfiguration.length != 6) throw new RuntimeException("Developer typo when creating a new call to parseBadge, the default configuration cannot be null, or have a size different than to configuration array size");
        // The configuration array becomes maximumValues itself. It is replaced below only when
        // usedBadgeLevels has exactly 5 entries.
        Badge b = new Badge(defaultConfiguration);
        b.setDate(obj.getLong("date"));
        String type = obj.getString("badgeType");
        // An unknown badgeType leaves type at its default 0, the day code.
        if (type.equals("DAY")) {
            b.type = 0;
        } else if (type.equals("WEEK")) {
            b.type = 1;
        } else if (type.equals("MONTH")) {
            b.type = 2;
        } else if (type.equals("YEAR")) {
            b.type = 3;
        }

        String level = obj.getString("state");

        // Uses GMT calendars, unlike isCurrentMonth, which uses the default zone. Near a month
        // boundary the two can disagree.
        Calendar badgeUTCDate = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        Calendar todayUTCDate = Calendar.getInstance(TimeZone.getTimeZone("GMT"));

        badgeUTCDate.setTime(new Date(b.getDate()));
        todayUTCDate.setTime(new Date());

        // The level is read first because the last branch below may overwrite it.
        b.level = obj.getInt("level");
        // AWARDED badges are complete. Monthly badges in the current GMT month and all yearly
        // badges are partial. Anything else is complete but forced to neutral.
        if(level != null && level.equals("AWARDED")) {
            b.partial = 0;
        } else if(type.equals("MONTH")
                && ((badgeUTCDate.get(Calendar.YEAR) == todayUTCDate.get(Calendar.YEAR)) && (badgeUTCDate.get(Calendar.MONTH) == todayUTCDate.get(Calendar.MONTH)))) {
            b.partial = 1;
        } else if(type.equals("YEAR")) {
            b.partial = 1;
        } else {
            if(!type.equals("YEAR") && b.level != 4 && !level.equals("AWARDED")) {
                //Badges that were not awarded are shown as neutral
                b.level = 4;
            }

            b.partial = 0;
        }


        JSONArray usedBadges = obj.optJSONArray("usedBadgeLevels");
        // The 5 used levels plus the lower bound at index 0 make the 6 entries.
        if(usedBadges != null && usedBadges.length()+1 == 6) {
            b.maximumValues = new int[6];
            Map<Integer, Integer> jsonMapping = new HashMap<>();

            for (int i=0; i<usedBadges.length(); i++) {
                int levelRead = usedBadges.getJSONObject(i).getInt("level");
                int value = usedBadges.getJSONObject(i).getInt("maximumValue");
                // Duplicate levels overwrite earlier ones and shrink the map. The size check then
                // fails, and the new array keeps only zeros.
                jsonMapping.put(levelRead, value);
            }

            if(jsonMapping.size()+1 == b.maximumValues.length) {
                int size = jsonMapping.size();
                //Maximum values are stored in reverse level order, index 0 stays the lower bound
                for(int i=0; i<size; i++) {
                    // Level 1 goes to index 5 and level 5 to index 1. For example, level 1 with
                    // maximum 100 gives maximumValues[5] = 100. Level keys outside 1-5 leave their
                    // slots at 0.
                    Integer value = jsonMapping.get(i+1);
                    if(value != null) {
                        b.maximumValues[6-i-1] = value;
                    }
                }
            }
            b.maximumValues[0] = 0; //<= Is the lower bound for the maximum values
        }


        return b;
    }



    @Override
    public String toString() {
        String text = "Type " + type + "\n  " + scores;


        return text;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The write order must match the reads in Badge(Parcel). relatedBadges is not written.
        parcel.writeInt(this.level);
        parcel.writeLong(this.date);
        parcel.writeInt(this.type);
        parcel.writeInt(this.partial);
        parcel.writeIntArray(this.maximumValues);
        parcel.writeParcelable(this.scores, 0);
    }

    public Badge(Parcel parcel) {
        this.level = parcel.readInt();
        this.date = parcel.readLong();
        this.type = parcel.readInt();
        this.partial = parcel.readInt();
        // readIntArray needs the written length to equal 6, so maximumValues must have exactly 6
        // entries when parceled.
        this.maximumValues = new int[6];
        parcel.readIntArray(this.maximumValues);
        this.scores = parcel.readParcelable(BaseScore.class.getClassLoader());
    }

    public Badge() {

    }

    public Badge(int[] maximumValues) {
        this.maximumValues = maximumValues;
    }

    public static final Parcelable.Creator<Badge> CREATOR = new Parcelable.Creator<Badge>() {

        @Override
        public Badge createFromParcel(Parcel in) {
            return new Badge(in);
        }

        @Override
        public Badge[] newArray(int size) {
            return new Badge[size];
        }
    };
}
