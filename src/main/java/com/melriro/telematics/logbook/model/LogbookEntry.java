package com.melriro.telematics.logbook.model;

/**
 * One row of the logbook list. The view type picks the row's holder: 0 a date header, 1 a trip,
 * 2 an invitation, 4 the training card.
 */
public interface LogbookEntry {
    int getViewType();
}
