package com.melriro.telematics.awards;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import com.melriro.telematics.AppConfig;
import com.melriro.telematics.cards.CardPreferenceFilter;
import com.melriro.telematics.data.AccountHelper;
import com.melriro.telematics.data.BadgeResult;
import com.melriro.telematics.data.DashboardCard;
import com.melriro.telematics.data.badges.Badge;
import com.melriro.telematics.data.releaseNotes.ReleaseNote;
import com.melriro.telematics.leaderboard.model.LeaderboardData;
import com.melriro.telematics.utils.DateTimeUtils;

import e.e.e.ValueSupplier;

import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Hides dashboard cards whose non-preference conditions fail, after the base class has applied its
 * preference filter.
 */
public class LeaderboardCardFilter extends CardPreferenceFilter {
    /**
     * Each key is a separate lambda or method reference, so all six entries are kept. Each check
     * removes only its own card, so the HashMap's undefined iteration order does not change the
     * result.
     */
    private final Map<ValueSupplier<Boolean>, DashboardCard.CardId> cardVisibility;
    private boolean active;
    private LeaderboardData<?> leaderboardData;
    private ReleaseNote releaseNote;
    private BadgeResult awardInfo;

    /**
     * Construct the card preference filter
     *
     * @param context the context
     */
    public LeaderboardCardFilter(Context context) {
        super(context);
        setActive(true);
        cardVisibility = new HashMap<>();
        // The Date is created inside the lambda, so the clock is read on every selectCards call,
        // not once at construction.
        cardVisibility.put(() -> shouldShowLeaderboardCard(new Date()), DashboardCard.CardId.LEADERBOARD_CARD_ID);
        cardVisibility.put(this::shouldShowVersionCard, DashboardCard.CardId.VERSION_CARD_ID);
        cardVisibility.put(this::shouldShowReleaseCard, DashboardCard.CardId.RELEASE_CARD_ID);
        cardVisibility.put(this::shouldShowTop10Card, DashboardCard.CardId.TOP_10_CARD_ID);
        cardVisibility.put(this::shouldShowHopeCard, DashboardCard.CardId.HOPE_CARD_ID);
        cardVisibility.put(this::shouldShowRateCard, DashboardCard.CardId.RATE_CARD_ID);
    }

    /**
     * Every condition must hold. The day check uses the device's default time zone, so the card
     * can only appear on the first day of a month.
     */
    private boolean shouldShowTop10Card() {
        return leaderboardData != null
                && leaderboardData.isTop10()
                && !AccountHelper.isAccountActive(getContext())
                && AppConfig.getInstance(getContext()).isTop10CardShown()
                && new GregorianCalendar().get(Calendar.DAY_OF_MONTH) == 1;
    }

    /**
     * Shown only on devices below API level 23.
     */
    private boolean shouldShowVersionCard() {
        return (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
                && AppConfig.getInstance(getContext()).isUpdateVersionCardShown();
    }

    private boolean shouldShowRateCard() {
        // The active flag gates only this card. The constructor sets it to true.
        if (!active) {
            return false;
        }
        AppConfig config = AppConfig.getInstance(getContext());
        if (!config.isRateAppPromptShown()) {
            return false;
        }

        if (awardInfo == null) {
            return false;
        }

        Badge badge = awardInfo.getBadge();
        if (badge == null
                || (badge.getScoreValue() < config.getRateAppMinimumScore())) {
            return false;
        }
        // Current time
        Calendar triggerDate = Calendar.getInstance();

        // Get Pref Date
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        // -2 marks "no prompt date stored". In that case the card stays hidden. Once a date is
        // stored, the card shows from that moment on.
        long prefDate = prefs.getLong(AppConfig.getInstance(getContext()).getCustomerRatingPromptKey(), -2L);

        // If pref Date is set with a time that has passed now then show the prompt
        return prefDate != -2L && triggerDate.getTimeInMillis() >= prefDate;

    }

    private boolean shouldShowReleaseCard() {
        if (releaseNote == null) {
            return false;
        }
        int appVersion;
        try {
            PackageManager pkg = getContext().getPackageManager();
            // A failed package lookup hides the card. Otherwise the card needs a note whose
            // version code is strictly greater than the installed one.
            appVersion = pkg.getPackageInfo(getContext().getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("DashboardCardFilter", "failed to determine app version", e);
            return false;
        }
        int releaseVersion = releaseNote.getVersionCode();
        String html = releaseNote.getHtml();
        return (releaseVersion > appVersion)
                && !StringUtils.isEmpty(html);
    }

    @Override
    public List<DashboardCard> selectCards(Collection<DashboardCard> candidates) {
        List<DashboardCard> displayCards = super.selectCards(candidates);

        // Make sure cards that shouldn't be shown based on attributes other than
        // preferences are removed
        for (Map.Entry<ValueSupplier<Boolean>, DashboardCard.CardId> entry : cardVisibility.entrySet()) {
            // Checks are evaluated on every call. A false result removes at most one card carrying
            // that id.
            if (!entry.getKey().get()) {
                // remove the card from the display list (if present)
                DashboardCard found = org.apache.commons.collections4.IterableUtils.find(displayCards, card -> card.getCardId() == entry.getValue());
                if (found != null) {
                    displayCards.remove(found);
                }
            }
        }
        return displayCards;
    }

    /**
     * Set the information about the driver scoring and achievements.
     *
     * @param awardInfo the scoring and award information
     */
    void setAwardInfo(BadgeResult awardInfo) {
        this.awardInfo = awardInfo;
    }

    /**
     * Set the information about the leader board data.
     *
     * @param leaderboardData leader board data
     */
    void setLeaderboardData(LeaderboardData<?> leaderboardData) {
        this.leaderboardData = leaderboardData;
    }

    /**
     * Set the release notes information
     *
     * @param releaseNote the information about the current release
     */
    void setReleaseNote(ReleaseNote releaseNote) {

        this.releaseNote = releaseNote;
    }

    /**
     * Determine if the hope card should be shown.
     *
     * @return true if the hope card should be shown; otherwise false
     */
    boolean shouldShowHopeCard() {
        if (!AppConfig.getInstance(getContext()).isBadgesOnDashboardShown()) {
            return false;
        }
        boolean shouldShow = false;
        if (awardInfo != null && awardInfo.getNextBadge() != null) {
            Badge coolDude = awardInfo.getNextBadge();
            // Shown only when badges on the dashboard are enabled and the hope badge's level does
            // not exceed its year type code.
            shouldShow = (coolDude != null) && (coolDude.getLevel() <= coolDude.getYearTypeCode());
        }
        return shouldShow;
    }

    /**
     * Determine if the leaderboard card should be shown.
     *
     * @param now the current date and time
     * @return true if the leaderboard card should be shown, otherwise false
     */
    boolean shouldShowLeaderboardCard(Date now) {
        boolean shouldShow = false;
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        if (leaderboardData != null && !leaderboardData.isEmpty()) {
            if (AppConfig.getInstance(getContext()).isDashboardLeaderboardCardShown()) {
                // A missing flag counts as true, and a missing first login time reads as 0. The
                // card shows while daysBetween(now, first login) is below 7.
                if (preferences.getBoolean("needToShowLeaderboardCard", true)) {
                    Date fTime = new Date(preferences.getLong("firstLoginTime", 0L));
                    shouldShow = DateTimeUtils.daysBetween(now, fTime) < 7;
                }
            }
        }
        return shouldShow;
    }

    /**
     * Set the active state of the filter.
     *
     * @param active the active flag
     */
    void setActive(boolean active) {
        this.active = active;
    }
}
