/*
 * Calls a logbook view makes on its presenter: cancel requests, detach, load the first page, and
 * load further pages.
 */
package com.melriro.telematics.logbook.presenter;

import com.melriro.telematics.logbook.filter.model.LogbookFilter;

public interface LogbookContract {

    void cancelRequests();

    void detachView();

    void loadLogbook(int tripsCount, LogbookFilter logbookFilter, boolean backgroundFetch);

    void loadMoreLogbook(int offset, int limit, LogbookFilter logbookFilter);

}
