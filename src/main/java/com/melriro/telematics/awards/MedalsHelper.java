package com.melriro.telematics.awards;

import android.content.Context;
import android.view.View;

import com.melriro.telematics.data.badges.Badge;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds the yearly medals screen: the policy range shown, and the rows of one policy year.
 */
public class MedalsHelper {

    /**
     * The start of the first policy year: day 1 of the registration month, at midnight. An unknown
     * registration (epoch 0) or one after the current date gives calendar years, from January of
     * the current date's year.
     */
    public static Date policyStartOf(Date registration, Date current) {
        Calendar start = Calendar.getInstance();
        if (registration == null || registration.getTime() == 0 || (current != null && registration.after(current))) {
            start.setTime(current != null ? current : new Date());
            start.set(Calendar.MONTH, Calendar.JANUARY);
        } else {
            start.setTime(registration);
        }
        start.set(Calendar.DAY_OF_MONTH, 1);
        start.set(Calendar.HOUR_OF_DAY, 0);
        start.set(Calendar.MINUTE, 0);
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MILLISECOND, 0);
        return start.getTime();
    }

    /**
     * The end of the policy year that holds today: the last millisecond before the first
     * anniversary of policyStart that lies after today. For a start of April 2022 seen in May
     * 2024, that is the end of March 2025.
     */
    public static Date policyEndOf(Date policyStart) {
        Date now = new Date();
        Calendar end = Calendar.getInstance();
        end.setTime(policyStart);
        do {
            end.add(Calendar.YEAR, 1);
        } while (!end.getTime().after(now));
        end.add(Calendar.MILLISECOND, -1);
        return end.getTime();
    }

    /**
     * The rows of one policy year: the year medal with its message, the chart of the monthly
     * medals, then the months four to a row, each showing its medal when it has one. A tap on a
     * medal month goes to the listener.
     *
     * @param badges     the monthly badges of the year, by date
     * @param fullYear   true for the current policy year, whose chart stops at the current month
     * @param yearBadge  the year medal, or null
     */
    public static List<AwardsListAdapter.Item> buildRows(Context context, MonthSelectionListener listener,
                                                         HashMap<Date, Badge> badges, Date start, Date end,
                                                         Boolean fullYear, Badge yearBadge,
                                                         View.OnTouchListener touchListener) {
        List<AwardsListAdapter.Item> rows = new ArrayList<>();
        rows.add(new BadgeAwardItemRenderer(context, yearBadge, end.before(new Date())));
        rows.add(new YearlyMedalChart(context, badges, Boolean.TRUE.equals(fullYear), yearBadge, touchListener));

        // Day 1 of each month from the start month to the end month; the value is the month's
        // medal icon, or 0 for a month without one.
        Calendar month = Calendar.getInstance();
        month.setTime(start);
        month.set(Calendar.DAY_OF_MONTH, 1);
        HashMap<Date, Integer> row = new HashMap<>();
        while (!month.getTime().after(end)) {
            Badge badge = badgeOfMonth(badges, month);
            row.put(month.getTime(), badge != null ? badge.getIcon() : 0);
            if (row.size() == 4) {
                rows.add(new YearAwardItemRenderer(listener, row));
                row = new HashMap<>();
            }
            month.add(Calendar.MONTH, 1);
        }
        if (!row.isEmpty()) {
            rows.add(new YearAwardItemRenderer(listener, row));
        }
        return rows;
    }

    private static Badge badgeOfMonth(Map<Date, Badge> badges, Calendar month) {
        if (badges == null) {
            return null;
        }
        Calendar date = Calendar.getInstance();
        for (Map.Entry<Date, Badge> entry : badges.entrySet()) {
            date.setTime(entry.getKey());
            if (date.get(Calendar.YEAR) == month.get(Calendar.YEAR) && date.get(Calendar.MONTH) == month.get(Calendar.MONTH)) {
                return entry.getValue();
            }
        }
        return null;
    }
}
