package com.melriro.telematics.logbook.model;

import java.util.List;

/**
 * One page of api/v2/users/{userId}/logbook/trips: "totalCount" (the trips the filter matches),
 * "offset" (how many were skipped) and the page's rows, which LogbookTripsLoader builds from
 * "items".
 */
public class LogbookData {
    private int totalCount;
    private int offset;
    private transient List<LogbookEntry> entries;

    public int getTotalCount() {
        return totalCount;
    }

    public int getOffset() {
        return offset;
    }

    public List<LogbookEntry> getEntries() {
        return entries;
    }

    public void setEntries(List<LogbookEntry> entries) {
        this.entries = entries;
    }
}
