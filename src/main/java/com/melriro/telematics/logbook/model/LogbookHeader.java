package com.melriro.telematics.logbook.model;

import java.util.Date;
import java.util.TimeZone;

/**
 * A date header, shown in the time zone of the trips under it.
 */
public class LogbookHeader implements LogbookEntry {
    private final Date date;
    private final TimeZone timeZone;

    public LogbookHeader(Date date, TimeZone timeZone) {
        this.date = date;
        this.timeZone = timeZone;
    }

    public Date getDate() {
        return date;
    }

    public TimeZone getTimeZone() {
        return timeZone;
    }

    @Override
    public int getViewType() {
        return 0;
    }
}
