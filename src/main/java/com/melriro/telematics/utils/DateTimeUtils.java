/*
 * Date and time helpers for display and comparison. Display formats are SimpleDateFormat patterns
 * read from string resources, chosen by AppConfig's isTimeFormatRefactored flag and, on the older
 * path, by the device's 12/24-hour setting. Durations use plural resources for hours, minutes and
 * seconds. Same-day checks compare yyyyMMdd strings per time zone, and the month-start helpers
 * return yyyy-MM-dd strings in US locale. Each call builds its own formatter, so no formatter
 * instance is shared between callers.
 */
package com.melriro.telematics.utils;

import android.content.Context;

import com.melriro.telematics.AppConfig;
import com.melriro.telematics.StringPluralResources;
import com.melriro.telematics.setup.StringResourceIds;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateTimeUtils {

    public static String formatDateTime(Context context, long timestamp) {
        // A timestamp of 0 counts as absent and yields null, not the formatted epoch.
        if (timestamp != 0)
            return getDateTimeFormat(context).format(timestamp);
        else
            return null;
    }

    public static String firstDayOfMonthString() {
        Calendar c = Calendar.getInstance();
        // Calendar.getInstance holds the current time in the default zone, and only the day
        // changes, so a call on the 17th yields day 1 of the same month and year.
        c.set(Calendar.DAY_OF_MONTH, 1);
        Date d = c.getTime();
        // Locale.US keeps ASCII digits whatever the device locale, so the result keeps a fixed
        // machine-readable form.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        return dateFormat.format(d);
    }

    public static DateFormat getDateTimeFormat(Context context) {
        SimpleDateFormat dateFormat = null;

        TimeZone tz = TimeZone.getDefault();
        // A null context leaves dateFormat null, which is then returned.
        if (context != null) {
            if (AppConfig.getInstance(context).isTimeFormatRefactored()) {
                if (context.getString(StringResourceIds.medium_date_time_format) != null && !context.getString(StringResourceIds.medium_date_time_format).isEmpty()) {
                    // This pattern uses the default locale of the SimpleDateFormat constructor.
                    dateFormat = new SimpleDateFormat(context.getString(StringResourceIds.medium_date_time_format));
                }
                dateFormat.setTimeZone(tz);
            } else {
                int dateTimeFormatResId = 0;
                StringBuilder dateFormatSB = new StringBuilder();
                // The device's 12/24-hour preference picks between the two resource patterns.
                if (android.text.format.DateFormat.is24HourFormat(context)) {
                    dateTimeFormatResId = StringResourceIds.trip_stats_startEndDateTimeFormat_24;
                } else
                    dateTimeFormatResId = StringResourceIds.trip_startEnd_date_time_android; //12 hour format
                if (dateTimeFormatResId != 0 && context.getString(dateTimeFormatResId, Locale.getDefault()) != null && !context.getString(dateTimeFormatResId, Locale.getDefault()).isEmpty()) {
                    dateFormatSB.append(context.getString(dateTimeFormatResId, Locale.getDefault()));
                }
                if (dateFormatSB.toString() != null && !dateFormatSB.toString().isEmpty()) {
                    dateFormat = new SimpleDateFormat(dateFormatSB.toString(), Locale.getDefault());
                }
                dateFormat.setTimeZone(tz);

            }
        }

        return dateFormat;
    }

    public static String formatDateStyle(Date date, TimeZone tz, int style) {
        String formattedDate = null;
        // Takes a java.text.DateFormat style such as SHORT or LONG and uses the JVM default
        // locale; only the zone is set from the argument.
        DateFormat dateFormat = DateFormat.getDateInstance(style);
        dateFormat.setTimeZone(tz);
        formattedDate = dateFormat.format(date);

        return formattedDate;
    }

    public static int daysBetween(Date later, Date earlier) {
        return daysBetweenInZone(later, earlier, TimeZone.getDefault());
    }

    public static int daysBetweenInZone(Date later, Date earlier, TimeZone tz) {
        //TODO take tz into account
        long diff = later.getTime() - earlier.getTime();
        // The millisecond difference is divided by 86,400,000 and truncated toward zero: 47 hours
        // gives 1, and minus 47 hours gives -1.
        return (int) (diff / (1000 * 60 * 60 * 24));
    }


    public static DateFormat getDiscountDateFormat(Context context) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(context.getString(StringResourceIds.discount_updated_date_format), Locale.getDefault());
        dateFormat.setTimeZone(TimeZone.getDefault());

        return dateFormat;
    }

    public static String formatDuration(Context context, int durationInSeconds) {
        // Example: 3725 seconds gives hours = 1 and mins = 125 / 60 = 2, so the output is the hour
        // text, a space, then the minute text. Under an hour only minutes appear, so 59 seconds
        // shows as 0 minutes.
        int hours = durationInSeconds / 3600;
        int mins = (durationInSeconds % 3600) / 60;

        StringBuilder sb = new StringBuilder();
        if (hours > 0) {
            sb.append(formatHours(context, hours)).append(" ");
        }

        sb.append(DateTimeUtils.formatMinutes(context, mins));

        return sb.toString();
    }

    public static String formatShortDuration(Context context, int durationInSeconds) {
        int mins = durationInSeconds/60;
        int secs = durationInSeconds%60;
        // Below 60 seconds the seconds plural is used, otherwise whole minutes with leftover
        // seconds dropped: 45 gives 45 seconds and 125 gives 2 minutes. Zero or negative input
        // shows 0 seconds, because the ternary substitutes 0.
        if (durationInSeconds < 60)
            return formatSeconds(context, durationInSeconds >= 1 ? secs : 0);
        else
            return formatMinutes(context, mins);
    }

    private static String formatHours(Context context, int hours) {
        // Returns an empty string for 0 hours; the count serves both to pick the plural form and
        // as the number shown.
        return hours != 0 ? context.getResources().getQuantityString(StringPluralResources.hrs, hours, hours) : "";
    }


    private static String formatMinutes(Context context, int minutes) {
        // Negative minutes are clamped to 0, both for plural selection and for the displayed
        // number.
        return context.getResources().getQuantityString(StringPluralResources.mins, Math.max(0, minutes), Math.max(0, minutes));
    }

    private static String formatSeconds(Context context, int seconds) {
        return context.getResources().getQuantityString(StringPluralResources.secs, Math.max(0, seconds), Math.max(0, seconds));
    }
    public static String firstDayOfPreviousMonth() {
        Calendar c = Calendar.getInstance();
        // Setting day 1 first keeps the month change from overflowing at month end, where the 31st
        // moved into a 30-day month would roll forward.
        c.set(Calendar.DAY_OF_MONTH, 1);
        // Calendar is lenient by default, so in January the month becomes -1 and rolls back to
        // December of the previous year.
        c.set(Calendar.MONTH, c.get(Calendar.MONTH)-1);
        Date d = c.getTime();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        return dateFormat.format(d);
    }

    public static Date startOfYear() {
        Calendar startOfYear = Calendar.getInstance();
        startOfYear.set(Calendar.MONTH, Calendar.JANUARY);
        // Only the date moves to January 1; the hour, minute, second and millisecond of the
        // current time are kept.
        startOfYear.set(Calendar.DAY_OF_YEAR, 1);
        return startOfYear.getTime();
    }

    public static boolean isSameDay(Date x, Date y) {
        return isSameDayInZone(x, y, null);
    }

    public static boolean isSameDayInZone(Date x, Date y, TimeZone zone) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd", Locale.US);
        if (zone!=null) {
            dateFormat.setTimeZone(zone);
        }
        // Two instants match when they fall on the same calendar date in the formatter's zone. A
        // null zone leaves the formatter's default zone.
        String xString = dateFormat.format(x);
        String yString = dateFormat.format(y);
        return xString.equals(yString);
    }

    public static boolean isSameDayInZones(Date x, Date y, TimeZone zoneX, TimeZone zoneY) {
        SimpleDateFormat dfX = new SimpleDateFormat("yyyyMMdd", Locale.US);
        SimpleDateFormat dfY = new SimpleDateFormat("yyyyMMdd", Locale.US);
        if (zoneX!=null) {
            dfX.setTimeZone(zoneX);
        }
        if (zoneY!=null) {
            dfY.setTimeZone(zoneY);
        }
        // Each date is read in its own zone, so a single instant can be on the same day or on
        // different days depending on the two offsets.
        String xString = dfX.format(x);
        String yString = dfY.format(y);
        return xString.equals(yString);
    }

    public static boolean isSameMonth(Date x, Date y) {
        Calendar cal1 = Calendar.getInstance();
        cal1.setTime(x);
        Calendar cal2 = Calendar.getInstance();
        cal2.setTime(y);
        // Year and month come from Calendar.getInstance, so the comparison uses the default zone.
        return cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) &&
                cal1.get(Calendar.MONTH) == cal2.get(Calendar.MONTH);
    }

    public static String formatShortDate(Context context, long timestamp) {
        DateFormat dateFormat = null;

        // With the flag set, the pattern comes from short_date_format. Otherwise the locale's
        // SHORT date style is used.
        if (AppConfig.getInstance(context).isTimeFormatRefactored()) {
            String displayFormat = context.getString(StringResourceIds.short_date_format);
            dateFormat = new SimpleDateFormat(displayFormat);
        } else {
            dateFormat = DateFormat.getDateInstance(DateFormat.SHORT);
        }
        return dateFormat.format(timestamp);
    }

}
