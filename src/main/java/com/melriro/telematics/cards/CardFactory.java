/*
 * Builds each kind of dashboard card with a fixed priority, group and icon, a title that is
 * usually the current date and time in the app's format, and a message from string resources or
 * from stored inputs. The trip score, release note, system message and marketing message are
 * stored through setters and read by the create methods, so each must be set before its card is
 * built. Creators return null when their input calls for no card, and callers must skip those. The
 * priority values feed the adapter's ascending sort.
 */
package com.melriro.telematics.cards;

import android.content.Context;
import android.util.Pair;

import com.melriro.telematics.AppConfig;
import com.melriro.telematics.drawable.DrawableResources;
import com.melriro.telematics.setup.StringResourceIds;
import com.melriro.telematics.DrivingEventType;
import com.melriro.telematics.data.DashboardCard;
import com.melriro.telematics.data.TripScore;
import com.melriro.telematics.data.releaseNotes.ReleaseNote;
import com.melriro.telematics.data.systemMessage.SystemMessage;
import com.melriro.telematics.drivingfacts.FactsManager;
import com.melriro.telematics.utils.DateTimeUtils;

import shared.core.util.StringUtils;

import java.text.DateFormat;
import java.util.Date;
import java.util.Map;

/**
 * Responsible for building the dashboard cards. Encapsulates business logic related to
 * which cards are shown.
 */

public class CardFactory {
    private final Context context;

    /**
     * Inputs held between the setter calls and card creation; null means nothing of that kind is
     * available.
     */
    private ReleaseNote releaseNote;
    private SystemMessage systemMessage;
    private TripScore tripScore;
    /**
     * Starts true and nothing in this class changes it, so the welcome and need-more-data paths
     * stay open.
     */
    private boolean showWelcome = true;
    private String marketingMessage;

    public CardFactory(Context context) {
        this.context = context;
    }

    /**
     * Static, so it can be built without a factory; it uses priority 1 and OTHER_GROUP, a group
     * the preference filter keeps whatever the settings.
     */
    public static DashboardCard createRewardsCard(Context appContext) {
        DashboardCard rewardsCard = new DashboardCard();
        rewardsCard.setCardId(DashboardCard.CardId.REWARDS_CARD_ID);
        rewardsCard.setGroup(DashboardCard.CardGroup.OTHER_GROUP);
        rewardsCard.setPriority(1);
        rewardsCard.setIconResId(DrawableResources.ic_gift_944881_black_24dp);
        DateFormat dateTimeFormat = DateTimeUtils.getDateTimeFormat(appContext);
        rewardsCard.setTitle(dateTimeFormat.format(new Date()));
        rewardsCard.setMessage(appContext.getString(StringResourceIds.rewards_card_title));
        return rewardsCard;
    }

    /**
     * Static variant that takes the message directly; the title is the message's own date rather
     * than now.
     */
    public static DashboardCard createSystemMessageCard(Context appContext,
                                                        SystemMessage systemMessage) {
        // Returns null unless there is a message and its text is not empty.
        if (systemMessage != null && !StringUtils.isEmpty(systemMessage.getMessage())) {
            DateFormat df = DateTimeUtils.getDateTimeFormat(appContext);
            DashboardCard card = new DashboardCard();
            // Priority 5 and MESSAGE_FROM_COMPANY_GROUP, a group the preference filter also
            // enables when the release-notes override is on.
            card.setPriority(5);
            card.setGroup(DashboardCard.CardGroup.MESSAGE_FROM_COMPANY_GROUP);
            card.setIconResId(DrawableResources.icon_service_outage);
            card.setTitle(df.format(systemMessage.getDate()));
            card.setMessage(systemMessage.getMessage());
            card.setCardId(DashboardCard.CardId.SYSTEM_MESSAGE_CARD_ID);
            return card;
        } else {
            return null;
        }
    }

