package com.melriro.telematics.logbook.model;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/**
 * The logbook rows loaded so far, page after page, as the list shows them: trips, with a date
 * header before each new day when the list is sorted by date.
 */
public class LogbookData2 {
    private final List<LogbookEntry> entries = new ArrayList<>();
    private int totalCount;
    private int loadedCount;

    /**
     * The rows; the adapter adds and removes its loading row (null) and the training card here.
     */
    public List<LogbookEntry> getEntries() {
        return entries;
    }

    /**
     * The trips the server has for the filter.
     */
    public int getTotalCount() {
        return totalCount;
    }

    /**
     * The trips loaded so far.
     */
    public int getLoadedCount() {
        return loadedCount;
    }

    /**
     * Where the next page starts: after the trips loaded so far.
     */
    public int getNextOffset() {
        return loadedCount;
    }

    /**
     * Adds a page. With headers, a trip that starts on another day (in its own time zone) than the
     * last trip shown gets a date header first.
     */
    public void append(LogbookData data, boolean withHeaders) {
        if (data == null || data.getEntries() == null) {
            return;
        }
        totalCount = data.getTotalCount();
        for (LogbookEntry entry : data.getEntries()) {
            if (entry instanceof LogbookTrip) {
                LogbookTrip trip = (LogbookTrip) entry;
                if (withHeaders && trip.getTrip().getStartTime() != null && !sameDay(lastTrip(), trip)) {
                    entries.add(new LogbookHeader(trip.getTrip().getStartTime(), trip.getTrip().getTimeZone()));
                }
                loadedCount++;
            }
            entries.add(entry);
        }
    }

    private LogbookTrip lastTrip() {
        for (int i = entries.size() - 1; i >= 0; i--) {
            if (entries.get(i) instanceof LogbookTrip) {
                return (LogbookTrip) entries.get(i);
            }
        }
        return null;
    }

    private static boolean sameDay(LogbookTrip a, LogbookTrip b) {
        if (a == null || a.getTrip().getStartTime() == null) {
            return false;
        }
        return dayOf(a).equals(dayOf(b));
    }

    private static String dayOf(LogbookTrip trip) {
        TimeZone zone = trip.getTrip().getTimeZone();
        Calendar calendar = Calendar.getInstance(zone);
        calendar.setTime(trip.getTrip().getStartTime());
        return calendar.get(Calendar.YEAR) + "-" + calendar.get(Calendar.DAY_OF_YEAR);
    }
}
