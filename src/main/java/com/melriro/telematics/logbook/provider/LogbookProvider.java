/*
 * Fetches logbook trips by having a LogbookTripsLoader build a request URL from the user, range
 * and filter, then send it with the caller's callback. Each fetch creates its own loader and
 * records it in the inherited request list after sending.
 */
package com.melriro.telematics.logbook.provider;

import android.content.Context;

import com.melriro.telematics.base.provider.BaseProvider;
import com.melriro.telematics.base.provider.ProviderRequest.ProviderCallback;
import com.melriro.telematics.logbook.filter.model.LogbookFilter;
import com.melriro.telematics.logbook.loader.LogbookTripsLoader;
import com.melriro.telematics.logbook.model.LogbookData;

public class LogbookProvider extends BaseProvider implements LogbookFetcher {

    public LogbookProvider(Context context) {
        super(context);
    }

    @Override
    public void fetchLogbookRange(String userId, int ignoreTop, int count, LogbookFilter filter,
                                  ProviderCallback<LogbookData> callback) {
        LogbookTripsLoader loader = new LogbookTripsLoader(mContext);
        String url = loader.buildUrl(userId, ignoreTop, count, filter);
        // Every logbook request is sent with request id 0.
        loader.sendRequest(0, url, callback);

        mRequestList.add(loader);
    }

    @Override
    public void fetchLogbookLatest(String userId, int count, LogbookFilter filter,
                                   ProviderCallback<LogbookData> callback) {
        LogbookTripsLoader loader = new LogbookTripsLoader(mContext);
        // Same request as fetchLogbookRange with ignoreTop fixed at 0.
        String url = loader.buildUrl(userId, 0, count, filter);
        loader.sendRequest(0, url, callback);

        mRequestList.add(loader);
    }
}