    /**
     * <p>Create a "low score" ({@link DashboardCard.CardId#BAD_CARD_ID} type-) card.</p>
     *
     * @param seed passed forward to
     *             {@link FactsManager#pickFact(Context, DrivingEventType, String)}
     * @return a fully configured {@link DashboardCard} instance, or {@code null} if no card
     * is to be shown
     */
    public DashboardCard createBadCard(String seed) {
        DashboardCard badCard = new DashboardCard();
        badCard.setCardId(DashboardCard.CardId.BAD_CARD_ID);
        badCard.setGroup(DashboardCard.CardGroup.DRIVING_FEEDBACK_GROUP);
        // Priority 2 places it after the good card (1) when both are shown.
        badCard.setPriority(2);
        badCard.setIconResId(DrawableResources.icon_newexclaim);

        DateFormat df = DateTimeUtils.getDateTimeFormat(context);
        // A status other than -1, or no trip score, means there is no scored trip. The card then
        // says more data is needed, dated now, but only while showWelcome holds and badges are not
        // shown on the dashboard; otherwise the result is null.
        if (tripScore == null || tripScore.getStatus() != -1) {
            if (!showWelcome)
            {
                return null;
            }
            else {
                if (!AppConfig.getInstance(context).isBadgesOnDashboardShown()) {
                    badCard.setTitle(df.format(new Date()));
                    badCard.setMessage(context.getString(StringResourceIds.we_need_more_data));
                }
                else {
                    return null;
                }
            }
            return badCard;
        }
        AppConfig config = AppConfig.getInstance(context);
        // The worst component is reported only if its score is at most the configured maximum,
        // e.g. with a maximum of 60 a worst score of 72 gives null, while 55 goes on to pick a
        // fact.
        Pair<DrivingEventType, Integer> topInfraction = tripScore.getMinEntry(context);
        if (topInfraction == null || topInfraction.second > config.getMaxDashboardBadScore()) {
            return null; // this trip gets no "needs work" card
        }
        // The seed is passed to FactsManager unchanged; a null fact means no card.
        String fact = FactsManager.pickFact(context, topInfraction.first, seed);
        if (fact == null) {
            return null;
        } else {
            badCard.setMessage(fact);

            // Dated by trip end, else trip start, else now, the same as the good card.
            Date date = org.apache.commons.lang3.ObjectUtils.firstNonNull(tripScore.getEndTime(),
                    tripScore.getStartTime(), new Date());
            badCard.setTitle(df.format(date));
            return badCard;
        }
    }

    public DashboardCard createTripCard() {
        // Stays null when no trip score is set; createGoodCard then takes the welcome path.
        Pair<DrivingEventType, Integer> topScore = null;

        if (tripScore != null) {
            topScore = findTopScore(context, tripScore);
        }

        AppConfig config = AppConfig.getInstance(context);
        return createGoodCard(topScore, config.getMinDashboardGoodScore());
    }

    /**
     *
     * @param topScore    pair of {@link DrivingEventType} representing the given component score, and
     *                      its value
     * @param goodScore   the minimum score for which the card must be shown
     * @return a good score card if its conditions are fulfilled, {@code null} otherwise
     */
    public DashboardCard createGoodCard(Pair<DrivingEventType, Integer> topScore,
                                        int goodScore) {
        DashboardCard goodCard = new DashboardCard();
        goodCard.setCardId(DashboardCard.CardId.GOOD_CARD_ID);
        goodCard.setGroup(DashboardCard.CardGroup.DRIVING_FEEDBACK_GROUP);
        goodCard.setPriority(1);
        goodCard.setIconResId(DrawableResources.icon_newsstar);

        AppConfig.getInstance(context);

        DateFormat df = DateTimeUtils.getDateTimeFormat(context);

        // Only a trip with status -1 is scored here. The card is dropped when there is no top
        // component, when it is below goodScore (e.g. 78 against 80), or when it is DISTRACTED.
        if (tripScore != null && tripScore.getStatus() == -1) {
            if (topScore == null) {
                return null;
            }
            if (topScore.second < goodScore) {
                return null;
            }
            if (DrivingEventType.DISTRACTED.equals(topScore.first)) {
                return null;
            }
            String messageText;
            // PSL and SPEED share one message, the score goes in as text, and any type without a
            // case yields no card.
            switch (topScore.first) {
                case ACCELERATION:
                    messageText = context.getString(StringResourceIds.earned_acc, topScore.second.toString());
                    break;
                case BRAKING:
                    messageText = context.getString(StringResourceIds.earned_braking, topScore.second.toString());
                    break;
                case PSL:
                case SPEED:
                    messageText = context.getString(StringResourceIds.earned_speed, topScore.second.toString());
                    break;
                case PAYD:
                    messageText = context.getString(StringResourceIds.earned_payd, topScore.second.toString());
                    break;
                case CORNERING:
                    messageText = context.getString(StringResourceIds.earned_cornering, topScore.second.toString());
                    break;
                default:
                    return null;
            }
            goodCard.setMessage(messageText);

            Date date = org.apache.commons.lang3.ObjectUtils.firstNonNull(tripScore.getEndTime(),
                    tripScore.getStartTime(), new Date());
            goodCard.setTitle(df.format(date));
            return goodCard;
        }
        // Without a scored trip this becomes a welcome card naming the trial program, dated now,
        // if showWelcome holds.
        if (!showWelcome) {
            return null;
        }
        goodCard.setTitle(df.format(new Date()));
        goodCard.setMessage(context.getString(StringResourceIds.dashboard_welcome,
                context.getString(StringResourceIds.trial_program_name)));
        return goodCard;
    }

