package com.melriro.telematics.network;

import android.content.Context;

/**
 * One entry of the TelematicsRequestManager queue. The payload depends on the request type: a
 * NetworkResponseRequest (Volley), a LoaderManager (Loader), a CoroutineAsync (AsyncTask), or
 * nothing (PrimaryDeviceWork, which reads apiRequest).
 */
public class ApiRequestLoader {
    public final Context context;
    public final Object payload;
    public final RequestType requestType;
    public final ApiRequest apiRequest;

    public ApiRequestLoader(Context context, Object payload, RequestType requestType, ApiRequest apiRequest) {
        this.context = context;
        this.payload = payload;
        this.requestType = requestType;
        this.apiRequest = apiRequest;
    }
}
