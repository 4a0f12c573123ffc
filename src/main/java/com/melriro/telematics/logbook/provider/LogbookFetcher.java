package com.melriro.telematics.logbook.provider;

import com.melriro.telematics.base.provider.ProviderRequest;
import com.melriro.telematics.logbook.filter.model.LogbookFilter;
import com.melriro.telematics.logbook.model.LogbookData;

/**
 * Fetches pages of the logbook.
 */
public interface LogbookFetcher {

    /**
     * The count trips after the first ignoreTop trips.
     */
    void fetchLogbookRange(String userId, int ignoreTop, int count, LogbookFilter filter,
                           ProviderRequest.ProviderCallback<LogbookData> callback);

    /**
     * The newest count trips.
     */
    void fetchLogbookLatest(String userId, int count, LogbookFilter filter,
                            ProviderRequest.ProviderCallback<LogbookData> callback);

    void cancelRequests();
}