    /**
     * Carries only id, group and priority 10, with no title, message or icon; anything shown
     * beyond that is left to the adapter's bindHopeCard.
     */
    public DashboardCard createHopeCard() {
        DashboardCard card = new DashboardCard();
        card.setCardId(DashboardCard.CardId.HOPE_CARD_ID);
        card.setGroup(DashboardCard.CardGroup.DRIVING_FEEDBACK_GROUP);
        card.setPriority(10);
        return card;
    }

    /**
     * The text-button text makes the adapter bind this as view type 2 with a single labelled
     * button.
     */
    public DashboardCard createLeaderboardCard() {
        DateFormat df = DateTimeUtils.getDateTimeFormat(context);
        DashboardCard leaderboardCard = new DashboardCard();
        leaderboardCard.setPriority(6);
        leaderboardCard.setCardId(DashboardCard.CardId.LEADERBOARD_CARD_ID);
        leaderboardCard.setGroup(DashboardCard.CardGroup.LEADERBOARD_UPDATES);
        leaderboardCard.setTitle(df.format(new Date()));
        leaderboardCard.setMessage(context.getString(StringResourceIds.dashboard_leaderboard_notification));
        leaderboardCard.setTextButtonText(context.getString(StringResourceIds.dashboard_leaderboard_btn));
        leaderboardCard.setIconResId(DrawableResources.icon_dashboard_leaderboard);
        return leaderboardCard;
    }

    /**
     * Null or empty marketing text gives no card.
     */
    public DashboardCard createMarketingCard() {
        if (org.apache.commons.lang3.StringUtils.isEmpty(marketingMessage)) {
            return null;
        }

        DateFormat df = DateTimeUtils.getDateTimeFormat(context);

        DashboardCard marketingCard = new DashboardCard();
        marketingCard.setPriority(4);
        marketingCard.setCardId(DashboardCard.CardId.MARKETING_CARD_ID);
        marketingCard.setGroup(DashboardCard.CardGroup.MESSAGE_FROM_COMPANY_GROUP);
        marketingCard.setTitle(df.format(new Date()));
        marketingCard.setMessage(marketingMessage);
        marketingCard.setIconResId(DrawableResources.marketing_icon);
        return marketingCard;
    }

    /**
     * Both button texts make this view type 1 in the adapter; the rate message, with the app name
     * formatted in, goes in the title and no message is set.
     */
    public DashboardCard createRateCard() {
        DashboardCard rateCard = new DashboardCard();
        rateCard.setPriority(11);
        rateCard.setCardId(DashboardCard.CardId.RATE_CARD_ID);
        rateCard.setGroup(DashboardCard.CardGroup.MESSAGE_FROM_COMPANY_GROUP);
        rateCard.setTitle(String.format(context.getString(StringResourceIds.ra_card_message),
                context.getString(StringResourceIds.app_name)));
        rateCard.setPositiveButtonText(context.getString(StringResourceIds.yes));
        rateCard.setNegativeButtonText(context.getString(StringResourceIds.no));
        rateCard.setIconResId(DrawableResources.icon_dashboard_apprating);

        return rateCard;
    }

