package com.melriro.telematics.repairpal;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.melriro.telematics.base.provider.ProviderRequest;

/**
 * The queue of the vehicle-repair requests (key, registration, trouble codes, diagnostics, service
 * locations). They go to the portal below api/v2/repairpal, which answers for the repair service
 * with the signed-in session. Requests name their path only ("/key"); the queue puts the portal
 * address in front when it sends them, so a changed portal setting applies at once.
 */
public class RepairPalClient {
    private static RepairPalClient instance;

    private final RequestQueue requestQueue;

    private RepairPalClient(final Context context) {
        final Context appContext = context.getApplicationContext();
        requestQueue = Volley.newRequestQueue(appContext, new HurlStack(new HurlStack.UrlRewriter() {
            @Override
            public String rewriteUrl(String path) {
                return ProviderRequest.getBaseUrl(appContext) + "/repairpal" + path;
            }
        }));
    }

    public static synchronized RepairPalClient getInstance(Context context) {
        if (instance == null) {
            instance = new RepairPalClient(context);
        }
        return instance;
    }

    public <T> void addRequest(Request<T> request) {
        // Answers depend on the session and the vehicle, so none is cached.
        request.setShouldCache(false);
        requestQueue.add(request);
    }

    /**
     * A request whose answer is handed over as text.
     */
    static StringRequest textRequest(int method, String path, Response.Listener<String> listener,
                                     Response.ErrorListener errorListener) {
        return new StringRequest(method, path, listener, errorListener);
    }
}
