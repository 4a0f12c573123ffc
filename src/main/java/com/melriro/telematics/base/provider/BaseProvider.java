package com.melriro.telematics.base.provider;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * A provider that starts several ProviderRequest requests and keeps them in mRequestList, so a
 * screen that goes away can cancel them all with cancelRequests.
 */
public class BaseProvider {
    protected final Context mContext;
    protected final List<ProviderRequest<?>> mRequestList = new ArrayList<>();

    public BaseProvider(Context context) {
        this.mContext = context;
    }

    /**
     * Cancels every request started so far; their callbacks are not called any more.
     */
    public void cancelRequests() {
        for (ProviderRequest<?> request : mRequestList) {
            request.cancel();
        }
        mRequestList.clear();
    }
}