    /**
     * Needs a release note with non-empty notes; otherwise null.
     */
    public DashboardCard createReleaseCard() {
        if (releaseNote != null && !org.apache.commons.lang3.StringUtils.isEmpty(releaseNote.getNotes())) {
            DateFormat df = DateTimeUtils.getDateTimeFormat(context);
            DashboardCard releaseCard = new DashboardCard();
            releaseCard.setPriority(8);
            releaseCard.setGroup(DashboardCard.CardGroup.APP_UPDATES_GROUP);
            releaseCard.setIconResId(DrawableResources.icon_newexclaim);
            releaseCard.setTitle(df.format(new Date()));
            releaseCard.setMessage(releaseNote.getNotes());
            releaseCard.setCardId(DashboardCard.CardId.RELEASE_CARD_ID);
            return releaseCard;
        } else {
            return null;
        }
    }

    /**
     * Uses the message stored by setSystemMessage, so it stays null until one with text is set.
     */
    public DashboardCard createCurrentSystemMessageCard() {
        return createSystemMessageCard(context, this.systemMessage);
    }

    /**
     * Priority 9 and LEADERBOARD_UPDATES, the same group as the leaderboard card, so both follow
     * that group's setting.
     */
    public DashboardCard createTop10Card() {
        DateFormat df = DateTimeUtils.getDateTimeFormat(context);
        DashboardCard top10Card = new DashboardCard();
        top10Card.setPriority(9);
        top10Card.setCardId(DashboardCard.CardId.TOP_10_CARD_ID);
        top10Card.setGroup(DashboardCard.CardGroup.LEADERBOARD_UPDATES);
        top10Card.setTitle(df.format(new Date()));
        top10Card.setMessage(context.getString(StringResourceIds.dashboard_leaderboard_notification_top_ten));
        top10Card.setIconResId(DrawableResources.icon_dashboard_leaderboard);
        return top10Card;
    }

    /**
     * Priority 0 puts it ahead of every other card built here once the adapter sorts, and
     * OTHER_GROUP keeps it through the preference filter.
     */
    public DashboardCard createVersionCard() {
        DashboardCard version;
        version = new DashboardCard();
        version.setGroup(DashboardCard.CardGroup.OTHER_GROUP);
        version.setIconResId(DrawableResources.icon_badgeometer_nodriving);
        version.setTitle(context.getString(StringResourceIds.update_version_title));
        version.setMessage(context.getString(StringResourceIds.update_version));
        version.setCardId(DashboardCard.CardId.VERSION_CARD_ID);
        version.setPriority(0);
        return version;
    }

    /**
     * Picks the highest non-DISTRACTED component from the score map of the configured components.
     * Ties keep the first one met in the map's iteration order because the check is strict; e.g.
     * {BRAKING 85, SPEED 90, DISTRACTED 95} gives (SPEED, 90), and an empty map gives null.
     */
    Pair<DrivingEventType, Integer> findTopScore(Context context, TripScore tripScore) {
        Pair<DrivingEventType, Integer> topScore = null;
        AppConfig config = AppConfig.getInstance(context);
        for(Map.Entry<DrivingEventType, Integer> componentEntry: tripScore.getScoreMap(config.getComponentScores()).entrySet()) {
            if (componentEntry.getKey() != DrivingEventType.DISTRACTED) {
                if (topScore == null || topScore.second < componentEntry.getValue()) {
                    topScore = new Pair<>(componentEntry.getKey(), componentEntry.getValue());
                }
            }
        }
        return topScore;
    }

    /**
     * Setters only store the value; nothing is rebuilt until a create method is called.
     */
    public void setMarketingMessage(String marketingMessage) {
        this.marketingMessage = marketingMessage;
    }

    public void setReleaseNote(ReleaseNote releaseNote) {
        this.releaseNote = releaseNote;
    }

    public void setSystemMessage(SystemMessage systemMessage) {
        this.systemMessage = systemMessage;
    }

    public void setTripScore(TripScore tripScore) {
        this.tripScore = tripScore;
    }
}
